/*
 * Base for the app tests. Before each test it starts a fresh local payment service and points the
 * app's network setup at it through AppHost. It then launches HomePage, signs in by typing a
 * mobile number and PIN and tapping login, and waits until the menu is shown; after each test it
 * stops the service. The helpers wait for and read message dialogs, type into fields, set tomorrow
 * in a date picker and drain the main looper.
 */
package com.renmeria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allmodulelib.BeansLib.ResponseString;
import com.renmeria.stub.PaymentServiceStub;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Each test: a fresh payment-service stand-in, and the agent signed in through HomePage. */
public abstract class AppTestBase {

    protected PaymentServiceStub service;
    protected HomePage home;

    @Before
    public void startApp() throws Exception {
        service = AppHost.start(RuntimeEnvironment.getApplication());
        ResponseString.setSmspwd(""); // signed out, so that the wait below waits for the sign-in reply
        home = Robolectric.buildActivity(HomePage.class).setup().get();
        ((EditText) home.findViewById(R.id.etLoginMobile)).setText("9876543210");
        ((EditText) home.findViewById(R.id.etLoginPin)).setText("1234");
        home.findViewById(R.id.btnLogin).performClick();
        AppHost.waitUntil(() -> home.findViewById(R.id.layoutMenu).isShown());
        // Clearing dialogs raised during sign-in keeps awaitMessage from returning a stale one.
        ShadowDialog.reset();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Waits for the next message dialog and returns its text. */
    protected static String awaitMessage() {
        // A ProgressDialog is also an AlertDialog, so it is skipped in order to wait for the
        // reply's message dialog.
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Resetting after each read means the next wait only succeeds on a newer dialog.
        ShadowDialog.reset();
        return message;
    }

    protected static void assertMessage(String expected) {
        assertEquals(expected, awaitMessage());
    }

    protected static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens a date field's picker, sets tomorrow and presses OK. */
    protected static void pickTomorrow(View dateField) {
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls the month and year over as needed; for example, 31 December becomes 1
        // January of the next year.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        dateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // The picker's date listener runs on the positive button, not on updateDate, so OK must be
        // pressed for the field to change.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowDialog.reset();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
