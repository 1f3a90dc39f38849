/*
 * Draws a seek bar's track itself: a rounded background track, an optional outline, an optional
 * center dot and a progress fill that grows either from the left edge or outward from the middle.
 * The constructor reads styled attributes and builds resized, optionally rotated thumb drawables.
 * onMeasure caches the view size and the vertical track bounds that onDraw depends on. onDraw
 * picks the thumb for each frame and paints the custom layers before the base SeekBar draws over
 * them.
 */
package com.belribex.anycam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.belribex.anycam.DisplayUtil;
import com.belribex.anycam.ThemeUtil;
import com.belribex.rainbow.R;

public class CustomSeekBar extends SeekBar {
    private static final String TAG = CustomSeekBar.class.getSimpleName();

    private int trackColor; // 轨道（特指未选中部分）颜色
    private int progressColor; // 进度颜色
    private float trackHalfHeight; // 轨道一半高度
    private float cornerRadius; // 轨道圆角半径
    private int outlineColor;
    private float outlineWidth; // 外边轮廓宽度
    private Drawable thumbNormal;
    private Drawable thumbSelected;
    private int thumbWidth;
    private int thumbHeight;
    private float thumbRotation;
    private boolean centered; // 从中心开始绘制进度
    private float dotRadius; // 中心点半径

