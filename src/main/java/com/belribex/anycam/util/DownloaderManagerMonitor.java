/*
 * Reacts to a finished download by finding the pending ad statistics entry whose id equals the
 * download id, reporting it through AdStatistics and dropping it from the shared list; the base
 * receiver's handling runs first.
 */
package com.belribex.anycam.util;

import android.content.Context;

import com.belribex.anycam.ApiService;
import com.belribex.anycam.AdStatistics;
import com.belribex.anycam.entity.StatisticsInfo;

/**
 * 监听下载完成发送的广播的接收者
 */
public class DownloaderManagerMonitor extends ApiService.DownloadCompleteReceiver {

    @Override
    protected final void onDownloadCompleted(Context context, long downId) {
        super.onDownloadCompleted(context, downId);
        if (AdStatistics.statisticsList == null || AdStatistics.statisticsList.isEmpty()) {
            return;
        }
        // Only the first match is reported and removed, and breaking right after remove(i) keeps
        // the loop from reading a shifted index; an id of 0 never matches.
        for (int i = 0; i < AdStatistics.statisticsList.size(); i++) {
            StatisticsInfo statisticsInfo = AdStatistics.statisticsList.get(i);
            if (statisticsInfo.getId() != 0 && statisticsInfo.getId() == downId) {
                AdStatistics.sendAdStatistics(statisticsInfo.getContentType(), statisticsInfo.getAdType(),
                        statisticsInfo.getAdId(), "1");
                AdStatistics.statisticsList.remove(i);
                break;
            }
        }
    }
}
