/*
 * Robolectric tests for the dialogs around a save: the ad dialog from DialogUtils.showAdDialog,
 * ConfirmDialog with two buttons and with one, and the no-ad path of BannerRequest. Each test gets
 * a fresh SaveActivity, and ads are supplied by setting NativeAD.servedAds. The main looper is
 * idled after each show or click so fragment transactions have run before anything is checked.
 */
package com.belribex.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.comm.util.AdError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdDialogTest {

    private Activity activity;

    @Before
    public void start() {
        this.activity = Robolectric.setupActivity(SaveActivity.class);
    }

    @After
    public void noAd() {
        // Clears the served ads after each test so one test's ad cannot reach the next.
        NativeAD.servedAds = null;
    }

    /**
     * Asserts that showAdDialog accepted the request, runs the queued fragment transaction and
     * looks the dialog up by its class name, the tag the tests rely on.
     */
    private AdDialogFragment show(int type, DialogCallback listener) {
        assertTrue(DialogUtils.showAdDialog(this.activity, "app", "native", "保存成功", "继续拍照", type, listener));
        shadowOf(Looper.getMainLooper()).idle();
        return (AdDialogFragment) this.activity.getFragmentManager().findFragmentByTag(AdDialogFragment.class.getName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void servedAdFillsTypeTwoDialogAndAffirmConfirmsOnce() {
        AlbumTest.Ad ad = new AlbumTest.Ad();
        NativeAD.servedAds = Collections.singletonList(ad);
        // A one-element array, because the lambda can only capture an effectively final local.
        int[] confirmed = {0};
        AdDialogFragment dialog = show(2, () -> confirmed[0]++);
        View view = dialog.getView();
        TextView content = view.findViewById(R.id.content_txt);
        assertEquals("保存成功", content.getText().toString());
        assertTrue(content.getPaint().isFakeBoldText());
        assertEquals("示例应用", text(view, R.id.ad_name));
        assertEquals("安装", text(view, R.id.btn_update));
        assertEquals("继续拍照", text(view, R.id.btn_affirm));
        // The exposure is reported on the panel view, and a click on the install button reaches
        // the ad as that same view.
        assertEquals(R.id.panel, ad.exposed.getId());
        view.findViewById(R.id.btn_update).performClick();
        assertSame(view.findViewById(R.id.btn_update), ad.clicked);

        // Showing again while the dialog is open still returns true but keeps the first fragment;
        // the fail listener proves the second request's callback never runs.
        assertTrue(DialogUtils.showAdDialog(this.activity, "app", "native", "另一个", "好", 2, () -> fail()));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, this.activity.getFragmentManager().findFragmentByTag(AdDialogFragment.class.getName()));

        view.findViewById(R.id.btn_affirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Affirm confirms exactly once and removes the fragment.
        assertEquals(1, confirmed[0]);
        assertNull(this.activity.getFragmentManager().findFragmentByTag(AdDialogFragment.class.getName()));
    }

    @Test
    public void typeOneHidesTextAndCloseImageDismisses() {
        // Type 1 hides the content text, and the close image dismisses the dialog without calling
        // the listener.
        AdDialogFragment dialog = show(1, () -> fail());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.content_txt).getVisibility());
        dialog.getView().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(this.activity.getFragmentManager().findFragmentByTag(AdDialogFragment.class.getName()));
    }

    @Test
    public void confirmDialogWithTwoButtonsThenWithOne() {
        List<Integer> clicks = new ArrayList<>();
        ConfirmDialog two = new ConfirmDialog(this.activity, "删除这张照片?");
        // Records -1 if the dialog is still showing when the listener runs, so the final list also
        // proves that each dialog dismisses before its listener.
        two.cancelListener = v -> clicks.add(two.isShowing() ? -1 : v.getId());
        two.show();
        View root = two.getWindow().getDecorView();
        assertEquals("删除这张照片?", text(root, R.id.i6));
        assertEquals("取消", text(root, R.id.i0));
        assertEquals("确定", text(root, R.id.ib));
        assertEquals(View.GONE, root.findViewById(R.id.ic).getVisibility());
        root.findViewById(R.id.i0).performClick();

        // An empty second text hides hz and leaves ic as the only button.
        ConfirmDialog one = new ConfirmDialog(this.activity, "已保存", "", "好的");
        one.confirmListener = v -> clicks.add(one.isShowing() ? -1 : v.getId());
        one.show();
        root = one.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.hz).getVisibility());
        assertEquals("好的", text(root, R.id.ic));
        root.findViewById(R.id.ic).performClick();
        assertEquals(Arrays.asList(R.id.i0, R.id.ic), clicks);
    }

    @Test
    public void bannerNoAdHandsErrorTextToCallback() {
        BannerRequest request = new BannerRequest(this.activity, "banner");
        List<String> failures = new ArrayList<>();
        request.callback = new AdCallback() {
            @Override
            public void onAdFailed(String error) {
                failures.add(error);
            }
        };
        // Only the error's message reaches onAdFailed.
        new BannerRequest.BannerAdListener(request).onNoAD(new AdError(5004, "没有广告"));
        assertEquals(Collections.singletonList("没有广告"), failures);
    }
}
