package com.belribex.anycam;

import android.os.Bundle;

import com.belribex.rainbow.R;

/**
 * The launcher: shows the splash ad, then opens MainActivity.
 */
public class SplashActivity extends BaseActivity implements SplashDismissListener {

    private SplashFragment splashFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set; the fragment fills android.R.id.content.
        initData();
        initView();
    }

    @Override
    public void initData() {
        // A recreated activity gets its fragment back from the fragment manager, without these
        // two fields.
        this.splashFragment = (SplashFragment) getFragmentManager().findFragmentById(android.R.id.content);
        if (this.splashFragment == null) {
            // A new fragment is created only when none was restored.
            this.splashFragment = SplashFragment.newInstance(getString(R.string.gdt_app_id), getString(R.string.gdt_splash_pos_id));
        }
        this.splashFragment.targetClass = MainActivity.class;
        this.splashFragment.dismissListener = this;
    }

    @Override
    public void initView() {
        // A restored fragment is already added, and adding it again would throw.
        if (!this.splashFragment.isAdded()) {
            getFragmentManager().beginTransaction().add(android.R.id.content, this.splashFragment).commit();
        }
    }

    /**
     * Called when the ad is presented; the fragment reveals the ad layer itself, so the activity
     * has nothing to change.
     */
    @Override
    public void onDismiss() {
    }
}
