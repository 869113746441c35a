package com.solritra.dmrcmnmoneytransfer;

import android.text.TextUtils;
import android.util.Log;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.Constants;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one money-transfer request for the send, report and refund screens: an MRREQ with the
 * agent's MOBILENO and SMSPWD, Constants.SPTP and the screen's own fields. MRRESP goes to the
 * callback when STCODE is 0; any other reply, an unreadable one or a network error shows an
 * error dialog on the page.
 */
final class DMRCMNMTRequest {

    interface OnSuccess {
        void run(JSONObject mrresp) throws JSONException;
    }

    private DMRCMNMTRequest() {
    }

    /** fields: the request's own elements, values already passed through xml(). */
    static void post(final DMRCMNBasePage page, final String method, String reqType, String fields, final OnSuccess onSuccess) {
        String requestData = BasePage.soapRequestdata("<MRREQ><REQTYPE>" + reqType + "</REQTYPE>"
                + "<MOBILENO>" + xml(ResponseString.getMobno()) + "</MOBILENO>"
                + "<SMSPWD>" + xml(ResponseString.getSmspwd()) + "</SMSPWD>"
                + "<SPTP>" + xml(Constants.SPTP) + "</SPTP>" + fields + "</MRREQ>", method);

        BasePage.showProgressDialog(page);
        AndroidNetworking.post(CommonSettingGeSe.getURL() + "AppService.asmx")
                .setContentType("application/soap+xml")
                .addByteBody(requestData.getBytes())
                .setTag(method)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        BasePage.closeProgressDialog();
                        if (page.isFinishing())
                            return;
                        try {
                            // The JSON sits inside other text; "$$" in it stands for "&".
                            String json = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1).replace("$$", "&");
                            JSONObject mrresp = new JSONObject(json).getJSONObject("MRRESP");
                            if (mrresp.getInt("STCODE") == 0)
                                onSuccess.run(mrresp);
                            else
                                page.showErrorDialog(page, mrresp.getString("STMSG"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            page.showErrorDialog(page, page.getString(R.string.common_error));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d(method, "onError " + anError.getErrorCode() + " : " + anError.getErrorDetail());
                        BasePage.closeProgressDialog();
                        if (!page.isFinishing())
                            page.showErrorDialog(page, page.getString(R.string.common_error));
                    }
                });
    }

    /** A value escaped for an MRREQ element (null becomes empty). */
    static String xml(String value) {
        return value == null ? "" : TextUtils.htmlEncode(value);
    }
}
