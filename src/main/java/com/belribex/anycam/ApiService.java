/*
 * Reacts to DownloadManager completion broadcasts for the update APK. The receiver ignores every
 * download except the one whose id UpdateManager recorded. For that download it clears the
 * application's ready flag. installIfVerified then compares the APK's MD5 with
 * UpdateManager.apkMd5 and only on a match opens the package installer through ACTION_VIEW.
 */
package com.belribex.anycam;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 下载相关的系统回调。
 */
public final class ApiService {
    static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private ApiService() {
    }

    /**
     * 接收 DownloadManager 的下载完成广播；更新包下载完成且 MD5 一致时交给系统安装器。
     */
    public static class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // A broadcast without the id extra yields 0.
                onDownloadCompleted(context, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
            }
        }

        protected void onDownloadCompleted(Context context, long downloadId) {
            if (downloadId != UpdateManager.downloadId) {
                return;
            }
            if (BelribexApplication.instance != null) {
                BelribexApplication.instance.ready = false;
            }
            installIfVerified(context, UpdateManager.apkMd5);
        }
    }

    /**
     * 更新包的 MD5 与期望一致时把它交给系统安装器；返回是否已交出。
     */
    static boolean installIfVerified(Context context, String expectedMd5) {
        String apkPath = StoragePaths.getApkPath();
        String md5 = FileUtils.getFileMd5(apkPath);
        // A file that cannot be read gives a null MD5 and no install. getFileMd5 returns lowercase
        // hex, so the expected value must also be lowercase to match.
        if (md5 == null || !md5.equals(expectedMd5)) {
            return false;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(new File(apkPath)), APK_MIME_TYPE);
        // Needed because the context here can be a receiver's, not an activity's.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
        return true;
    }
}
