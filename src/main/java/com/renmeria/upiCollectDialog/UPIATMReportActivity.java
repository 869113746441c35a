/*
 * Lets the user pick a date range, a status and an optional transaction ID and customer mobile
 * number, sends them as an XML request to the AppService.asmx endpoint, and lists the returned
 * transactions in a RecyclerView. The chosen dates live in day, month and year int fields that the
 * picker callbacks write and the submit validation reads, while the text views show the same
 * values and supply the request text. On submit, the dates are validated and then getATMReport
 * posts the request. Its callback pulls a JSON object out of the response, fills
 * upiatmModelArrayList and hands that list to initAdapter.
 */
package com.renmeria.upiCollectDialog;

import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;
import com.renmeria.BaseActivity;
import com.renmeria.R;
import com.renmeria.adapter.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UPIATMReportActivity extends BaseActivity {

    Calendar calendar;
    /**
     * Months here are 1-based (January = 1), while Calendar and DatePicker use 0-based months, so
     * each conversion adds or subtracts one.
     */
    int fromday, fromyear, frommonth, today, toyear, tomonth;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    TextView dateFromEdit;
    TextView dateToEdit;
    EditText etMobile;
    EditText etTrnID;
    Spinner spinnerStatus;
    Button btnSubmit;
    RecyclerView rvReport;
    /**
     * frmdate and todate are assigned on submit, but getATMReport reads the text views directly
     * rather than these fields.
     */
    String currentdate, frmdate, todate;
    HashMap<String, String> detailStatus;
    /**
     * Rows from the latest report. The same list instance is passed to the adapter, and it is
     * cleared before each parse that reaches STCODE.
     */
    ArrayList<UPIATMModel> upiatmModelArrayList = new ArrayList<>();
    /**
     * This array and statusIDList are parallel, so spinner position i shows name i and sends ID i.
     * For example, "Pending / Hold" at position 3 sends "4". Both arrays must keep the same length
     * and order.
     */
    String[] statusNameList = {"All", "Success", "Failed", "Pending / Hold", "Accepted"};
    String[] statusIDList = {"-1", "1", "2", "4", "0"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upiatmreport);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            ColorDrawable colorDrawable
                    = new ColorDrawable(getResources().getColor(R.color.colorAccent1));
            actionBar.setBackgroundDrawable(colorDrawable);
            String titleHead = "<font color='#FFFFFF'>" + getString(R.string.novUpiCollectReport) + "</font>";
            actionBar.setTitle(Html.fromHtml(titleHead));
        }

        btnSubmit = findViewById(R.id.btnSubmit);

        detailStatus = new HashMap<>();

        dateFromEdit = findViewById(R.id.setTrnFromdate);
        dateToEdit = findViewById(R.id.setTrnTodate);
        etMobile = findViewById(R.id.etMobNo);
        etTrnID = findViewById(R.id.etTrnID);
        spinnerStatus = findViewById(R.id.trn_status);
        rvReport = findViewById(R.id.rvReport);

        // Both dates start at the current day. Calendar.MONTH index 2 becomes 3, so the 5th of
        // March shows as 5/3/ followed by the year, with no zero padding.
        calendar = Calendar.getInstance();
        fromyear = calendar.get(Calendar.YEAR);
        frommonth = calendar.get(Calendar.MONTH) + 1;
        fromday = calendar.get(Calendar.DAY_OF_MONTH);
        toyear = fromyear;
        tomonth = frommonth;
        today = fromday;
        currentdate = fromday + "/" + frommonth + "/" + fromyear;
        dateFromEdit.setText(currentdate);
        dateToEdit.setText(currentdate);

        // The spinner shows a copy of the names, and its selected position later indexes
        // statusIDList to pick the status ID.
        final ArrayList<String> listCategoryName = new ArrayList<>(Arrays.asList(statusNameList));
        SpinnerAdapter dataAdapter = new SpinnerAdapter(UPIATMReportActivity.this, R.layout.listview_raw, R.id.desc, listCategoryName);
        spinnerStatus.setAdapter(dataAdapter);

        dateFromEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click and opens on the last chosen from date,
                // with the month turned back to 0-based.
                fromDatePickerDialog = new DatePickerDialog(UPIATMReportActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The int fields are updated together with the text, so the submit
                        // validation checks the date the user actually picked.
                        fromday = dayOfMonth;
                        frommonth = monthOfYear + 1;
                        fromyear = year;
                        dateFromEdit.setText(fromday + "/" + frommonth + "/" + fromyear);

                    }
                }, fromyear, frommonth - 1, fromday);
                fromDatePickerDialog.show();
            }
        });

        dateToEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the from date picker, but writes the to date fields.
                toDatePickerDialog = new DatePickerDialog(UPIATMReportActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        today = dayOfMonth;
                        tomonth = monthOfYear + 1;
                        toyear = year;
                        dateToEdit.setText(today + "/" + tomonth + "/" + toyear);

                    }
                }, toyear, tomonth - 1, today);
                toDatePickerDialog.show();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date fields are checked for empty text before anything is sent, and focus
                // moves to the empty field.
                if (dateFromEdit.getText().toString().isEmpty()) {
                    BasePage.toastValidationMessage(UPIATMReportActivity.this, getResources().getString(R.string.selectdate), R.drawable.error);
                    dateFromEdit.requestFocus();
                } else if (dateToEdit.getText().toString().isEmpty()) {
                    BasePage.toastValidationMessage(UPIATMReportActivity.this, getResources().getString(R.string.selectdate), R.drawable.error);
                    dateToEdit.requestFocus();
                } else {
                    frmdate = dateFromEdit.getText().toString();
                    todate = dateToEdit.getText().toString();
                    // validateDate from the base class receives the int fields, not the text. The
                    // report is requested only when it returns true, and any exception thrown
                    // while starting the request is reported to Crashlytics.
                    if (validateDate(UPIATMReportActivity.this, frommonth, fromyear, fromday, tomonth, toyear, today, "validatebothFromToDate")) {
                        try {
                            getATMReport();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                }

            }
        });
    }


    /**
     * Does nothing and shows no message when BasePage reports no internet connection. Otherwise it
     * shows a progress dialog that each callback path closes.
     */
    private void getATMReport() {
        try {
            if (BasePage.isInternetConnected(UPIATMReportActivity.this)) {
                BasePage.showProgressDialog(UPIATMReportActivity.this);
                // The dates are sent exactly as displayed, in day/month/year form. ST comes from
                // the spinner position, and TRNID and CMNO are sent as empty elements when left
                // blank.
                String FDT = dateFromEdit.getText().toString().trim(),
                        TDT = dateToEdit.getText().toString().trim(),
                        ST = statusIDList[spinnerStatus.getSelectedItemPosition()],
                        TRNID = etTrnID.getText().toString().trim(),
                        CMNO = etMobile.getText().toString().trim();

                String methodName = "NPP_UPIATMTransactionReport";

                // The request carries the logged-in mobile number and SMS password from
                // ResponseString. soapRequestdata combines it with methodName, and its result
                // becomes the POST body.
                String requestdata = soapRequestdata("<MRREQ><REQTYPE>NPUATRP</REQTYPE>"
                        + "<MOBILENO>" + ResponseString.getMobno() + "</MOBILENO>" +
                        "<SMSPWD>" + ResponseString.getSmspwd() + "</SMSPWD>" +
                        "<FDT>" + FDT + "</FDT>" +
                        "<TDT>" + TDT + "</TDT>" +
                        "<ST>" + ST + "</ST>" +
                        "<TRNID>" + TRNID + "</TRNID>" +
                        "<CMNO>" + CMNO + "</CMNO></MRREQ>", methodName);

                String fullUrl = CommonSettingGeSe.getURL() + "AppService.asmx";
                // The body is posted with the SOAP 1.2 media type and tagged with methodName, so
                // AndroidNetworking can cancel it by that tag.
                AndroidNetworking.post(fullUrl).setContentType("application/soap+xml").addByteBody(requestdata.getBytes())
                        .setTag(methodName).setPriority(Priority.HIGH).build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {

                                Log.d("PayUMoneySDK Sample", response);
                                if (!response.isEmpty()) {
                                    try {

                                        // The dialog is closed before parsing, so it still closes
                                        // when parsing throws.
                                        BasePage.closeProgressDialog();

                                        // The JSON sits inside the XML reply and is cut from the
                                        // first '{' to the last '}'. If the reply has no brace,
                                        // indexOf gives -1, substring throws, and the catch below
                                        // shows the generic error.
                                        String jsonResponse = response.substring(
                                                response.indexOf("{"), response.lastIndexOf("}") + 1);

                                        JSONObject jsonObject = new JSONObject(jsonResponse);
                                        Log.d("PayUMoneySDK Sample", "" + jsonObject);
                                        JSONObject mrresp = jsonObject.getJSONObject("MRRESP");

                                        // STCODE 0 is treated as success. Any other code hides the
                                        // list and shows STMSG as the error text.
                                        int statuscode = mrresp.getInt("STCODE");

                                        // The old rows are cleared even when the status is not 0,
                                        // but in that case only the visibility changes and the
                                        // adapter is not rebuilt.
                                        upiatmModelArrayList.clear();
                                        if (statuscode == 0) {
                                            // The shape of STMSG varies: an array holds several
                                            // rows, an object holds a single row, and anything
                                            // else is shown as a message.
                                            Object check = mrresp.get("STMSG");

                                            // Missing keys become empty strings through optString,
                                            // so incomplete rows are still added.
                                            if (check instanceof JSONArray) {
                                                JSONArray array = mrresp.getJSONArray("STMSG");
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject object = array.getJSONObject(i);
                                                    UPIATMModel model = new UPIATMModel(
                                                            object.optString("TID"),
                                                            object.optString("TD"),
                                                            object.optString("MID"),
                                                            object.optString("CUSTNO"),
                                                            object.optString("REFNO"),
                                                            object.optString("TXNID"),
                                                            object.optString("AMT"),
                                                            object.optString("STATUS"),//               STATUS = 0 -->   Accepted Order
                                                            object.optString("STM"),
                                                            object.optString("TRTYPE"),
                                                            object.optString("UTR"),
                                                            object.optString("IP"),
                                                            object.optString("REM")

                                                    );

                                                    upiatmModelArrayList.add(model);
                                                }
                                            } else if (check instanceof JSONObject) {

                                                // A single transaction arrives as a bare object
                                                // rather than a one-element array and is turned into
                                                // one row.
                                                JSONObject object = mrresp.getJSONObject("STMSG");
                                                UPIATMModel model = new UPIATMModel(
                                                        object.optString("TID"),
                                                        object.optString("TD"),
                                                        object.optString("MID"),
                                                        object.optString("CUSTNO"),
                                                        object.optString("REFNO"),
                                                        object.optString("TXNID"),
                                                        object.optString("AMT"),
                                                        object.optString("STATUS"),
                                                        object.optString("STM"),
                                                        object.optString("TRTYPE"),
                                                        object.optString("UTR"),
                                                        object.optString("IP"),
                                                        object.optString("REM")
                                                );
                                                upiatmModelArrayList.add(model);
                                            } else {
                                                // For example, a plain string STMSG with STCODE 0 is
                                                // shown as an error, and the empty list below then
                                                // hides the RecyclerView.
                                                BasePage.toastValidationMessage(UPIATMReportActivity.this, mrresp.getString("STMSG"), R.drawable.error);
                                            }

                                            // The list is shown and a new adapter built only when
                                            // at least one row was parsed.
                                            if (!upiatmModelArrayList.isEmpty()) {
                                                rvReport.setVisibility(View.VISIBLE);
                                                initAdapter();
                                            } else
                                                rvReport.setVisibility(View.GONE);

                                        } else {
                                            rvReport.setVisibility(View.GONE);
                                            BasePage.toastValidationMessage(UPIATMReportActivity.this, mrresp.getString("STMSG"), R.drawable.error);
                                        }

                                    } catch (Exception ex) {
                                        // This covers any JSON failure, such as a missing MRRESP
                                        // or STCODE or a bad substring, by hiding the list and
                                        // showing the generic error.
                                        ex.printStackTrace();
                                        rvReport.setVisibility(View.GONE);
                                        BasePage.toastValidationMessage(UPIATMReportActivity.this, getResources().getString(R.string.common_error), R.drawable.error);
                                    }
                                } else {
                                    // An empty body hides the list and closes the dialog, since
                                    // the dialog is only closed inside the try block when the body
                                    // is non-empty.
                                    rvReport.setVisibility(View.GONE);
                                    BasePage.closeProgressDialog();
                                    BasePage.toastValidationMessage(UPIATMReportActivity.this, "API Response Is Empty", R.drawable.error);
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                rvReport.setVisibility(View.GONE);
                                // A non-zero code means the server returned an HTTP error, so its
                                // body is logged too. Code 0 has no server response, so only the
                                // detail is logged.
                                if (anError.getErrorCode() != 0) {
                                    Log.d("PayUMoneySDK Sample", "onError errorCode : " + anError.getErrorCode());
                                    Log.d("PayUMoneySDK Sample", "onError errorBody : " + anError.getErrorBody());
                                    Log.d("PayUMoneySDK Sample", "onError errorDetail : " + anError.getErrorDetail());
                                } else {
                                    Log.d("PayUMoneySDK Sample", "onError errorDetail : " + anError.getErrorDetail());
                                }
                                BasePage.closeProgressDialog();
                                BasePage.toastValidationMessage(UPIATMReportActivity.this, "OnError : " + getResources().getString(R.string.common_error), R.drawable.error);
                            }
                        });
            }
        } catch (Exception ex) {
            // This only catches failures while building the request, because response failures are
            // handled inside the callbacks.
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over the shared list after each successful load.
     */
    void initAdapter() {
        UPIATMAdapter adapter = new UPIATMAdapter(UPIATMReportActivity.this, upiatmModelArrayList);
        rvReport.setHasFixedSize(false);
        // The layout manager turns off vertical scrolling, and setHasFixedSize(false) lets the
        // RecyclerView's size follow its content.
        rvReport.setLayoutManager(new LinearLayoutManager(UPIATMReportActivity.this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rvReport.setAdapter(adapter);
    }
}
