/*
 * Starts the update download. If ApiService.installIfVerified returns true, nothing is downloaded.
 * Otherwise the file at the fixed StoragePaths location is cleared and a download to it is queued
 * with the system DownloadManager. The download id and expected MD5 are then kept in
 * package-visible statics.
 */
package com.belribex.anycam;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * 用系统 DownloadManager 下载新版本安装包。
 */
public final class UpdateManager {
    // 正在下载或最近一次下载的更新包的下载 id 和期望的 MD5
    static long downloadId = -1;
    static String apkMd5;

    private UpdateManager() {
    }

    public static void downloadApk(String url, Context context, String md5) {
        File apkFile = new File(StoragePaths.getApkPath());
        // 已下载且 MD5 一致的安装包直接交给系统安装器，不再下载
        if (ApiService.installIfVerified(context, md5)) {
            return;
        }
        // 旧的安装包先删掉，DownloadManager 才会写到同一路径
        apkFile.delete();
        // Creates the shared folder before DownloadManager is pointed at a file inside it.
        apkFile.getParentFile().mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(apkFile));
        request.setMimeType(ApiService.APK_MIME_TYPE);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id and MD5 are recorded only after enqueue returns, so a throwing enqueue leaves the
        // previous pair in place.
        downloadId = downloadManager.enqueue(request);
        apkMd5 = md5;
        if (BelribexApplication.instance != null) {
            BelribexApplication.instance.ready = true;
        }
    }
}
