// Stand-in for the PDF creator library's android.print.PDFPrint: only its result callback, which
// PDFUtil calls on the main thread.
package android.print;

import java.io.File;

public class PDFPrint {

    public interface OnPDFPrintListener {

        void onSuccess(File file);

        void onError(Exception exception);
    }
}
