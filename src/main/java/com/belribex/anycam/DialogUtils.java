/*
 * Shows the ad dialog at most once per fragment manager, using the dialog class name as the
 * fragment tag.
 */
package com.belribex.anycam;

import android.app.Activity;
import android.app.FragmentManager;

public final class DialogUtils {

    public static InterstitialAdFragment nativeAdFragment;
    public static SplashFragment splashFragment;

    public static boolean showAdDialog(Activity activity,
                                       String appId,
                                       String nativeId,
                                       String title,
                                       String cancelText,
                                       int dialogType,
                                       DialogCallback confirmListener) {
        String tag = AdDialogFragment.class.getName();
        FragmentManager fm = activity.getFragmentManager();
        // A fragment already registered under this tag means the dialog was added before, so no
        // new one is created; the method returns true either way.
        AdDialogFragment dialogFragment = (AdDialogFragment) fm.findFragmentByTag(tag);

        if (dialogFragment == null) {
            dialogFragment = AdDialogFragment.newInstance(appId, nativeId, title, cancelText, dialogType);
            // Assigned on the instance rather than stored in the arguments, so it is not restored
            // if the framework recreates the fragment.
            dialogFragment.confirmListener = confirmListener;

            dialogFragment.show(fm, tag);

            return true;
        }
        return true;
    }

    /**
     * Its failure handler only calls the empty base method, so failures are ignored.
     */
    public static final class AdDialogCallback extends AdCallback {
        @Override
        public void onAdFailed(String error) {
            super.onAdFailed(error);
        }
    }
}
