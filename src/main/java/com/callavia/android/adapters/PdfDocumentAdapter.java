/*
 * Feeds a PDF downloaded from a URL to the Android print framework. onLayout reports one
 * document-type file, and onWrite then copies the downloaded bytes unchanged into the destination
 * the framework supplies. The URL is fixed at construction and only read after that. Because the
 * bytes pass through whole and are never split into pages, onWrite reports every page as written.
 */
package com.callavia.android.adapters;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class PdfDocumentAdapter extends PrintDocumentAdapter {

    /**
     * The document's source, opened again on each onWrite call, so a repeated write downloads it
     * again.
     */
    private final String url;

    public PdfDocumentAdapter(String pdfUrl) {
        this.url = pdfUrl;
    }


    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        // The framework calls onWrite on the main thread, where a device refuses network access: the
        // download and the copy run on their own thread, which answers through the callback.
        new Thread(() -> {
            InputStream input = null;
            OutputStream output = null;
            try {
                // The download is opened through the Firebase Performance wrapper so the request is
                // recorded as a network trace.
                input = FirebasePerfUrlConnection.openStream(new URL(url));
                output = new FileOutputStream(destination.getFileDescriptor());

                byte[] buf = new byte[1024];
                int bytesRead;

                // Copies in 1024-byte chunks until read returns -1 at the end of the stream; a
                // 3000-byte file takes reads of 1024, 1024 and 952 bytes.
                while ((bytesRead = input.read(buf)) > 0) {
                    output.write(buf, 0, bytesRead);
                }
                // Reports ALL_PAGES because the whole PDF is copied, whatever pages were
                // requested.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, from a malformed URL to a broken connection, is reported through
                // the callback with the exception's message.
                callback.onWriteFailed(e.getMessage());
            } finally {
                // Both streams are closed whether or not the copy succeeded; a failed close is
                // only logged and does not change the result already sent to the callback.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        // A cancelled layout is answered with onLayoutCancelled alone, and no document info is
        // built.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // No page count is set, so the framework is not told how many pages there are; passing
        // true to onLayoutFinished says the content changed, so a write follows.
        PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("edition file")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
        callback.onLayoutFinished(pdi, true);
    }
}
