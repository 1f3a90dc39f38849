/*
 * Posts one ad statistic as a URL-encoded form to statisticsUrl, starting a new background thread
 * for each call so the caller does not wait on the network. statisticsUrl is a shared static read
 * when a send starts. The response code is only logged, and any failure is caught and logged with
 * no retry.
 */
package com.belribex.anycam;

import android.net.Uri;
import android.util.Log;

import com.belribex.anycam.entity.StatisticsInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告统计：待上报的列表，以及向统计地址发送一条统计。
 */
public final class AdStatistics {
    private static final String TAG = "AdStatistics";

    // 统计地址（广告配置里的统计地址）
    public static String statisticsUrl = "";
    public static List<StatisticsInfo> statisticsList = new ArrayList<>();

    private AdStatistics() {
    }

    /**
     * 在后台线程把一条统计以表单 POST 到统计地址。
     */
    public static void sendAdStatistics(String contentType, String adType, String adId, String status) {
        // The address is read once at call time, so a later change to statisticsUrl does not
        // redirect a send already started.
        final String url = statisticsUrl;
        // Uri.Builder percent-encodes each value and joins the pairs with &, so an adType of "a b"
        // is sent as adType=a%20b.
        final String body = new Uri.Builder()
                .appendQueryParameter("contentType", contentType)
                .appendQueryParameter("adType", adType)
                .appendQueryParameter("adId", adId)
                .appendQueryParameter("status", status)
                .build().getEncodedQuery();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // getResponseCode is the call that completes the request and waits for the
                    // reply.
                    Log.d(TAG, "sendAdStatistics " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "sendAdStatistics failed", e);
                }
            }
        }).start();
    }
}
