/*
 * Describes one image on an HD canvas: its frame and paddings there, its own rectangle, angle and
 * alpha, a postProcess value and the file it comes from. The Rect setters copy into int arrays and
 * the RectF setter into a float array, all in left, top, right, bottom order, so imageLTRB keeps
 * fractions. In HdService only imagePath is read, from the first entry, to decode the photo.
 */
package com.belribex.entity;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;

/**
 * One image placed on an HdCanvas. Rects are kept as plain numbers, since the android.graphics ones
 * are not Serializable.
 */
public class SubHdCanvas implements Serializable {
    private int[] canvasLTRB;
    private int[] canvasPaddings;
    private float[] imageLTRB;
    private float imageAngle;
    private float imageAlpha;
    private int postProcess;
    private String imagePath;

    public void setCanvasLTRB(Rect canvasLTRB) {
        this.canvasLTRB = new int[]{canvasLTRB.left, canvasLTRB.top, canvasLTRB.right, canvasLTRB.bottom};
    }

    public void setCanvasPaddings(Rect canvasPaddings) {
        this.canvasPaddings = new int[]{canvasPaddings.left, canvasPaddings.top, canvasPaddings.right, canvasPaddings.bottom};
    }

    public void setImageLTRB(RectF imageLTRB) {
        this.imageLTRB = new float[]{imageLTRB.left, imageLTRB.top, imageLTRB.right, imageLTRB.bottom};
    }

    public void setImageAngle(float imageAngle) {
        this.imageAngle = imageAngle;
    }

    public void setImageAlpha(float imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    public void setPostProcess(int postProcess) {
        this.postProcess = postProcess;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
