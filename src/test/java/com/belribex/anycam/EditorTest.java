/*
 * These Robolectric tests cover CutpasteActivity's sticker editor. Each test writes a solid-colour
 * PNG into the cache directory, opens the editor on it through EXTRA_PATH and then acts through
 * clicks, synthetic touch drags and broadcasts. The preview bitmap is updated some time after the
 * action that triggers it, so checks poll with waitFor, which alternates real sleeps with
 * main-looper idling. renderedAt maps sticker-layer coordinates onto preview pixels, and red()
 * tests for sticker colour. The fill colour is chosen so that red() never matches the bare photo.
 */
package com.belribex.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.anycam.entity.StickerInfo;
import com.belribex.rainbow.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private static File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // rgb(20, 60, 200) fails red(), since red 20 is not above 200. So any red pixel found
        // later must come from a sticker.
        bitmap.eraseColor(Color.rgb(20, 60, 200));
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static CutpasteActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutpasteActivity.class)
                .putExtra(CutpasteActivity.EXTRA_PATH, photo(200, 300).getPath());
        // The 100 ms idle lets work posted while loading the photo run before the test touches the
        // screen.
        CutpasteActivity activity = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop allows up to 250 rounds of 10 ms real sleep plus 10 ms of looper time, about
        // 2.5 s. The final assert turns a timeout into a test failure instead of a silent return.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void pickSticker(CutpasteActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.editor_stickers);
        // getChildAt indexes the laid-out children, which match adapter positions only while the
        // list is unscrolled. The 200 ms idle lets the added sticker settle.
        list.getChildAt(position).performClick();
        idle(200);
    }

    /** Presses at (x, y), moves to (x + dx, y + dy) and lets go. */
    private static void drag(View view, float x, float y, float dx, float dy, long time) {
        // The events are spaced 10 ms apart and pass through a halfway point, so the view sees two
        // separate moves before the release.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The preview pixel under a point of the sticker layer. */
    private static int renderedAt(StickerEditFragment fragment, float x, float y) {
        View photo = fragment.photoView;
        Bitmap preview = fragment.previewBitmap;
        // The offset from the photo view's top-left is scaled by the preview-to-view size ratio,
        // then truncated. For example, with the view at left 100 and 400 wide and the preview 200
        // wide, x = 300 maps to (300 - 100) * 200 / 400 = 100.
        return preview.getPixel((int) ((x - photo.getLeft()) * preview.getWidth() / photo.getWidth()),
                (int) ((y - photo.getTop()) * preview.getHeight() / photo.getHeight()));
    }

    private static float[] middle(StickerView sticker) {
        // Index 0 and index 2 are averaged for x, and index 1 and index 3 for y. A box of 100, 50,
        // 250, 200 gives the middle (175, 125).
        List<Integer> box = sticker.getLeftAndTop();
        return new float[]{(box.get(0) + box.get(2)) / 2.0F, (box.get(1) + box.get(3)) / 2.0F};
    }

    private static String text(CutpasteActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(CutpasteActivity activity, int id) {
        // This is the resource id that Robolectric recorded when the drawable was created, so
        // tests can compare icons by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean red(int pixel) {
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void stickerIsRenderedWhereItSitsMovesAndIsDeleted() throws Exception {
        CutpasteActivity activity = open();
        StickerEditFragment fragment = activity.fragment;
        pickSticker(activity, 0);
        StickerView sticker = fragment.getStickers().get(0);
        assertEquals(sticker, fragment.selectedSticker);
        float x = middle(sticker)[0];
        float y = middle(sticker)[1];
        // The first wait also covers the moment before any preview exists, since renderedAt would
        // fail on a null bitmap.
        waitFor(() -> fragment.previewBitmap != null && red(renderedAt(fragment, x, y)));

        drag(activity.findViewById(R.id.c5), x, y, 40, 30, SystemClock.uptimeMillis());
        // After the drag, the heart's centre is at (x + 40, y + 30). The point x - 65 lies inside
        // the old heart (65 < 75) but 105 px from the new centre, outside it.
        idle(50);
        // The heart (radius 75 here) is rendered at its new place only
        waitFor(() -> red(renderedAt(fragment, x + 40, y + 30)) && !red(renderedAt(fragment, x - 65, y)));

        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.c4);
        // The sticker's buttons come last: delete, flip, rotate, drag
        canvas.getChildAt(canvas.getChildCount() - 4).performClick();
        // After the delete click, the sticker list must be empty and the red must vanish from the
        // spot where the heart last sat.
        idle(50);
        assertTrue(fragment.getStickers().isEmpty());
        waitFor(() -> !red(renderedAt(fragment, x + 40, y + 30)));
    }

    @Test
    public void adjustmentDragReportsDataAndLabelsFollow() throws Exception {
        CutpasteActivity activity = open();
        SeekBar brightness = (SeekBar) activity.findViewById(R.id.g8);
        // Dragging to the full width sets progress 200 and intensity 100. The reset below gives
        // progress 100 and intensity 0, so these asserts fit intensity = progress - 100.
        drag(brightness, brightness.getWidth(), 5, 0, 0, SystemClock.uptimeMillis());
        assertEquals(200, brightness.getProgress());
        assertEquals(100, activity.fragment.adjustmentData.getBrightnessIntensity(), 0);
        assertEquals("100", text(activity, R.id.ht));
        assertEquals(R.drawable.cw, icon(activity, R.id.dn));
        // The photo's green starts at 60, so a value above 150 shows that the brightened preview
        // was rendered.
        waitFor(() -> Color.green(activity.fragment.previewBitmap.getPixel(5, 5)) > 150);

        // Moved from code: the label follows, nothing is reported
        ((SeekBar) activity.findViewById(R.id.gd)).setProgress(40);
        // A change made from code updates the label, but the vignette intensity stays 0 because
        // nothing is reported for changes that do not come from the user.
        assertEquals("40", text(activity, R.id.hy));
        assertEquals(0, activity.fragment.adjustmentData.getVignetteIntensity(), 0);

        // The reset returns the slider to its midpoint, clears the label and puts back the other
        // icon.
        activity.findViewById(R.id.hs).performClick();
        assertEquals(100, brightness.getProgress());
        assertEquals("", text(activity, R.id.ht));
        assertEquals(R.drawable.cv, icon(activity, R.id.dn));
        assertEquals(0, activity.fragment.adjustmentData.getBrightnessIntensity(), 0);
    }

    @Test
    public void intensityHasAFloorAndASixthStickerIsRefused() throws Exception {
        CutpasteActivity activity = open();
        StickerEditFragment fragment = activity.fragment;
        pickSticker(activity, 0);
        float x = middle(fragment.getStickers().get(0))[0];
        float y = middle(fragment.getStickers().get(0))[1];
        waitFor(() -> fragment.previewBitmap != null && red(renderedAt(fragment, x, y)));

        // Both drags share one time base 100 ms apart, so together they form a double tap on the
        // sticker. The test expects this to show R.id.a9.
        long time = SystemClock.uptimeMillis();
        drag(activity.findViewById(R.id.c5), x, y, 0, 0, time);
        drag(activity.findViewById(R.id.c5), x, y, 0, 0, time + 100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a9).getVisibility());
        SeekBar intensity = (SeekBar) activity.findViewById(R.id.a_);
        assertEquals(100, intensity.getProgress());
        // The drag ends at x = 0, which would mean 0 %. Both the fragment value and the slider
        // read 10, the lowest value kept.
        drag(intensity, 0, 5, 0, 0, time + 300);
        assertEquals(10, fragment.stickerIntensity);
        assertEquals(10, intensity.getProgress());
        // At 10 % the sticker barely tints the photo
        waitFor(() -> Color.blue(renderedAt(fragment, x, y)) > 150);
        // The confirm art is on the button that keeps the slider's value
        assertEquals(R.drawable.editor_confirm, icon(activity, R.id.bf));
        // Confirming copies the slider's 10 % onto the selected sticker.
        activity.findViewById(R.id.bf).performClick();
        assertEquals(10, fragment.getStickers().get(0).intensityPercent);

        // Moved down and covered by none, it keeps its 10 % when the next sticker's panel opens
        drag(activity.findViewById(R.id.c5), x, y, 0, 90, time + 1000);
        // A 90 px move down keeps the first heart clear of the star added here, which lands at the
        // middle.
        pickSticker(activity, 1);
        // The yellow star covers the middle
        waitFor(() -> Color.green(renderedAt(fragment, x, y)) > 200 && Color.blue(renderedAt(fragment, x, y + 100)) > 150);
        // The preview is cleared so that the wait below can only pass once a new render has
        // finished.
        fragment.previewBitmap = null;
        drag(activity.findViewById(R.id.c5), x, y, 0, 0, time + 2000);
        // This double tap at the middle now hits the star, the topmost sticker there, so sticker 1
        // becomes the one being edited.
        drag(activity.findViewById(R.id.c5), x, y, 0, 0, time + 2100);
        assertEquals(fragment.getStickers().get(1), fragment.editingSticker);
        waitFor(() -> fragment.previewBitmap != null);
        // At y + 100 the moved heart still renders at 10 %, so the blue photo shows through.
        assertTrue(Color.blue(renderedAt(fragment, x, y + 100)) > 150);

        // Two stickers already exist, so these five picks try to add seven in all. The count stops
        // at 5.
        for (int i = 0; i < 5; i++) {
            pickSticker(activity, 1);
        }
        assertEquals(5, fragment.getStickers().size());
    }

    @Test
    public void broadcastPhotoBecomesASticker() throws Exception {
        CutpasteActivity activity = open();
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION").putExtra("phototiezhi", true);
        // A copy of the intent is sent with a path that does not exist, and no sticker may appear.
        activity.sendBroadcast(new Intent(intent).putExtra("photoPath", "/nonexistent.png"));
        idle(50);
        assertTrue(activity.fragment.getStickers().isEmpty());

        // The original intent is changed in place to carry a real 80x60 image.
        activity.sendBroadcast(intent.putExtra("photoPath", photo(80, 60).getPath()));
        // Running a single task delivers the broadcast without letting the sticker lay out, so the
        // save below meets an unselected, uncached sticker.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Saved before the sticker's first layout, while nothing is cached yet
        assertNull(activity.fragment.selectedSticker);
        activity.findViewById(R.id.editor_save).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(50);
        StickerView sticker = activity.fragment.getStickers().get(0);
        assertTrue(new File(sticker.imagePath).length() > 0);
        // The sticker's image file is checked to be non-empty and still 80 pixels wide.
        assertEquals(80, (int) BitmapUtils.getImageSize(sticker.imagePath).get(0));
        assertEquals(sticker, activity.fragment.selectedSticker);
    }

    @Test
    public void lockedStickersOpenPaymentOnBothLists() throws Exception {
        CutpasteActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.editor_stickers);
        // The third row shows its R.id.dt badge, and picking that row adds no sticker but starts
        // PaymentActivity with a "from" extra.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.dt).getVisibility());
        pickSticker(activity, 2);
        assertTrue(activity.fragment.getStickers().isEmpty());
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("从本地贴纸", payment.getStringExtra("from"));

        String json = "[{\"preview\": \"" + photo(30, 30).getPath() + "\"}]";
        // A one-item StickerInfo list is parsed from JSON that sets only the preview path.
        OnlineStickerAdapter adapter = new OnlineStickerAdapter(activity, Arrays.asList(new Gson().fromJson(json, StickerInfo[].class)));
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The holder is created and bound by hand, then attached to the content view so that its
        // click can start an activity.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(content, 0);
        adapter.onBindViewHolder(holder, 0);
        content.addView(holder.itemView);
        ImageView thumbnail = (ImageView) holder.itemView.findViewById(R.id.e5);
        // The thumbnail is loaded after binding, so the test waits for it before clicking.
        waitFor(() -> thumbnail.getDrawable() != null);
        holder.itemView.performClick();
        payment = shadowOf(activity).getNextStartedActivity();
        assertEquals("从在线贴纸", payment.getStringExtra("from"));
        // The same "from" text is also recorded as a pro_introduction event.
        assertTrue(SafeInvoker.events.contains("pro_introduction=从在线贴纸"));
    }
}
