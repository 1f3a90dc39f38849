/*
 * Hosts the camera fragment in main_container and shows other screens over it through fragment
 * transactions. initView adds the camera fragment only when the container is empty, so a recreated
 * activity keeps the fragment the fragment manager restored. showMainFragment pushes the photo
 * grid onto the back stack. A back stack listener removes whatever fragment sits in
 * gift_box_container once the stack is empty again.
 */
package com.belribex.anycam;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.belribex.rainbow.R;

/**
 * The camera screen; the photo grid and the gift-box ad are shown over it.
 */
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initData();
        initView();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        if (getFragmentManager().findFragmentById(R.id.main_container) == null) {
            getFragmentManager().beginTransaction().add(R.id.main_container, new FilterCameraFragment()).commit();
        }
        // The gift box is shown with the photo grid and leaves with it
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment giftBox = getFragmentManager().findFragmentById(R.id.gift_box_container);
                if (getFragmentManager().getBackStackEntryCount() == 0 && giftBox != null) {
                    getFragmentManager().beginTransaction().remove(giftBox).commit();
                }
            }
        });
    }

    public void showMainFragment() {
        // add rather than replace keeps the camera fragment underneath, so popping this entry
        // returns to it.
        getFragmentManager().beginTransaction().add(R.id.main_container, new PhotoGridFragment()).addToBackStack(null).commit();
    }

    public void showGiftBoxFragment() {
        // replace keeps at most one ad fragment in the container; since it is not on the back
        // stack, only the listener above clears it.
        getFragmentManager().beginTransaction().replace(R.id.gift_box_container,
                InterstitialAdFragment.newInstance(getString(R.string.gdt_app_id), getString(R.string.gdt_native_pos_id))).commit();
    }
}
