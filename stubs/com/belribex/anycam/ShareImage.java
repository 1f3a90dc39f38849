// Stand-in for the Umeng share SDK's image media (com.umeng.socialize.media.UMImage).
package com.belribex.anycam;

import android.app.Activity;

import java.io.File;

public class ShareImage {

    public enum ScaleType {
        SCALE
    }

    /**
     * How the SDK would shrink the image for a platform's size limit; the share sheet sends the
     * file as it is.
     */
    public ScaleType scaleType;

    private final File file;
    private ShareImage thumb;

    public ShareImage(Activity activity, File file) {
        this.file = file;
    }

    public ShareImage(Activity activity, String path) {
        this(activity, new File(path));
    }

    /**
     * An image with no file yet.
     */
    public ShareImage(Activity activity) {
        this(activity, (File) null);
    }

    public File getFile() {
        return this.file;
    }

    public void setThumb(ShareImage thumb) {
        this.thumb = thumb;
    }
}
