/*
 * Robolectric tests that call ShareUtils on a bare Activity and read back the chooser intent it
 * starts. Each test checks the wrapped ACTION_SEND's type, stream and text. A fresh activity is
 * built before each test. The listener appends to a results list, which each test compares whole,
 * so a test also proves that the listener fired once, with a success for the chosen platform.
 */
package com.belribex.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.umeng.socialize.UMShareListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private Activity activity;
    /**
     * Each callback appends one line. Comparing the list with a one-element list therefore also
     * rules out a second call or an error call.
     */
    private final List<String> results = new ArrayList<>();
    private final UMShareListener listener = new UMShareListener() {
        @Override
        public void onResult(SharePlatform platform) {
            results.add("result " + platform);
        }

        @Override
        public void onError(SharePlatform platform, Throwable t) {
            results.add("error " + platform);
        }
    };

    @Before
    public void start() {
        this.activity = Robolectric.setupActivity(Activity.class);
    }

    /** The share sheet's chooser, and the ACTION_SEND intent it wraps. */
    private Intent sent() {
        // getNextStartedActivity consumes the intent it returns and gives null when nothing was
        // started, so a missing share makes the next line throw NullPointerException.
        Intent chooser = shadowOf(this.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void shareImageSendsTheFileAndText() throws Exception {
        // A real 8x8 JPEG in the cache dir, so the path handed to shareImage names an existing
        // file.
        File file = new File(this.activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShareUtils.shareImage(this.activity, file.getPath(), "我的照片", SharePlatform.WEIXIN, this.listener);
        Intent send = sent();
        assertEquals("image/*", send.getType());
        // The stream is expected as a plain file: URI built from the same File.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("我的照片", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Collections.singletonList("result WEIXIN"), this.results);
    }

    @Test
    public void shareWebPageSendsTitleAndUrlAsText() {
        ShareUtils.shareWebPage(this.activity, "https://example.com/app", "示例网页", null, null, SharePlatform.QQ,
                this.listener);
        Intent send = sent();
        assertEquals("text/plain", send.getType());
        // With the two nulls passed, the text is just the title, a newline and the URL, and no
        // stream is attached.
        assertEquals("示例网页\nhttps://example.com/app", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Collections.singletonList("result QQ"), this.results);
    }
}
