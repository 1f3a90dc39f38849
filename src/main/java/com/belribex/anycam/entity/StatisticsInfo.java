/*
 * Holds one ad statistic to report: the download id plus the content type, ad type and ad id
 * strings, all fixed by the constructor.
 */
package com.belribex.anycam.entity;

/**
 * 一条待上报的广告统计；id 是对应下载的 DownloadManager id，0 表示没有下载。
 */
public class StatisticsInfo {
    private long id;
    private String contentType;
    private String adType;
    private String adId;

    /**
     * Arguments are stored as given without checks, so every string may be null.
     */
    public StatisticsInfo(long id, String contentType, String adType, String adId) {
        this.id = id;
        this.contentType = contentType;
        this.adType = adType;
        this.adId = adId;
    }

    public long getId() {
        return this.id;
    }

    public String getContentType() {
        return this.contentType;
    }

    public String getAdType() {
        return this.adType;
    }

    public String getAdId() {
        return this.adId;
    }
}
