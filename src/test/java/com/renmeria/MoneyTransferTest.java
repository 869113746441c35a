/*
 * Exercises the money-transfer screens against the local payment service after sign-in. The
 * carousel case taps each pager child, maps its title to the activity started, and checks that
 * back closes an open drawer before it finishes the screen and returns to HomePage. The transfer
 * case sends two transfers, checks the balance in the service, ResponseString and the resumed hub,
 * then prints and shares the receipt and lists both transfers in the report. The failure case
 * refunds a failed transfer once and refuses blank and zero amounts. The helpers fill the send
 * form, read the ID off the receipt, finish the receipt WebView load and patch PrintManager by
 * reflection.
 */
package com.renmeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.Constants;
import com.solritra.dmrcmnmoneytransfer.DMRCMNBMTRefund;
import com.solritra.dmrcmnmoneytransfer.DMRCMNBMTSend;
import com.solritra.dmrcmnmoneytransfer.DMRCMNBasePage;
import com.solritra.dmrcmnmoneytransfer.DMRCMNMTReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest extends AppTestBase {

    @Test
    public void carouselOpensTappedPageAndBackClosesDrawerFirst() {
        DMRCMNHome carousel = Robolectric.buildActivity(DMRCMNHome.class, new Intent().putExtra("SPTP", "DMR")).setup().get();
        // Building the carousel with the extra stores the mode in the static Constants.SPTP.
        assertEquals("DMR", Constants.SPTP);
        ViewGroup pager = carousel.findViewById(R.id.hicvp);
        Map<String, String> opened = new HashMap<>();
        // Only children the pager has attached are tapped; the map equality below requires all
        // three pages to have been among them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            page.performClick();
            opened.put(((TextView) page.findViewById(R.id.tv_mt_pager)).getText().toString(),
                    shadowOf(carousel).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(Map.of("Send Money", DMRCMNBMTSend.class.getName(), "Transfer Report", DMRCMNMTReport.class.getName(),
                "Refund", DMRCMNBMTRefund.class.getName()), opened);

        carousel.fullLayout.openDrawer(Gravity.START);
        // openDrawer only starts an animation; slide runs it to its end before isDrawerOpen is
        // checked.
        slide(carousel.fullLayout);
        assertTrue(carousel.fullLayout.isDrawerOpen(Gravity.START));
        carousel.onBackPressed();
        slide(carousel.fullLayout);
        assertFalse(carousel.fullLayout.isDrawerOpen(Gravity.START));
        assertFalse(carousel.isFinishing());
        // With the drawer closed, back finishes the carousel and starts HomePage.
        carousel.onBackPressed();
        assertTrue(carousel.isFinishing());
        assertEquals(HomePage.class.getName(), shadowOf(carousel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = PrintableWebView.class)
    public void twoTransfersLowerBalanceAndPrintShareAndReportThem() throws Exception {
        // The hub is set up and then paused, so resuming it later shows whether it picks up the
        // new balance.
        ActivityController<DMRCMMoneyTransferHome> hub = Robolectric.buildActivity(DMRCMMoneyTransferHome.class,
                new Intent().putExtra("SPTP", "DMR")).setup().pause();
        DMRCMNBMTSend send = Robolectric.buildActivity(DMRCMNBMTSend.class).setup().get();
        transfer(send, "Rahul Verma", "SBIN0001234", "30123456789", "1500", 0);
        assertMessage("Transaction successful");
        String first = receiptId(send);
        // 10000.00 at sign-in minus 1500 is 8500.00, and the service and the app's stored balance
        // must agree.
        assertEquals("8500.00", service.balance());
        assertEquals("8500.00", ResponseString.getBal());
        // Spinner index 1; the receipt check below expects this mode to read NEFT.
        transfer(send, "Priya Nair", "HDFC0000456", "50100234567890", "250.50", 1);
        assertMessage("Transaction successful");
        String second = receiptId(send);
        // 8500.00 minus 250.50 is 8249.50.
        assertEquals("8249.50", service.balance());
        assertEquals("₹ 8249.50", ((TextView) hub.resume().get().findViewById(R.id.tvBalance)).getText().toString());
        assertEquals("8249.50", ResponseString.getBal());
        String receipt = ((TextView) send.findViewById(R.id.tv_mt_receipt)).getText().toString();
        // The receipt describes the latest transfer, with amount, mode and status on separate
        // lines.
        assertTrue(receipt, receipt.contains("Amount: 250.50\nMode: NEFT") && receipt.contains("Status: Success"));

        // Robolectric has no print service and gives PrintManager no activity: stand in for both, as a device does.
        List<Object[]> jobs = new ArrayList<>();
        // IPrintManager is a hidden framework interface, so it is loaded by name and proxied; each
        // call on the proxy is recorded and returns null.
        Class<?> printService = Class.forName("android.print.IPrintManager");
        // PrintManager keeps its context and service in private fields; the context is set to the
        // send screen so printing has an activity.
        Object printManager = send.getSystemService(Context.PRINT_SERVICE);
        set(printManager, "mContext", send);
        set(printManager, "mService", Proxy.newProxyInstance(printService.getClassLoader(), new Class<?>[]{printService},
                (proxy, method, args) -> {
                    jobs.add(args);
                    return null;
                }));
        send.findViewById(R.id.btn_mt_print).performClick();
        // The tap loads the receipt into a WebView; print and share are checked only after
        // finishPage completes that load.
        finishPage(send);
        assertEquals(1, jobs.size());
        // The first argument of the recorded call is the print job name.
        assertEquals("Document", jobs.get(0)[0]);

        send.findViewById(R.id.btn_mt_share).performClick();
        finishPage(send);
        Intent chooser = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.renmeria.provider", uri.getScheme() + "://" + uri.getAuthority());
        // The URI's last segment names a file in the cache directory, and its first four bytes
        // must be the PDF signature.
        byte[] pdf = Files.readAllBytes(new File(send.getCacheDir(), uri.getLastPathSegment()).toPath());
        assertEquals("%PDF", new String(pdf, 0, 4));

        DMRCMNMTReport report = Robolectric.buildActivity(DMRCMNMTReport.class).setup().get();
        report.findViewById(R.id.btn_mt_report).performClick();
        RecyclerView rows = report.findViewById(R.id.rv_mt_report);
        // The list becomes visible once the report reply arrives, so its visibility is the wait
        // condition.
        AppHost.waitUntil(() -> rows.getVisibility() == View.VISIBLE);
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.measure(0, 0);
        // Measuring and laying out forces the RecyclerView to bind its rows, which describe needs
        // because it reads only visible views.
        rows.layout(0, 0, 1000, 4000); // a screen tall enough for both rows
        String listed = AppHost.describe(rows);
        // Both receipt IDs must appear among the rendered rows.
        assertTrue(listed, listed.contains(first) && listed.contains(second));

        // Tomorrow as the from date is later than the to date on the screen, so the report is
        // refused and the list is hidden again.
        pickTomorrow(report.findViewById(R.id.tv_mt_from_date));
        report.findViewById(R.id.btn_mt_report).performClick();
        assertMessage("From date should not be greater than To date");
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void failedTransferRefundsOnceAndEmptyAmountIsRefused() {
        // Set directly because this test opens no carousel to store the mode.
        Constants.SPTP = "DMR";
        DMRCMNBMTSend send = Robolectric.buildActivity(DMRCMNBMTSend.class).setup().get();
        transfer(send, "Rahul Verma", "SBIN0001234", "11112222333", "700", 0);
        // The service rejects this account, yet 10000.00 minus 700 leaves 9300.00, so the failed
        // transfer was debited.
        assertMessage("Transaction failed: beneficiary account not found, the amount can be refunded");
        String trnId = receiptId(send);
        assertEquals("9300.00", service.balance());

        DMRCMNBMTRefund refund = Robolectric.buildActivity(DMRCMNBMTRefund.class).setup().get();
        refund.findViewById(R.id.btn_mt_refund).performClick();
        // An empty transaction ID gets this prompt.
        assertMessage("Please Enter Transaction ID");
        type(refund, R.id.et_mt_refund_trnid, trnId);
        refund.findViewById(R.id.btn_mt_refund).performClick();
        assertMessage("Refund successful");
        // The refund returns the 700, back to 10000.00; the repeat below must be refused and leave
        // the balance unchanged.
        assertEquals("10000.00", service.balance());
        assertEquals("10000.00", ResponseString.getBal());
        type(refund, R.id.et_mt_refund_trnid, trnId);
        refund.findViewById(R.id.btn_mt_refund).performClick();
        assertMessage("Transaction already refunded");
        assertEquals("10000.00", service.balance());

        // The same send screen is reused: an empty amount and then 0 are refused, and nothing is
        // debited.
        transfer(send, "Rahul Verma", "SBIN0001234", "30123456789", "", 0);
        assertMessage("Please Enter Amount");
        transfer(send, "Rahul Verma", "SBIN0001234", "30123456789", "0", 0);
        assertMessage("Please Enter Correct Amount");
        assertEquals("10000.00", service.balance());
    }

    /** Fills the send form and taps Send. */
    private static void transfer(Activity send, String ben, String ifsc, String account, String amount, int mode) {
        type(send, R.id.et_mt_sender_mobile, "9123456780");
        type(send, R.id.et_mt_sender_name, "Suresh Jadhav");
        type(send, R.id.et_mt_ben_name, ben);
        type(send, R.id.et_mt_ifsc, ifsc);
        type(send, R.id.et_mt_account, account);
        type(send, R.id.et_mt_amount, amount);
        ((Spinner) send.findViewById(R.id.sp_mt_mode)).setSelection(mode);
        send.findViewById(R.id.btn_mt_send).performClick();
    }

    private static String receiptId(Activity send) {
        // (?s) lets the dot match newlines, so the whole text is replaced by the first run of
        // non-space characters after "Transaction ID: "; without that label the text comes back
        // unchanged.
        return ((TextView) send.findViewById(R.id.tv_mt_receipt)).getText().toString().replaceAll("(?s)Transaction ID: (\\S*).*", "$1");
    }

    /** Robolectric never finishes loading a page: finish the receipt page the last tap built. */
    private static void finishPage(DMRCMNBasePage page) throws Exception {
        // mWebView is private in DMRCMNBasePage, so it is read by reflection. Calling
        // onPageFinished on its client runs the screen's after-load step, and idle then drains
        // what that step posted.
        Field field = DMRCMNBasePage.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        WebView webView = (WebView) field.get(page);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        idle();
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // The field is looked up on PrintManager itself, so target must be a PrintManager
        // instance.
        Field field = PrintManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** WebView's print adapter, which Robolectric's WebView does not give. */
    @Implements(WebView.class)
    public static class PrintableWebView extends ShadowWebView {
        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String name) {
            // Both callbacks do nothing, since the test checks only that a job was submitted, not
            // its pages.
            return new PrintDocumentAdapter() {
                public void onLayout(PrintAttributes a, PrintAttributes b, CancellationSignal c, LayoutResultCallback d, Bundle e) {
                }

                public void onWrite(PageRange[] a, ParcelFileDescriptor b, CancellationSignal c, WriteResultCallback d) {
                }
            };
        }
    }

    /** Runs the drawer's slide to its end, as the frames on a device do. */
    private static void slide(DrawerLayout drawer) {
        // Advancing the clock by one second lets the drawer animation's posted frames run;
        // computeScroll then applies the final position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }
}
