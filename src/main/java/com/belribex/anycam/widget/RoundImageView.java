package com.belribex.anycam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content and background are clipped to a rectangle with rounded corners.
 */
public class RoundImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The radius is in pixels.
     */
    public void setRoundCornerRadius(float radius) {
        // Only a redraw is needed, because the radius does not change the view's size.
        this.cornerRadius = radius;
        invalidate();
    }

    // Clips in draw, so that the background is rounded too
    @Override
    public void draw(Canvas canvas) {
        this.bounds.set(0, 0, getWidth(), getHeight());
        this.clipPath.reset();
        // Rebuilt on every draw so that size changes need no extra hook. A radius of 0 gives a
        // plain rectangle.
        this.clipPath.addRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        // save and restoreToCount keep the clip from reaching whatever the parent draws after this
        // view.
        int saved = canvas.save();
        canvas.clipPath(this.clipPath);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
