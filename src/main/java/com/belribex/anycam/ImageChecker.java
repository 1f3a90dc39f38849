package com.belribex.anycam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public final class ImageChecker {

    /**
     * Draws the view, as laid out, into a new bitmap (the view's own alpha is not applied). A view
     * whose bitmap would pass maxDrawingCacheSize bytes is drawn scaled down to fit. Null when the
     * view has no size yet.
     */
    public static Bitmap captureBitmap(View view, boolean clearCache, int maxDrawingCacheSize) {
        if (clearCache) {
            view.destroyDrawingCache();
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        float scale = 1.0F;
        // ARGB_8888 takes four bytes a pixel. The product is a long so large views cannot overflow
        // int.
        long bytes = (long) width * height * 4;
        if (bytes > maxDrawingCacheSize) {
            // The square root scales both sides. For example, 2000x2000 is 16,000,000 bytes; with
            // a 4,000,000 cap the scale is 0.5, giving 1000x1000.
            scale = (float) Math.sqrt((double) maxDrawingCacheSize / bytes);
        }
        // The bitmap is never smaller than 1x1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }
}
