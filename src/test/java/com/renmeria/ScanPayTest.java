/*
 * Checks the scan-and-pay screen. A QR code rendered to a bitmap and fed to the activity's barcode
 * detector fills the payee fields. Verify asks the service about the UPI ID and reports its name
 * or a failure. Submit refuses a missing mobile or a wrong PIN, and then two confirmed payments
 * each lower the balance and clear the form. The last case shadows CameraSource and drives the
 * location manager to check the order of permission requests, that the camera starts once allowed,
 * and that the payout carries the latest position.
 */
package com.renmeria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.allmodulelib.BeansLib.ResponseString;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renmeria.stub.PaymentServiceStub;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanPayTest extends AppTestBase {

    private static String text(ScanQRBarcodeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the next shown message dialog (not the progress dialog) and returns it. */
    private static AlertDialog awaitDialog() {
        // Besides skipping the ProgressDialog, the dialog must be showing before its buttons are
        // clicked.
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowDialog.reset();
        return dialog;
    }

    /** Shows the camera a QR code of text. */
    private static void scan(ScanQRBarcodeActivity a, String text) throws Exception {
        // The 300 by 300 module matrix becomes black and white ARGB pixels in row-major order,
        // where x, y sits at index y*300+x.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] px = new int[300 * 300];
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                px[y * 300 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bmp.setPixels(px, 0, 300, 0, 0, 300, 300);
        // barcodeDetector is private; receiveFrame runs detection and passes the results to
        // whatever processor the activity attached, and idle lets the posted field updates land.
        java.lang.reflect.Field f = ScanQRBarcodeActivity.class.getDeclaredField("barcodeDetector");
        f.setAccessible(true);
        ((Detector<?>) f.get(a)).receiveFrame(new Frame.Builder().setBitmap(bmp).build());
        idle();
    }

    @Test
    public void scannedUpiQrFillsPayeeAndVerifyAsksTheService() throws Exception {
        ScanQRBarcodeActivity a = Robolectric.buildActivity(ScanQRBarcodeActivity.class).setup().get();
        // The %20 in pn is decoded, so the name field shows a space.
        scan(a, "upi://pay?pa=sunita.sharma@okaxis&pn=SUNITA%20S&cu=INR");
        assertEquals("sunita.sharma@okaxis", text(a, R.id.et_upi));
        assertEquals("SUNITA S", text(a, R.id.et_name));
        ScanQRBarcodeActivity noName = Robolectric.buildActivity(ScanQRBarcodeActivity.class).setup().get();
        scan(noName, "upi://pay?pa=guptakirana@ybl");
        assertEquals("guptakirana@ybl", text(noName, R.id.et_upi));
        // A code without pn leaves the name field empty.
        assertEquals("", text(noName, R.id.et_name));

        a.findViewById(R.id.tv_verify).performClick();
        // The message ends with the name the service returns, and that name then replaces the
        // scanned one.
        assertTrue(awaitMessage().endsWith("\nUPI ID verified: Sunita Sharma"));
        assertEquals("Sunita Sharma", text(a, R.id.et_name));

        type(a, R.id.et_upi, "nobody@ybl");
        a.findViewById(R.id.tv_verify).performClick();
        // A failed verify keeps the earlier name.
        assertMessage("Invalid UPI ID: nobody@ybl is not registered");
        assertEquals("Sunita Sharma", text(a, R.id.et_name));

        // With the service stopped the request fails; the progress dialog captured before the
        // reply must be dismissed when the error is shown.
        service.stop();
        a.findViewById(R.id.tv_verify).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertMessage("An error occurred, please try again");
        assertFalse(progress.isShowing());
    }

    /**
     * Fills a complete valid payment, confirms it, and checks the result message, the service
     * balance, the balance view and that all six fields end up empty.
     */
    private void pay(ScanQRBarcodeActivity a, String amount, String balance) {
        type(a, R.id.sender_mobile, "9822001122");
        type(a, R.id.sender_name, "Vijay Joshi");
        type(a, R.id.et_upi, "guptakirana@ybl");
        type(a, R.id.et_name, "Gupta Kirana Store");
        type(a, R.id.etPin, "1234");
        type(a, R.id.et_amount, amount);
        a.findViewById(R.id.btnSubmit).performClick();
        // The first dialog asks for confirmation, and its positive button sends the payment.
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog done = awaitDialog();
        String msg = ((TextView) done.findViewById(android.R.id.message)).getText().toString();
        assertTrue(msg, msg.startsWith("Payment of Rs. " + amount + " to Gupta Kirana Store (guptakirana@ybl) successful."));
        assertEquals(balance, service.balance());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The balance view is updated asynchronously, so the test waits for the expected text
        // before checking the cleared fields.
        AppHost.waitUntil(() -> text(a, R.id.tvBalance).equals("₹ " + balance));
        for (int id : new int[] {R.id.sender_mobile, R.id.sender_name, R.id.et_upi, R.id.et_name, R.id.etPin, R.id.et_amount})
            assertEquals("", text(a, id));
    }

    @Test
    public void submitRefusesBadInputThenPaysTwiceLoweringTheBalance() {
        ScanQRBarcodeActivity a = Robolectric.buildActivity(ScanQRBarcodeActivity.class).setup().get();
        type(a, R.id.sender_name, "Vijay Joshi");
        type(a, R.id.et_upi, "guptakirana@ybl");
        type(a, R.id.et_name, "Gupta Kirana Store");
        type(a, R.id.etPin, "1234");
        type(a, R.id.et_amount, "150.00");
        a.findViewById(R.id.btnSubmit).performClick();
        // The missing mobile is reported first; once it is filled, the wrong PIN 4321 is reported,
        // and the balance stays at 10000.00.
        assertMessage("Please Enter Sender Mobile No");
        type(a, R.id.sender_mobile, "9822001122");
        type(a, R.id.etPin, "4321");
        a.findViewById(R.id.btnSubmit).performClick();
        assertMessage("Please Enter Correct SMS PIN");
        assertEquals("10000.00", service.balance());

        // 10000.00 minus 150.00 is 9850.00, and minus 75.50 after that is 9774.50.
        pay(a, "150.00", "9850.00");
        pay(a, "75.50", "9774.50");
    }

    /** The camera is a device: records which source was started. */
    @Implements(CameraSource.class)
    public static class Camera {
        /**
         * Static so the test can read it after the activity starts the camera; the test resets it
         * to null before it runs.
         */
        static CameraSource started;
        @RealObject
        CameraSource real;

        @Implementation
        protected CameraSource start(SurfaceHolder holder) {
            // Records the real CameraSource and returns it without opening a device camera.
            started = real;
            return real;
        }
    }

    /**
     * instrumentedPackages lets Robolectric apply the Camera shadow to CameraSource in the vision
     * package.
     */
    @Test
    @Config(instrumentedPackages = "com.google.android.gms.vision", shadows = Camera.class)
    public void asksForCameraAndLocationThenStartsCameraAndPayoutCarriesThePosition() throws Exception {
        Camera.started = null;
        // The position starts at "0", so the later values show that the location came from the
        // location manager.
        ResponseString.setLatitude("0");
        ResponseString.setLongitude("0");
        ActivityController<ScanQRBarcodeActivity> c = Robolectric.buildActivity(ScanQRBarcodeActivity.class);
        ShadowLocationManager lm = shadowOf((LocationManager) c.get().getSystemService(LocationManager.class));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(18.5204);
        loc.setLongitude(73.8567);
        loc.setAccuracy(12f);
        // The last known fix is set before setup, so the activity can read it once location is
        // granted.
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc);
        ScanQRBarcodeActivity a = c.setup().get();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Setup asks for location first with request code 1, and stores no position until it is
        // granted.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        assertArrayEquals(location, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertEquals("0", ResponseString.getLatitude());

        // SDK_INT is restored in finally so that later tests see the real level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 34); // the check holds on every level
        try {
            // Running the surface callbacks by hand triggers the camera request with code 201; the
            // camera does not start while it is not granted.
            for (SurfaceHolder.Callback cb : shadowOf(a.surfaceView).getFakeSurfaceHolder().getCallbacks())
                cb.surfaceCreated(a.surfaceView.getHolder());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(201, shadowOf(a).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertNull(Camera.started);
        // as on a device, the permission dialog pauses the screen and its result comes before the resume
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Pause, then result, then resume follows the device order; after it the camera has
        // started with the activity's own cameraSource.
        c.pause();
        a.onRequestPermissionsResult(201, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        c.resume();
        idle();
        assertSame(ReflectionHelpers.getField(a, "cameraSource"), Camera.started);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // Granting location copies the last known fix into ResponseString: 18.5204, 73.8567, and
        // accuracy 12 stored as "12.0".
        a.onRequestPermissionsResult(1, location, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("18.5204", ResponseString.getLatitude());
        assertEquals("73.8567", ResponseString.getLongitude());
        assertEquals("12.0", ResponseString.getAccuracy());
        Location moved = new Location(LocationManager.NETWORK_PROVIDER);
        moved.setLatitude(18.5314);
        moved.setLongitude(73.8446);
        moved.setAccuracy(5f);
        // A new fix through the registered listener updates the stored accuracy to "5.0".
        lm.simulateLocation(moved);
        idle();
        assertEquals("5.0", ResponseString.getAccuracy());
        pay(a, "150.00", "9850.00");
        // payouts is a private list in the service; its first entry is the single payment made,
        // and LT and LG must carry the moved position.
        Field payouts = PaymentServiceStub.class.getDeclaredField("payouts");
        payouts.setAccessible(true);
        Map<?, ?> payout = (Map<?, ?>) ((List<?>) payouts.get(service)).get(0);
        assertEquals("18.5314 73.8446", payout.get("LT") + " " + payout.get("LG"));
        // Destroying the activity must remove its location listener.
        c.pause().stop().destroy();
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }
}
