// Stand-in for the billing/login SDK that unlocks pro. No billing service is reachable here: pro is
// unpaid, and nothing is bought, unless a test calls setUnlockedForTest(true).
package com.belribex.anycam;

import android.content.Context;

public final class LoginHelper {
    private static boolean unlocked;

    public static boolean isUnlocked(Context context, String appId, String key) {
        return unlocked;
    }

    /**
     * Asks to buy pro; answers whether pro is unlocked afterwards.
     */
    public static boolean purchase(Context context, String appId, String key) {
        return unlocked;
    }

    public static void setUnlockedForTest(boolean unlockedForTest) {
        unlocked = unlockedForTest;
    }
}
