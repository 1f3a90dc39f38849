package com.belribex.anycam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BitmapUtils {
    public static String stickerTempDir = StoragePaths.apkDir + "/temp/photo_sticker";

    /**
     * Width and height of the image file; 0 and 0 when it cannot be read.
     */
    public static List<Integer> getImageSize(String path) {
        BitmapFactory.Options options = BitmapOptionsUtils.decodeBounds(path);
        // Unreadable files report -1, which is clamped to 0.
        return Arrays.asList(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    public static void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        File file = new File(path);
        // Missing folders are created; a failed save is only logged, so the caller gets no sign of
        // it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e("BitmapUtils", "Cannot save " + path, e);
        }
    }

    /**
     * Turns a photo into a sticker image: decoded no wider or taller than screenWidth and saved as
     * a PNG at destPath. Gives [destPath, bitmap], or null when the photo cannot be decoded.
     */
    public static List<Object> processImage(String srcPath, String destPath, int screenWidth) {
        BitmapFactory.Options options = BitmapOptionsUtils.decodeBounds(srcPath);
        options.inSampleSize = BitmapOptionsUtils.computeInSampleSize(options, screenWidth);
        // Left true, decodeFile would read only the bounds again and give no bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        // Only shrinks: a bitmap already within screenWidth, e.g. 3000 px sampled by 4 to 750,
        // keeps its decoded size.
        float scale = (float) screenWidth / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1.0F) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // PNG keeps the sticker's transparency; the quality of 100 does not matter for it.
        saveBitmap(bitmap, destPath, Bitmap.CompressFormat.PNG);
        List<Object> result = new ArrayList<>();
        result.add(destPath);
        result.add(bitmap);
        return result;
    }
}