    private RectF trackRect;
    private RectF outlineRect;
    private float viewWidth;
    private float viewHeight;
    private float centerX;
    private float trackTop;
    private float trackBottom;
    private Paint paint;
    private int max;
    private int middle;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute indices below follow the order of R.styleable.CustomSeekBar; moving
        // an entry there changes what each index reads.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);
        trackColor = ta.getColor(0, Color.GRAY);
        progressColor = ta.getColor(3, ThemeUtil.getThemeColor(getContext()));
        trackHalfHeight = ta.getDimensionPixelSize(4, 0);
        cornerRadius = ta.getDimensionPixelSize(5, 0);
        outlineColor = ta.getColor(6, 0);
        outlineWidth = ta.getDimensionPixelSize(7, 0);
        thumbNormal = ta.getDrawable(8);
        thumbSelected = ta.getDrawable(9);
        thumbWidth = ta.getDimensionPixelSize(12, 0);
        thumbHeight = ta.getDimensionPixelSize(10, 0);
        thumbRotation = ta.getFloat(11, 0);
        dotRadius = ta.getDimensionPixelSize(2, 0);
        centered = ta.getBoolean(1, false);
        ta.recycle();
        // scale thumb
        thumbSelected = scaleAndRotate(thumbSelected);
        thumbNormal = scaleAndRotate(thumbNormal);
        if (thumbSelected != null) {
            setThumb(thumbSelected);
        } else {
            setThumb(thumbNormal);
        }
        trackRect = new RectF();
        outlineRect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // max and middle are captured once here; onDraw maps progress to pixels with them. A max
        // of 100 gives middle 50, and an odd max such as 99 gives 49 by integer division.
        max = getMax();
        middle = max / 2;
    }

    /**
     * Returns a new BitmapDrawable whose bitmap is resized to thumbWidth by thumbHeight and, for a
     * positive thumbRotation in degrees, rotated; null gives null. The input must be a
     * BitmapDrawable, since its bitmap is read through a cast.
     */
    private Drawable scaleAndRotate(Drawable oldDrawable) {
        if (oldDrawable == null) {
            return null;
        }
        // 缩放
        if (thumbWidth <= 0 || thumbHeight <= 0) {
            thumbWidth = oldDrawable.getIntrinsicWidth();
            thumbHeight = oldDrawable.getIntrinsicHeight();
        }
        Bitmap newBitmap = ((BitmapDrawable)oldDrawable).getBitmap();
        newBitmap = Bitmap
                .createScaledBitmap(newBitmap, thumbWidth, thumbHeight, true);
        // 旋转
        if (thumbRotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(thumbRotation);
            Bitmap rotatedBitmap = Bitmap.createBitmap(newBitmap, 0, 0, thumbWidth, thumbHeight, matrix, true);
            // The scaled bitmap is recycled only after the rotated copy exists, because
            // createBitmap reads from it, and never when it is the drawable's own bitmap, which
            // createScaledBitmap returns when the size is unchanged.
            if (newBitmap != ((BitmapDrawable) oldDrawable).getBitmap()) {
                newBitmap.recycle();
            }
            newBitmap = rotatedBitmap;
        }
        Drawable newDrawable = new BitmapDrawable(getResources(), newBitmap);
        return newDrawable;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        centerX = viewWidth / 2f;
        float viewHHalf = viewHeight / 2f;
        trackTop = viewHHalf - trackHalfHeight;
        trackBottom = viewHHalf + trackHalfHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A fixed 4 dp inset on each side of the track, which the progress formulas below subtract
        // or add.
        int paddingLeft = DisplayUtil.dpToPx(getContext(), 4);
        // draw whole track
        trackRect.set(paddingLeft, trackTop, viewWidth - paddingLeft, trackBottom);
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);
        // draw outline
        if (outlineWidth > 0) {
            outlineRect.set(trackRect.left - outlineWidth, trackRect.top - outlineWidth,
                    trackRect.right + outlineWidth, trackRect.bottom + outlineWidth);
            paint.setColor(outlineColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(outlineRect, cornerRadius, cornerRadius, paint);
        }
        // draw center point
        if (centered) {
            paint.setColor(progressColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, dotRadius, paint);
        }
        // draw action track
        int progress = getProgress();
        if (centered) {
            // The selected thumb appears only when progress sits exactly on middle here, or at 0
            // in the left-edge mode; setThumb is called on every draw.
            if (progress == middle && thumbSelected != null) {
                setThumb(thumbSelected);
            } else {
                setThumb(thumbNormal);
            }
            // Each progress unit spans viewWidth / max pixels. For width 400, max 100 and an inset
            // of 8 px, progress 75 fills from x 200 to 200 + 25 * 4 - 8 = 292.
            if (progress > middle) {
                float left = centerX;
                float top = trackTop;
                float right = centerX + ((progress - middle) * (viewWidth / max)) - paddingLeft;
                float bottom = trackBottom;
                trackRect.set(left, top, right, bottom);
                paint.setColor(progressColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(trackRect, paint);
            }
            if (progress <= middle) {
                // Fills leftward from the center: progress 25 in the same setup gives left = 8 +
                // (200 - 25 * 4) = 108 and right = 200.
                float left = paddingLeft + (centerX - (middle - progress) * (viewWidth / max));
                float top = trackTop;
                float right = centerX;
                float bottom = trackBottom;
                trackRect.set(left, top, right, bottom);
                paint.setColor(progressColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(trackRect, paint);
            }
        } else {
            if (progress == 0 && thumbSelected != null) {
                setThumb(thumbSelected);
            } else {
                setThumb(thumbNormal);
            }
            if (progress > middle) {
                float left = paddingLeft;
                float top = trackTop;
                // Progress 75 of 100 on a 400 px view ends at 75 * 4 - 8 = 292.
                float right = (progress * (viewWidth / max)) - paddingLeft;
                float bottom = trackBottom;
                trackRect.set(left, top, right, bottom);
                paint.setColor(progressColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);
            }
            if (progress <= middle) {
                float left = paddingLeft;
                float top = trackTop;
                // paddingLeft / 2 is integer division; with an 8 px inset, progress 25 ends at 100
                // + 4 = 104.
                float right = (progress * (viewWidth / max)) + paddingLeft / 2;
                float bottom = trackBottom;
                trackRect.set(left, top, right, bottom);
                paint.setColor(progressColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);
            }
        }
        // Runs last, so everything the base SeekBar draws, the thumb included, lands over the
        // custom layers.
        super.onDraw(canvas);
    }
}
