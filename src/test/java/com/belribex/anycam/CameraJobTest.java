/*
 * These Robolectric tests drive MainActivity's camera screen against shadow cameras. setUp
 * registers two cameras, builds the activity through its full lifecycle and drains the main
 * looper, so the camera opened at startup is already previewing when each test begins. Tests reach
 * the open camera only through the static CameraHelper.camera and act only through view clicks and
 * hand-made preview frames. They then check camera parameters, shadow camera state, view
 * visibility and sizes, drawable levels, started activities and recorded events.
 */
package com.belribex.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belribex.rainbow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Ids 0 and 1 get facing values 0 and 1, which are CameraInfo.CAMERA_FACING_BACK and
        // CAMERA_FACING_FRONT, so the switch test has a back and a front camera to alternate
        // between.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.activity = this.controller.get();
        // Idling runs the work posted during setup, so a test sees the camera state that startup
        // left behind.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        this.activity.findViewById(id).performClick();
    }

    /**
     * Toggle icons carry their on/off state in the drawable level, so the test reads it from
     * there. The view must be an ImageView with a drawable set.
     */
    private int level(int id) {
        return ((ImageView) this.activity.findViewById(id)).getDrawable().getLevel();
    }

    @Test
    public void cameraScreenPreviewsBackCameraWithFlashFocusSwitchAndLifecycle() {
        // The first camera is kept in a local so its release can still be checked after switching
        // replaces CameraHelper.camera.
        Camera back = CameraHelper.camera;
        View flash = this.activity.findViewById(R.id.at);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isPreviewing());
        assertEquals(View.VISIBLE, flash.getVisibility());

        // The test expects each click on R.id.at to alternate the flash mode between torch and
        // off, with the icon level following as 1 and 0.
        click(R.id.at);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
        assertEquals(1, level(R.id.at));
        click(R.id.at);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());
        assertEquals(0, level(R.id.at));
        click(R.id.au);
        assertTrue(shadowOf(back).hasRequestedAutoFocus());

        // The first switch is expected to open camera 1, release the back camera and hide the
        // flash control. The second switch goes back to camera 0 and shows the control again.
        click(R.id.ax);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertEquals(View.GONE, flash.getVisibility());
        click(R.id.ax);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, flash.getVisibility());

        // The field is read again here because switching back opened a new camera object.
        Camera camera = CameraHelper.camera;
        this.controller.pause();
        assertFalse(shadowOf(camera).isPreviewing());
        // Masking with FLAG_KEEP_SCREEN_ON isolates that one bit, and it must be cleared once the
        // screen is paused.
        assertEquals(0, this.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.controller.stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void captureSavesOneCroppedPhotoPerBurstAndOpensEditor() {
        Camera camera = CameraHelper.camera;
        Camera.Parameters parameters = camera.getParameters();
        // A 64x48 preview makes an NV21 frame 64 * 48 * 3 / 2 = 4608 bytes: 3072 luma bytes, then
        // 768 interleaved V/U pairs. The loop below fills those pairs.
        parameters.setPreviewSize(64, 48);
        camera.setParameters(parameters);
        // NV21 frame of one colour: Y 81, V 240, U 90 is red (238, 14, 14).
        byte[] frame = new byte[64 * 48 * 3 / 2];
        Arrays.fill(frame, 0, 64 * 48, (byte) 81);
        for (int i = 64 * 48; i < frame.length; i += 2) {
            frame[i] = (byte) 240;
            frame[i + 1] = (byte) 90;
        }

        // A frame that arrives before any tap must start nothing.
        shadowOf(camera).invokePreviewCallback(frame);
        assertNull(shadowOf(this.activity).getNextStartedActivity());
        click(R.id.ar);
        // Two taps and three frames are expected to yield exactly one started editor.
        shadowOf(camera).invokePreviewCallback(frame);
        // A second tap within 2 s takes nothing.
        click(R.id.ar);
        shadowOf(camera).invokePreviewCallback(frame);

        Intent started = shadowOf(this.activity).getNextStartedActivity();
        assertEquals(CutpasteActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(this.activity).getNextStartedActivity());
        String path = started.getStringExtra(CutpasteActivity.EXTRA_PATH);
        assertTrue(path.startsWith(StorageUtil.getCaptureDir(this.activity).getPath()));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved image keeps the full 64-pixel width but only 36 of the 48 rows, a 16:9 shape
        // (64 / 36 = 16 / 9).
        assertEquals(64, saved.getWidth());
        assertEquals(36, saved.getHeight());
        int pixel = saved.getPixel(32, 18);
        // The red channel gets a tolerance of 10 and green and blue a ceiling of 30, to absorb
        // YUV-to-RGB rounding and image compression.
        assertTrue(Math.abs(Color.red(pixel) - 238) < 10 && Color.green(pixel) < 30 && Color.blue(pixel) < 30);
        assertTrue(SafeInvoker.events.contains("camera_pic_finish=后置拍照"));
    }

    @Test
    public void panelToggleResizesPanelAndCaptureButton() {
        View panel = this.activity.findViewById(R.id.ik);
        View capture = this.activity.findViewById(R.id.ar);
        // Clicking R.id.as sets its icon level to 1 and shrinks the panel to 82.5 dp and the
        // capture button to 60.5 dp. A second click restores level 0 and the larger 160 dp and 78
        // dp sizes.
        click(R.id.as);
        assertEquals(1, level(R.id.as));
        assertEquals(DisplayUtil.dpToPx(this.activity, 82.5f), panel.getLayoutParams().height);
        assertEquals(DisplayUtil.dpToPx(this.activity, 60.5f), capture.getLayoutParams().width);
        assertEquals(View.VISIBLE, this.activity.findViewById(R.id.fk).getVisibility());

        click(R.id.as);
        assertEquals(0, level(R.id.as));
        assertEquals(DisplayUtil.dpToPx(this.activity, 160f), panel.getLayoutParams().height);
        assertEquals(DisplayUtil.dpToPx(this.activity, 78f), capture.getLayoutParams().height);
        assertEquals(View.INVISIBLE, this.activity.findViewById(R.id.fk).getVisibility());
        assertEquals(View.INVISIBLE, this.activity.findViewById(R.id.im).getVisibility());
    }
}
