/*
 * Wraps every subclass layout inside base_layout. setContentView inflates the drawer shell,
 * inflates the screen's own layout into its base_content frame, and only then installs the shell
 * as the window content. The toolbar becomes the action bar with a drawer toggle. The drawer's
 * firm name and the balance view are filled from ResponseString at that point and refreshed again
 * on each resume.
 */
package com.renmeria;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.ResponseString;

/**
 * Base of the app's screens: puts each screen's layout inside a drawer, with a toolbar as the
 * action bar, and shows the agent's firm and balance in the drawer.
 */
public class BaseActivity extends BasePage {

    protected DrawerLayout fullLayout;

    @Override
    public void setContentView(int layoutResID) {
        fullLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.base_layout, null);
        FrameLayout content = fullLayout.findViewById(R.id.base_content);
        // attachToRoot true adds the screen's views straight into the frame, so subclasses can
        // find them by ID once setContentView returns.
        getLayoutInflater().inflate(layoutResID, content, true);
        super.setContentView(fullLayout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, fullLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        fullLayout.addDrawerListener(toggle);
        toggle.syncState();

        ((TextView) findViewById(R.id.tvFirm)).setText(ResponseString.getFirm());
        updateHomeUI(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateHomeUI(this);
    }

    public void Updatetollfrg(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
