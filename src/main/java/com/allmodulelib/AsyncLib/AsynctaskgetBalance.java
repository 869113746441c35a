package com.allmodulelib.AsyncLib;

import android.content.Context;
import android.util.Log;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.InterfaceLib.callback;
import com.allmodulelib.R;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

/**
 * Asks the service for the agent's balance (GETBAL). On success the balance goes into
 * ResponseString and is handed to the callback; a refusal is shown with the service's message.
 */
public class AsynctaskgetBalance {

    private final Context context;
    private final callback cb;
    private final String balKey;

    /**
     * Only the context, the callback and balKey (the reply field holding the balance) are used;
     * the other arguments (amount, discount key, flag, ...) are accepted for the callers' sake.
     */
    public AsynctaskgetBalance(Context context, callback cb, String type, double amount, int count, String extra1, String extra2, String balKey, String discKey, String flag) {
        this.context = context;
        this.cb = cb;
        this.balKey = balKey;
    }

    // Sends the request for the given service method (e.g. "GetBalance").
    public void onPreExecute(final String method) {
        String requestXml = "<MRREQ><REQTYPE>GETBAL</REQTYPE><MOBILENO>" + ResponseString.getMobno() + "</MOBILENO><SMSPWD>" + ResponseString.getSmspwd() + "</SMSPWD></MRREQ>";
        String body = BasePage.soapRequestdata(requestXml, method);

        AndroidNetworking.post(CommonSettingGeSe.getURL() + "AppService.asmx")
                .setContentType("application/soap+xml")
                .addByteBody(body.getBytes())
                .setTag(method)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String json = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            JSONObject jsonObject = new JSONObject(json).getJSONObject("MRRESP");
                            if (jsonObject.getInt("STCODE") == 0) {
                                String balance = jsonObject.getString(balKey);
                                ResponseString.setBal(balance);
                                cb.run(balance);
                            } else {
                                BasePage.toastValidationMessage(context, jsonObject.getString("STMSG"), R.drawable.error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            BasePage.toastValidationMessage(context, context.getString(R.string.common_error), R.drawable.error);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("AsynctaskgetBalance", anError.getErrorCode() + "-" + anError.getErrorDetail());
                        BasePage.toastValidationMessage(context, context.getString(R.string.common_error), R.drawable.error);
                    }
                });
    }
}
