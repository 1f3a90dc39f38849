/*
 * Holds the app's global settings as a plain bean. It carries link strings, a latest-version
 * string and an appCheck flag. It also holds nested objects for ad switches, new sticker and
 * template ids, display limits, an interstitial upgrade switch and a gift entry. Getters return
 * the stored references unchanged, so any nested object that was never set is null.
 */
package com.belribex.anycam.entity;

import com.google.gson.annotations.SerializedName;

public class ConfigInfo {

    private String helpUrl;
    private String shareUrl;
    /**
     * Stored as text, so ordering it against the running version needs a version-aware comparison;
     * plain string order puts "10" before "9".
     */
    private String latestAppVer;
    /**
     * Primitive boolean, so it starts as false, Java's default, and isAppCheck never yields null.
     */
    private boolean appCheck;
    private AdSwitch adSwitch;
    private StickerNew stickerNew;
    private TemplateNew templateNew;
    private ProShowLimit proShowLimit;
    /**
     * Typed as ProSwitch even though the name mentions interstitials; it is the only ProSwitch
     * field in this class.
     */
    private ProSwitch interstitialProSwitch;
    private GiftBean gift;

    public ProShowLimit getProShowLimit() {
        return proShowLimit;
    }

    public void setProShowLimit(ProShowLimit proShowLimit) {
        this.proShowLimit = proShowLimit;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getLatestAppVer() {
        return latestAppVer;
    }

    public void setLatestAppVer(String latestAppVer) {
        this.latestAppVer = latestAppVer;
    }

    public boolean isAppCheck() {
        return appCheck;
    }

    public void setAppCheck(boolean appCheck) {
        this.appCheck = appCheck;
    }

    public AdSwitch getAdSwitch() {
        return adSwitch;
    }

    public void setAdSwitch(AdSwitch adSwitch) {
        this.adSwitch = adSwitch;
    }

    public StickerNew getStickerNew() {
        return stickerNew;
    }

    public void setStickerNew(StickerNew stickerNew) {
        this.stickerNew = stickerNew;
    }

    public TemplateNew getTemplateNew() {
        return templateNew;
    }

    public void setTemplateNew(TemplateNew templateNew) {
        this.templateNew = templateNew;
    }

    public ProSwitch getInterstitialProSwitch() {
        return interstitialProSwitch;
    }

    public void setInterstitialProSwitch(ProSwitch interstitialProSwitch) {
        this.interstitialProSwitch = interstitialProSwitch;
    }

    /**
     * Static nested class, so it can be created without a ConfigInfo. It has the same two fields
     * as PinsGlobalConfigResponse.DataBean.GiftBean but is a separate type, so an instance of one
     * cannot be assigned to a variable of the other.
     */
    public static class GiftBean {
        private String icon;
        private String url;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Every switch here is a String, unlike the boolean switches in
     * PinsGlobalConfigResponse.DataBean.AdSwitchBean, so callers must interpret the text
     * themselves. It is a non-static inner class, so new instances need a ConfigInfo, as in
     * config.new AdSwitch().
     */
    public class AdSwitch {
        private String quitApp;
        private String launch;
        private String quitPicEdit;
        private String banner;
        private String interstitial;
        private String setting;

        public String getLaunch() {
            return launch;
        }

        public void setLaunch(String launch) {
            this.launch = launch;
        }


        public String getQuitApp() {
            return quitApp;
        }

        public void setQuitApp(String quitApp) {
            this.quitApp = quitApp;
        }

        public String getQuitPicEdit() {
            return quitPicEdit;
        }

        public void setQuitPicEdit(String quitPicEdit) {
            this.quitPicEdit = quitPicEdit;
        }


        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public String getInterstitial() {
            return interstitial;
        }

        public void setInterstitial(String interstitial) {
            this.interstitial = interstitial;
        }

        public String getSetting() {
            return setting;
        }

        public void setSetting(String setting) {
            this.setting = setting;
        }
    }

    /**
     * StickerNew and TemplateNew each carry just an id string, null until set, and are non-static
     * inner classes tied to a ConfigInfo instance.
     */
    public class StickerNew {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public class TemplateNew {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Both counts are primitive ints and read 0 when never set. The class matches
     * DataBean.ProShowLimit in PinsGlobalConfigResponse field for field but is a different type,
     * so the two are not interchangeable.
     */
    public class ProShowLimit {
        private int appLaunch;
        private int clickSave;

        public int getAppLaunch() {
            return appLaunch;
        }

        public void setAppLaunch(int appLaunch) {
            this.appLaunch = appLaunch;
        }

        public int getClickSave() {
            return clickSave;
        }

        public void setClickSave(int clickSave) {
            this.clickSave = clickSave;
        }
    }

    /**
     * Both flags are initialised to false explicitly, which matches Java's default for boolean;
     * url is the only member that can be null.
     */
    public class ProSwitch {

        // "switch" is a Java keyword, so the JSON key is mapped explicitly
        @SerializedName(value = "switch")
        private boolean proSwitch = false;
        private boolean beforeSave = false;
        private String url;

        public boolean isProSwitch() {
            return proSwitch;
        }

        /**
         * The parameter name differs from the field, so the assignment needs no this. prefix.
         */
        public void setProSwitch(boolean aSwitch) {
            proSwitch = aSwitch;
        }

        public boolean isBeforeSave() {
            return beforeSave;
        }

        public void setBeforeSave(boolean beforeSave) {
            this.beforeSave = beforeSave;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public GiftBean getGift() {
        return gift;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }
}
