/*
 * Builds a Umeng ShareAction for either a local image or a web link and starts sharing on the
 * given platform, with the listener receiving the result. Both methods add the description text
 * only when it is non-null; otherwise the action carries the media alone.
 */
package com.belribex.anycam;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;

import java.io.File;

public final class ShareUtils {

    public static void shareImage(Activity activity, String path, String desc, SharePlatform platform, UMShareListener shareListener) {

        // The image is loaded from the file, and a second image built from the same path is set as
        // its thumbnail.
        ShareImage image = new ShareImage(activity, new File(path));
        image.scaleType = ShareImage.ScaleType.SCALE;
        image.setThumb(new ShareImage(activity, path));


        // Only null skips withText; an empty description is still passed to withText.
        if (desc == null)
            new ShareAction(activity).setPlatform(platform).withMedia(image).setCallback(shareListener).share();
        else
            new ShareAction(activity).setPlatform(platform).withMedia(image).withText(desc).setCallback(shareListener).share();
    }

    public static void shareWebPage(Activity activity, String targetUrl, String title, String thumbImagePath, String desc, SharePlatform platform, UMShareListener shareListener) {
        ShareImage thumb = new ShareImage(activity);
        ShareWeb web = new ShareWeb(targetUrl);
        if (title != null) {
            web.setTitle(title);
        }
        if (thumbImagePath != null) {
            web.setThumbImagePath(thumbImagePath);
        }
        web.setThumb(thumb);

        if (desc == null)
            new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(shareListener).share();
        else
            new ShareAction(activity).setPlatform(platform).withMedia(web).withText(desc).setCallback(shareListener).share();
    }


}
