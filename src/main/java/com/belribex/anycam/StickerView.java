/*
 * Keeps a sticker's geometry in center, scale and angle and derives the rest from them.
 * applyRotation computes the rotated box size, placeAroundCenter sizes and places the view around
 * center with handle padding, and onDraw maps the bitmap into the view with one matrix. The
 * position of the touch down chooses the gesture: a drag shifts center, while the bottom-right
 * handle rescales and turns the sticker around the centre fixed at touch down. User actions reach
 * the listener through report, so setCallBack must be called before any touch or attached layout.
 */
package com.belribex.anycam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.belribex.rainbow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker on the sticker layer. It draws its bitmap scaled, turned by angle (degrees) and
 * possibly mirrored, inside paddings that leave room for the corner handles, and reports what the
 * user does to its listener (msg.obj is the sticker): 33 touch down, 44 select, 2 drag ended, 12/13
 * zoomed out/in with the bottom-right handle, 23 double tap, 34 touch up. Its handler takes 5
 * (delete: reports 5), 71 (flip, then reports 13), 13 (re-cache: reports 13) and 7 (redraw).
 * Positions are in the sticker layer's coordinates.
 */
public class StickerView extends View {
    /**
     * Alpha in percent, set once a drag passes the touch slop; for example, 60 gives alpha 0.6.
     */
    int intensityPercent = 100;
    /**
     * False until the first layout while attached; onLayout then sets it, so its select and
     * re-cache happen once.
     */
    boolean fitted;
    /**
     * Half the top-left handle's width, added on each side so the corner handles fit outside the
     * sticker box.
     */
    int horizontalPadding;
    int verticalPadding;
    float rotation;
    String imagePath;
    int stickerWidth;
    int stickerHeight;
    Bitmap topLeftHandle;
    Bitmap topRightHandle;
    Bitmap bottomLeftHandle;
    Bitmap bottomRightHandle;
    Handler handler;
    boolean deleting;
    boolean flipping;
    boolean rotating;
    boolean clockwise;
    PointF dragPoint = new PointF();
    PointF center = new PointF();
    float offsetX;
    float offsetY;
    /**
     * The centre at touch down; a handle gesture measures its scale and turn around this point.
     */
    PointF pivotPoint = new PointF();
    PointF startPoint = new PointF();
    Bitmap bitmap;
    float angle;

    private StickerListener listener;
    private float scale;
    private boolean flipped;
    private int maxViewSize;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final int touchSlop;
    private long lastDownTime = -1;
    private boolean zooming;
    private boolean moved;
    private float lastX;
    private float lastY;
    /**
     * Scale and angle at touch down; each handle move is applied relative to these, not to the
     * previous move.
     */
    private float startScale;
    private float startAngle;

    public interface StickerListener {
        void handleStickerMessage(Message msg, int what);
    }

