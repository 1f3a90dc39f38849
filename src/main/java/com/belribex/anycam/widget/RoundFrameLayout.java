/*
 * Shows its children inside a rounded rectangle or circle and paints a colored shadow under that
 * shape. Setters and size callbacks keep contentRect in sync: the area left after insetting by
 * shadowRadius and shifting by the negated shadow offsets. onDraw, which runs before the children
 * are drawn, fills the shape with borderPaint carrying the shadow layer. dispatchDraw then draws
 * the children into an offscreen layer, erases everything outside the shape and can add a stroke
 * on top. The view also derives a rotated outline and touch region from its position and
 * currentRotate.
 */
package com.belribex.anycam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belribex.anycam.DisplayUtil;
import com.belribex.rainbow.R;

/**
 * 画圆角和阴影
 */
public class RoundFrameLayout extends FrameLayout {

    private boolean roundAsCircle = false;

    private boolean roundTopLeft = true;
    private boolean roundTopRight = true;
    private boolean roundBottomLeft = true;
    private boolean roundBottomRight = true;
    private int viewWidth = 1;
    private int viewHeight = 1;
    private float roundCornerRadius = 0;
    private float shadowRadius = 0;// 阴影的范围
    private float shadowDx = 0;
    private float shadowDy = 0;
    private float originWidth;
    private float originHeight;
    private Paint clearPaint;
    private Paint layerPaint;
    private RectF contentRect;
    private Path clipPath;
    /**
     * Per-corner radii as x,y pairs in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left. They are refreshed from the corner flags only while drawing.
     */
    private float[] roundCorners = new float[8];
    private Paint borderPaint;
    private int shadowColor = 0;

