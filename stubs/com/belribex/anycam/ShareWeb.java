// Stand-in for the Umeng share SDK's web page media (com.umeng.socialize.media.UMWeb).
package com.belribex.anycam;

public class ShareWeb {

    private final String url;
    private String title;
    private String thumbImagePath;
    private ShareImage thumb;

    public ShareWeb(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbImagePath(String thumbImagePath) {
        this.thumbImagePath = thumbImagePath;
    }

    /**
     * The thumbnail is only stored here, while the share SDK shows it on the shared web card.
     */
    public void setThumb(ShareImage thumb) {
        this.thumb = thumb;
    }
}
