package com.allmodulelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.BeansLib.StateData;
import com.allmodulelib.HelperLib.DatabaseHelper;

import java.util.ArrayList;

/**
 * Base activity of the app's screens, and the shared helpers they call statically: progress and
 * message dialogs, the network check, the SOAP request body and the balance on the home screen.
 */
public class BasePage extends AppCompatActivity {

    private static ProgressDialog progressDialog;

    public interface OnOkClickListener {
        void onOkClick();
    }

    public static void showProgressDialog(Context context) {
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.allmodulelib_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    // Does nothing when no progress dialog is open.
    public static void closeProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // Its activity's window is already gone.
                }
            }
            progressDialog = null;
        }
    }

    public static void toastValidationMessage(Context context, String msg, int iconRes) {
        new AlertDialog.Builder(context)
                .setTitle(CommonSettingGeSe.getAppName())
                .setMessage(msg)
                .setIcon(iconRes)
                .setPositiveButton(R.string.dialog_ok_button, null)
                .show();
    }

    // Not cancelable, so the listener runs whenever the dialog is closed.
    public static void toastValidationMessage(Context context, String msg, int iconRes, final OnOkClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(CommonSettingGeSe.getAppName())
                .setMessage(msg)
                .setIcon(iconRes)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onOkClick();
                        }
                    }
                })
                .show();
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Wraps a request (an MRREQ XML string) in the SOAP 1.2 envelope of the service method.
     * The request goes escaped as the text of sRequest.
     */
    public static String soapRequestdata(String requestXml, String method) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap12:Body><" + method + " xmlns=\"http://tempuri.org/\"><sRequest>"
                + TextUtils.htmlEncode(requestXml)
                + "</sRequest></" + method + "></soap12:Body></soap12:Envelope>";
    }

    // Shows ResponseString.getBal() in the activity's R.id.tvBalance, when it has one.
    public static void updateHomeUI(Context context) {
        if (context instanceof Activity) {
            View view = ((Activity) context).findViewById(R.id.tvBalance);
            if (view instanceof TextView) {
                ((TextView) view).setText("\u20B9 " + ResponseString.getBal());
            }
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Months are 1-12. Mode "validatebothFromToDate": the from-date may not be after the to-date;
     * when it is, the user is told and false is returned.
     */
    public boolean validateDate(Context context, int fromMonth, int fromYear, int fromDay, int toMonth, int toYear, int toDay, String mode) {
        if ("validatebothFromToDate".equals(mode)) {
            int from = fromYear * 10000 + fromMonth * 100 + fromDay;
            int to = toYear * 10000 + toMonth * 100 + toDay;
            if (from > to) {
                toastValidationMessage(context, context.getString(R.string.allmodulelib_fromdate_after_todate), R.drawable.error);
                return false;
            }
        }
        return true;
    }

    // All rows (id, name) of the given state table, ordered by name. Uses only the given context.
    public ArrayList<StateData> GetStateList(Context context, String table) {
        ArrayList<StateData> list = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(table, new String[]{"StateID", "StateName"}, null, null, null, null, "StateName");
        try {
            while (cursor.moveToNext()) {
                list.add(new StateData(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
            helper.close();
        }
        return list;
    }
}
