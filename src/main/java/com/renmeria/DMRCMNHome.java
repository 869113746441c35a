/*
 * Money-transfer home that sets the toolbar title from a string resource, copies the SPTP extra
 * into the shared Constants.SPTP, and fills frame_container with a horizontal pager fragment. Back
 * first closes an open drawer, otherwise it finishes and returns to HomePage.
 */
package com.renmeria;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allmodulelib.Constants;
import com.solritra.dmrcmnmoneytransfer.DMRCMNHorizontalPagerFragment;

public class DMRCMNHome extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmrcmn_mtransfer_home);
        getSupportActionBar();

        Updatetollfrg(getResources().getString(R.string.mtransfer6));

        Intent i=getIntent();
        // There is no check here, so a missing extra stores null and no message is shown.
        Constants.SPTP=i.getStringExtra("SPTP");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment the container already holds before adding the pager.
        fragmentTransaction.replace(R.id.frame_container, new DMRCMNHorizontalPagerFragment());
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // fullLayout is inherited and null-checked before use; an open start drawer consumes the
        // back press.
        if (fullLayout != null && fullLayout.isDrawerOpen(Gravity.START)) {
            fullLayout.closeDrawer(Gravity.START);
        } else {
            // Finishing before starting HomePage removes this screen even when HomePage is not
            // below it.
            finish();
            Intent homepage = new Intent(DMRCMNHome.this, HomePage.class);
            homepage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homepage);
        }
    }
}
