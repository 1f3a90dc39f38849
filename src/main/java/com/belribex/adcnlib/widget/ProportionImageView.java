package com.belribex.adcnlib.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.belribex.anycam.widget.RoundImageView;

/**
 * ImageView for ad pictures: rounded corners, and in the icon form a square whose height follows
 * its width.
 */
public class ProportionImageView extends RoundImageView {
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
        // Turns dp into pixels, e.g. radius 8 at density 2.0 gives a 16 px corner.
        setRoundCornerRadius(radius * getResources().getDisplayMetrics().density);
    }

    public void applyIconStyle() {
        this.proportion = 1f;
        setScaleType(ScaleType.CENTER_CROP);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super so the width is the one already measured; with proportion 1 from
        // applyIconStyle the view comes out square.
        if (this.proportion > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width * this.proportion));
        }
    }
}
