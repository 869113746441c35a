/*
 * Signs the agent in and then shows the menu of the app's screens, switching between the login and
 * menu panels by whether ResponseString holds a PIN. Every service call goes through post, which
 * shows the progress dialog and sends the MRREQ inside a SOAP envelope. Its Reply listener closes
 * the dialog, unwraps MRRESP and calls onSuccess only when STCODE is 0. The UPI ATM flow asks the
 * service for the merchant's state and opens the matching bottom sheet. On the sheet's request it
 * starts an RD service capture, whose PID result comes back in onActivityResult and is handed to
 * the sheet. After onboarding completes, the sheet is dismissed and the state is fetched again.
 */
package com.renmeria;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.renmeria.upiCollectDialog.UPIATMReportActivity;
import com.renmeria.upiCollectDialog.UPICollectBottomSheet;
import com.renmeria.upiCollectDialog.XmlUtils;

import org.json.JSONObject;

/**
 * Launcher: signs the agent in against the payment service, then offers the app's screens. It also
 * hosts the UPI ATM sheet: picks the sheet from the merchant's state and runs the RD service capture.
 */
public class HomePage extends BaseActivity implements UPICollectBottomSheet.OnBiometricListener {

    /**
     * Matches capture results in onActivityResult; results with any other request code are ignored
     * there.
     */
    static final int REQUEST_RD_CAPTURE = 131;
    EditText etLoginMobile, etLoginPin;
    LinearLayout layoutLogin, layoutMenu;
    TextView tvHomeFirm, tvHomeBalance;
    /**
     * Set only by showUpiAtmSheet; onCaptureFinger reads its WADH and onActivityResult passes the
     * PID to it, so both rely on a sheet having been shown.
     */
    UPICollectBottomSheet upiSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity's setContentView wraps this layout in the drawer shell, so the action bar
        // exists before Updatetollfrg sets its title.
        setContentView(R.layout.activity_home);
        Updatetollfrg(getString(R.string.app_name));

        etLoginMobile = findViewById(R.id.etLoginMobile);
        etLoginPin = findViewById(R.id.etLoginPin);
        layoutLogin = findViewById(R.id.layoutLogin);
        layoutMenu = findViewById(R.id.layoutMenu);
        tvHomeFirm = findViewById(R.id.tvHomeFirm);
        tvHomeBalance = findViewById(R.id.tvHomeBalance);

