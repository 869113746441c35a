/*
 * A bank transfer form with six text fields and a mode spinner. Send checks the form, escapes each
 * value into its own element and posts a DMRSND request. The success callback merges the form
 * values into the reply, keeps the result as lastReceipt, shows its text and reveals the receipt
 * panel. Print and Share both pass lastReceipt to the page's print routine and differ only in the
 * share flag.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.ResponseString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends money to a bank account (IMPS or NEFT). After an answered transfer its receipt is shown
 * with Print and Share.
 */
public class DMRCMNBMTSend extends DMRCMNBasePage {

    EditText etSenderMobile, etSenderName, etBenName, etIfsc, etAccount, etAmount;
    Spinner spMode;
    LinearLayout layoutReceipt;
    TextView tvReceipt;
    /**
     * Set only by an accepted reply; each later accepted transfer replaces it.
     */
    DMRCMNMTReceipt lastReceipt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmrcmn_bmt_send);
        setTitle(R.string.dmrmt_send_title);

        etSenderMobile = findViewById(R.id.et_mt_sender_mobile);
        etSenderName = findViewById(R.id.et_mt_sender_name);
        etBenName = findViewById(R.id.et_mt_ben_name);
        etIfsc = findViewById(R.id.et_mt_ifsc);
        etAccount = findViewById(R.id.et_mt_account);
        etAmount = findViewById(R.id.et_mt_amount);
        spMode = findViewById(R.id.sp_mt_mode);
        layoutReceipt = findViewById(R.id.layout_mt_receipt);
        tvReceipt = findViewById(R.id.tv_mt_receipt);
        Button btnSend = findViewById(R.id.btn_mt_send);
        Button btnPrint = findViewById(R.id.btn_mt_print);
        Button btnShare = findViewById(R.id.btn_mt_share);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFormFilled())
                    sendMoney();
            }
        });
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prints the receipt of the most recent answered transfer, not what the form holds
                // now.
                lastReceipt.print(DMRCMNBMTSend.this, false);
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastReceipt.print(DMRCMNBMTSend.this, true);
            }
        });
    }

    /** Refuses the first empty field, or an amount that is not above zero, with a message. */
    private boolean isFormFilled() {
        // fields and messages are parallel arrays: the message at index i names the field at index
        // i, so both must change together.
        EditText[] fields = {etSenderMobile, etSenderName, etBenName, etIfsc, etAccount, etAmount};
        int[] messages = {R.string.dmrmt_enter_sender_mobile, R.string.dmrmt_enter_sender_name, R.string.dmrmt_enter_ben_name,
                R.string.dmrmt_enter_ifsc, R.string.dmrmt_enter_account, R.string.dmrmt_enter_amount};
        for (int i = 0; i < fields.length; i++) {
            // Fields are checked in form order, so only the first empty one is reported and
            // focused.
            if (fields[i].getText().toString().trim().isEmpty()) {
                BasePage.toastValidationMessage(this, getString(messages[i]), R.drawable.error);
                fields[i].requestFocus();
                return false;
            }
        }
        double amount;
        try {
            // Text that is not a plain number, such as "1,000" or "abc", falls to 0 and is then
            // refused as an invalid amount.
            amount = Double.parseDouble(etAmount.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            BasePage.toastValidationMessage(this, getString(R.string.dmrmt_valid_amount), R.drawable.error);
            etAmount.requestFocus();
            return false;
        }
        return true;
    }

    private void sendMoney() {
        // The values are read once and kept as finals, so the receipt shows what was sent even if
        // the form is edited while the request is pending.
        final String smno = etSenderMobile.getText().toString().trim(), snm = etSenderName.getText().toString().trim(),
                bnm = etBenName.getText().toString().trim(), ifsc = etIfsc.getText().toString().trim(),
                acno = etAccount.getText().toString().trim(), amt = etAmount.getText().toString().trim(),
                mode = spMode.getSelectedItem().toString();

        // Each typed value goes through xml(); the mode comes from the spinner's items and is
        // added as it is.
        String fields = "<SMNO>" + DMRCMNMTRequest.xml(smno) + "</SMNO><SNM>" + DMRCMNMTRequest.xml(snm) + "</SNM>"
                + "<BNM>" + DMRCMNMTRequest.xml(bnm) + "</BNM><IFSC>" + DMRCMNMTRequest.xml(ifsc) + "</IFSC>"
                + "<ACNO>" + DMRCMNMTRequest.xml(acno) + "</ACNO><AMT>" + DMRCMNMTRequest.xml(amt) + "</AMT>"
                + "<MODE>" + mode + "</MODE>";

        // Only replies with STCODE 0 reach this callback; DMRCMNMTRequest shows rejected replies
        // and network errors as dialogs.
        DMRCMNMTRequest.post(this, "DMR_Send", "DMRSND", fields, new DMRCMNMTRequest.OnSuccess() {
            @Override
            public void run(JSONObject mrresp) throws JSONException {
                if (mrresp.has("BALANCE"))
                    ResponseString.setBal(mrresp.getString("BALANCE"));
                // The reply carries TRNID, BANKREF, TRNDATE and STATUS; the rest of the receipt is the form.
                mrresp.put("SMNO", smno).put("SNM", snm).put("BNM", bnm).put("IFSC", ifsc)
                        .put("ACNO", acno).put("AMT", amt).put("MODE", mode);
                // Built from the merged reply, so TRNID and STATUS come from the service while AMT
                // and the names come from the form.
                lastReceipt = new DMRCMNMTReceipt(mrresp);
                // A later failed request never reaches here, so the panel keeps showing the
                // earlier transfer.
                tvReceipt.setText(lastReceipt.text(DMRCMNBMTSend.this));
                layoutReceipt.setVisibility(View.VISIBLE);
                // A transfer the bank refused is recorded (STATUS "Failed", refundable) but is no success.
                if ("Failed".equalsIgnoreCase(lastReceipt.status))
                    showErrorDialog(DMRCMNBMTSend.this, mrresp.getString("STMSG"));
                else
                    showSuccessDialog(DMRCMNBMTSend.this, mrresp.getString("STMSG"));
            }
        });
    }
}
