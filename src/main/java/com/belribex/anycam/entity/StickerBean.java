package com.belribex.anycam.entity;

import android.graphics.Bitmap;

/**
 * A sticker ready to be put on the photo: its image, how it blends and how opaque it starts.
 */
public class StickerBean {
    /**
     * The bitmap is held, not copied, so it must stay valid as long as this sticker is in use.
     */
    private final Bitmap bitmap;
    /**
     * Read as a BlendMode name by PixelFilter.drawLayer. Unknown names are drawn over.
     */
    private final String blendMode;
    /**
     * Used as the layer alpha, 0 to 1.
     */
    private final float intensity;

    public StickerBean(Bitmap bitmap, String blendMode, float intensity) {
        this.bitmap = bitmap;
        this.blendMode = blendMode;
        this.intensity = intensity;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getBlendMode() {
        return this.blendMode;
    }

    public float getIntensity() {
        return this.intensity;
    }
}
