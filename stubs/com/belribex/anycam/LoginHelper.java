// Stand-in for the billing/login SDK that unlocks pro. No billing service is reachable here: pro is
// always unpaid, and nothing is bought.
package com.belribex.anycam;

import android.content.Context;

public final class LoginHelper {

    public static boolean isUnlocked(Context context, String appId, String key) {
        return false;
    }

    /**
     * Asks to buy pro; answers whether pro is unlocked afterwards.
     */
    public static boolean purchase(Context context, String appId, String key) {
        return false;
    }
}
