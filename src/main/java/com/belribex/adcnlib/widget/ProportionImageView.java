package com.belribex.adcnlib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for ad pictures: rounded corners, and in the icon form a square whose height follows
 * its width.
 */
public class ProportionImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float roundRadius;
    // Height over width; 0 keeps the measured height.
    private float proportion;

    public ProportionImageView(Context context) {
        super(context);
    }

    public ProportionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The radius is in dp.
     */
    public void setRoundRadius(int radius) {
        this.roundRadius = radius * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void applyIconStyle() {
        this.proportion = 1f;
        setScaleType(ScaleType.CENTER_CROP);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.proportion > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width * this.proportion));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.bounds.set(0, 0, getWidth(), getHeight());
        this.clipPath.reset();
        this.clipPath.addRoundRect(this.bounds, this.roundRadius, this.roundRadius, Path.Direction.CW);
        canvas.clipPath(this.clipPath);
        super.onDraw(canvas);
    }
}
