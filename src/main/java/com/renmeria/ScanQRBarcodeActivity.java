/*
 * Drives a UPI payout screen: the payee's UPI ID and name come from a camera QR scan or are typed
 * in, can be checked against the server, and are sent as a transaction after the SMS PIN check and
 * a confirmation dialog. onResume builds a new barcode detector and camera source each time;
 * onPause releases it, and so does the first payload that decodes. Location fixes from the network
 * or GPS provider are written into ResponseString, and GetFinalData reads them back when it builds
 * its request. Both server calls post a SOAP body and parse the JSON object embedded in the reply
 * text.
 */
package com.renmeria;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.AsyncLib.AsynctaskgetBalance;
import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.InterfaceLib.callback;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQRBarcodeActivity extends BaseActivity implements LocationListener {
    /**
     * One builder shared by every success dialog in GetFinalData; each call sets title, icon,
     * message and button again before show.
     */
    AlertDialog.Builder builder;
    Calendar c;
    /**
     * Detector and camera source are replaced on every onResume and released in onPause and after
     * a successful scan.
     */
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    SurfaceView surfaceView;
    TextView txtBarcodeValue;
    Button btn_submit;
    RecyclerView recyclerview;
    View contentView;
    /**
     * Separates the camera permission result from the location permission request, which uses
     * request code 1.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Raw displayValue of the first barcode in the latest detection batch.
     */
    String intentData = "";
    /**
     * currentdate is day/month/year with a one-based month and no zero padding.
     */
    String upiid = "", upiname = "", currentdate;
    EditText edtupiid, edtupiname, edtsendmobno, edtsendname, etPin, et_amount;
    /**
     * amount is reparsed from et_amount on each verify or submit click and falls back to 0 when
     * the text is not a number, e.g. "12a".
     */
    double latitude, longitude, accurcy, amount;
    /**
     * Both from and to fields hold the day onCreate ran; being static, they are shared by all
     * instances of this activity.
     */
    private static int fromyear, frommonth, fromday, toyear, tomonth, today;
    TextView tv_verify;
    ImageView imgclose;
    boolean isverify = false;
    LinearLayout layout_scandata, layout_scantext;
    Boolean scanboolen = true;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60; // 1 minute
    // Declaring a Location Manager
    protected LocationManager locationManager;
    /**
     * Set by getLocation; canGetLocation only becomes true when the GPS provider is on, and
     * nothing resets it.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    Location location; // location
    /**
     * Kept so that onPause removes the exact callback instance onResume added; otherwise each
     * resume would add another callback to the same holder.
     */
    private SurfaceHolder.Callback surfaceCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_qrbarcocde);
        getSupportActionBar();
        Updatetollfrg(getResources().getString(R.string.mtransfer7));
        // Location permission uses request code 1. If it is already granted the location is read
        // now; otherwise onRequestPermissionsResult calls getLocation after the user grants it.
        String[] appPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!hasPermissions(this, appPermissions)) {
            ActivityCompat.requestPermissions(this, appPermissions, 1);
        } else {
            getLocation();
        }
        builder = new AlertDialog.Builder(this);
        c = Calendar.getInstance();

        fromyear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to get the calendar month.
        frommonth = c.get(Calendar.MONTH);
        frommonth = frommonth + 1;
        fromday = c.get(Calendar.DAY_OF_MONTH);

        toyear = fromyear;
        tomonth = frommonth;
        today = fromday;

        currentdate = fromday + "/" + frommonth +  "/" + fromyear ;
        surfaceView = findViewById(R.id.surfaceView);
        edtsendmobno = findViewById(R.id.sender_mobile);
        edtsendname = findViewById(R.id.sender_name);
        edtupiid = findViewById(R.id.et_upi);
        et_amount = findViewById(R.id.et_amount);
        tv_verify = findViewById(R.id.tv_verify);
        edtupiname = findViewById(R.id.et_name);
        recyclerview = findViewById(R.id.recyclerview);
        txtBarcodeValue = findViewById(R.id.txtBarcodeValue);
        btn_submit = findViewById(R.id.btnSubmit);
        layout_scandata = findViewById(R.id.layout_scandata);
        layout_scantext = findViewById(R.id.layout_scantext);
        imgclose = findViewById(R.id.imgclose);
        etPin = findViewById(R.id.etPin);

        // The scan panel holds the camera preview; tapping the collapsed text row expands it, and
        // the close icon collapses it again.
        layout_scantext.setOnClickListener(view -> {
            layout_scandata.setVisibility(View.VISIBLE);
            layout_scantext.setVisibility(View.GONE);
        });
        imgclose.setOnClickListener(view -> {
            layout_scandata.setVisibility(View.GONE);
            layout_scantext.setVisibility(View.VISIBLE);
        });

        // If an amount is typed, the name check is skipped and verification runs with the name as
        // it is. If the amount is empty, the name must have at least 3 characters. Parsing the
        // amount here only updates the field as a side effect.
        tv_verify.setOnClickListener(view -> {
            String str_amt = "";
            if (!et_amount.getText().toString().isEmpty()) {
                str_amt = et_amount.getText().toString();
                try {
                    amount = Double.parseDouble(str_amt);
                } catch (NumberFormatException e) {
                    amount = 0;
                }
            } else {
                if (edtupiname.getText().toString().isEmpty()) {
                    toastValidationMessage(this, "Please Enter Name", R.drawable.error);
                    edtupiname.requestFocus(0);
                    return;
                } else if (edtupiname.getText().toString().length() < 3) {
                    toastValidationMessage(this, "Please Enter Name", R.drawable.error);
                    edtupiname.requestFocus(0);
                    return;
                }
            }

            getVerify(edtupiname.getText().toString(), edtupiid.getText().toString());
        });

        // The amount is parsed before the checks so the later amount <= 0 test sees the current
        // text, e.g. "0" or "abc" both become 0. The checks run in a fixed order, and the first
        // one that fails shows its toast and stops the click.
        btn_submit.setOnClickListener(view -> {
            String str_amt = "";
            if (!et_amount.getText().toString().isEmpty()) {
                str_amt = et_amount.getText().toString();
                try {
                    amount = Double.parseDouble(str_amt);
                } catch (NumberFormatException e) {
                    amount = 0;
                }
            }
            if (edtsendmobno.getText().toString().isEmpty()) {
                toastValidationMessage(this, "Please Enter Sender Mobile No", R.drawable.error);
                edtsendmobno.requestFocus();
                return;
            } else if (edtsendname.getText().toString().isEmpty()) {
                toastValidationMessage(this, "Please Enter Sender Name", R.drawable.error);
                edtsendname.requestFocus();
                return;
            } else if (edtupiid.getText().toString().equals("")) {
                toastValidationMessage(this, "Please Enter UPI ID", R.drawable.error);
                edtupiid.requestFocus();
                return;
            } else if (edtupiname.getText().toString().isEmpty()) {
                BasePage.toastValidationMessage(this, "Please Enter Name", R.drawable.error);
                edtupiname.requestFocus(0);
                return;
            } else if (edtupiname.getText().toString().length() < 3) {
                BasePage.toastValidationMessage(this, "Please Enter Name", R.drawable.error);
                edtupiname.requestFocus(0);
                return;
            } else if (etPin.getText().toString().trim().isEmpty()) {
                BasePage.toastValidationMessage(this, "Please Enter SMS PIN", R.drawable.error);
                etPin.requestFocus(0);
                return;
            } else if (!etPin.getText().toString().trim().equals(ResponseString.getSmspwd())) {
                BasePage.toastValidationMessage(this, "Please Enter Correct SMS PIN", R.drawable.error);
                etPin.requestFocus(0);
                return;
            } else if (et_amount.getText().toString().isEmpty()) {
                BasePage.toastValidationMessage(ScanQRBarcodeActivity.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                return;
            } else if (amount <= 0) {
                BasePage.toastValidationMessage(ScanQRBarcodeActivity.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                return;
            }


            // The form values are captured here, so the confirm button sends exactly what the
            // dialog message shows, even if the fields are edited while the dialog is open.
            final String amount = et_amount.getText().toString();
            final String upi = edtupiid.getText().toString();
            final String sendername = edtsendname.getText().toString();
            final String sendermob = edtsendmobno.getText().toString();
            final String name = edtupiname.getText().toString();

            String msg = "UPi ID : " + edtupiid.getText().toString() + "\n" + "Name : " + edtupiname.getText().toString() + "\n" + "Amount :" + et_amount.getText().toString();
            AwesomeInfoDialog dialog = new AwesomeInfoDialog(ScanQRBarcodeActivity.this).setTitle(getResources().getString(R.string.app_name)).setMessage(msg).setColoredCircle(R.color.dialogInfoBackgroundColor).setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white).setCancelable(true);
            dialog.setPositiveButtonText(getString(R.string.dialog_yes_button)).setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor).setPositiveButtonTextColor(R.color.white).setNegativeButtonText(getString(R.string.dialog_no_button)).setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor).setNegativeButtonTextColor(R.color.white).setPositiveButtonClick(new Closure() {
                @Override
                public void exec() {
                    // Only the positive button starts the transaction; the negative handler does
                    // nothing.
                    GetFinalData(amount, upi, sendermob, sendername, name);
                }
            }).setNegativeButtonClick(new Closure() {
                @Override
                public void exec() {
                }
            }).show();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The old callback is detached before the source is released, so this activity stops
        // reacting to surface events until onResume attaches a new callback with a new source.
        surfaceView.getHolder().removeCallback(surfaceCallback);
        cameraSource.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the location updates that getLocation registered with this activity as the
        // listener.
        stopUsingGPS();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new detector and source are needed here because onPause released the previous ones.
        initialiseDetectorsAndSources();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is cancelled, or a denial ends handling; neither
        // the camera nor the location request is retried.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        // The result comes before onResume, which builds a new camera source: start that one
        if (requestCode == REQUEST_CAMERA_PERMISSION) surfaceView.post(() -> {
            try {
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        else if (requestCode == 1) getLocation();
    }

    /**
     * Creates a detector for all barcode formats and a camera source with a 1920x1080 requested
     * preview and autofocus. It ties the source's start and stop to the preview surface's
     * lifecycle. The first usable UPI payload fills the UPI ID and name fields, then the source is
     * released.
     */
    private void initialiseDetectorsAndSources() {
        Toast.makeText(getApplicationContext(), "Barcode scanner started", Toast.LENGTH_SHORT).show();

        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                try {
                    // Without camera permission the source is not started here; the permission
                    // result handler starts it once the user grants access.
                    if (ActivityCompat.checkSelfPermission(ScanQRBarcodeActivity.this, android.Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ScanQRBarcodeActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                        return;
                    }
                    cameraSource.start(surfaceView.getHolder());

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping on surface destruction frees the camera while the preview cannot be
                // shown.
                cameraSource.stop();
            }
        });


        // Detections arrive outside the main thread, so all field and layout changes are posted to
        // the text view's thread.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                Toast.makeText(getApplicationContext(), "To prevent memory leaks barcode scanner has been stopped", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    txtBarcodeValue.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first detected barcode is read, even when a frame holds
                            // several.
                            intentData = barcodes.valueAt(0).displayValue;
                            // UPI QR payload: the part after "pa=" holds the UPI ID, then "&pn=" the payee name
                            String[] splited = intentData.split("pa=");
                            // A payload without "pa=" leaves the fields untouched, and the camera
                            // keeps scanning.
                            if (splited.length < 2) {
                                return;
                            }

                            String part = splited[1].trim();
                            String[] params = part.split("&");
                            upiid = params[0];

                            // The name is taken from the second &-separated part, whatever its
                            // key, with "pn=" removed; with no second part it is empty.
                            String name = params.length > 1 ? params[1] : "";
                            name = name.replace("pn=", "");
                            if (name.contains("%")) {
                                name = Uri.decode(name);
                            }


                            edtupiid.setText(upiid);
                            edtupiname.setText(name);
                            // Collapses the scan panel and releases the camera so later frames
                            // cannot overwrite the filled fields. Scanning resumes only after the
                            // next onResume builds a new source.
                            layout_scandata.setVisibility(View.GONE);
                            layout_scantext.setVisibility(View.VISIBLE);
                            scanboolen = false;
                            cameraSource.release();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the request XML with user text escaped by xmlText, plus the mobile number, SMS
     * password and stored coordinates from ResponseString. soapRequestdata wraps it with the
     * method name, and it is posted with the SOAP 1.2 content type. A STCODE of 0 shows a dialog
     * whose ok button clears the form and refreshes the balance; any other code shows STMSG. An
     * empty reply only closes the progress dialog.
     */
    final void GetFinalData(final String strAmt, final String strUPI, final String strMobNo, final String strsenderName, String strbenename) {
        String requestData = "<MRREQ><REQTYPE>PEAPOUTR</REQTYPE><MOBILENO>" + ResponseString.getMobno() + "</MOBILENO><SMSPWD>" + ResponseString.getSmspwd() + "</SMSPWD><AMT>" + xmlText(strAmt) + "</AMT><UPIID>" + xmlText(strUPI) + "</UPIID><LG>" + ResponseString.getLongitude() + "</LG><LT>" + ResponseString.getLatitude() + "</LT><GAC>" + ResponseString.getAccuracy() + "</GAC><CUMOB>" + xmlText(strMobNo) + "</CUMOB><CUNM>" + xmlText(strsenderName) + "</CUNM><BNM>" + xmlText(strbenename) + "</BNM></MRREQ>";
        String finalRequest = soapRequestdata(requestData, "PEAPO_UPITransaction");

        showProgressDialog(ScanQRBarcodeActivity.this);

        AndroidNetworking.post("https://www.payservice.example/mRechargeWSA/OtherService.asmx")
                .setContentType("application/soap+xml")
                .addByteBody(finalRequest.getBytes())
                .setTag("PEAPO_UPITransaction")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        BasePage.closeProgressDialog();

                        if (!response.isEmpty()) {
                            try {
                                // The JSON object is cut from the first '{' to the last '}'
                                // inclusive, so any SOAP wrapper around it is skipped. If there is
                                // no brace, substring throws and the catch below shows the generic
                                // error.
                                String json = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                JSONObject jsonObject = new JSONObject(json);
                                jsonObject = jsonObject.getJSONObject("MRRESP");

                                int status = jsonObject.getInt("STCODE");
                                String msg = jsonObject.getString("STMSG");
                                if (status == 0) {
                                    // A separate final copy is needed because jsonObject is
                                    // reassigned above and the click listener can only capture an
                                    // effectively final variable.
                                    JSONObject finalJsonObject = jsonObject;
                                    builder.setTitle(R.string.app_name);
                                    builder.setIcon(R.drawable.success);
                                    builder.setMessage(msg);
                                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
                                            dialog.dismiss();
                                            edtsendmobno.setText("");
                                            edtsendname.setText("");
                                            edtupiid.setText("");
                                            edtupiname.setText("");
                                            et_amount.setText("");
                                            etPin.setText("");
                                            try {
                                                // The BALANCE value from the reply is stored first;
                                                // a missing key is only logged, and the balance
                                                // refresh below still runs.
                                                ResponseString.setBal(finalJsonObject.getString("BALANCE"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Asks AsynctaskgetBalance for a balance refresh and
                                            // redraws the home UI when its callback fires.
                                            new AsynctaskgetBalance(ScanQRBarcodeActivity.this, new callback() {
                                                @Override
                                                public void run(String result) {
                                                    BasePage.updateHomeUI(ScanQRBarcodeActivity.this);
                                                }
                                            }, "", 0.0, 0, "", "", "BALANCE", "DISCOUNT", "FALSE").onPreExecute("GetBalance");
                                        }
                                    });
                                    // Not cancelable, so the form is cleared only through the ok
                                    // button.
                                    builder.setCancelable(false);
                                    builder.show();

                                } else {
                                    toastValidationMessage(ScanQRBarcodeActivity.this, msg, R.drawable.error);
                                    closeProgressDialog();
                                }
                                closeProgressDialog();
                            } catch (Exception ex) {
                                closeProgressDialog();
                                ex.printStackTrace();
                                toastValidationMessage(ScanQRBarcodeActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // When the error carries a code, the code, body and detail are logged;
                        // with code 0 only the detail is logged. The user sees the same generic
                        // toast either way.
                        if (anError.getErrorCode() != 0) {
                            Log.d("PayUMoneySDK Sample", anError.getErrorCode() + "-" + anError.getErrorBody() + "-" + anError.getErrorDetail());
                        } else {
                            Log.d("PayUMoneySDK Sample", anError.getErrorDetail());
                        }
                        closeProgressDialog();

                        toastValidationMessage(ScanQRBarcodeActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);

                    }
                });

    }


    /**
     * The first argument, despite its name, receives the payee name from edtupiname and is sent as
     * BN together with the UPI ID. This only runs when BasePage reports a connection, and it posts
     * to the OtherService endpoint under CommonSettingGeSe.getURL(). On STCODE 0 the name field is
     * replaced by RNM from the reply; a missing key or unparsable reply shows the common error
     * toast.
     */
    private void getVerify(final String sendername, String strUpI) {
        try {
            if (BasePage.isInternetConnected(ScanQRBarcodeActivity.this)) {
                String requestData = "<MRREQ><REQTYPE>PEAPOUV</REQTYPE><MOBILENO>" + ResponseString.getMobno() + "</MOBILENO><SMSPWD>" + ResponseString.getSmspwd() + "</SMSPWD><BN>" + xmlText(sendername) + "</BN><UPIID>" + xmlText(strUpI) + "</UPIID></MRREQ>";
                String text = new BasePage().soapRequestdata(requestData, "PEAPO_UPIVerify");
                showProgressDialog(this);

                AndroidNetworking.post(CommonSettingGeSe.getURL() + "OtherService.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(text.getBytes())
                        .setTag("PEAPO_UPIVerify")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                BasePage.closeProgressDialog();
                                // An empty response body leaves the form as it is, with no
                                // message.
                                if (!response.isEmpty()) {
                                    try {
                                        String json = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObject = new JSONObject(json);
                                        jsonObject = jsonObject.getJSONObject("MRRESP");

                                        int status = jsonObject.getInt("STCODE");
                                        BasePage.closeProgressDialog();
                                        Log.d("ScanQR", jsonObject.toString());
                                        if (status == 0) {
                                            jsonObject.getString("STMSG");
                                            String name = jsonObject.getString("RNM");
                                            jsonObject.getString("IFSC");

                                            // The server's registered name overwrites whatever the
                                            // user typed or the scan filled in.
                                            edtupiname.setText(name);
                                            toastValidationMessage(ScanQRBarcodeActivity.this, "Verify Scusseful \n" + jsonObject.getString("STMSG"), R.drawable.success);
                                        } else {
                                            toastValidationMessage(ScanQRBarcodeActivity.this, jsonObject.getString("STMSG"), R.drawable.error);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        toastValidationMessage(ScanQRBarcodeActivity.this, getResources().getString(R.string.common_error), R.drawable.error);
                                    }
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                anError.getErrorCode();
                                BasePage.closeProgressDialog();
                                toastValidationMessage(ScanQRBarcodeActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }

                        });
            } else {
                toastValidationMessage(ScanQRBarcodeActivity.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Escapes characters such as <, > and & so typed or scanned text cannot alter the XML
     * structure, e.g. "A&B" becomes "A&amp;B". Null becomes an empty string.
     */
    private static String xmlText(String value) {
        return value == null ? "" : TextUtils.htmlEncode(value);
    }

    /**
     * With GPS off, it only offers the settings screen, registers no updates and returns the
     * current location field. With GPS on, it subscribes to the network provider if that is
     * enabled and uses its last known fix. It subscribes to GPS only if no fix was found yet.
     * Updates use 1 minute and 10 metre thresholds, and any exception, such as a missing
     * permission, is only logged.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // The network provider is never used on its own while GPS is disabled.
            if (!isGPSEnabled) {
                // GPS is off: offer the location settings
                showSettingsAlert();
            } else {
                this.canGetLocation = true;
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            accurcy = location.getAccuracy();
                            ResponseString.setLongitude(String.valueOf(longitude));
                            ResponseString.setLatitude(String.valueOf(latitude));
                            ResponseString.setAccuracy(String.valueOf(accurcy));
                        }
                    }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    // GPS updates are requested only when the network provider gave no last-known
                    // fix, so at most one provider is normally subscribed.
                    if (location == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                accurcy = location.getAccuracy();
                                ResponseString.setLongitude(String.valueOf(longitude));
                                ResponseString.setLatitude(String.valueOf(latitude));
                                ResponseString.setAccuracy(String.valueOf(accurcy));
                            }
                        }
                    }
                }

            }


        } catch (Exception e) {
            e.printStackTrace();

        }

        return location;
    }

    /**
     * Skips the call when getLocation never assigned the manager; otherwise removes every update
     * registered for this listener.
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(ScanQRBarcodeActivity.this);
        }
    }

    /**
     * Prefers the stored Location object; without one it returns the last value set by getLocation
     * or onLocationChanged, or 0.0 if none has arrived.
     */
    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }

        // return longitude
        return longitude;
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Settings opens the system location settings screen; Cancel just closes the dialog. Neither
     * button calls getLocation again.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ScanQRBarcodeActivity.this);

        // Setting Dialog Title
        alertDialog.setTitle("GPS settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();

    }

    /**
     * Each provider update overwrites the coordinates and accuracy in ResponseString, so the next
     * transaction request carries the newest fix. The location field is not changed here.
     */
    @Override
    public void onLocationChanged(Location location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        accurcy = location.getAccuracy();
        ResponseString.setLatitude(String.valueOf(latitude));
        ResponseString.setLongitude(String.valueOf(longitude));
        ResponseString.setAccuracy(String.valueOf(accurcy));

    }

    /**
     * The interface default passes each location in the batch to the single-location method above.
     */
    @Override
    public void onLocationChanged(@NonNull List<Location> locations) {
        LocationListener.super.onLocationChanged(locations);
    }

    @Override
    public void onFlushComplete(int requestCode) {
        LocationListener.super.onFlushComplete(requestCode);
    }

    /**
     * Status and provider callbacks defer to the interface defaults. Disabling a provider does not
     * clear the stored coordinates.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        LocationListener.super.onStatusChanged(provider, status, extras);
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        LocationListener.super.onProviderEnabled(provider);
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        LocationListener.super.onProviderDisabled(provider);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
