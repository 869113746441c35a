/*
 * Base activity that gives its subclasses non-cancelable dialogs titled with the app name, and a
 * transaction receipt that can be printed or shared as a PDF. doWebViewPrint builds the receipt as
 * HTML in an off-screen WebView and stores that view in mWebView. When the page finishes loading,
 * the view's client either calls sharePDFReceipt, which renders mWebView to a temp PDF and opens a
 * share chooser, or hands the view to createWebPrintJob for the system print service.
 * sharePDFReceipt reads mWebView, so it needs a prior doWebViewPrint call and no print in between,
 * because a print clears the field.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PDFPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.SystemBarUtils;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeErrorDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.tejpratapsingh.pdfcreator.utils.FileManager;
import com.tejpratapsingh.pdfcreator.utils.PDFUtil;

import java.io.File;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.TimeZone;

public class DMRCMNBasePage extends AppCompatActivity {

    /**
     * Off-screen receipt view last built by doWebViewPrint; read by sharePDFReceipt and set to
     * null once a print job has been started.
     */
    private WebView mWebView;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base activity setup is done before the content is
        // padded clear of the system bars.
        SystemBarUtils.applySystemBarPadding(this);
    }


    /**
     * Shows a non-cancelable error dialog; con must be a context that can host a dialog, such as
     * an activity. The OK handler is empty, so pressing it does nothing beyond the library's own
     * button handling.
     */
    public void showErrorDialog(Context con, String message) {
        new AwesomeErrorDialog(con).setTitle(CommonSettingGeSe.getAppName()).setMessage(message).setColoredCircle(R.color.dialogErrorBackgroundColor).setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white).setCancelable(false).setButtonText(con.getString(R.string.dialog_ok_button)).setButtonBackgroundColor(R.color.dialogErrorBackgroundColor).setButtonText(con.getString(R.string.dialog_ok_button)).setErrorButtonClick(new Closure() {
            @Override
            public void exec() {
            }
        }).show();

    }

    /**
     * Same pattern as showErrorDialog in the success style, with white button text and an OK
     * handler that takes no extra action.
     */
    public void showSuccessDialog(Context con, String message) {

        new AwesomeSuccessDialog(con).setTitle(CommonSettingGeSe.getAppName()).setMessage(message).setColoredCircle(R.color.dialogSuccessBackgroundColor).setDialogIconAndColor(R.drawable.ic_success, R.color.white).setCancelable(false).setPositiveButtonText(con.getString(R.string.dialog_ok_button)).setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor).setPositiveButtonTextColor(R.color.white).setPositiveButtonClick(new Closure() {
            @Override
            public void exec() {
            }
        }).show();
    }

    /**
     * Expects mWebView to hold a receipt whose page has loaded; it is rendered into a fresh
     * temporary .pdf file, which is then offered to other apps.
     */
    public void sharePDFReceipt(Context con) {
        final File savedPDFFile = FileManager.getInstance().createTempFile(con, "pdf", false);
        // PDF generation is asynchronous and reports back through this listener, so nothing after
        // this call can rely on the file existing yet.
        PDFUtil.generatePDFFromWebView(savedPDFFile, mWebView, new PDFPrint.OnPDFPrintListener() {
            @Override
            public void onSuccess(File file) {
                // Checks that the file is really on disk before sharing; if it is missing, a short
                // toast is shown and nothing is shared.
                Uri fileUri = Uri.fromFile(savedPDFFile);
                File selectedFile = new File(fileUri.getPath());
                if (!selectedFile.exists()) {
                    Toast.makeText(con, "PDF generation failed, try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                // Builds a content URI from the FileProvider whose authority is the package name
                // plus ".provider". A provider must be declared with that authority and cover this
                // file's location, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(con,
                        con.getPackageName() + ".provider",
                        selectedFile);
                // The MIME type is guessed from the temp file's .pdf extension.
                share.setDataAndType(uri, URLConnection.guessContentTypeFromName(selectedFile.getName()));
                // Lets the receiving app read the content URI without a storage permission of its
                // own.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // Wrapping the intent in a chooser makes the user pick a target app each time.
                con.startActivity(Intent.createChooser(share, "Share File"));
            }

            @Override
            public void onError(Exception e) {
                // Failures are only logged; the user gets no message.
                e.printStackTrace();
            }
        });
    }

    // benDetail is accepted but not printed on the receipt
    public void doWebViewPrint(boolean forShare, Context con, String bankRefNo, String trnID, String senderName, String senderMobile, String benName, String benDetail, String benAc, String amount, String trnDate, String status,String smode) {

        // The progress dialog is shown only on the share path, but it is closed in onPageFinished
        // on both paths.
        if (forShare)
            BasePage.showProgressDialog(con);

        WebView webView = new WebView(con);
        // All output work waits for onPageFinished, so that printing or rendering starts only
        // after the receipt page has loaded.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load any navigation itself instead of passing
                // it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The share path reads mWebView. That field is assigned right after the load
                // starts, and the load finishes asynchronously on the main thread, so it is set by
                // the time this runs.
                if (forShare)
                    sharePDFReceipt(con);
                else {
                    createWebPrintJob(con, view);
                    // After a print, a later sharePDFReceipt call without a new doWebViewPrint
                    // finds no view to render.
                    mWebView = null;
                }

                // Called on both paths, including the print path, where no dialog was shown.
                BasePage.closeProgressDialog();
            }
        });

        Calendar c = Calendar.getInstance();
        // The receipt timestamp is always in Indian Standard Time, whatever the device's zone.
        c.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));

        int mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January (0) is printed as 1.
        int mMonth = c.get(Calendar.MONTH) + 1;
        int mDay = c.get(Calendar.DATE);

        // Fields are joined with colons and not zero-padded: day 5, month 3, hour 9, minute 5 and
        // second 7 give "5:3:<year>:9:5:7". The leading <br/> puts the timestamp on the line below
        // the firm name.
        String strDateTime = "<br/> at " + String.valueOf(mDay) + ":" + String.valueOf(mMonth) + ":" + String.valueOf(mYear) + ":" + c.get(Calendar.HOUR_OF_DAY)
                + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);

        // The footer text is the firm name, then the line break and the timestamp.
        strDateTime = ResponseString.getFirm() + strDateTime;

        // The field values are inserted into the HTML as given. Rows run in order: Trn ID, sender
        // name, sender mobile, beneficiary name, account, amount, transaction date, bank ref no,
        // status and transaction mode, then the footer. The logo is read from the app's
        // assets/images/icon.png.
        String summary = "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title><style type=\"text/css\" media=\"print\">\n        @page {\n            size: auto; /* auto is the initial value */\n            margin: 0mm; /* this affects the margin in the printer settings */\n        }\n\n        html {\n            background-color: #FFFFFF;\n            margin: 0px; /* this affects the margin on the html before sending to printer */\n        }\n    </style>\n    <style type=\"text/css\">\n        .auto-style2 {\n            text-align: justify;\n        }\n\n        .auto-style4 {\n            text-align: right;\n            height: 2px;\n            margin-top: 0px;\n        }\n\n        tr {\n            border-bottom: 1px solid black;\n            border-collapse: collapse;\n        }\n\n        \u200b.newStyle1 {\n            font-family: Georgia, \"Times New Roman\", Times, serif;\n        }\n\n        .newStyle2 {\n            border-collapse: collapse;\n        }\n    </style>\n</head>\n<body onload=\"gotoHtml()\">\n    <table style=\"width: auto; margin: 0px auto auto auto; border: none; height: 100%;\">\n        <tr style=\"border: none;\">\n            <td class=\"auto-style2\" style=\"text-align:center;\">\n                <img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/icon.png\" style=\"width:100px; height:34px;\" />\n            </td>\n        </tr>\n        <tr style=\"border: none;\">\n            <td class=\"auto-style2\" style=\"text-align:center;\">\n                <h5 class=\"auto-style4\" style=\"text-align:center;\"></h5>\n                <div style=\"height: 15px; width:100%;\">\n                    <h4 class=\"auto-style4\" style=\"text-align:center;\">\n                        <b><font color=\"blue\"><i>PAYMENT RECEIPT</i> </font></b>\n                    </h4>\n                </div>\n            </td>\n        </tr>\n        <tr>\n            <td>\n                <table style=\"width: 250px; padding: 3px 3px 3px 3px; border-top: none; border: 1px solid black; margin-bottom: auto; border-radius: 10px 10px; align:center;\">\n                   <tr style=\"border: 0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Trn ID</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtTxDate\" style=\"font-size: 14px;\">"+trnID+"</td>\n                    </tr>\n                    <tr style=\"border: none;padding:0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Sender Name</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtSN\" style=\"font-size: 14px;\">"+senderName+"</td>\n                    </tr>\n                    <tr style=\"border: 0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Sender Mobile</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtCustMob\" style=\"font-size: 14px;\">"+senderMobile+"</td>\n                    </tr>\n                    <tr style=\"border: 0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Beneficiary Name</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtStatus\" style=\"font-size: 14px;\">"+benName+"</td>\n                    </tr>\n                    </tr>\n                       <tr style=\"border: 0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Account</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtAmt\" style=\"font-size: 14px;\">"+benAc+"</td>\n                    </tr>\n                    </tr>\n                       <tr style=\"border: 0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Amount</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtAmt\" style=\"font-size: 14px;\">"+amount+"</td>\n                    </tr>\n                    </tr>\n                       <tr style=\"border: 0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Transaction Date</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtAmt\" style=\"font-size: 14px;\">"+trnDate+"</td>\n                    </tr>\n                    <tr style=\"border: none;padding:0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Bank Ref No</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtTID\" colspan=\"2\" style=\"font-size: 14px;\">"+bankRefNo+"</td>\n                    </tr>\n                    <tr style=\"border: none;padding:0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Status</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtTID\" colspan=\"2\" style=\"font-size: 14px;\">"+status+"</td>\n                    </tr>\n                   <tr style=\"border: none;padding:0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Transaction Mode</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtTID\" colspan=\"2\" style=\"font-size: 14px;\">"+smode+"</td>\n                    </tr>\n                </table>\n            </td>\n        </tr>\n        <tr>\n            <td style=\"text-align: center\" id=\"txtFooter\">\n                <font name=\"Times new Roman\"> <span class=\"newStyle1\">" + strDateTime + "</span> </font>\n            </td>\n        </tr>\n    </table>\n</body>\n</html>";

        // Loading starts here with a null base URL; onPageFinished fires later.
        webView.loadDataWithBaseURL(null, summary, "text/HTML", "UTF-8", null);

        // Stored after the load starts; the client callback reads it once the page has finished.
        mWebView = webView;
    }

    /**
     * Printing needs API 19. The adapter comes from the named-job overload on API 21 and above,
     * and from the unnamed one on API 19 and 20.
     */
    private void createWebPrintJob(Context con, WebView webView) {

        // Stays null below API 19, where no print is attempted.
        PrintManager printManager = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            printManager = (PrintManager) con.getSystemService(PRINT_SERVICE);

        PrintDocumentAdapter printAdapter = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = webView.createPrintDocumentAdapter("Document");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printAdapter = webView.createPrintDocumentAdapter();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The job is named "Document" and uses default print attributes; the system print
            // dialog takes over from here.
            printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());
        }
    }
}
