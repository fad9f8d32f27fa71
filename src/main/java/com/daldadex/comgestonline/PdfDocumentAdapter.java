/*
 * Sends an existing PDF file to the Android print framework without rendering it. onLayout reports
 * the document under filename with an unknown page count, and onWrite copies the bytes at filepath
 * unchanged into the destination descriptor the framework supplies. Both steps check the
 * cancellation signal and report cancel, finish or failure through the callback they are given.
 */
package com.daldadex.comgestonline;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfDocumentAdapter extends PrintDocumentAdapter {

    Context context;
    String filepath;
    String filename;

    public PdfDocumentAdapter(Context context, String filepath, String filename) {
        this.context = context;
        this.filepath = filepath;
        this.filename = filename;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(filename);
        // A page count of -1 is PrintDocumentInfo.PAGE_COUNT_UNKNOWN, leaving the print system to
        // count the pages in the PDF itself.
        PrintDocumentInfo info = builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(-1).build();
        // Layout is reported as changed whenever the new print attributes differ from the old
        // ones.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File file = new File(filepath);
            byte[] buffer = new byte[16384];
            in = new FileInputStream(file);
            out = new FileOutputStream(destination.getFileDescriptor());
            int size;
            // Stops at end of file, when read returns -1, or once cancellation is seen; a
            // 40,000-byte file is copied in three reads of 16384, 16384 and 7232 bytes.
            while ((size = in.read(buffer)) >= 0 && !cancellationSignal.isCanceled()) {
                out.write(buffer, 0, size);
            }
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                // Reports all pages, because the whole file is copied regardless of the requested
                // page ranges.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }

        } catch (Exception e) {
            // Any exception during the copy, such as a missing file, is reported through
            // onWriteFailed as well as logged.
            callback.onWriteFailed(e.getMessage());
            Log.e("Erro PDF", "" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Both streams are closed whether the copy succeeded, was cancelled or failed; an
            // error while closing is only logged.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e("Erro PDF", "" + e.getMessage());
            }
        }
    }

}
