/*
 * These tests cover the live filter strip on MainActivity's camera screen. The Screen shadow
 * replaces every SurfaceView's holder so that each lockCanvas draws into a fresh 16x16 bitmap kept
 * in a static field. frame() pushes one uniform NV21 frame through the camera and reads back the
 * centre pixel of what was drawn. setUp registers one camera and sets an 8x8 preview. The
 * assertions compare the drawn colour with a per-channel linear mix of the unfiltered colour and
 * the filter's LUT entry.
 */
package com.belribex.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.anycam.entity.FilterBean;
import com.belribex.rainbow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilterJobTest.Screen.class)
public class FilterJobTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView strip;

    /** The display: what the preview draws lands in a bitmap. */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        /**
         * Each lockCanvas replaces this bitmap, so it always holds the most recently drawn frame.
         * Being static, it is shared by every SurfaceView and carries over between tests.
         */
        static Bitmap shown;
        /**
         * Each shadow owns one holder, so the same holder is returned on every call to getHolder.
         */
        private final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                shown = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                return new Canvas(shown);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return this.holder;
        }
    }

    @Before
    public void setUp() {
        // A default CameraInfo has facing 0, the back camera.
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.activity = this.controller.get();
        this.strip = this.activity.findViewById(R.id.fk);
        Camera.Parameters parameters = CameraHelper.camera.getParameters();
        // An 8x8 preview makes each frame 96 bytes: 64 luma bytes followed by 16 V/U pairs.
        parameters.setPreviewSize(8, 8);
        CameraHelper.camera.setParameters(parameters);
    }

    private View row(int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // only works for visible rows.
        return this.strip.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void tap(int position) {
        this.strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Hands the camera a frame of one colour (NV21 Y 110, V 110, U 170: rgb 85, 108, 184) and reads the screen. */
    private int frame() {
        // The first 64 bytes are luma at 110. The remaining 32 bytes alternate V 110 and U 170.
        byte[] nv21 = new byte[8 * 8 * 3 / 2];
        Arrays.fill(nv21, 0, 64, (byte) 110);
        for (int i = 64; i < nv21.length; i += 2) {
            nv21[i] = (byte) 110;
            nv21[i + 1] = (byte) 170;
        }
        shadowOf(CameraHelper.camera).invokePreviewCallback(nv21);
        // Pixel (4, 4) lies inside the 16x16 drawn bitmap.
        return Screen.shown.getPixel(4, 4);
    }

    private static void assertMix(int source, int mapped, float intensity, int actual) {
        // Shifts of 0, 8 and 16 check blue, green and red. Alpha is not compared. For example, a
        // source of 184, a mapped value of 100 and intensity 0.4 expect 184 + (100 - 184) * 0.4 =
        // 150.4, within 2.
        for (int shift = 0; shift <= 16; shift += 8) {
            int s = (source >> shift) & 0xff;
            assertEquals(s + (((mapped >> shift) & 0xff) - s) * intensity, (actual >> shift) & 0xff, 2f);
        }
    }

    @Test
    public void freeFilterRecoloursFramesByItsIntensityAndRetapShowsSlider() {
        int plain = frame();
        // 0xff556cb8 is opaque rgb(85, 108, 184), the colour stated for the frame.
        assertEquals(0xff556cb8, plain);
        FilterBean warm = ResourceLoader.loadFilters(this.activity).get(1);
        Bitmap lut = FilterDataLoader.load(this.activity, "filters", ResourceLoader.toFilterInfo(warm)).getLutImage();
        // rgb 85, 108, 184 falls on LUT cell red 21, green 27, blue 45
        int mapped = lut.getPixel(5 * 64 + 21, 5 * 64 + 27);

        // The first tap applies filter 1 at its own intensity and widens its row to 48 dp, while
        // row 0 narrows to 40 dp. The slider starts at 80 but stays hidden.
        tap(1);
        assertMix(plain, mapped, warm.getIntensity(), frame());
        assertEquals(DisplayUtil.dpToPx(this.activity, 48), row(1, R.id.dk).getLayoutParams().width);
        assertEquals(View.VISIBLE, row(1, R.id.dd).getVisibility());
        assertEquals(DisplayUtil.dpToPx(this.activity, 40), row(0, R.id.dk).getLayoutParams().width);
        SeekBar slider = this.activity.findViewById(R.id.g_);
        assertEquals(80, slider.getProgress());
        assertEquals(View.INVISIBLE, slider.getVisibility());

        // Once the filter is selected, each further tap on the same row toggles the slider's
        // visibility.
        tap(1);
        assertEquals(View.VISIBLE, slider.getVisibility());
        tap(1);
        assertEquals(View.INVISIBLE, slider.getVisibility());
        tap(1);
        // The listener is driven by hand with fromUser true, because a setProgress call from code
        // alone would not count as a user change.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(slider);
        slider.setProgress(40);
        drag.onProgressChanged(slider, 40, true);
        drag.onStopTrackingTouch(slider);
        assertMix(plain, mapped, 0.4f, frame());
        // The 40 % chosen here must survive a pause and resume.
        this.controller.pause().resume();
        assertMix(plain, mapped, 0.4f, frame());

        // Row 0 removes filtering, and the frame comes back exactly unchanged.
        tap(0);
        assertEquals(plain, frame());
    }

    @Test
    public void lockedFilterShowsBadgeAndOpensPaymentKeepingSelection() {
        assertEquals(View.INVISIBLE, row(1, R.id.dt).getVisibility());
        assertEquals(View.VISIBLE, row(2, R.id.dt).getVisibility());
        // Tapping the locked row records an event and starts PaymentActivity. Row 0 keeps the 48
        // dp selected width, and row 2 is not marked.
        tap(2);
        assertTrue(SafeInvoker.events.contains("pro_introduction=从滤镜"));
        Intent intent = shadowOf(this.activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DisplayUtil.dpToPx(this.activity, 48), row(0, R.id.dk).getLayoutParams().width);
        assertEquals(View.INVISIBLE, row(2, R.id.dd).getVisibility());

        // The payment screen shows the "from" extra it received, with a prefix.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        assertEquals("来自：从滤镜", ((TextView) payment.findViewById(R.id.payment_from)).getText().toString());
    }
}
