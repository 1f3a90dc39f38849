/*
 * Robolectric tests for the album grid and gift box of MainActivity and for the text shown for an
 * ad's app status. Ad is a hand-built NativeADDataRef whose answers the tests set and which
 * records the views reported on exposure and click; AdDialogTest uses it too. Photos are solid
 * PNGs with chosen modification times, and waitFor lets the app's asynchronous image loading
 * finish before pixels are checked.
 */
package com.belribex.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /** A served native ad; records what the app reports to it. */
    static class Ad implements NativeADDataRef {
        /**
         * isAPP, getAPPStatus and getProgress return these fields, so one Ad can be walked through
         * every status.
         */
        boolean app = true;
        int status;
        int progress;
        String imgUrl;
        String iconUrl;
        View exposed;
        View clicked;

        public String getTitle() { return "示例应用"; }
        public String getImgUrl() { return this.imgUrl; }
        public String getIconUrl() { return this.iconUrl; }
        public boolean isAPP() { return this.app; }
        public int getAPPStatus() { return this.status; }
        public int getProgress() { return this.progress; }
        public void onExposured(View view) { this.exposed = view; }
        public void onClicked(View view) { this.clicked = view; }
    }

    private static MainActivity startMain() {
        // Registers camera 0 before setup, so MainActivity sees a camera when it starts.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 tries 20 ms apart, about 4 seconds, idling the main looper each time so posted
        // results land; on timeout it returns quietly and the asserts after it fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static File savePng(File dir, int color, long time) throws Exception {
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The name comes from the colour, so two saves of one colour into one folder write the
        // same file.
        File file = new File(dir, Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The modification time is what the album's newest-first order is checked against.
        file.setLastModified(time);
        return file;
    }

    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void albumShowsCameraTileThenPhotosNewestFirst() throws Exception {
        NativeAD.servedAds = null;
        MainActivity activity = startMain();
        File dir = StorageUtil.getCaptureDir(activity);
        // The older photo sits in a capture subfolder and the newer one directly in the capture
        // directory; the grid is expected to list both.
        File older = savePng(new File(dir, "capture"), Color.RED, 1_000_000_000L);
        File newer = savePng(dir, Color.BLUE, 2_000_000_000L);

        activity.findViewById(R.id.av).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.photo_grid);
        // Three children: the camera tile and the two photos.
        assertEquals(3, grid.getChildCount());
        ImageView[] cells = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            cells[i] = grid.getChildAt(i).findViewById(R.id.cr);
        }
        waitFor(() -> cells[1].getDrawable() != null && cells[2].getDrawable() != null);

        int pad = Math.round(4 * activity.getResources().getDisplayMetrics().density);
        // Each cell is a third of the width left after padding, less its own padding on both
        // sides; at density 1 on a 320 px screen, pad is 4 and side is (320 - 8) / 3 - 8 = 96.
        int side = (activity.getWindowManager().getDefaultDisplay().getWidth() - 2 * pad) / 3 - 2 * pad;
        assertEquals(side, cells[0].getWidth());
        assertEquals(side, cells[0].getHeight());
        Bitmap tile = ((BitmapDrawable) activity.getDrawable(R.drawable.dl)).getBitmap();
        assertTrue(((BitmapDrawable) cells[0].getDrawable()).getBitmap().sameAs(tile));
        // Blue, the newer photo, comes right after the tile.
        assertEquals(Color.BLUE, pixel(cells[1], side / 2, side / 2));
        assertEquals(Color.RED, pixel(cells[2], side / 2, side / 2));
        // Rounded corners: neither the photo nor the background reaches the corner pixel.
        assertEquals(0, pixel(cells[2], 0, 0));
        // No ad served: the gift box stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_gdt_ad).getVisibility());

        grid.getChildAt(2).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutpasteActivity.class.getName(), editor.getComponent().getClassName());
        // Opening the older photo starts CutpasteActivity with that photo's absolute path.
        assertEquals(older.getAbsolutePath(), editor.getStringExtra(CutpasteActivity.EXTRA_PATH));

        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the camera tile removes the album and gift box views.
        assertNull(activity.findViewById(R.id.photo_grid));
        assertNull(activity.findViewById(R.id.fragment_gdt_ad));
    }

    @Test
    public void giftBoxShowsServedAdOnly() throws Exception {
        NativeAD.servedAds = null;
        MainActivity activity = startMain();
        // With no ad served the box stays hidden; showGiftBoxFragment is called again once an ad
        // is set.
        activity.showGiftBoxFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_gdt_ad).getVisibility());

        Ad ad = new Ad();
        // Status 4 with progress 37 gives the percent form of the downloading text, as the table
        // in the last test lists.
        ad.status = 4;
        ad.progress = 37;
        File dir = activity.getCacheDir();
        // File URIs let the images load from the cache folder.
        ad.imgUrl = savePng(dir, Color.GREEN, 0).toURI().toString();
        ad.iconUrl = savePng(dir, Color.YELLOW, 0).toURI().toString();
        NativeAD.servedAds = Collections.singletonList(ad);
        activity.showGiftBoxFragment();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = activity.findViewById(R.id.ad_img);
        ImageView icon = activity.findViewById(R.id.ad_img_icon);
        waitFor(() -> image.getDrawable() != null && icon.getDrawable() != null);

        View box = activity.findViewById(R.id.fragment_gdt_ad);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("示例应用", ((TextView) activity.findViewById(R.id.ad_name)).getText().toString());
        TextView update = activity.findViewById(R.id.update);
        assertEquals("下载中37%", update.getText().toString());
        assertEquals(Color.GREEN, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals(Color.YELLOW, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(5, 5));
        // The image spans the screen less 16 dp on each side, at 16:9; a 288 px width gives a
        // height of 288 * 9 / 16 = 162.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth() - 2 * DensityUtil.dpToPx(16);
        assertEquals(width, image.getLayoutParams().width);
        assertEquals(width * 9 / 16, image.getLayoutParams().height);
        assertSame(box, ad.exposed);
        update.performClick();
        assertSame(update, ad.clicked);
    }

    @Test
    public void appStatusTextFollowsTheAdsAppStatus() {
        // A null item gets the placeholder text.
        assertEquals("……", AppStatusText.getAppStatusText(null));
        Ad ad = new Ad();
        ad.app = false;
        assertEquals("查看详情", AppStatusText.getAppStatusText(new AppItem(ad)));
        ad.app = true;
        // Pairs of status and progress: status 4 shows a percent with 37 but not with 0, and 3,
        // which has no text of its own, falls back to the same text as a non-app ad.
        int[][] cases = {{0, 0}, {1, 0}, {2, 0}, {4, 0}, {4, 37}, {8, 0}, {16, 0}, {3, 0}};
        String[] texts = {"安装", "点击启动", "点击更新", "下载中", "下载中37%", "下载完成", "下载失败,点击重试", "查看详情"};
        for (int i = 0; i < cases.length; i++) {
            ad.status = cases[i][0];
            ad.progress = cases[i][1];
            assertEquals(texts[i], AppStatusText.getAppStatusText(new AppItem(ad)));
        }
    }
}
