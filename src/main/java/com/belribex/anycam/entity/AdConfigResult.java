/*
 * Holds an ad-configuration reply as a three-level tree. The result carries a code and a data
 * object, the data wraps one AdConfig, and that AdConfig holds one AdConfigInfo per placement plus
 * a tjUrl string. Each getter returns the stored field as is, so any missing level stays null.
 * Callers must null-check every step of a chain such as getData().getAdConfig().getBanner().
 */
package com.belribex.anycam.entity;

public class AdConfigResult {

    /**
     * Kept as a String rather than a number, so checks against a status value must use string
     * equality, not ==.
     */
    private String code;
    private AdConfigData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public AdConfigData getData() {
        return data;
    }

    public void setData(AdConfigData data) {
        this.data = data;
    }

    /**
     * Non-static inner class: creating one with new needs an enclosing AdConfigResult, as in
     * result.new AdConfigData().
     */
    public class AdConfigData {
        private AdConfig adConfig;

        public AdConfig getAdConfig() {
            return adConfig;
        }

        public void setAdConfig(AdConfig adConfig) {
            this.adConfig = adConfig;
        }

        /**
         * Also non-static, so each instance is bound to an AdConfigData. AdConfigInfo is the
         * shared type for every placement field below, while tjUrl is a plain string.
         */
        public class AdConfig {
            private AdConfigInfo quitApp;
            private AdConfigInfo quitPicEdit;
            private AdConfigInfo launch;
            private AdConfigInfo setting;
            private String tjUrl;
            private AdConfigInfo interstitial;
            private AdConfigInfo banner;
            private AdConfigInfo giftBox;

            public AdConfigInfo getQuitApp() {
                return quitApp;
            }

            public void setQuitApp(AdConfigInfo quitApp) {
                this.quitApp = quitApp;
            }

            public AdConfigInfo getQuitPicEdit() {
                return quitPicEdit;
            }

            public AdConfigInfo getLaunch() {
                return launch;
            }

            public void setLaunch(AdConfigInfo launch) {
                this.launch = launch;
            }

            public void setQuitPicEdit(AdConfigInfo quitPicEdit) {
                this.quitPicEdit = quitPicEdit;
            }

            public String getTjUrl() {
                return tjUrl;
            }

            public void setTjUrl(String tjUrl) {
                this.tjUrl = tjUrl;
            }

            public AdConfigInfo getSetting() {
                return setting;
            }

            public void setSetting(AdConfigInfo setting) {
                this.setting = setting;
            }

            public AdConfigInfo getInterstitial() {
                return interstitial;
            }

            public void setInterstitial(AdConfigInfo interstitial) {
                this.interstitial = interstitial;
            }

            public AdConfigInfo getBanner() {
                return banner;
            }

            public void setBanner(AdConfigInfo banner) {
                this.banner = banner;
            }

            public AdConfigInfo getGiftBox() {
                return giftBox;
            }

            public void setGiftBox(AdConfigInfo giftBox) {
                this.giftBox = giftBox;
            }
        }

    }

}
