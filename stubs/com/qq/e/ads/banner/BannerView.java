// Stand-in for the Tencent GDT ad SDK's banner view (com.qq.e.ads.banner.BannerView); the app only
// holds one in a field.
package com.qq.e.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public BannerView(Context context) {
        super(context);
    }
}
