// Stand-in for the Umeng share SDK's share request (com.umeng.socialize.ShareAction); the SDK is
// not served by any registry. It hands the media to Android's own share sheet.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.belribex.anycam.ShareImage;
import com.belribex.anycam.SharePlatform;
import com.belribex.anycam.ShareWeb;

public class ShareAction {

    private final Activity activity;
    private SharePlatform platform;
    private ShareImage image;
    private ShareWeb web;
    private String text;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SharePlatform platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(ShareImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(ShareWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * A web page goes as text (title, text, url, one a line); an image goes as the stream, with
     * the text if one is given.
     */
    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        if (this.web != null) {
            StringBuilder lines = new StringBuilder();
            for (String line : new String[]{this.web.getTitle(), this.text, this.web.getUrl()}) {
                if (line != null) {
                    lines.append(lines.length() == 0 ? "" : "\n").append(line);
                }
            }
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, lines.toString());
        } else {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this.image.getFile()));
            if (this.text != null) {
                send.putExtra(Intent.EXTRA_TEXT, this.text);
            }
        }
        try {
            this.activity.startActivity(Intent.createChooser(send, "分享到"));
        } catch (ActivityNotFoundException e) {
            if (this.callback != null) {
                this.callback.onError(this.platform, e);
            }
            return;
        }
        // onResult fires once the chooser opens, whether or not anything gets shared, unlike the
        // Umeng SDK, which reports the share's outcome.
        if (this.callback != null) {
            this.callback.onResult(this.platform);
        }
    }
}
