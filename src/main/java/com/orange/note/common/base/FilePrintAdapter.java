/*
 * Sends an existing file to Android printing byte for byte. onLayout describes the file as a
 * document named after it, and onWrite copies the file at path into the printer's destination
 * descriptor. The page count is never set and the requested page ranges are ignored, so the whole
 * file is written.
 */
package com.orange.note.common.base;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands a PDF file on this device to the system's printing as it is (all its pages).
 */
public class FilePrintAdapter extends PrintDocumentAdapter {

    private final String path;

    public FilePrintAdapter(String path) {
        this.path = path;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(path).getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        // The layout counts as changed whenever the new attributes differ from the old, which asks
        // the framework to write again.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            int n;
            // Cancellation is checked between 8 KB chunks, so a cancel stops the copy after the
            // current chunk.
            while ((n = in.read(buffer)) > 0 && !cancellationSignal.isCanceled()) {
                out.write(buffer, 0, n);
            }
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (IOException e) {
            // A missing or unreadable file ends here, with the exception's message as the error.
            callback.onWriteFailed(e.getMessage());
        }
    }
}
