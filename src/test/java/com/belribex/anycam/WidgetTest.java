/*
 * Robolectric tests for the app's preferences, custom views and helpers. They cover AppPrefs2
 * defaults and reloading, CustomSeekBar's centred fill and thumb rotation, RoundFrameLayout's
 * corner clip and rotated touch region, and FragmentListPagerAdapter paging LazyFragments. They
 * also cover UserVisibilityButton's kept user visibility and ViewOffsetHelper's top offset. Most
 * view checks use render() to lay a view out at an exact size and then read pixels from the drawn
 * bitmap. Every expected colour therefore depends on that size.
 */
package com.belribex.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belribex.anycam.widget.CustomSeekBar;
import com.belribex.anycam.widget.RoundFrameLayout;
import com.belribex.rainbow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures with EXACTLY specs, lays out at the origin and draws into a new ARGB_8888 bitmap of
     * the same size. Pixels the view never paints stay fully transparent.
     */
    private static Bitmap render(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void prefsStartWithDefaultsAndReloadSavedValues() {
        // Loads into AppPrefs2's static fields. With nothing stored, the defaults are language
        // "11", all three ad flags true and zero for the three counters.
        AppPrefs2.loadPrefs(this.context);
        assertEquals("11", AppPrefs2.languageType);
        assertTrue(AppPrefs2.isShowMainAd && AppPrefs2.isShowEditBackAd && AppPrefs2.isShowSaveAd);
        assertEquals(0, AppPrefs2.showProLaunch + AppPrefs2.showProSave + AppPrefs2.stickerNewShow);
        AppPrefs2.saveString(this.context, AppPrefs2.KEY_LANGUAGE_TYPE, "12");
        AppPrefs2.saveInt(this.context, AppPrefs2.KEY_SHOW_PRO_SAVE, 3);
        // Blanking the field first proves that the second load really reads the stored "12" back.
        AppPrefs2.languageType = "";
        AppPrefs2.loadPrefs(this.context);
        assertEquals("12", AppPrefs2.languageType);
        assertEquals(3, AppPrefs2.showProSave);
    }

    @Test
    public void centredSeekBarFillsFromTheMiddleTowardsTheThumb() {
        CustomSeekBar bar = new CustomSeekBar(this.context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.centered, "true")
                .addAttribute(R.attr.trackColor, "#ff0000ff")
                .addAttribute(R.attr.progressColor, "#ff00ff00")
                .addAttribute(R.attr.trackHalfHeight, "10px")
                .build());
        // At 75, green fills from the middle (x 200 of 400) towards the thumb, so x 250 is green
        // and x 150 keeps the blue track. At 25 this mirrors. Row 20 is the middle of the 40 px
        // height.
        bar.setProgress(75);
        Bitmap right = render(bar, 400, 40);
        assertEquals(Color.GREEN, right.getPixel(250, 20));
        assertEquals(Color.BLUE, right.getPixel(150, 20));
        bar.setProgress(25);
        Bitmap left = render(bar, 400, 40);
        assertEquals(Color.GREEN, left.getPixel(150, 20));
        assertEquals(Color.BLUE, left.getPixel(250, 20));

        // Wrapping its content in a taller parent, the track sits in the middle of its own height
        bar.setPadding(0, 20, 0, 20);
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        int height = bar.getMeasuredHeight();
        bar.layout(0, 0, 400, height);
        Bitmap wrapped = Bitmap.createBitmap(400, height, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(wrapped));
        assertEquals(Color.BLUE, wrapped.getPixel(250, height / 2));

        // A thumb turned at its own size leaves the resource's shared bitmap whole
        new CustomSeekBar(this.context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.thumbNormal, "@drawable/editor_thumb")
                .addAttribute(R.attr.thumbRotation, "90")
                .build());
        // The shared bitmap must not be recycled, because other drawables from the same resource
        // can draw the same bitmap.
        assertFalse(((BitmapDrawable) this.context.getDrawable(R.drawable.editor_thumb)).getBitmap().isRecycled());
    }

    @Test
    public void roundFrameLayoutClipsCornersAndRotatesItsTouchRegion() {
        RoundFrameLayout layout = new RoundFrameLayout(this.context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.roundCornerRadius, "20px").build());
        View child = new View(this.context);
        child.setBackgroundColor(Color.RED);
        layout.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Bitmap bitmap = render(layout, 200, 100);
        // With a 20 px radius, (1,1) lies in the cut-off corner and stays transparent, while
        // (100,1) in the middle of the top edge is red.
        assertEquals(0, Color.alpha(bitmap.getPixel(1, 1)));
        assertEquals(Color.RED, bitmap.getPixel(100, 1));

        // Wrapping a smaller child and measured again at the same size, it clips its own corners
        RoundFrameLayout wrapping = new RoundFrameLayout(this.context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.roundCornerRadius, "20px").build());
        View small = new View(this.context);
        small.setBackgroundColor(Color.RED);
        wrapping.addView(small, new FrameLayout.LayoutParams(100, 50));
        // With AT_MOST specs the layout wraps its 100x50 child, so both passes measure it at
        // 100x50, the same size as the bitmap below.
        for (int i = 0; i < 2; i++) {
            wrapping.requestLayout();
            wrapping.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
            wrapping.layout(0, 0, wrapping.getMeasuredWidth(), wrapping.getMeasuredHeight());
        }
        Bitmap clipped = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        wrapping.draw(new Canvas(clipped));
        // The corner arc is centred at (80,30). (98,48) is about 25.5 px from it, beyond the 20 px
        // radius, so it is clipped to transparent.
        assertEquals(0, Color.alpha(clipped.getPixel(98, 48)));
        assertEquals(Color.RED, clipped.getPixel(50, 25));

        // The results fit the 200x100 region being turned 90 degrees about its centre (100,50)
        // into x 50..150, y -50..150. That drops (10,50) and takes in (100,140).
        assertTrue(layout.getTouchRegion().contains(10, 50));
        layout.setCurrentRotate(90);
        assertFalse(layout.getTouchRegion().contains(10, 50));
        assertTrue(layout.getTouchRegion().contains(100, 140));
    }

    @Test
    public void listPagerAddsFragmentsPageByPage() {
        Activity activity = Robolectric.setupActivity(SettingActivity.class);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        // After the first layout the pager has added only the current page and its one neighbour.
        // Page 2 is not added yet.
        List<LazyFragment> pages = Arrays.asList(new LazyFragment(), new LazyFragment(), new LazyFragment());
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(activity.getFragmentManager(), pages);
        pager.setAdapter(adapter);
        render(pager, 300, 300);
        assertTrue(pages.get(0).isAdded() && pages.get(1).isAdded());
        assertFalse(pages.get(2).isAdded());
        // Jumping to page 2 without a smooth scroll adds it and makes it primary, so its visible
        // hint becomes true. Page 0, now two pages away, is detached.
        pager.setCurrentItem(2, false);
        assertTrue(pages.get(2).isAdded() && pages.get(2).getUserVisibleHint());
        assertTrue(pages.get(0).isDetached());
        // A position past the list gives null rather than an exception.
        assertNull(adapter.getItem(3));
    }

    @Test
    public void visibilityButtonKeepsUserChoiceAndOffsetHelperMovesOnChange() {
        UserVisibilityButton button = new UserVisibilityButton(this.context);
        button.setVisibility(View.GONE);
        // An internal change shows the button but keeps GONE as the visibility the user set.
        button.setVisibilityInternal(View.VISIBLE, false);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, button.getUserSetVisibility());

        View view = new View(this.context);
        view.layout(0, 100, 50, 150);
        ViewOffsetHelper helper = new ViewOffsetHelper(view);
        // With the baseline at 100, an offset of 25 moves the top to 125 and returns true. The
        // same offset again changes nothing and returns false.
        helper.initialTop = 100;
        assertTrue(helper.setTopOffset(25));
        assertEquals(125, view.getTop());
        assertFalse(helper.setTopOffset(25));
        assertEquals(125, view.getTop());
    }
}