        // Both values are trimmed, and the mobile number is checked first, so when both are empty
        // only the mobile message appears.
        findViewById(R.id.btnLogin).setOnClickListener(v -> {
            String mobile = etLoginMobile.getText().toString().trim();
            String pin = etLoginPin.getText().toString().trim();
            if (mobile.isEmpty()) {
                toastValidationMessage(this, getString(R.string.plsentermobile), R.drawable.error);
            } else if (pin.isEmpty()) {
                toastValidationMessage(this, getString(R.string.plsenterpin), R.drawable.error);
            } else {
                login(mobile, pin);
            }
        });
        findViewById(R.id.btnMoneyTransfer).setOnClickListener(v -> {
            Intent i = new Intent(this, DMRCMMoneyTransferHome.class);
            i.putExtra("title", getString(R.string.mtransfer6));
            i.putExtra("SPTP", "DMR");
            startActivity(i);
        });
        findViewById(R.id.btnMoneyTransferPages).setOnClickListener(v ->
                startActivity(new Intent(this, DMRCMNHome.class).putExtra("SPTP", "DMR")));
        findViewById(R.id.btnScanPay).setOnClickListener(v -> startActivity(new Intent(this, ScanQRBarcodeActivity.class)));
        findViewById(R.id.btnUpiAtm).setOnClickListener(v -> showUpiAtmSheet());
        findViewById(R.id.btnUpiAtmReport).setOnClickListener(v -> startActivity(new Intent(this, UPIATMReportActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume means that a completed login or a changed balance shows up after
        // returning from another screen.
        showMenu();
    }

    private void showMenu() {
        // Login stores the PIN only after a successful reply, so an empty PIN here means no one is
        // signed in.
        boolean signedIn = !ResponseString.getSmspwd().isEmpty();
        layoutLogin.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        layoutMenu.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        tvHomeFirm.setText(ResponseString.getFirm());
        // The text is the balance label, then " ₹ ", then the stored balance exactly as the
        // service sent it.
        tvHomeBalance.setText(getString(R.string.balance) + " ₹ " + ResponseString.getBal());
        ((TextView) findViewById(R.id.tvFirm)).setText(ResponseString.getFirm());
        updateHomeUI(this);
    }

    private void post(String request, String method, StringRequestListener listener) {
        // The dialog opened here is closed by parse or by Reply.onError, so every reply path
        // passes through one of them.
        showProgressDialog(this);
        AndroidNetworking.post(CommonSettingGeSe.getURL() + "AppService.asmx")
                .setContentType("application/soap+xml")
                .addByteBody(soapRequestdata(request, method).getBytes())
                .setTag(method)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(listener);
    }

    /** The reply's MRRESP, or null after showing its message when STCODE is not 0. */
    private JSONObject parse(String response) throws Exception {
        closeProgressDialog();
        // Takes the text from the first "{" to the last "}" to get the JSON inside the SOAP reply.
        // A reply with no braces gives substring(-1, 0), which throws, and Reply reports it as the
        // common error.
        JSONObject mrresp = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
        if (mrresp.getInt("STCODE") != 0) {
            toastValidationMessage(this, mrresp.getString("STMSG"), R.drawable.error);
            return null;
        }
        return mrresp;
    }

    /**
     * Any exception from parsing or from onSuccess, such as a missing key, shows the common error
     * instead of ending the app.
     */
    private abstract class Reply implements StringRequestListener {
        abstract void onSuccess(JSONObject mrresp) throws Exception;

        @Override
        public void onResponse(String response) {
            try {
                JSONObject mrresp = parse(response);
                if (mrresp != null) {
                    onSuccess(mrresp);
                }
            } catch (Exception e) {
                e.printStackTrace();
                toastValidationMessage(HomePage.this, getString(R.string.common_error), R.drawable.error);
            }
        }

        @Override
        public void onError(ANError anError) {
            closeProgressDialog();
            toastValidationMessage(HomePage.this, getString(R.string.common_error), R.drawable.error);
        }
    }

    private void login(String mobile, String pin) {
        // The mobile number and PIN are HTML-encoded so that characters like < or & stay text
        // inside MRREQ; soapRequestdata then encodes the whole request once more for the envelope.
        String request = "<MRREQ><REQTYPE>LOGIN</REQTYPE><MOBILENO>" + android.text.TextUtils.htmlEncode(mobile)
                + "</MOBILENO><SMSPWD>" + android.text.TextUtils.htmlEncode(pin) + "</SMSPWD></MRREQ>";
        post(request, "Login", new Reply() {
            @Override
            void onSuccess(JSONObject r) throws Exception {
                // Runs only for STCODE 0, so a refused login leaves the session as it was.
                // getString throws on a missing key, so fields set before that key keep their new
                // values and the menu is not shown.
                ResponseString.setMobno(mobile);
                ResponseString.setSmspwd(pin);
                ResponseString.setFirm(r.getString("FIRM"));
                ResponseString.setFirstName(r.getString("FNAME"));
                ResponseString.setLastName(r.getString("LNAME"));
                ResponseString.setFirmEmail(r.getString("EMAIL"));
                ResponseString.setFirmAddress(r.getString("ADDRESS"));
                ResponseString.setFirmCity(r.getString("CITY"));
                ResponseString.setPincode(r.getString("PINCODE"));
                ResponseString.setStateID(r.getInt("STATEID"));
                ResponseString.setAadharNo(r.getString("AADHARNO"));
                ResponseString.setPanCardNo(r.getString("PANNO"));
                ResponseString.setBal(r.getString("BALANCE"));
                // The PIN field is cleared so it is empty if the login panel is shown again.
                etLoginPin.setText("");
                showMenu();
            }
        });
    }

    /** Asks the service for the merchant's UPI ATM state and shows the sheet of that state. */
    void showUpiAtmSheet() {
        // Relies on login having already filled the session's mobile number and PIN.
        String request = "<MRREQ><REQTYPE>NPPUAST</REQTYPE><MOBILENO>" + ResponseString.getMobno()
                + "</MOBILENO><SMSPWD>" + ResponseString.getSmspwd() + "</SMSPWD></MRREQ>";
        post(request, "NPP_UPIATMStatus", new Reply() {
            @Override
            void onSuccess(JSONObject r) throws Exception {
                // valueOf needs UASTATE to match a BottomSheetType constant exactly; any other
                // value throws IllegalArgumentException, which Reply reports as the common error.
                upiSheet = UPICollectBottomSheet.newInstance(UPICollectBottomSheet.BottomSheetType.valueOf(r.getString("UASTATE")));
                upiSheet.setOnBiometricListener(HomePage.this);
                // optString gives an empty string when WADH or REFKEY is absent, so the sheet
                // still opens without them.
                upiSheet.setKYCData(r.optString("WADH"), r.optString("REFKEY"));
                upiSheet.show(getSupportFragmentManager(), "UPICollectBottomSheet");
            }
        });
    }

    @Override
    public void onOnboardCompleted() {
        if (upiSheet != null) {
            // dismissAllowingStateLoss closes the old sheet even if the activity state has already
            // been saved; a fresh sheet for the new state follows.
            upiSheet.dismissAllowingStateLoss();
        }
        showUpiAtmSheet();
    }

    /** Starts the RD service app's capture: fingerprint through the device's package, face when null. */
    @Override
    public void onCaptureFinger(@Nullable String rdPackage) {
        // With a package the options read fCount="1" and pCount="0", one fingerprint; with null
        // they read fCount="0" and pCount="1", one face capture. Both carry the sheet's WADH.
        String pidOptions = "<PidOptions ver=\"1.0\"><Opts fCount=\"" + (rdPackage != null ? "1" : "0") + "\" fType=\"2\" iCount=\"0\" pCount=\""
                + (rdPackage != null ? "0" : "1") + "\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" env=\"P\" wadh=\"" + upiSheet.getWadh()
                + "\" posh=\"UNKNOWN\" /></PidOptions>";
        // The fingerprint intent is bound to the chosen package and carries PID_OPTIONS. The face
        // intent has no package and uses the "request" extra, so any app that handles that action
        // may answer.
        Intent intent = new Intent(rdPackage != null ? "in.gov.uidai.rdservice.fp.CAPTURE" : "in.gov.uidai.rdservice.face.CAPTURE");
        if (rdPackage != null) {
            intent.setPackage(rdPackage);
            intent.putExtra("PID_OPTIONS", pidOptions);
        } else {
            intent.putExtra("request", pidOptions);
        }
        try {
            startActivityForResult(intent, REQUEST_RD_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the capture action.
            toastValidationMessage(this, getString(R.string.rd_not_found), R.drawable.error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RD_CAPTURE || upiSheet == null) {
            return;
        }
        // Fingerprint capture returns PID_DATA and face capture returns "response". A result with
        // no data leaves pid null and shows capture_failed.
        String pid = data == null ? null : data.hasExtra("PID_DATA") ? data.getStringExtra("PID_DATA") : data.getStringExtra("response");
        Pair<String, String> error = pid == null ? null : XmlUtils.getErrorDetails(pid);
        // Only error code "0" counts as a successful capture; any other code shows the error text
        // taken from the PID XML.
        if (error != null && "0".equals(error.first)) {
            upiSheet.onFingerCapture(pid);
        } else {
            toastValidationMessage(this, error != null ? error.second : getString(R.string.capture_failed), R.drawable.error);
        }
    }
}
