/*
 * Wraps the ad SDK's NativeAD so that loaded ads reach an AdCallback as lists of AppItem. Callers
 * set nativeId and listener on the public fields, call getNativeAd, then call loadAD on the
 * result; both fragments in this package follow that order.
 */
package com.belribex.anycam;

import android.app.Activity;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public final class NativeAdLoader {

    private Activity activity;
    private String appId;
    public String nativeId;

    private NativeAD nativeAd;

    public AdCallback listener;

    public NativeAdLoader(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    /**
     * Creates the NativeAD on the first call only, using nativeId as it is at that moment; later
     * changes to nativeId have no effect and later calls return the same instance.
     */
    public NativeAD getNativeAd() {

        if (nativeAd == null) {
            nativeAd = new NativeAD(activity, appId, nativeId, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> nativeADDataRefs) {
                    // Without a listener the loaded ads are dropped; otherwise only the first ref
                    // is wrapped, so the list passed on always holds exactly one item.
                    if (listener != null) {

                        NativeADDataRef ref = nativeADDataRefs.get(0);
                        List<AppItem> adItems = new ArrayList<>();

                        AppItem item = new AppItem(ref);

                        adItems.add(item);

                        listener.onAdLoaded(adItems);
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    // The error reaches the listener as its toString text.
                    listener.onAdFailed(adError.toString());
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                    new AppItem(nativeADDataRef);
                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {

                }
            });
        }

        return nativeAd;
    }

}
