package com.belribex.anycam;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StorageUtil {

    /**
     * The app's picture folder; photos taken by the camera go under it.
     */
    public static File getCaptureDir(Context context) {
        // Returns null when the shared storage is not available, so callers should check before
        // use.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }
}
