/*
 * Shows a splash ad in a container and then starts the target activity. onCreateView builds a
 * SplashRequest whose callback makes the ad layout visible when the ad appears, updates the skip
 * label on each tick and calls jumpToTarget when the ad is dismissed or fails. readyToJump, shared
 * by jumpToTarget, onPause and onResume, makes the jump wait until the fragment is resumed and an
 * ad-end event has arrived.
 */
package com.belribex.anycam;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;

public class SplashFragment extends Fragment {

    public static String APP_ID_KEY = "app_id";
    public static String SPLASH_ID_KEY = "splash_id";

    /**
     * Activity class started when the splash ends; it must be set before the ad is dismissed or
     * fails.
     */
    public Class targetClass;
    /**
     * A two-step gate: jumpToTarget starts the target only when the flag is already set, and
     * otherwise just sets it.
     */
    public boolean readyToJump = false;
    public SplashDismissListener dismissListener;

    RelativeLayout adLayout;
    private ViewGroup adContainer;
    ImageView splashHolder;
    TextView skipView;

    private String appId;
    private String splashId;

    private SplashAD splashAd;

    public static SplashFragment newInstance(String appId, String splashId) {
        final Bundle args = new Bundle();
        final SplashFragment fragment = new SplashFragment();
        args.putString(APP_ID_KEY, appId);
        args.putString(SPLASH_ID_KEY, splashId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appId = getArguments().getString(APP_ID_KEY);
        splashId = getArguments().getString(SPLASH_ID_KEY);

        View view = inflater.inflate(R.layout.fragment_splash_ad, container, false);
        adLayout = (RelativeLayout) view.findViewById(R.id.ad_layout);
        // Kept transparent until the ad is presented; onAdShown makes it opaque.
        adLayout.setAlpha(0f);
        adContainer = (ViewGroup) view.findViewById(R.id.container);
        splashHolder = (ImageView) view.findViewById(R.id.splash_holder);
        skipView = view.findViewById(R.id.skip_view);

        if (splashAd == null) {
            SplashRequest request = new SplashRequest(getActivity(), appId);
            request.container = adContainer;
            request.posId = splashId;
            request.skipView = skipView;
            // 5000 is passed to SplashAD as its fetch delay.
            request.fetchDelay = 5000;
            request.listener = new AdCallback() {
                @Override
                public void onAdShown() {
                    super.onAdShown();
                    // The layout changes happen only when a dismissListener is set; without one
                    // the ad layout stays transparent.
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                        adLayout.setAlpha(1f);
                        splashHolder.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAdTick(long millisUntilFinished) {
                    super.onAdTick(millisUntilFinished);
                    // The remaining time is rounded to whole seconds: 3400 ms shows 3 and 2500 ms
                    // shows 3, since 2.5 rounds up.
                    skipView.setText(String.format("跳过 %d", Math.round(millisUntilFinished / 1000f)));
                }

                @Override
                public void onAdDismissed() {
                    super.onAdDismissed();
                    jumpToTarget();
                }

                @Override
                public void onAdFailed(String error) {
                    super.onAdFailed(error);
                    jumpToTarget();
                }
            };

            // A newly built request has no splashAd, so this always constructs one, with
            // SplashAdListener routing SDK events to request.listener.
            if (request.splashAd == null) {
                request.splashAd = new SplashAD(request.activity, request.container, request.skipView,
                        request.appId, request.posId, new SplashRequest.SplashAdListener(request), request.fetchDelay);
            }
            splashAd = request.splashAd;
        }

        return view;
    }

    /**
     * Trace: onResume sets the flag, then the ad ends and this call sees true, starts targetClass
     * and finishes the activity. If the ad ends while paused, this call only sets the flag and
     * onResume does the jump.
     */
    final void jumpToTarget() {
        if (readyToJump) {
            startActivity(new Intent(getActivity(), targetClass));
            getActivity().finish();
        }else {
            readyToJump = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag means an ad end while paused only arms it, so no activity is started
        // from the background.
        readyToJump = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An ad end that came while paused set the flag, so the jump happens as soon as the
        // fragment is visible again.
        if (readyToJump) {
            jumpToTarget();
        }
        // Arms the gate so the next ad-end event jumps immediately.
        readyToJump = true;
    }
}
