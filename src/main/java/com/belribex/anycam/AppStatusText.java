/*
 * Builds the text for an app ad's action label from an AppItem's native ad data. A null item gives
 * a placeholder, and a non-app ad gives the details label. App ads are labelled by their
 * getAPPStatus code, and any code outside the listed cases falls back to the details label.
 */
package com.belribex.anycam;

public final class AppStatusText {
    public static String getAppStatusText(AppItem appItem) {
        String statusText;
        if (appItem == null) {
            return "……";
        }
        if (!appItem.nativeAdData.isAPP()) {
            return "查看详情";
        }
        switch (appItem.nativeAdData.getAPPStatus()) {
            case 0:
                statusText = "安装";
                break;
            case 1:
                statusText = "点击启动";
                break;
            case 2:
                statusText = "点击更新";
                break;
            case 4:
                // The percentage is appended only when progress is above zero, so progress 0 shows
                // the bare label and 42 shows it followed by "42%".
                if (appItem.getProgress() > 0) {
                    statusText = "下载中" + appItem.getProgress() + "%";
                } else {
                    statusText = "下载中";
                }
                break;
            case 8:
                statusText = "下载完成";
                break;
            case 16:
                statusText = "下载失败,点击重试";
                break;
            default:
                statusText = "查看详情";
                break;
        }
        return statusText;
    }
}