    public StickerView(String filename, Context context, Bitmap bitmap, int screenWidth, int centerX, int centerY, float scale) {
        super(context);
        this.imagePath = filename;
        this.bitmap = bitmap;
        this.scale = scale;
        this.maxViewSize = screenWidth;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.topLeftHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.em);
        this.topRightHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.eq);
        this.bottomLeftHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.ep);
        this.bottomRightHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.es);
        this.horizontalPadding = this.topLeftHandle.getWidth() / 2;
        this.verticalPadding = this.topLeftHandle.getHeight() / 2;
        this.center.set(centerX, centerY);
        // placeAroundCenter casts the params to FrameLayout.LayoutParams and fills them, so they
        // must exist before the first placement.
        this.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 5:
                        StickerView.this.report(5);
                        break;
                    case 71:
                        // Flipping only changes the sign of the x scale in onDraw, so the box size
                        // stays the same and a redraw is enough before reporting 13.
                        StickerView.this.flipped = !StickerView.this.flipped;
                        StickerView.this.invalidate();
                        StickerView.this.report(13);
                        break;
                    case 13:
                        StickerView.this.report(13);
                        break;
                    case 7:
                        StickerView.this.invalidate();
                        break;
                }
            }
        };
        // At angle 0 the box is the bitmap size times scale: for example, 200x100 at scale 1.5
        // gives 300x150, placed around the given centre.
        this.applyRotation(bitmap, 0.0F);
    }

    public void setCallBack(StickerListener listener) {
        this.listener = listener;
    }

    public void setMaxViewSize(int maxViewSize) {
        this.maxViewSize = maxViewSize;
    }

    /**
     * Left, top, right and bottom of the drawn sticker in the layer.
     */
    public List<Integer> getLeftAndTop() {
        List<Integer> bounds = new ArrayList<>();
        // Adding the paddings skips the handle margin, so the four values bound the drawn box.
        int left = this.getLeft() + this.horizontalPadding;
        int top = this.getTop() + this.verticalPadding;
        bounds.add(left);
        bounds.add(top);
        bounds.add(left + this.stickerWidth);
        bounds.add(top + this.stickerHeight);
        return bounds;
    }

    /**
     * Turns the sticker to angle degrees around its centre: the drawn box becomes the bounding box
     * of the turned, scaled bitmap.
     */
    public void applyRotation(Bitmap bitmap, float angle) {
        // The bitmap argument only supplies the size; onDraw draws the bitmap field.
        this.angle = angle;
        this.rotation = angle;
        double radians = Math.toRadians(angle);
        double cos = Math.abs(Math.cos(radians));
        double sin = Math.abs(Math.sin(radians));
        float width = bitmap.getWidth() * this.scale;
        float height = bitmap.getHeight() * this.scale;
        // This is the bounding box of a rotated rectangle. At 90 degrees a 300x150 box becomes
        // 150x300; at 45 degrees both sides become round(212.1 + 106.1) = 318.
        this.stickerWidth = (int) Math.round(width * cos + height * sin);
        this.stickerHeight = (int) Math.round(width * sin + height * cos);
        this.offsetX = this.stickerWidth / 2.0F;
        this.offsetY = this.stickerHeight / 2.0F;
        this.placeAroundCenter();
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    // Sets the size and place in the layout params and at once in the view's bounds, so that the
    // new place is read right away and kept by later layout passes.
    private void placeAroundCenter() {
        int width = this.stickerWidth + this.horizontalPadding * 2;
        int height = this.stickerHeight + this.verticalPadding * 2;
        // Rounding keeps the centre within half a pixel; for example, width 351 around x 500 gives
        // left round(324.5) = 325.
        int left = Math.round(this.center.x - width / 2.0F);
        int top = Math.round(this.center.y - height / 2.0F);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        params.width = width;
        params.height = height;
        params.leftMargin = left;
        params.topMargin = top;
        this.setLayoutParams(params);
        this.layout(left, top, left + width, top + height);
        this.invalidate();
    }

    private void report(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = this;
        // Called with no null check, so a listener must already be set.
        this.listener.handleStickerMessage(msg, what);
    }

    // A sticker that was not fitted by the editor (one made from a broadcast photo) selects itself
    // and asks to be cached on its first layout in the window, as the editor does for list stickers
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The attach check stops a layout that happens before the view is in a window from using
        // up the one-time flag.
        if (!this.fitted && this.isAttachedToWindow()) {
            this.fitted = true;
            this.report(44);
            // Posted through the handler, so the re-cache report comes after this layout pass
            // returns.
            this.handler.sendEmptyMessage(13);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.matrix.reset();
        this.matrix.postTranslate(-this.bitmap.getWidth() / 2.0F, -this.bitmap.getHeight() / 2.0F);
        this.matrix.postScale(this.flipped ? -this.scale : this.scale, this.scale);
        this.matrix.postRotate(this.angle);
        // Read in order, the matrix moves the bitmap centre to the origin, scales it (a negative x
        // scale mirrors it), turns it by angle, then moves it to the view centre. The view centre
        // is the sticker centre because the paddings are symmetric.
        this.matrix.postTranslate(this.getWidth() / 2.0F, this.getHeight() / 2.0F);
        canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Event coordinates are local to this view, which moves while dragging. Adding left and
        // top turns them into layer coordinates that stay steady as the view moves.
        float x = event.getX() + this.getLeft();
        float y = event.getY() + this.getTop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.report(33);
                this.report(44);
                // A second down within the double-tap timeout reports 23 and resets lastDownTime,
                // so a third tap starts a new pair.
                if (this.lastDownTime >= 0 && event.getEventTime() - this.lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    this.lastDownTime = -1;
                    this.report(23);
                } else {
                    this.lastDownTime = event.getEventTime();
                }
                // The bottom-right handle scales and turns; anywhere else drags
                this.zooming = event.getX() >= this.getWidth() - this.horizontalPadding * 2
                        && event.getY() >= this.getHeight() - this.verticalPadding * 2;
                this.moved = false;
                this.startPoint.set(x, y);
                this.pivotPoint.set(this.center.x, this.center.y);
                this.lastX = x;
                this.lastY = y;
                this.startScale = this.scale;
                this.startAngle = this.angle;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!this.moved) {
                    // Moves that stay within the touch slop of the down point are swallowed, so a
                    // tap never drags, zooms or reports 2, 12 or 13.
                    if (distance(x, y, this.startPoint.x, this.startPoint.y) < this.touchSlop) {
                        return true;
                    }
                    this.moved = true;
                    this.setAlpha(this.intensityPercent / 100.0F);
                }
                if (this.zooming) {
                    this.dragPoint.set(x, y);
                    double startDistance = distance(this.startPoint.x, this.startPoint.y, this.pivotPoint.x, this.pivotPoint.y);
                    // Scale follows the ratio of distances from the pivot: dragging the handle
                    // from 100 px to 150 px away turns startScale 1.0 into 1.5.
                    float newScale = (float) (this.startScale * distance(x, y, this.pivotPoint.x, this.pivotPoint.y) / startDistance);
                    float longerSide = Math.max(this.bitmap.getWidth(), this.bitmap.getHeight());
                    // This caps the longer scaled side at maxViewSize minus both paddings; for
                    // example, (1080 - 60) / 500 caps scale at 2.04. The next line keeps that side
                    // at least two paddings long.
                    newScale = Math.min(newScale, (this.maxViewSize - this.horizontalPadding * 2) / longerSide);
                    newScale = Math.max(newScale, this.horizontalPadding * 2 / longerSide);
                    // The turn is the change in the finger's direction from the pivot since touch
                    // down. In screen coordinates a positive difference is clockwise, matching
                    // postRotate.
                    double turned = Math.atan2(y - this.pivotPoint.y, x - this.pivotPoint.x)
                            - Math.atan2(this.startPoint.y - this.pivotPoint.y, this.startPoint.x - this.pivotPoint.x);
                    float newAngle = this.startAngle + (float) Math.toDegrees(turned);
                    this.clockwise = newAngle > this.angle;
                    this.scale = newScale;
                    this.applyRotation(this.bitmap, newAngle);
                } else {
                    // A drag shifts center by the finger's step since the last event;
                    // placeAroundCenter then moves the view to match.
                    this.center.offset(x - this.lastX, y - this.lastY);
                    this.placeAroundCenter();
                }
                this.lastX = x;
                this.lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.moved) {
                    if (this.zooming) {
                        // Reports 12 when the gesture ends smaller than it started, and 13
                        // otherwise, including an unchanged scale after only turning.
                        this.report(this.scale < this.startScale ? 12 : 13);
                    } else {
                        this.report(2);
                        this.handler.sendEmptyMessage(13);
                    }
                }
                // 34 follows every up or cancel, including plain taps and gestures already
                // reported as a drag or zoom.
                this.report(34);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
