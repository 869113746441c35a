// Stand-in for the PDF creator library (com.tejpratapsingh.pdfcreator): writes a WebView's page to
// a one-page A4 PDF. The page is drawn into a bitmap (twice the 595 x 842 pt page size) and stored
// as a Flate-compressed RGB image; the PDF file is written here by hand (PdfDocument writes nothing
// under Robolectric). The listener is called on the main thread.
package com.tejpratapsingh.pdfcreator.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.print.PDFPrint;
import android.view.View;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

public class PDFUtil {

    private static final int PAGE_WIDTH = 595, PAGE_HEIGHT = 842, SCALE = 2;

    /**
     * Lays the WebView out at page size now and draws it on the next turn of the main loop, so the
     * page has had a chance to render at that size.
     */
    public static void generatePDFFromWebView(final File file, final WebView webView, final PDFPrint.OnPDFPrintListener listener) {
        final int width = PAGE_WIDTH * SCALE, height = PAGE_HEIGHT * SCALE;
        if (webView != null) {
            webView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            webView.layout(0, 0, width, height);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    webView.draw(canvas);
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    bitmap.recycle();
                    writePdf(file, pixels, width, height);
                } catch (Exception e) {
                    error = e;
                }
                if (error == null)
                    listener.onSuccess(file);
                else
                    listener.onError(error);
            }
        });
    }

    private static void writePdf(File file, int[] pixels, int width, int height) throws IOException {
        // Image samples: RGB rows top to bottom, any transparency blended onto white.
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(image)) {
            byte[] row = new byte[width * 3];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int p = pixels[y * width + x], a = p >>> 24;
                    row[x * 3] = (byte) (((p >> 16) & 0xff) * a / 255 + 255 - a);
                    row[x * 3 + 1] = (byte) (((p >> 8) & 0xff) * a / 255 + 255 - a);
                    row[x * 3 + 2] = (byte) ((p & 0xff) * a / 255 + 255 - a);
                }
                deflater.write(row);
            }
        }
        String content = "q " + PAGE_WIDTH + " 0 0 " + PAGE_HEIGHT + " 0 0 cm /Im0 Do Q\n";
        byte[][] objects = {
                ascii("<< /Type /Catalog /Pages 2 0 R >>"),
                ascii("<< /Type /Pages /Kids [3 0 R] /Count 1 >>"),
                ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "]"
                        + " /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>"),
                stream("/Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", image.toByteArray()),
                stream("", ascii(content))
        };
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write(ascii("%PDF-1.4\n"));
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.size()));
            pdf.write(ascii((i + 1) + " 0 obj\n"));
            pdf.write(objects[i]);
            pdf.write(ascii("\nendobj\n"));
        }
        int xrefOffset = pdf.size();
        xref.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xrefOffset).append("\n%%EOF\n");
        pdf.write(ascii(xref.toString()));
        try (OutputStream out = new FileOutputStream(file)) {
            pdf.writeTo(out);
        }
    }

    private static byte[] stream(String dictionary, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ascii("<< " + dictionary + " /Length " + data.length + " >>\nstream\n"));
        out.write(data);
        out.write(ascii("\nendstream"));
        return out.toByteArray();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
