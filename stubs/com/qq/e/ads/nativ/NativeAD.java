// Stand-in for the Tencent GDT ad SDK (not served by any registry): native ad requests. Like the SDK it answers
// later on the main thread; it serves only the ads a test hands it in servedAds, otherwise it answers no-ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    // The GDT SDK's code for "no ad to show".
    private static final int NO_AD = 5004;

    public static List<NativeADDataRef> servedAds;

    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * onADStatusChanged and onADError are never called by this stub, unlike the SDK, which reports
     * ad status changes.
     */
    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (servedAds == null || servedAds.isEmpty()) {
                    listener.onNoAD(new AdError(NO_AD, "没有广告"));
                } else {
                    listener.onADLoaded(new ArrayList<>(servedAds.subList(0, Math.min(count, servedAds.size()))));
                }
            }
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> ads);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError error);
    }
}
