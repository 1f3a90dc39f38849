/*
 * Sets remote images on ImageViews, keeping downloaded drawables in a shared map keyed by URL.
 * display returns at once: a cache hit is applied right away, while a miss starts a thread that
 * downloads the image, stores it and posts it back through a Handler that applies it to the view.
 * Two calls for the same URL made before the first download finishes each start their own thread.
 */
package com.belribex.anycam;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ImageLoader2 {
    private static volatile ImageLoader2 instance;

    /**
     * SoftReference values let the garbage collector free cached drawables under memory pressure;
     * a cleared entry counts as a miss and is downloaded again.
     */
    Map<String, SoftReference<Drawable>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

    private ImageLoader2() {
    }

    public static ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2();
        }

        return instance;
    }


    /**
     * Returns null for any failure, such as a malformed URL or an I/O error; try-with-resources
     * closes the stream in every case.
     */
    protected static Drawable loadDrawable(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            try (InputStream stream = url.openStream()) {
                return Drawable.createFromStream(stream, "src");
            }
        } catch (Exception ignore) {
        }

        return null;
    }

    public void display(final String imageUrl, final ImageView imageView) {

        Drawable drawable;

        final DrawableCallback callback = new DrawableCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                imageView.setImageDrawable(drawable);
            }
        };

        SoftReference<Drawable> reference;
        // Both the key and a live referent are needed for a hit; a key whose drawable was
        // collected falls through to a new download.
        if (cache.containsKey(imageUrl) && (reference = cache.get(imageUrl)).get() != null) {
            drawable = reference.get();
        } else {
            // Handler() binds to the calling thread's Looper, so display must run on a thread that
            // has one, normally the main thread, and the drawable is set back on that thread.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    callback.onLoaded((Drawable) msg.obj);
                }
            };

            new Thread() {
                @Override
                public void run() {

                    Drawable drawable = loadDrawable(imageUrl);

                    // A failed download posts nothing, so the view keeps whatever it showed
                    // before.
                    if (drawable != null) {
                        cache.put(imageUrl, new SoftReference<>(drawable));

                        Message message = handler.obtainMessage(0, drawable);

                        handler.sendMessage(message);
                    }
                }
            }.start();

            // On a miss nothing is set now; the image appears only when the handler message
            // arrives.
            drawable = null;
        }

        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    public interface DrawableCallback {
        void onLoaded(Drawable drawable);
    }
}
