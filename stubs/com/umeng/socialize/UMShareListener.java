// Stand-in for the Umeng share SDK's result listener (com.umeng.socialize.UMShareListener).
package com.umeng.socialize;

import com.belribex.anycam.SharePlatform;

public interface UMShareListener {

    void onResult(SharePlatform platform);

    void onError(SharePlatform platform, Throwable t);
}
