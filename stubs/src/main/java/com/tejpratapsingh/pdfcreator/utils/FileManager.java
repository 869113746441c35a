// Stand-in for the PDF creator library (com.tejpratapsingh.pdfcreator): creates the temp file a PDF
// is written to, in the app's cache directory.
package com.tejpratapsingh.pdfcreator.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileManager {

    private static final FileManager INSTANCE = new FileManager();

    public static FileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new empty file named "temp...<extension>" in the cache directory; when
     * deleteOnExit is true it is also removed when the process exits.
     */
    public File createTempFile(Context context, String extension, boolean deleteOnExit) {
        try {
            File file = File.createTempFile("temp", "." + extension, context.getCacheDir());
            if (deleteOnExit)
                file.deleteOnExit();
            return file;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create a temp file in " + context.getCacheDir(), e);
        }
    }
}
