/*
 * Holds the parameters of a banner ad request; its nested listener maps the SDK's no-ad event onto
 * the request's AdCallback.
 */
package com.belribex.anycam;

import android.app.Activity;

import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public final class BannerRequest {

    public Activity activity;
    public String tag;
    public String placementId;
    public int intervalSeconds;
    public BannerView bannerView;

    public AdCallback callback;

    public BannerRequest(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }


    public static final class BannerAdListener extends AbstractBannerADListener {

        final BannerRequest bannerRequest;

        public BannerAdListener(BannerRequest request) {
            this.bannerRequest = request;
        }

        @Override
        public void onNoAD(AdError adError) {
            // callback must be set before a no-ad event arrives; the error reaches it as its
            // toString text.
            bannerRequest.callback.onAdFailed(adError.toString());
        }

        @Override
        public void onADReceiv() {

        }
    }
}
