/*
 * Robolectric tests for the UPI ATM report screen, driven end to end through the SOAP service that
 * CommonSettingGeSe.getURL() points at. openWithCollections onboards and KYCs a merchant,
 * generates four QR collections, pays the first and back-dates the third's expiry through
 * reflection on the service stub, and only then opens UPIATMReportActivity. submit sets the status
 * spinner and transaction ID and clicks submit, and rows renders each laid-out row as one line so
 * a whole expected list can be compared in one assertion. The LastWebView shadow captures the
 * WebView that loads the receipt HTML, and the Printer shadow records the print job name, so the
 * receipt download is checked without a real print service.
 */
package com.renmeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.renmeria.stub.PaymentServiceStub;
import com.renmeria.upiCollectDialog.UPIATMReportActivity;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UpiAtmReportTest.LastWebView.class, UpiAtmReportTest.Printer.class})
public class UpiAtmReportTest extends AppTestBase {

    /** The WebView that last loaded HTML (the receipt's is never attached). */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        /**
         * Overwritten on every HTML load, so after a download click it holds the receipt's WebView
         * only if no other WebView loaded HTML in between.
         */
        static WebView last;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String base, String data, String mime, String enc, String history) {
            // Calling super keeps ShadowWebView's record of the loaded data, which the test reads
            // back through getLastLoadDataWithBaseURL().
            super.loadDataWithBaseURL(base, data, mime, enc, history);
            last = (WebView) realView;
        }
    }

    /** Robolectric has no print service: records the job. */
    @Implements(PrintManager.class)
    public static class Printer {
        /**
         * Stays null until print is called, so a non-null name proves the receipt reached the
         * print step.
         */
        static String job;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            job = name;
            // No PrintJob is returned; the recorded name is all the test inspects.
            return null;
        }
    }

    private UPIATMReportActivity report;

    // Wraps fields in an MRREQ envelope with a fixed mobile number and SMS password, builds the
    // SOAP body for method with BasePage.soapRequestdata, and posts it as application/soap+xml to
    // AppService.asmx under the configured base URL.
    private String call(String method, String type, String fields) throws Exception {
        String body = BasePage.soapRequestdata("<MRREQ><REQTYPE>" + type + "</REQTYPE><MOBILENO>9876543210</MOBILENO>"
                + "<SMSPWD>1234</SMSPWD>" + fields + "</MRREQ>", method);
        Request req = new Request.Builder().url(CommonSettingGeSe.getURL() + "AppService.asmx")
                .post(RequestBody.create(body, MediaType.get("application/soap+xml"))).build();
        // Runs synchronously on the test thread and returns the whole raw reply body, which
        // callers either ignore or scan with a regex.
        return new OkHttpClient().newCall(req).execute().body().string();
    }

    /** Activates the merchant; collects 1500 (paid), 200 (accepted), 300 (expired), 100 (accepted); opens the report. */
    private String[] openWithCollections() throws Exception {
        // The merchant form: three fixed fields, then the eleven names in the loop below, each
        // filled with "x".
        String form = "<MNO>9876543210</MNO><ANO>123456789012</ANO><PAN>ABCPP1234K</PAN>";
        for (String name : "FNAME LNAME GEN FRNM ADD STTID CITY PCODE PANNM PANDOB EML".split(" ")) {
            form += "<" + name + ">x</" + name + ">";
        }
        // Onboarding must come before KYC, and both before QR generation; their replies are not
        // checked.
        call("NPP_UPIATMMerchantOnboard", "NPPUAMO", form);
        call("NPP_UPIATMKYC", "NPPUK", "<KYCTYP>2</KYCTYP><PID><PidData><Resp errCode=\"0\"/></PidData></PID>");
        String[] ids = new String[4];
        String[] amounts = {"1500", "200", "300", "100"};
        for (int i = 0; i < 4; i++) {
            // The ID is taken from the tr= parameter of the QR reply, so a reply containing
            // "&tr=TXN123&" yields TXN123; a reply without it fails the assertion.
            Matcher m = Pattern.compile("tr=(TXN\\d+)").matcher(call("NPP_UPIATMGenerateQR", "NPPUAGQ",
                    "<CMOBNO>9123456780</CMOBNO><AMOUNT>" + amounts[i] + "</AMOUNT>"));
            assertTrue(m.find());
            ids[i] = m.group(1);
        }
        // Paying the first collection is what makes it report as Success.
        service.payCollection(ids[0]);
        // the third one's waiting time runs out
        Field list = PaymentServiceStub.class.getDeclaredField("collections");
        list.setAccessible(true);
        Object third = ((List<?>) list.get(service)).get(2);
        Field expires = third.getClass().getDeclaredField("expires");
        expires.setAccessible(true);
        // An expiry one second in the past turns this still-unpaid collection into the Failed row.
        expires.set(third, LocalDateTime.now().minusSeconds(1));
        // The activity is built after every collection exists, so its first query already sees all
        // four.
        report = Robolectric.buildActivity(UPIATMReportActivity.class).setup().get();
        return ids;
    }

    // Spinner positions as these tests use them: 0 lists every state, 1 only Success, 3 matches
    // none of the four collections.
    private RecyclerView submit(int status, String txnId) {
        ((Spinner) report.findViewById(R.id.trn_status)).setSelection(status);
        type(report, R.id.etTrnID, txnId);
        report.findViewById(R.id.btnSubmit).performClick();
        return report.findViewById(R.id.rvReport);
    }

    /** Each row as "txn label amount colour", after the reply has arrived. */
    private static String rows(RecyclerView list) {
        // Waiting until the latest dialog stops showing means the reply has been handled and the
        // adapter holds its rows.
        AppHost.waitUntil(() -> !latestDialog().isShowing());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns a holder only for rows that have been laid
            // out, so every row must fit on the screen.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            out.append(text(row, R.id.tv_txn_id)).append(' ').append(text(row, R.id.tv_status)).append(' ')
                    .append(text(row, R.id.tv_amount)).append(' ')
                    .append(((ColorDrawable) row.findViewById(R.id.view_status_indicator).getBackground()).getColor()).append('\n');
        }
        return out.toString();
    }

    private String row(String id, String label, String amount, int colour) {
        // Builds the expected line in the same shape rows produces: row("TXN1", "Success",
        // "1500.00", R.color.status_success) gives "TXN1 Success ₹ 1500.00 " followed by the
        // resolved colour int, matching ColorDrawable.getColor().
        return id + " " + label + " ₹ " + amount + " " + report.getColor(colour) + "\n";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    public void allListsEachStateWithLabelColourAndAmountAndRowPrintsItsReceipt() throws Exception {
        String[] ids = openWithCollections();
        RecyclerView list = submit(0, "");
        // Rows come newest first; unpaid live collections show Accepted in the dark success
        // colour, the expired one shows Failed, and only the paid one shows Success.
        assertEquals(row(ids[3], "Accepted", "100.00", R.color.status_success_dark)
                + row(ids[2], "Failed", "300.00", R.color.status_failed)
                + row(ids[1], "Accepted", "200.00", R.color.status_success_dark)
                + row(ids[0], "Success", "1500.00", R.color.status_success), rows(list));

        // The scrolling page is the first child of base_content; it is scrolled to the bottom and
        // the looper is idled so the layout settles before visibility is measured.
        NestedScrollView page = (NestedScrollView) ((ViewGroup) report.findViewById(R.id.base_content)).getChildAt(0);
        page.fullScroll(View.FOCUS_DOWN);
        idle();
        View last = list.findViewHolderForAdapterPosition(3).itemView;
        Rect shown = new Rect();
        // A visible rect exactly as tall as the row proves the last row is fully on screen, not
        // clipped by the bottom edge.
        assertTrue(last.getGlobalVisibleRect(shown));
        assertEquals(last.getHeight(), shown.height());

        // Position 3 is the oldest row, ids[0], the paid 1500 collection, so the receipt must
        // carry its ID, amount and Success label.
        last.findViewById(R.id.ivDownload).performClick();
        WebView receipt = LastWebView.last;
        String html = shadowOf(receipt).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(ids[0]) && html.contains("₹ 1500.00") && html.contains(">Success<"));
        // Firing onPageFinished by hand stands in for the WebView finishing its load, which is
        // what sends the receipt to printing.
        shadowOf(receipt).getWebViewClient().onPageFinished(receipt, null);
        assertEquals("Document", Printer.job);
    }

    @Test
    public void statusAndIdNarrowNothingMatchedHidesListAndFromAfterToIsRefused() throws Exception {
        String[] ids = openWithCollections();
        // Status 1 keeps only the paid row; status 0 with an ID narrows the list to that one
        // collection.
        assertEquals(row(ids[0], "Success", "1500.00", R.color.status_success), rows(submit(1, "")));
        assertEquals(row(ids[1], "Accepted", "200.00", R.color.status_success_dark), rows(submit(0, ids[1])));

        // Status 3 matches none of the four, so a message appears and the list is hidden instead
        // of being left with stale rows.
        RecyclerView list = submit(3, "");
        assertMessage("No Record Found");
        assertEquals(View.GONE, list.getVisibility());

        // Moving the From date to tomorrow puts it after the To date, and the submit is refused
        // with the message below.
        pickTomorrow(report.findViewById(R.id.setTrnFromdate));
        report.findViewById(R.id.btnSubmit).performClick();
        assertMessage("From date should not be greater than To date");
    }
}