    //边框设置
    private boolean drawStroke = false;
    private Paint strokePaint;
    private boolean debug = false;
    private float currentScale = 1f;
    private float currentRotate = 0f;
    private Matrix rotateMatrix;
    private Path transformedPath;
    private RectF boundsRect;
    private Region touchRegion;
    private Region boundsRegion;
    private Paint debugPaint;
    private float borderWidth = 0;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute indices below follow the order of R.styleable.RoundFrameLayout.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
        roundAsCircle = a.getBoolean(0, false);
        roundTopLeft = a.getBoolean(4, true);
        roundTopRight = a.getBoolean(5, true);
        roundBottomLeft = a.getBoolean(1, true);
        roundBottomRight = a.getBoolean(2, true);
        roundCornerRadius = a.getDimensionPixelSize(3, 0);
        shadowRadius = a.getDimensionPixelSize(9, 0);
        shadowDx = a.getDimensionPixelSize(7, 0);
        shadowDy = a.getDimensionPixelSize(8, 0);
        shadowColor = a.getColor(6, 0);
        a.recycle();
        // A ViewGroup skips onDraw unless told otherwise, and the shadow shape is painted there.
        setWillNotDraw(false);
        // Paint shadow layers on shapes are rendered under software drawing on all API levels,
        // hence the software layer for the shadow painted in onDraw.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(Color.WHITE);
        clearPaint.setStyle(Paint.Style.FILL);
        // DST_OUT with an opaque color wipes the layer's pixels wherever this paint draws;
        // dispatchDraw uses it to cut away content outside the shape.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        // borderPaint must exist before this call; the shadow uses the radius, offsets and color
        // just read from attributes.
        updateShadowLayer();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DisplayUtil.dpToPx(getContext(), 2));
        strokePaint.setColor(0xff4A89FF);
        contentRect = new RectF();
        clipPath = new Path();
        rotateMatrix = new Matrix();
        transformedPath = new Path();
        boundsRect = new RectF();
        touchRegion = new Region();
        boundsRegion = new Region();
        debugPaint = new Paint();
        debugPaint.setColor(Color.WHITE);
        debugPaint.setTextSize(50f);
    }

    public void setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        invalidate();
    }

    public void setRoundTopLeft(boolean roundTopLeft) {
        this.roundTopLeft = roundTopLeft;
        invalidate();
    }

    public void setRoundTopRight(boolean roundTopRight) {
        this.roundTopRight = roundTopRight;
        invalidate();
    }

    public void setRoundBottomLeft(boolean roundBottomLeft) {
        this.roundBottomLeft = roundBottomLeft;
        invalidate();
    }

    public void setRoundBottomRight(boolean roundBottomRight) {
        this.roundBottomRight = roundBottomRight;
        invalidate();
    }

    public float getRoundCornerRadius() {
        return roundCornerRadius;
    }

    public void setRoundCornerRadius(float roundCornerRadius) {
        this.roundCornerRadius = roundCornerRadius;
        invalidate();
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    /**
     * A new radius moves the content inset, so contentRect is rebuilt; child margins depend only
     * on the offsets.
     */
    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        updateShadowLayer();
        updateContentRect();
        invalidate();
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        updateShadowLayer();
        invalidate();
    }

    public float getShadowDx() {
        return shadowDx;
    }

    /**
     * Offsets shift the shape, so children also get right and bottom margins equal to the offset
     * truncated to int, for example 4.7 px becomes 4.
     */
    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
        updateShadowLayer();
        updateContentRect();
        applyShadowMargins();
        invalidate();
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
        updateShadowLayer();
        updateContentRect();
        applyShadowMargins();
        invalidate();
    }

    public int getBorderColor() {
        return borderPaint.getColor();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setDrawStroke(boolean drawStroke) {
        this.drawStroke = drawStroke;
        invalidate();
    }

    /**
     * Returns the edges of contentRect pulled in by 1 dp on every side, as a new RectF per call. A
     * 200 by 100 view with radius 10, dx 4, dy 6 and 1 dp = 2 px gives (8, 6, 184, 82).
     */
    private RectF getStrokeRect() {
        int strokeGap = DisplayUtil.dpToPx(getContext(), 1);
        return new RectF(shadowRadius - shadowDx + strokeGap, shadowRadius - shadowDy + strokeGap,
                viewWidth - shadowRadius - shadowDx - strokeGap, viewHeight - shadowRadius - shadowDy - strokeGap);
    }

    private void updateShadowLayer() {
        borderPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * A 200 by 100 view with shadowRadius 10, shadowDx 4 and shadowDy 6 yields (6, 4, 186, 84).
     * The shape sits up and left, leaving room for the shadow on the offset side.
     */
    private void updateContentRect() {
        contentRect.set(1f * shadowRadius - shadowDx, 1f * shadowRadius - shadowDy,
                viewWidth - 1f * shadowRadius - shadowDx,
                viewHeight - 1f * shadowRadius - shadowDy);
    }

    /**
     * Returns the live array rather than a copy, so its values reflect the last draw.
     */
    public float[] getRoundCorners() {
        return roundCorners;
    }

    private void updateRoundCorners() {
        if (roundTopLeft) {
            // A cleared flag gives that corner 0 in both axes, which makes it square.
            roundCorners[0] = roundCorners[1] = roundCornerRadius;
        } else {
            roundCorners[0] = roundCorners[1] = 0;
        }
        if (roundTopRight) {
            roundCorners[2] = roundCorners[3] = roundCornerRadius;
        } else {
            roundCorners[2] = roundCorners[3] = 0;
        }
        if (roundBottomRight) {
            roundCorners[4] = roundCorners[5] = roundCornerRadius;
        } else {
            roundCorners[4] = roundCorners[5] = 0;
        }
        if (roundBottomLeft) {
            roundCorners[6] = roundCorners[7] = roundCornerRadius;
        } else {
            roundCorners[6] = roundCorners[7] = 0;
        }
    }

    /**
     * Casts every child's params to FrameLayout.LayoutParams. Only the right and bottom margins
     * are overwritten; left and top margins stay as they were.
     */
    private void applyShadowMargins() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child == null) {
                    continue;
                }
                LayoutParams lp = (LayoutParams)child.getLayoutParams();
                lp.rightMargin = (int)shadowDx;
                lp.bottomMargin = (int)shadowDy;
                child.setLayoutParams(lp);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // At inflate time margins are applied only for a positive offset, so zero or negative
        // offsets leave child margins as inflated.
        if (shadowDx > 0 || shadowDy > 0) {
            applyShadowMargins();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // onSizeChanged repeats this refresh, so draws after either callback see current bounds.
        updateContentRect();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path strokePath = null;
        if (roundAsCircle || roundCornerRadius > 0) {
            int saveFlags = Canvas.ALL_SAVE_FLAG;
            // Children are drawn into an offscreen layer bounded by contentRect, so nothing they
            // paint outside that rect reaches the screen.
            int saveCount = canvas.saveLayer(contentRect, layerPaint, saveFlags);
            super.dispatchDraw(canvas);
            clipPath.reset();
            // EVEN_ODD with the full view rect plus the shape fills only the area outside the
            // shape. Drawing it with clearPaint erases the children's corners, and restoring
            // composites what is left.
            clipPath.setFillType(Path.FillType.EVEN_ODD);
            clipPath.addRect(0, 0, viewWidth, viewHeight, Path.Direction.CW);
            if (roundAsCircle) {
                // Radius is half the shorter side less shadowRadius: 200 by 100 with radius 10
                // gives 40, centered at (100 - dx, 50 - dy). viewWidth / 2 is integer division.
                float radius = viewWidth > viewHeight ? (viewHeight / 2 - shadowRadius) :
                        (viewWidth / 2 - shadowRadius);
                clipPath.addCircle(viewWidth / 2 - shadowDx, viewHeight / 2 - shadowDy, radius,
                        Path.Direction.CW);
                if (drawStroke) {
                    strokePath = new Path();
                    // Pulled in by half the 2 dp stroke width, so the stroke lies inside the
                    // clipped circle.
                    int strokeWidth = DisplayUtil.dpToPx(getContext(), 2);
                    strokePath.addCircle(viewWidth / 2 - shadowDx, viewHeight / 2 - shadowDy,
                            radius - strokeWidth / 2, Path.Direction.CW);
                }
            } else if (roundCornerRadius > 0) {
                updateRoundCorners();
                clipPath.addRoundRect(contentRect, roundCorners, Path.Direction.CW);
                if (drawStroke) {
                    strokePath = new Path();
                    strokePath.addRoundRect(getStrokeRect(), roundCorners, Path.Direction.CW);
                }
            }
            canvas.drawPath(clipPath, clearPaint);
            canvas.restoreToCount(saveCount);
        } else {
            super.dispatchDraw(canvas);
        }
        // The stroke is drawn after the layer is restored, so the erase does not touch it.
        if (drawStroke) {
            if (roundAsCircle || roundCornerRadius > 0) {
                if (strokePath != null) {
                    canvas.drawPath(strokePath, strokePaint);
                } else {
                    canvas.drawPath(clipPath, strokePaint);
                }
            } else {
                // Without rounding, the stroke follows the 1 dp inset rectangle.
                canvas.drawRect(getStrokeRect(), strokePaint);
            }
        }
        // Prints the height to width ratio at a third of the width and half the height.
        if (debug) {
            canvas.drawText(String.valueOf(1f * viewHeight / viewWidth), viewWidth / 3, viewHeight / 2, debugPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw precedes dispatchDraw in View drawing, so this filled, shadowed shape lies under
        // the children. The circle uses the same center and radius as the clip in dispatchDraw.
        if (roundAsCircle) {
            float radius = viewWidth > viewHeight ? (viewHeight / 2 - shadowRadius) :
                    (viewWidth / 2 - shadowRadius);
            canvas.drawCircle(viewWidth / 2 - shadowDx, viewHeight / 2 - shadowDy, radius,
                    borderPaint);
        } else if (shadowRadius > 0) {
            clipPath.reset();
            updateRoundCorners();
            clipPath.addRoundRect(contentRect, roundCorners, Path.Direction.CW);
            canvas.drawPath(clipPath, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateContentRect();
    }

    /**
     * Bounds in the parent's coordinates, built from getX and getY, which include any translation.
     */
    public RectF getPositionRect() {
        final int width = getWidth();
        final int height = getHeight();
        final float x = getX();
        final float y = getY();
        return new RectF(x, y, x + width, y + height);
    }

    /**
     * Rotates the four corners of getPositionRect by currentRotate degrees about its center and
     * joins them in order. The same Path instance is returned on every call, so a later call
     * overwrites what an earlier caller holds.
     */
    public Path getRegionPath() {
        final RectF rect = getPositionRect();
        final float centerX = (rect.left + rect.right) / 2f; // Get center X
        final float centerY = (rect.bottom + rect.top) / 2f; // Get center Y
        final float[] points = new float[8];
        points[0] = rect.left; // Top-Left Point (x1, y1)
        points[1] = rect.top;
        points[2] = rect.right; // Top-Right Point (x2, y2)
        points[3] = rect.top;
        points[4] = rect.right; // Bottom-Right Point (x3, y3)
        points[5] = rect.bottom;
        points[6] = rect.left; // Bottom-Left Point (x4, y4)
        points[7] = rect.bottom;
        rotateMatrix.reset(); // Reset the matrix
        rotateMatrix.postScale(1f, 1f, centerX, centerY);
        rotateMatrix.postRotate(currentRotate, centerX, centerY);
        rotateMatrix.mapPoints(points);
        final float x1 = points[0];
        final float y1 = points[1];
        final float x2 = points[2];
        final float y2 = points[3];
        final float x3 = points[4];
        final float y3 = points[5];
        final float x4 = points[6];
        final float y4 = points[7];
        transformedPath.reset();
        transformedPath.moveTo(x1, y1);
        transformedPath.lineTo(x2, y2);
        transformedPath.lineTo(x3, y3);
        transformedPath.lineTo(x4, y4);
        transformedPath.close();
        return transformedPath;
    }

    /**
     * The region is the rotated path clipped to its bounds cast to int, which truncates toward
     * zero. A 100 px square at the origin turned 45 degrees has bounds of about -20.7 to 120.7,
     * clipped at -20 and 120. The returned Region is shared across calls.
     */
    public Region getTouchRegion() {
        final Path path = getRegionPath();
        path.computeBounds(boundsRect, true);
        boundsRegion.set((int) boundsRect.left, (int) boundsRect.top, (int) boundsRect.right,
                (int) boundsRect.bottom);
        touchRegion.setPath(path, boundsRegion);
        return touchRegion;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public void setCurrentScale(float currentScale) {
        this.currentScale = currentScale;
    }

    public float getCurrentRotate() {
        return currentRotate;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setCurrentRotate(float currentRotate) {
        this.currentRotate = currentRotate;
    }

    public float getOriginWidth() {
        return originWidth;
    }

    public void setOriginWidth(float originWidth) {
        this.originWidth = originWidth;
    }

    public float getOriginHeight() {
        return originHeight;
    }

    public void setOriginHeight(float originHeight) {
        this.originHeight = originHeight;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
