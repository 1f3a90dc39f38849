/*
 * Holds the parameters for a splash ad request; SplashAdListener forwards the SDK's dismiss,
 * no-ad, present and tick events to the request's AdCallback and ignores clicks.
 */
package com.belribex.anycam;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public final class SplashRequest {

    public Activity activity;
    public String appId;
    public String posId;
    public ViewGroup container;
    public TextView skipView;
    public int fetchDelay;

    public AdCallback listener;

    public SplashAD splashAd;

    public SplashRequest(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    public static final class SplashAdListener implements SplashADListener {

        /**
         * Every forwarding method dereferences splashRequest.listener, so it must be set before
         * the SplashAD built with this listener reports any event.
         */
        final SplashRequest splashRequest;

        public SplashAdListener(SplashRequest request) {
            this.splashRequest = request;
        }

        @Override
        public void onADDismissed() {
            splashRequest.listener.onAdDismissed();
        }

        @Override
        public void onNoAD(AdError adError) {
            // The error reaches the callback as its toString text.
            splashRequest.listener.onAdFailed(adError.toString());
        }

        @Override
        public void onADPresent() {
            splashRequest.listener.onAdShown();
        }

        @Override
        public void onADClicked() {

        }

        @Override
        public void onADTick(long millisUntilFinished) {
            splashRequest.listener.onAdTick(millisUntilFinished);
        }
    }
}
