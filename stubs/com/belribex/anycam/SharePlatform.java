// Stand-in for the Umeng share SDK's platform names (com.umeng.socialize.bean.SHARE_MEDIA); the
// share sheet lets the user pick the app, and the platform is handed back to the listener.
package com.belribex.anycam;

/**
 * Subset of SHARE_MEDIA.
 */
public enum SharePlatform {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
