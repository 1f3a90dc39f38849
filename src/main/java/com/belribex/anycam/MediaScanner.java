package com.belribex.anycam;

import android.content.Context;
import android.media.MediaScannerConnection;

public final class MediaScanner {
    private MediaScanner() {
    }

    /**
     * Asks the media scanner to add the file to the gallery.
     */
    public static void scanFile(Context context, String path) {
        // The application context keeps the scan from holding the activity; no MIME type and no
        // callback are given.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
