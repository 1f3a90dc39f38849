package com.belribex.entity;

import android.graphics.Point;
import android.graphics.RectF;

import java.io.Serializable;

/**
 * One sticker layer of an edit: where it sits on the on-screen photo (area, in a canvas of
 * canvasDimension), how strongly and how it is blended, and the PNG it was saved to for the HD save.
 */
public class RainbowData implements Serializable {
    private float intensity = 1.0F;
    private String blendMode;
    /**
     * Left, top, right, bottom, measured in the canvasDimension space of x by y.
     */
    private float[] area;
    private int[] canvasDimension;
    /**
     * A file path; HdService decodes it with BitmapFactory.decodeFile.
     */
    private String sticker;

    public float getIntensity() {
        return this.intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public String getBlendMode() {
        return this.blendMode;
    }

    public void setBlendMode(String blendMode) {
        this.blendMode = blendMode;
    }

    /**
     * Builds a new RectF on each call, so changing it does not move the layer. This getter and
     * getCanvasDimension throw NullPointerException if their setter was never called.
     */
    public RectF getArea() {
        return new RectF(this.area[0], this.area[1], this.area[2], this.area[3]);
    }

    public void setArea(RectF area) {
        this.area = new float[]{area.left, area.top, area.right, area.bottom};
    }

    public Point getCanvasDimension() {
        return new Point(this.canvasDimension[0], this.canvasDimension[1]);
    }

    public void setCanvasDimension(Point canvasDimension) {
        this.canvasDimension = new int[]{canvasDimension.x, canvasDimension.y};
    }

    public String getSticker() {
        return this.sticker;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }
}
