/*
 * Robolectric tests for UPICollectBottomSheet, opened from home's btnUpiAtm, whose ViewFlipper
 * pages serve in these tests as onboarding (0), KYC (1), amount entry (2), QR display (3) and
 * mobile change (4). Native graphics mode makes the QR ImageView hold real pixels, so showQr can
 * decode the code with ZXing and check the UPI URI it carries. The helpers chain in order:
 * openSheet, then submitOnboarding, then a fingerprint capture answered with GOOD_PID in
 * toCollect, which leaves the sheet on page 2. Capture results are fed back through
 * shadowOf(home).receiveResult, and payment notifications through PaymentEventManager, whose text
 * decides whether the sheet closes. page() returns -1 once the sheet is gone, which is how the
 * closing is detected.
 */
package com.renmeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.allmodulelib.BeansLib.StateData;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renmeria.upiCollectDialog.PaymentEventManager;
import com.renmeria.upiCollectDialog.UPICollectBottomSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpiAtmSheetTest extends AppTestBase {

    /**
     * A PID reply with errCode 0, the form the KYC step accepts as a successful capture in these
     * tests.
     */
    private static final String GOOD_PID = "<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"1\" fType=\"2\" /></PidData>";

    @Test
    public void onboardingIsPrefilledAndChangesMobileByOtpThenLeadsToKyc() {
        // The checked values are filled in by the sheet itself before any input, including the
        // preselected state ID.
        openSheet(0);
        assertEquals("Patil Mobile Point", text(R.id.etFirmName));
        assertEquals("Ramesh", text(R.id.etFirstName));
        assertEquals("9876543210", text(R.id.etOnboardMobile));
        assertEquals("ABCPP1234K", text(R.id.etPanNo));
        assertEquals(14, ((StateData) ((Spinner) v(R.id.sState)).getSelectedItem()).getStateID());

        // The first submit flags the empty PAN name on the field; once it is filled, the missing
        // date of birth is reported in a dialog instead.
        v(R.id.btnSubmit).performClick();
        assertEquals("Please fill the required details", ((EditText) v(R.id.etPanName)).getError().toString());
        ((EditText) v(R.id.etPanName)).setText("RAMESH PATIL");
        v(R.id.btnSubmit).performClick();
        assertMessage("Please select date of birth as per pan");

        ((EditText) v(R.id.etCity)).setText("Nashik");
        v(R.id.btnChangeMob).performClick();
        assertEquals(4, page());
        assertEquals("9876543210", text(R.id.etOldMobile));
        v(R.id.tvBack).performClick();
        assertEquals("Nashik", text(R.id.etCity));
        v(R.id.btnChangeMob).performClick();
        ((EditText) v(R.id.etNewMobile)).setText("9123456780");
        // The same button serves three steps: the first press sends the OTP and reveals etOTP, a
        // press with an empty OTP errors on that field, and a press with the stub's last OTP
        // confirms the change.
        v(R.id.btnChangeMobSubmit).performClick();
        AppHost.waitUntil(() -> v(R.id.etOTP).isShown());
        assertEquals("OTP Sent Successfully", ShadowToast.getTextOfLatestToast());
        v(R.id.btnChangeMobSubmit).performClick();
        assertEquals("Please enter OTP", ((EditText) v(R.id.etOTP)).getError().toString());
        ((EditText) v(R.id.etOTP)).setText(service.lastOtp());
        v(R.id.btnChangeMobSubmit).performClick();
        // After confirming, the sheet returns to onboarding with the new number and keeps the city
        // typed earlier.
        okMessage("Mobile number changed successfully");
        assertEquals(0, page());
        assertEquals("9123456780", text(R.id.etOnboardMobile));
        assertEquals("Nashik", text(R.id.etCity));

        submitOnboarding();
        assertEquals(1, page());
    }

    @Test
    public void kycCaptureWithErrorShowsItsInfoAndGoodFingerprintLeadsToCollect() {
        openSheet(0);
        submitOnboarding();

        ((Spinner) v(R.id.spinnerKycType)).setSelection(1);
        idle();
        assertEquals(View.GONE, v(R.id.layoutDeviceSpinner).getVisibility());
        v(R.id.btnCapture).performClick();
        Intent face = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("in.gov.uidai.rdservice.face.CAPTURE", face.getAction());
        assertTrue(face.getStringExtra("request").contains("pCount=\"1\""));
        // Face results arrive in the "response" extra; a non-zero errCode shows its errInfo and
        // leaves the sheet on KYC.
        shadowOf(home).receiveResult(face, Activity.RESULT_OK,
                new Intent().putExtra("response", "<PidData><Resp errCode=\"730\" errInfo=\"Face not captured\" /></PidData>"));
        assertMessage("Face not captured");
        assertEquals(1, page());

        ((Spinner) v(R.id.spinnerKycType)).setSelection(0);
        ((Spinner) v(R.id.spinnerDevice)).setSelection(1);
        idle();
        assertEquals(View.VISIBLE, v(R.id.layoutDeviceSpinner).getVisibility());
        v(R.id.btnCapture).performClick();
        Intent finger = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", finger.getAction());
        assertEquals("com.mantra.mfs110.rdservice", finger.getPackage());
        // PID_OPTIONS must ask for one finger and carry a non-empty wadh attribute.
        assertTrue(finger.getStringExtra("PID_OPTIONS").matches(".*fCount=\"1\".*wadh=\"[^\"]+\".*"));
        // Fingerprint results arrive in PID_DATA, not in the "response" extra the face flow uses.
        shadowOf(home).receiveResult(finger, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", GOOD_PID));
        okMessage("KYC completed successfully");
        AppHost.waitUntil(() -> page() == 2);
    }

    @Test
    public void collectRefusesBadAmountsAndClosesOnlyOnPaymentOfQrAmount() throws Exception {
        toCollect();
        ((EditText) v(R.id.etMobile)).setText("9822012345");
        // Each refused amount stays on page 2: below 100, above 5000, and 250, which is inside the
        // range but not an allowed value.
        String[][] refused = {{"50", "The minimum QR limit is ₹100"}, {"5500", "The maximum QR limit is ₹5,000"},
                {"250", "Transaction allowed such as ₹100, ₹300, ₹1,500, ₹3,000, etc. Custom amounts like ₹210, ₹250, ₹1,230,"
                        + " or any other non-supported values are not allowed."}};
        for (String[] r : refused) {
            ((EditText) v(R.id.etAmount)).setText(r[0]);
            v(R.id.btnGenerate).performClick();
            assertMessage(r[1]);
            assertEquals(2, page());
        }

        String txnId = showQr("500");
        // 30 seconds of looper time off the 02:00 countdown leaves 01:30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("01:30", text(R.id.txtTimer));

        // A notification for 1000 does not match the 500 QR, so it is ignored: the QR page and the
        // dialog stay.
        PaymentEventManager.getInstance().onPaymentReceived("Payment of Rs. 1000.00 received successfully");
        idle();
        assertEquals(3, page());
        assertTrue(sheet().getDialog().isShowing());

        // The stub's payment message for this transaction matches the QR amount, so its text is
        // shown and the sheet is removed.
        String paid = service.payCollection(txnId);
        PaymentEventManager.getInstance().onPaymentReceived(paid);
        assertMessage(paid);
        assertNull(sheet());
    }

    @Test
    public void generateNewReturnsToInputAndUpiAppSuccessClosesSheet() throws Exception {
        toCollect();
        String first = showQr("1000");
        // Generating anew clears both inputs and goes back to amount entry.
        v(R.id.btnGenerateNew).performClick();
        idle();
        assertEquals(2, page());
        assertEquals("", text(R.id.etMobile));
        assertEquals("", text(R.id.etAmount));

        String second = showQr("1000");
        // Each generation gets its own transaction ID even for the same amount.
        assertNotEquals(first, second);
        v(R.id.btnQrSubmit).performClick();
        // The pay button opens a chooser; the wrapped ACTION_VIEW intent carries the current QR's
        // URI, so its tr must be the second ID.
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        Intent pay = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertTrue(pay.getDataString().contains("&tr=" + second + "&"));

        UPICollectBottomSheet sheet = sheet();
        // Results are delivered with request code 121 straight to the sheet; FAILURE only shows a
        // toast and stays on the QR page, while SUCCESS closes the sheet.
        sheet.onActivityResult(121, Activity.RESULT_OK, new Intent().putExtra("response", "Status=FAILURE"));
        assertEquals("Transaction Failed Or Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(3, page());
        sheet.onActivityResult(121, Activity.RESULT_OK, new Intent().putExtra("response", "Status=SUCCESS"));
        idle();
        assertEquals("Transaction Successful!", ShadowToast.getTextOfLatestToast());
        assertNull(sheet());
        // that payment's notification arrives after the sheet has closed: nothing happens
        ShadowDialog.reset();
        PaymentEventManager.getInstance().onPaymentReceived(service.payCollection(second));
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Generates the QR of amount for 9822012345; checks what it shows and returns its transaction ID. */
    private String showQr(String amount) throws Exception {
        ((EditText) v(R.id.etMobile)).setText("9822012345");
        ((EditText) v(R.id.etAmount)).setText(amount);
        v(R.id.btnGenerate).performClick();
        AppHost.waitUntil(() -> page() == 3);
        // The pixels are copied into an int array because RGBLuminanceSource takes packed ARGB
        // values.
        Bitmap b = ((BitmapDrawable) ((ImageView) v(R.id.imgQrCode)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        // The amount must appear with two decimals, and tr must be TXN followed by digits.
        assertTrue(qr, qr.matches("upi://pay\\?pa=patilmobile\\.upiatm@examplebank&pn=Patil%20Mobile%20Point&am="
                + amount + "\\.00&tr=TXN\\d+&cu=INR"));
        assertEquals("+91 9822012345", text(R.id.tvMobileNumber));
        assertEquals("₹" + amount + ".00", text(R.id.tvAmount));
        assertEquals("02:00", text(R.id.txtTimer));
        // Keeps only the tr value: "...&tr=TXN42&cu=INR" becomes "TXN42", since \w+ stops at the
        // next &.
        return qr.replaceAll(".*&tr=(\\w+)&.*", "$1");
    }

    private void toCollect() {
        openSheet(0);
        submitOnboarding();
        // The capture uses the KYC type and device the sheet starts with, unlike the test that
        // changes both spinners.
        v(R.id.btnCapture).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("PID_DATA", GOOD_PID));
        okMessage("KYC completed successfully");
        AppHost.waitUntil(() -> page() == 2);
    }

    private void submitOnboarding() {
        ((EditText) v(R.id.etPanName)).setText("RAMESH PATIL");
        v(R.id.tvDOB).performClick();
        // The tvDOB click makes the date picker the latest dialog; month 4 is zero-based, so the
        // date shown is 12-05-1985.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1985, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("12-05-1985", text(R.id.tvDOB));
        // Clearing the picker from the dialog record keeps okMessage from finding it instead of
        // the onboarding reply.
        ShadowDialog.reset();
        v(R.id.btnSubmit).performClick();
        okMessage("Merchant onboarded successfully, please complete KYC");
        AppHost.waitUntil(() -> page() == 1);
    }

    private void openSheet(int expectedPage) {
        home.findViewById(R.id.btnUpiAtm).performClick();
        AppHost.waitUntil(() -> page() == expectedPage);
    }

    /** Waits for the message dialog, checks its text and presses OK. */
    private static void okMessage(String expected) {
        // ProgressDialog is an AlertDialog subclass, so it is skipped to avoid reading the
        // progress dialog that shows while the request runs.
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expected, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Reset before pressing OK, so the next okMessage cannot find this dialog again.
        ShadowDialog.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private UPICollectBottomSheet sheet() {
        // Looked up by tag, so it returns null once the sheet has been dismissed and removed.
        return (UPICollectBottomSheet) home.getSupportFragmentManager().findFragmentByTag("UPICollectBottomSheet");
    }

    private int page() {
        UPICollectBottomSheet s = sheet();
        // -1 covers both a missing sheet and one whose view is not created yet; for example it is
        // -1 right after a matching payment closes the sheet.
        return s == null || s.getView() == null ? -1 : ((ViewFlipper) s.getView().findViewById(R.id.viewFlipper)).getDisplayedChild();
    }

    private View v(int id) {
        return sheet().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }
}
