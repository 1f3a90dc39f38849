// Stand-in for the Tencent GDT ad SDK (not served by any registry): one native ad, with the members the app reads.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getImgUrl();

    String getIconUrl();

    boolean isAPP();

    /**
     * 0 not installed, 1 installed, 2 update available, 4 downloading, 8 downloaded, 16 download failed.
     */
    int getAPPStatus();

    int getProgress();

    void onExposured(View view);

    void onClicked(View view);
}
