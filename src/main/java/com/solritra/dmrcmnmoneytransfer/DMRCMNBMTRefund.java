/*
 * A screen with one transaction ID field. An empty ID is refused locally; otherwise the ID is
 * escaped into a TRNID element and posted as a DMRRFD request, whose callback runs only for an
 * accepted reply. It then updates the balance when the reply carries one, clears the field and
 * shows the reply's message.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.ResponseString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the service to refund a failed transfer by its transaction ID.
 */
public class DMRCMNBMTRefund extends DMRCMNBasePage {

    EditText etTrnId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmrcmn_bmt_refund);
        setTitle(R.string.dmrmt_refund_title);

        etTrnId = findViewById(R.id.et_mt_refund_trnid);
        Button btnRefund = findViewById(R.id.btn_mt_refund);
        btnRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so an ID made only of spaces counts as empty.
                String trnId = etTrnId.getText().toString().trim();
                if (trnId.isEmpty()) {
                    BasePage.toastValidationMessage(DMRCMNBMTRefund.this, getString(R.string.dmrmt_enter_trnid), R.drawable.error);
                    etTrnId.requestFocus();
                    return;
                }
                // xml() keeps characters such as < or & from breaking the request markup.
                DMRCMNMTRequest.post(DMRCMNBMTRefund.this, "DMR_Refund", "DMRRFD", "<TRNID>" + DMRCMNMTRequest.xml(trnId) + "</TRNID>",
                        new DMRCMNMTRequest.OnSuccess() {
                            @Override
                            public void run(JSONObject mrresp) throws JSONException {
                                if (mrresp.has("BALANCE"))
                                    ResponseString.setBal(mrresp.getString("BALANCE"));
                                // The field is cleared only after success, so a failed request
                                // leaves the ID in place for a retry.
                                etTrnId.setText("");
                                showSuccessDialog(DMRCMNBMTRefund.this, mrresp.getString("STMSG"));
                            }
                        });
            }
        });
    }
}
