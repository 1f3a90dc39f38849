package com.belribex.anycam;

import android.graphics.BitmapFactory;

public final class BitmapOptionsUtils {

    /**
     * Reads only the size of the image file; outWidth/outHeight are -1 when it cannot be read.
     */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * The smallest power of two that brings the longer side down to maxDimension or below.
     */
    public static int computeInSampleSize(BitmapFactory.Options options, int maxDimension) {
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Integer division, e.g. longer 4000 and maxDimension 1080: 4000, 2000, then 1000 fits,
        // giving 4. An unread file (-1) gives 1.
        while (longer / sampleSize > maxDimension) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
