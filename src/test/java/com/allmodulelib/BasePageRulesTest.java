/*
 * Checks two BasePage rules in Robolectric. validateDate takes month, year and day for the from
 * date, then the same for the to date; it accepts equal or ordered dates across month and year
 * boundaries, and otherwise returns false and shows an alert. soapRequestdata wraps a request
 * string in a SOAP body: once parsed, its text must equal the request, under the tempuri
 * namespace.
 */
package com.allmodulelib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class BasePageRulesTest {

    @Test
    public void fromDateAfterToDateIsRefusedAcrossMonthsAndYears() {
        BasePage page = Robolectric.buildActivity(BasePage.class).setup().get();
        String mode = "validatebothFromToDate";
        // month, year, day: from, then to
        assertTrue(page.validateDate(page, 3, 2024, 15, 3, 2024, 15, mode));
        assertTrue(page.validateDate(page, 1, 2024, 31, 2, 2024, 1, mode));
        assertTrue(page.validateDate(page, 12, 2023, 31, 1, 2024, 1, mode));
        // No accepted pair raises a dialog, so the dialog read after the refused call must belong
        // to that call.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(page.validateDate(page, 2, 2024, 1, 1, 2024, 31, mode));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("From date should not be greater than To date", shadowOf(dialog).getMessage().toString());
        // From 1 January 2024 to 31 December 2023: the later year alone makes the from date
        // greater, although its month and day are smaller.
        assertFalse(page.validateDate(page, 1, 2024, 1, 12, 2023, 31, mode));
    }

    @Test
    public void soapEnvelopeCarriesTheRequestEscaped() throws Exception {
        String request = "<MRREQ><REQTYPE>GETBAL</REQTYPE><FIRM>A & B \"<Co>\"</FIRM></MRREQ>";
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(
                BasePage.soapRequestdata(request, "GetBalance").getBytes(StandardCharsets.UTF_8)));
        // Reading the text content undoes the escaping, so equality shows that the ampersand,
        // quotes and angle brackets survived the envelope.
        assertEquals(request, doc.getElementsByTagNameNS("*", "sRequest").item(0).getTextContent());
        assertEquals("http://tempuri.org/",
                doc.getElementsByTagNameNS("*", "GetBalance").item(0).getNamespaceURI());
    }
}
