/*
 * Keeps a set of values from one private SharedPreferences file in public static fields, so other
 * code can read them without a Context. Each KEY_ constant names a stored entry and sits beside
 * the field that caches it. The save methods write one entry with apply() and then call loadPrefs,
 * which rereads every cached entry, so the fields follow the latest write made in this process.
 * The fields are only current after loadPrefs has run at least once, either directly or through a
 * save.
 */
package com.belribex.anycam;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类。
 */
public final class AppPrefs2 {
    /**
     * Every method here passes this name to getSharedPreferences, so changing it moves all reads
     * and writes to a different store.
     */
    public static String PREFS_NAME = "User_Infos";
    public static String firstIntoCutPast = "";
    public static String languageType = "";
    public static String guanFangTypeList = "";
    public static String KEY_FIRST_INTO_CUT_PAST = "firstintocutpast";
    public static String KEY_LANGUAGE_TYPE = "languagetype";
    public static String KEY_GUANFANG_TYPE_LIST = "guanfangtypelist";
    public static String KEY_UPDATE_CONFIG = "updateConfig";
    public static String updateConfig = "";

    public static String adPhotoBannerUnused = "";

    public static String KEY_AD_PHOTO_BANNER = "adPhotoBanner";
    public static String adPhotoBanner = "";

    public static String KEY_AD_INTERSTITIAL = "adInterstitial";
    public static String adInterstitial = "";

    public static String KEY_AD_SETTING = "adSetting";
    public static String adSetting = "";

    public static String KEY_AD_QUIT_APP = "adQuitApp"; //退出app
    public static String adQuitApp = "";

    public static String KEY_AD_QUIT_PIC_EDIT = "adQuitPicEdit"; //退出制图页面
    public static String adQuitPicEdit = "";

    public static String KEY_AD_LAUNCH = "adLaunch"; //启动时
    public static String adLaunch = "";


    public static String KEY_APP_CODE = "appcode";
    public static String appCode = "";

    public static String KEY_FIRST_BINDING = "firstBinding";
    public static String firstBinding = "";

    public static String KEY_STICKER_NEW_ID = "stickerNewId";
    public static String stickerNewId = "";

    public static String KEY_STICKER_NEW_SHOW = "stickerNewShow";
    /**
     * No save method here writes a long, so this entry must be written as a long by other code; an
     * int stored under this key would make getLong throw ClassCastException.
     */
    public static long stickerNewShow = 0;

    public static String KEY_TEMPLAT_NEW_ID = "templatNewId";
    public static String templatNewId = "";

    public static String KEY_TEMPLAT_NEW_SHOW = "templatNewShow";
    public static long templatNewShow = 0;

    public static String KEY_FIRST_INSTALL = "firstInstall";
    public static String firstInstall = "";

    public static String KEY_IS_SHOW_EDIT_BACK_AD = "isShowEditBackAd";
    /**
     * Until loadPrefs runs, this holds Java's default false; after loading, a missing key gives
     * true, as it does for the other two ad flags.
     */
    public static boolean isShowEditBackAd;

    public static String KEY_IS_SHOW_MAIN_AD = "isShowMainAd";
    public static boolean isShowMainAd;

    public static String KEY_IS_SHOW_SAVE_AD = "isShowSaveAd";
    public static boolean isShowSaveAd;

    public static String KEY_SHOW_PRO_LAUNCH = "showProLaunch";
    public static int showProLaunch;

    public static String KEY_SHOW_PRO_SAVE = "showProSave";
    public static int showProSave;


    /**
     * Reassigned on every call instead of being cached once; getSharedPreferences returns the same
     * instance for a given name within a process.
     */
    private static SharedPreferences sharedPreferences;


    /**
     * Stores a string under key and refreshes every cached field; the key should be a KEY_
     * constant that loadPrefs reads as a string for the matching field to change.
     */
    public static void saveString(Context context, String key, String value) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
        // apply() updates the in-memory map at once and writes to disk in the background, so this
        // reread already sees value.
        loadPrefs(context);
    }

    /**
     * Use only for keys that loadPrefs reads with getInt, such as the show-pro counters; an int
     * under a key read by getString would throw ClassCastException.
     */
    public static void saveInt(Context context, String key, int value) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(key, value).apply();
        loadPrefs(context);
    }


    /**
     * Reloads all cached fields, with defaults for missing keys: empty string for text, 0 for
     * numbers, true for the ad flags and "11" for the language type.
     */
    public static void loadPrefs(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        firstIntoCutPast = sharedPreferences.getString(KEY_FIRST_INTO_CUT_PAST, "");
        languageType = sharedPreferences.getString(KEY_LANGUAGE_TYPE, "11");
        guanFangTypeList = sharedPreferences.getString(KEY_GUANFANG_TYPE_LIST, "");
        updateConfig = sharedPreferences.getString(KEY_UPDATE_CONFIG, "");
        adPhotoBanner = sharedPreferences.getString(KEY_AD_PHOTO_BANNER, "");
        adInterstitial = sharedPreferences.getString(KEY_AD_INTERSTITIAL, "");
        adSetting = sharedPreferences.getString(KEY_AD_SETTING, "");
        appCode = sharedPreferences.getString(KEY_APP_CODE, "");
        firstBinding = sharedPreferences.getString(KEY_FIRST_BINDING, "");
        stickerNewId = sharedPreferences.getString(KEY_STICKER_NEW_ID, "");
        templatNewId = sharedPreferences.getString(KEY_TEMPLAT_NEW_ID, "");
        stickerNewShow = sharedPreferences.getLong(KEY_STICKER_NEW_SHOW, 0);
        templatNewShow = sharedPreferences.getLong(KEY_TEMPLAT_NEW_SHOW, 0);
        firstInstall = sharedPreferences.getString(KEY_FIRST_INSTALL, "");

        adQuitApp = sharedPreferences.getString(KEY_AD_QUIT_APP, "");
        adQuitPicEdit = sharedPreferences.getString(KEY_AD_QUIT_PIC_EDIT, "");
        adLaunch = sharedPreferences.getString(KEY_AD_LAUNCH, "");

        isShowMainAd = sharedPreferences.getBoolean(KEY_IS_SHOW_MAIN_AD, true);
        isShowEditBackAd = sharedPreferences.getBoolean(KEY_IS_SHOW_EDIT_BACK_AD, true);
        isShowSaveAd = sharedPreferences.getBoolean(KEY_IS_SHOW_SAVE_AD, true);
        showProLaunch = sharedPreferences.getInt(KEY_SHOW_PRO_LAUNCH, 0);
        showProSave = sharedPreferences.getInt(KEY_SHOW_PRO_SAVE, 0);

    }


}
