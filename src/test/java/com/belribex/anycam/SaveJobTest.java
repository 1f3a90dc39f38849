/*
 * These Robolectric tests cover the editor's save path. open() writes a solid PNG, starts
 * CutpasteActivity with the photo path and an optional filter, and clears the recorded events.
 * save() taps save, starts HdService by hand with the job intent it was sent, and waits for
 * SaveActivity to be launched with a path under DCIM that the media scanner also received. The
 * tests then decode that JPEG and compare sizes and pixel colours, within a tolerance, against the
 * sticker colour, the unfiltered photo or the same filter applied to one pixel.
 */
package com.belribex.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.belribex.anycam.entity.FilterBean;
import com.belribex.camera.PixelFilter;
import com.belribex.entity.FilterData;
import com.belribex.hd.HdService;
import com.belribex.rainbow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SaveJobTest {
    /**
     * rgb(40, 160, 220) differs enough from red and green that sticker pixels and photo pixels are
     * easy to tell apart.
     */
    private static final int PHOTO = Color.rgb(40, 160, 220);
    private final Application app = RuntimeEnvironment.getApplication();

    private File image(int width, int height, int colour, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(this.app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private CutpasteActivity open(int width, int height, int filterId) throws Exception {
        File photo = image(width, height, PHOTO, "photo.png");
        Intent intent = new Intent(this.app, CutpasteActivity.class)
                .putExtra(CutpasteActivity.EXTRA_PATH, photo.getPath())
                .putExtra(CutpasteActivity.EXTRA_FILTER, filter(filterId));
        CutpasteActivity activity = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        idle(100);
        // Events are cleared after setup, so later asserts see only what saving records.
        SafeInvoker.events.clear();
        return activity;
    }

    private FilterBean filter(int id) {
        // This is a linear search over the loaded filters. It returns null when no filter has the
        // id, and open passes that null on as the filter extra, for example for -1.
        for (FilterBean filter : ResourceLoader.loadFilters(this.app)) {
            if (filter.getId() == id) {
                return filter;
            }
        }
        return null;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps save, does the system's part of starting the service and returns the screen the reply opens. */
    private Intent save(CutpasteActivity activity) throws Exception {
        activity.findViewById(R.id.editor_save).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Robolectric lists the binding first, then the job
        assertEquals(HdService.class.getName(), shadowOf(this.app).getNextStartedService().getComponent().getClassName());
        // The second started service is the job intent that the service is built with below.
        Intent job = shadowOf(this.app).getNextStartedService();
        assertEquals(HdService.class.getName(), job.getComponent().getClassName());
        // The service is created and given its start command by hand, with flags 0 and start id 1,
        // because Robolectric does not run started services by itself.
        Robolectric.buildService(HdService.class, job).create().startCommand(0, 1);
        // The loop allows up to 500 rounds of 10 ms sleep and 10 ms looper time, about 5 s, for
        // the reply to open SaveActivity.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            idle(10);
        }
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), shown.getComponent().getClassName());
        String path = shown.getStringExtra("path");
        // The saved path must sit under DCIM on the storage path and be passed to the media
        // scanner, and the progress dialog must be dismissed by then.
        assertTrue(path.startsWith(StorageUtils.getStoragePath(this.app) + "/DCIM/"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return shown;
    }

    private static void assertColour(int expected, int actual) {
        // Each channel may differ by up to 8, to absorb JPEG rounding.
        assertEquals(Color.red(expected), Color.red(actual), 8);
        assertEquals(Color.green(expected), Color.green(actual), 8);
        assertEquals(Color.blue(expected), Color.blue(actual), 8);
    }

    @Test
    public void filteredPhotoWithStickerIsSavedBoundedAndShown() throws Exception {
        // The 1200x1600 photo with filter 2 is saved at 1080x1440, which is 0.9 times each side
        // with the 3:4 shape kept.
        CutpasteActivity activity = open(1200, 1600, 2);
        ((RecyclerView) activity.findViewById(R.id.editor_stickers)).getChildAt(0).performClick();
        idle(200);

        Intent shown = save(activity);
        assertTrue(SafeInvoker.events.contains("edit_save_pic_px_choose=一般"));
        assertTrue(SafeInvoker.events.contains("edit_saved_pic_filter_used=黑白"));
        Bitmap jpeg = BitmapFactory.decodeFile(shown.getStringExtra("path"));
        assertEquals(1080, jpeg.getWidth());
        assertEquals(1440, jpeg.getHeight());
        // The heart sticker sits in the middle, over the filter; elsewhere the photo went through the LUT
        assertColour(Color.RED, jpeg.getPixel(540, 720));
        // The expected filtered colour is made by running the same filter data over one pixel at
        // full intensity.
        FilterData mono = FilterDataLoader.load(this.app, "filters", ResourceLoader.toFilterInfo(filter(2)));
        Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        one.eraseColor(PHOTO);
        int lut = PixelFilter.apply(one, mono, null, 1.0F, null).getPixel(0, 0);
        // Blue must move by more than 40 so that a filtered pixel cannot pass for the plain photo
        // colour.
        assertTrue(Math.abs(Color.blue(lut) - Color.blue(PHOTO)) > 40);
        assertColour(lut, jpeg.getPixel(30, 30));
        assertColour(lut, jpeg.getPixel(1050, 1400));
        // The preview keeps its filter after the save, also when the adjustments are reset
        activity.fragment.previewBitmap = null;
        // Clicking reset after clearing the preview forces a new render, which must still carry
        // the filter.
        activity.findViewById(R.id.hs).performClick();
        for (int i = 0; i < 250 && activity.fragment.previewBitmap == null; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertColour(lut, activity.fragment.previewBitmap.getPixel(5, 5));

        // SaveActivity displays the saved file at its full 1440-pixel height.
        SaveActivity saved = Robolectric.buildActivity(SaveActivity.class, shown).setup().get();
        Bitmap onScreen = ((BitmapDrawable) ((ImageView) saved.findViewById(R.id.save_image)).getDrawable()).getBitmap();
        assertEquals(1440, onScreen.getHeight());
    }

    @Test
    public void plainPhotoWithABroadcastStickerIsSaved() throws Exception {
        // Id -1 matches no filter, so the photo is edited without one.
        CutpasteActivity activity = open(300, 400, -1);
        activity.sendBroadcast(new Intent("cutpaststicker.android.USER_ACTION").putExtra("phototiezhi", true)
                .putExtra("photoPath", image(80, 60, Color.GREEN, "sticker.png").getPath()));
        // (150, 200) is the centre of the 300x400 photo, where the broadcast sticker lands. The
        // loop polls until it turns green.
        for (int i = 0; i < 250 && activity.fragment.previewBitmap.getPixel(150, 200) != Color.GREEN; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertColour(Color.GREEN, activity.fragment.previewBitmap.getPixel(150, 200));
        Bitmap jpeg = BitmapFactory.decodeFile(save(activity).getStringExtra("path"));
        // No filter event is recorded when no filter was given.
        assertFalse(SafeInvoker.events.toString().contains("edit_saved_pic_filter_used"));
        assertEquals(300, jpeg.getWidth());
        assertEquals(400, jpeg.getHeight());
        assertColour(Color.GREEN, jpeg.getPixel(150, 200));
        // A corner outside the sticker keeps the original photo colour, which shows that no filter
        // was applied.
        assertColour(PHOTO, jpeg.getPixel(5, 5));
    }
}
