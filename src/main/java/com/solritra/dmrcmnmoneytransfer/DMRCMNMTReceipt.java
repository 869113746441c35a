package com.solritra.dmrcmnmoneytransfer;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One transfer as the receipt shows it, read from a reply row with the keys TRNID, SNM, SMNO,
 * BNM, IFSC, ACNO, AMT, MODE, BANKREF, TRNDATE, STATUS.
 */
class DMRCMNMTReceipt {

    final String trnId, senderName, senderMobile, benName, ifsc, account, amount, mode, bankRef, trnDate, status;

    DMRCMNMTReceipt(JSONObject row) {
        trnId = row.optString("TRNID");
        senderName = row.optString("SNM");
        senderMobile = row.optString("SMNO");
        benName = row.optString("BNM");
        ifsc = row.optString("IFSC");
        account = row.optString("ACNO");
        amount = row.optString("AMT");
        mode = row.optString("MODE");
        bankRef = row.optString("BANKREF");
        trnDate = row.optString("TRNDATE");
        status = row.optString("STATUS");
    }

    String text(Context con) {
        return con.getString(R.string.dmrmt_receipt_text, trnId, senderName, senderMobile, benName, ifsc, account,
                amount, mode, bankRef, trnDate, status);
    }

    /** Prints the receipt, or shares it as a PDF; the values are HTML-escaped for the receipt page. */
    void print(DMRCMNBasePage page, boolean forShare) {
        page.doWebViewPrint(forShare, page, h(bankRef), h(trnId), h(senderName), h(senderMobile), h(benName), h(ifsc),
                h(account), h(amount), h(trnDate), h(status), h(mode));
    }

    private static String h(String value) {
        return TextUtils.htmlEncode(value);
    }
}
