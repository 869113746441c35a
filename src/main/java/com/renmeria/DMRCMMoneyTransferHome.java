/*
 * Money-transfer menu screen: it reads the caller's title and SPTP extras and stores SPTP in the
 * shared static Constants.SPTP. It then wires three tappable layouts, each starting a separate
 * send, report or refund activity. Back navigation returns to HomePage instead of the default
 * finish.
 */
package com.renmeria;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.allmodulelib.Constants;
import com.solritra.dmrcmnmoneytransfer.DMRCMNBMTRefund;
import com.solritra.dmrcmnmoneytransfer.DMRCMNBMTSend;
import com.solritra.dmrcmnmoneytransfer.DMRCMNMTReport;

public class DMRCMMoneyTransferHome extends BaseActivity{

    LinearLayout layout_sendmoney, layout_reort,layout_refund;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npp_mt_homepage);
        Intent i = getIntent();
        getSupportActionBar();
        String t = i.getStringExtra("title");
        // A null title and an empty title both fall back to "DMR", so the toolbar never gets a
        // blank label.
        if (t == null || t.isEmpty()) {
            t = "DMR";
        }

        Updatetollfrg(t);
        // Each launch overwrites the app-wide static field, even with null when the extra is
        // absent, so a value left by an earlier screen does not survive.
        Constants.SPTP = i.getStringExtra("SPTP");
        if(Constants.SPTP == null || Constants.SPTP.equals("")){
            // Only a toast is shown and setup continues, so the three tiles stay clickable even
            // when SPTP is missing.
            toastValidationMessage(DMRCMMoneyTransferHome.this,"Invalid Money Transfer Call", R.drawable.error);
        }
        layout_sendmoney = findViewById(R.id.layout_sendmoney);
        layout_reort = findViewById(R.id.layout_reort);
        layout_refund = findViewById(R.id.layout_refund);
        layout_sendmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent snd = new Intent(DMRCMMoneyTransferHome.this,DMRCMNBMTSend.class);
                startActivity(snd);
            }
        });

        layout_reort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent snd = new Intent(DMRCMMoneyTransferHome.this,DMRCMNMTReport.class);
                // Tells the report screen that it was opened from this menu.
                snd.putExtra("activity_name","Homepage");
                startActivity(snd);
            }
        });
        layout_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent snd = new Intent(DMRCMMoneyTransferHome.this,DMRCMNBMTRefund.class);
                startActivity(snd);
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so this activity is not finished here; CLEAR_TOP
        // removes it only if a HomePage instance already sits below it in the task.
        Intent homepage = new Intent(DMRCMMoneyTransferHome.this,HomePage.class);
        homepage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homepage.putExtra("backpage","home");
        startActivity(homepage);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }



}
