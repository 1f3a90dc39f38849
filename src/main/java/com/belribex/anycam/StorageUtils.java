package com.belribex.anycam;

import android.content.Context;
import android.os.Environment;

public final class StorageUtils {
    private StorageUtils() {
    }

    /**
     * The root that saved pictures go under: the shared external storage when it is mounted,
     * the app's own files folder otherwise.
     */
    public static String getStoragePath(Context context) {
        // Only MEDIA_MOUNTED counts. Read-only or removed storage falls back to the private
        // folder, because pictures are written there.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
