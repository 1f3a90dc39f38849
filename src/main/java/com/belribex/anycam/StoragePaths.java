package com.belribex.anycam;

import android.os.Environment;

/**
 * The app's own folder on the shared storage: working files and the downloaded update.
 */
public final class StoragePaths {
    /**
     * Read once when the class loads. getApkPath follows any later assignment, since the field is
     * not final.
     */
    public static String apkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/belribex";

    public static String getApkPath() {
        return apkDir + "/update.apk";
    }
}
