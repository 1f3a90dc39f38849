package com.belribex.anycam.entity;

/**
 * One entry of a sticker list: its preview, the image it puts on the photo, and whether it is free
 * ("1") or needs the pro unlock.
 */
public class StickerInfo {
    private String preview;
    private String url;
    /**
     * Kept as the raw text from the list, so callers compare it with "1" themselves.
     */
    private String free;

    public String getPreview() {
        return this.preview;
    }

    public String getUrl() {
        return this.url;
    }

    public String getFree() {
        return this.free;
    }
}
