/*
 * Loads the app's bundled and referenced resources. loadFilters parses filters.json from the
 * assets with Gson. toFilterInfo copies a FilterBean's name, intensity, LUT and blend image into a
 * FilterInfo. loadImageBytes reads an image reference fully into memory, and open chooses the
 * source from the reference's prefix.
 */
package com.belribex.anycam;

import android.content.Context;
import android.util.Log;

import com.belribex.anycam.entity.FilterBean;
import com.belribex.entity.FilterInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class ResourceLoader {
    private static final String TAG = "ResourceLoader";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * The filters of assets/filters.json; the first one is "no filter" (id -1).
     */
    public static List<FilterBean> loadFilters(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("filters.json"), StandardCharsets.UTF_8)) {
            // The anonymous TypeToken subclass keeps the generic List<FilterBean> type that
            // erasure would otherwise hide from Gson.
            return new Gson().fromJson(reader, new TypeToken<List<FilterBean>>() {
            }.getType());
        } catch (IOException e) {
            // A read failure is rethrown unchecked instead of returning an empty list.
            throw new IllegalStateException("assets/filters.json cannot be read", e);
        }
    }

    public static FilterInfo toFilterInfo(FilterBean filter) {
        FilterInfo info = new FilterInfo();
        info.setName(filter.getName());
        info.setIntensity(filter.getIntensity());
        info.setLutImage(filter.getLutImage());
        info.setBlendImage(filter.getBlendImage());
        return info;
    }

    /**
     * Reads an image from an http(s) URL, a file ("/..." or "file://...") or the assets
     * ("file:///android_asset/..." or a relative path). Returns null when it cannot be read.
     */
    public static byte[] loadImageBytes(String url) {
        if (url == null) {
            return null;
        }
        // try-with-resources closes the stream from open. Any IOException, whether from opening or
        // from reading (including an unknown asset name), ends in the null return.
        try (InputStream in = open(url)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + url, e);
            return null;
        }
    }

    private static InputStream open(String url) throws IOException {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return new URL(url).openStream();
        }
        if (url.startsWith(ASSET_PREFIX)) {
            return BelribexApplication.instance.getAssets().open(url.substring(ASSET_PREFIX.length()));
        }
        if (url.startsWith("file://")) {
            return new FileInputStream(url.substring("file://".length()));
        }
        if (url.startsWith("/")) {
            return new FileInputStream(url);
        }
        // Anything else is read as an asset path relative to the assets root.
        return BelribexApplication.instance.getAssets().open(url);
    }
}
