package com.belribex.anycam;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * Holder of the one open camera. Flash modes: 0 off, 1 auto, 2 on, 3 torch.
 */
public final class CameraHelper {
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO,
            Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_TORCH};
    /**
     * One camera for the whole app; every method works on this one.
     */
    static Camera camera;
    private static int cameraId = -1;
    private static Camera.PreviewCallback previewCallback;
    private static Activity activity;

    public interface CameraHelperListener {
        void onCameraOpened(boolean isFront);

        void onCameraClosed();
    }

    /**
     * Makes the given camera the open one (another open camera is released first), hands its
     * preview frames to the callback, and tells whether it faces the user.
     */
    public static boolean open(int id, Camera.PreviewCallback callback) {
        // A different id releases the open camera first; the same id keeps it open and only swaps
        // the callback. release also clears the bound activity, so bindActivity is needed again
        // before getFrameRotation.
        if (camera != null && cameraId != id) {
            release();
        }
        cameraId = id;
        previewCallback = callback;
        openCamera();
        return isFront();
    }

    /**
     * The activity whose display rotation the frames are turned for.
     */
    public static void bindActivity(Activity boundActivity) {
        activity = boundActivity;
    }

    /**
     * Opens the chosen camera unless it is open already, and hands its frames to the callback.
     */
    public static void openCamera() {
        if (camera == null) {
            // Camera.open throws RuntimeException when the camera is in use or cannot be opened.
            camera = Camera.open(cameraId);
        }
        camera.setPreviewCallback(previewCallback);
    }

    public static boolean isFront() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Clockwise degrees that turn a preview frame upright on the bound activity's display
     * (a front camera's frame is mirrored after turning).
     */
    public static int getFrameRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // getRotation gives 0 to 3 for 0, 90, 180 and 270 degrees.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front and back turn opposite ways, e.g. front orientation 270 on a display at 90
            // gives 0, and back 90 at 90 also gives 0.
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public static Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    public static void setParameters(Camera.Parameters parameters) {
        camera.setParameters(parameters);
    }

    public static void setFocusMode(String mode) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(mode);
        camera.setParameters(parameters);
    }

    public static void setFlashMode(int mode) {
        Camera.Parameters parameters = camera.getParameters();
        // mode must be 0 to 3, the indexes of FLASH_MODES.
        parameters.setFlashMode(FLASH_MODES[mode]);
        camera.setParameters(parameters);
    }

    /**
     * Starts an auto-focus run that reports to the callback.
     */
    public static void setAutoFocusCallback(Camera.AutoFocusCallback callback) {
        // Only valid while the preview is running.
        camera.autoFocus(callback);
    }

    public static void setPreviewSurface(SurfaceTexture surface) {
        try {
            camera.setPreviewTexture(surface);
        } catch (IOException e) {
            // Rethrown unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    public static void startPreview() {
        camera.startPreview();
    }

    public static void stopPreview() {
        camera.stopPreview();
    }

    public static void release() {
        if (camera == null) {
            return;
        }
        // Cleared first so no frame reaches the callback once the camera is gone.
        camera.setPreviewCallback(null);
        camera.release();
        // With camera null, openCamera opens again; cameraId is kept, so it reopens the same
        // camera.
        camera = null;
        activity = null;
    }
}
