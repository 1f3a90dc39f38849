package com.belribex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.belribex.anycam.CameraHelper;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Live camera view: each NV21 preview frame is turned upright, filtered with the current filter
 * and adjustments, and drawn width-fitted from the top. The camera itself draws into an
 * off-screen texture.
 */
public class CameraPreview extends SurfaceView implements Camera.PreviewCallback {
    public int cameraId = -1;
    public PictureCallback pictureCallback;
    /** Set to false to hand the next frame (unfiltered) to pictureCallback. */
    public boolean pictureTaken = true;
    /**
     * This is the camera's output target. Frames reach the screen only through onPreviewFrame and
     * render.
     */
    public SurfaceTexture previewSurface = new SurfaceTexture(0);
    /** Aspect ratio the view is measured to. */
    public int previewWidth;
    public int previewHeight;
    private CameraHelper.CameraHelperListener listener;
    private FilterData filterData;
    private AdjustmentData adjustmentData;
    private float intensity = 1f;
    private boolean renderEnabled = true;

    public interface PictureCallback {
        void onPictureTaken(Bitmap origin);
    }

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until the preview size is known, the view measures normally. After that, the height
        // follows the width: 1080 wide at previewWidth 3 and previewHeight 4 gives 1440.
        if (this.previewWidth == 0 || this.previewHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * this.previewHeight / this.previewWidth);
    }

    public void onResume() {
        this.renderEnabled = true;
    }

    public void onPause() {
        CameraHelper.stopPreview();
    }

    /**
     * Opens the camera and reports it to the listener, which then starts the preview.
     */
    public void startPreview(int cameraId, CameraHelper.CameraHelperListener listener) {
        this.cameraId = cameraId;
        this.listener = listener;
        // open's result goes straight to the listener, which starts the preview.
        this.listener.onCameraOpened(CameraHelper.open(cameraId, this));
    }

    public void switchCamera() {
        // Steps through camera indices in turn: with 2 cameras, 0, 1, 0. From -1 (none opened yet)
        // it goes to 0.
        startPreview((this.cameraId + 1) % Camera.getNumberOfCameras(), this.listener);
    }

    public void release() {
        CameraHelper.release();
        // The listener is null if release comes before any startPreview.
        if (this.listener != null) {
            this.listener.onCameraClosed();
        }
    }

    /**
     * A new filter starts at its own intensity.
     */
    public void applyFilter(FilterData filterData, AdjustmentData adjustmentData) {
        this.filterData = filterData;
        this.adjustmentData = adjustmentData;
        // With no filter, the intensity goes back to full strength.
        this.intensity = filterData != null ? filterData.getIntensity() : 1f;
    }

    /**
     * Kept on the filter too, so that the filter applied again on resume keeps the slider's value.
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
        // This writes into the FilterData the caller passed in, so the value is kept there too.
        if (this.filterData != null) {
            this.filterData.setIntensity(intensity);
        }
    }

    public void setRenderEnabled(boolean enabled) {
        this.renderEnabled = enabled;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read for every frame, so a changed preview size is followed.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Made upright before the capture check, so a taken picture has the same orientation as
        // the preview.
        Bitmap frame = upright(nv21ToBitmap(data, size.width, size.height));
        if (!this.pictureTaken) {
            // Reset before the callback, so a callback that sets it false again gets the next
            // frame.
            this.pictureTaken = true;
            // apply only reads this bitmap and returns a new one, so the callback's frame stays
            // unfiltered.
            this.pictureCallback.onPictureTaken(frame);
        }
        // Frames are still decoded while rendering is off, so a picture can still be taken.
        if (this.renderEnabled) {
            render(PixelFilter.apply(frame, this.filterData, this.adjustmentData, this.intensity, null));
        }
    }

    private void render(Bitmap filtered) {
        // No canvas while the surface is not there (yet).
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        int width = getWidth();
        // Fitted to the view's width with the ratio kept, from the top. A 480x640 frame in a
        // 1080-wide view is drawn 1080x1440, and any part below the view is cut off.
        canvas.drawBitmap(filtered, null, new Rect(0, 0, width, width * filtered.getHeight() / filtered.getWidth()), null);
        // Must only follow a lockCanvas that returned a canvas.
        getHolder().unlockCanvasAndPost(canvas);
    }

    private static Bitmap upright(Bitmap frame) {
        int rotation = CameraHelper.getFrameRotation();
        boolean front = CameraHelper.isFront();
        // A back-camera frame at 0 degrees is returned as is, without a copy.
        if (rotation == 0 && !front) {
            return frame;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (front) {
            // The flip comes after the rotation, so it mirrors left and right of the upright
            // picture rather than of the sensor frame.
            matrix.postScale(-1f, 1f);
        }
        // For 90 and 270 degrees, width and height swap. Filtering smooths the resampling.
        return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
    }

    /**
     * NV21: a full-size luma plane, then interleaved V/U samples for each 2x2 block (full-range
     * BT.601).
     */
    private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int frameSize = width * height;
        int[] pixels = new int[frameSize];
        for (int y = 0; y < height; y++) {
            // Each chroma row holds width bytes (width/2 V/U pairs) and serves two luma rows. At
            // 640x480, rows 0 and 1 read from 307200, and rows 2 and 3 from 307840.
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                // x & ~1 picks the pair for the 2x2 block: x 4 and x 5 both read V at 4 and U at
                // 5.
                int v = (nv21[uvRow + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (x & ~1) + 1] & 0xff) - 128;
                // Colours outside 0 to 255 are clipped. Luma 200 with V byte 228 (v 100) gives red
                // 340, which becomes 255.
                int r = clamp(luma + Math.round(1.402f * v));
                int g = clamp(luma - Math.round(0.344f * u + 0.714f * v));
                int b = clamp(luma + Math.round(1.772f * u));
                // Opaque alpha, with red, green and blue in ARGB_8888 order.
                pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Writes the bitmap as a JPEG into the folder and returns the file's path.
     */
    public static String saveBitmap(String dir, Bitmap bitmap) {
        // Named by System.currentTimeMillis(), so the files sort by save time.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            // An I/O failure, such as a missing folder, reaches callers as an unchecked exception.
            throw new UncheckedIOException(e);
        }
        return file.getAbsolutePath();
    }
}
