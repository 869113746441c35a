/*
 * Checks HomePage after the base-class sign-in: the firm name and balance from the reply fill
 * three views, the state ID is stored, and each home button starts its screen, with the hub
 * receiving mode DMR. A second case builds its own HomePage and expects one message for a missing
 * PIN and another for a wrong one, with the menu kept hidden. A third opens the money-transfer hub
 * with no extras and expects a warning, a DMR title, the activity left open and its send entry
 * still working.
 */
package com.renmeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.allmodulelib.BeansLib.ResponseString;
import com.renmeria.upiCollectDialog.UPIATMReportActivity;
import com.solritra.dmrcmnmoneytransfer.DMRCMNBMTSend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends AppTestBase {

    @Test
    public void signInShowsFirmAndBalanceAndEachEntryOpensItsScreen() {
        assertEquals("Patil Mobile Point", ((TextView) home.findViewById(R.id.tvHomeFirm)).getText().toString());
        assertEquals("Balance ₹ 10000.00", ((TextView) home.findViewById(R.id.tvHomeBalance)).getText().toString());
        assertEquals("₹ 10000.00", ((TextView) home.findViewById(R.id.tvBalance)).getText().toString());
        // The state ID is read from ResponseString, where the sign-in reply was stored.
        assertEquals(14, ResponseString.getStateID());

        home.findViewById(R.id.btnMoneyTransfer).performClick();
        // getNextStartedActivity consumes the intent, so each later call sees only the start made
        // by the next button.
        Intent hub = shadowOf(home).getNextStartedActivity();
        assertEquals(DMRCMMoneyTransferHome.class.getName(), hub.getComponent().getClassName());
        assertEquals("DMR", hub.getStringExtra("SPTP"));
        home.findViewById(R.id.btnMoneyTransferPages).performClick();
        assertEquals(DMRCMNHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btnScanPay).performClick();
        assertEquals(ScanQRBarcodeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btnUpiAtmReport).performClick();
        assertEquals(UPIATMReportActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyAndWrongPinAreRefused() {
        // The base sign-in stored a PIN; clearing it makes this new page start signed out.
        ResponseString.setSmspwd("");
        HomePage page = Robolectric.buildActivity(HomePage.class).setup().get();
        type(page, R.id.etLoginMobile, "9876543210");
        page.findViewById(R.id.btnLogin).performClick();
        assertMessage("Please Enter SMS PIN");

        type(page, R.id.etLoginPin, "9999");
        page.findViewById(R.id.btnLogin).performClick();
        assertMessage("Invalid mobile number or SMS PIN");
        // A refused PIN must leave the menu hidden.
        assertFalse(page.findViewById(R.id.layoutMenu).isShown());
    }

    @Test
    public void hubWithoutModeWarnsAndStaysAndOpensItsScreens() {
        ActivityController<DMRCMMoneyTransferHome> controller = Robolectric.buildActivity(DMRCMMoneyTransferHome.class, new Intent()).setup();
        // Opening the hub without the SPTP extra shows this message instead of closing the screen.
        assertMessage("Invalid Money Transfer Call");
        DMRCMMoneyTransferHome hub = controller.get();
        assertEquals("DMR", hub.getSupportActionBar().getTitle());
        assertFalse(hub.isFinishing());

        // Even after the warning, the send entry must still start its screen.
        hub.findViewById(R.id.layout_sendmoney).performClick();
        assertEquals(DMRCMNBMTSend.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
