/*
 * Models a global-configuration response: an int code, a message, and a DataBean. The DataBean
 * carries links, the latest version string, an appCheck flag, ad switches, per-slot ad settings,
 * share-view texts, a gift entry and display limits. The top-level class and the first fields of
 * DataBean have no setters, so code that builds an instance by hand cannot fill them. Ad settings
 * are split in two. AdSwitchBean holds on/off flags and AdConfigBean holds slot details, both
 * using the names shanping, interstitial and giftBox.
 */
package com.belribex.anycam.entity;

import java.util.List;

public class PinsGlobalConfigResponse {

    /**
     * An int here, whereas AdConfigResult keeps its code as a String, so the two results cannot
     * share status-check code directly.
     */
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Static nested class, so it can be created without a response instance. Its getters return
     * stored references with no defaults, so sections that were never set read as null.
     */
    public static class DataBean {

        private String shareUrl;

        private String latestAppVer;

        private AdConfigBean adConfig;
        private String helpUrl;
        private AdSwitchBean adSwitch;
        private ShareViewBean shareView;
        private GiftBean gift;
        /**
         * Primitive, so it reads false when never set.
         */
        private boolean appCheck;
        /**
         * Refers to DataBean.ProShowLimit, the inner class declared at the end of DataBean, not to
         * ConfigInfo.ProShowLimit.
         */
        private ProShowLimit proShowLimit;

        public ProShowLimit getProShowLimit() {
            return proShowLimit;
        }

        public void setProShowLimit(ProShowLimit proShowLimit) {
            this.proShowLimit = proShowLimit;
        }

        public String getShareUrl(){
            return shareUrl;
        }

        public String getLatestAppVer(){
            return latestAppVer;
        }

        public AdConfigBean getAdConfig() {
            return adConfig;
        }

        public String getHelpUrl() {
            return helpUrl;
        }

        public AdSwitchBean getAdSwitch() {
            return adSwitch;
        }

        public ShareViewBean getShareView() {
            return shareView;
        }

        public GiftBean getGift() {
            return gift;
        }

        public void setGift(GiftBean gift) {
            this.gift = gift;
        }

        public boolean isAppCheck() {
            return appCheck;
        }

        public void setAppCheck(boolean appCheck) {
            this.appCheck = appCheck;
        }

        /**
         * Icon and link pair for the gift entry. It is not the same type as AdConfigBean.GiftBean,
         * which describes an ad slot instead.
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
         * Holds two independent strings, save and setting, each null until set.
         */
        public static class ShareViewBean {
            private String save;
            private String setting;

            public String getSetting() {
                return setting;
            }

            public void setSetting(String setting) {
                this.setting = setting;
            }

            public String getSave() {
                return save;
            }

            public void setSave(String save) {
                this.save = save;
            }
        }

        /**
         * Primitive flags for three ad slots, each false unless set. They line up by name with the
         * shanping, interstitial and giftBox members of AdConfigBean, which carry the slot
         * details.
         */
        public static class AdSwitchBean {
            private boolean shanping;
            private boolean interstitial;
            private boolean giftBox;

            public boolean isShanping() {
                return shanping;
            }

            public void setShanping(boolean shanping) {
                this.shanping = shanping;
            }

            public boolean isInterstitial() {
                return interstitial;
            }

            public void setInterstitial(boolean interstitial) {
                this.interstitial = interstitial;
            }

            public boolean isGiftBox() {
                return giftBox;
            }

            public void setGiftBox(boolean giftBox) {
                this.giftBox = giftBox;
            }
        }

        /**
         * Inside this class the simple name GiftBean resolves to the nested AdConfigBean.GiftBean,
         * not DataBean.GiftBean. So giftBox holds appId, posType, eventId and extra rather than an
         * icon and url.
         */
        public static class AdConfigBean {
            private String tjUrl;
            private GiftBean giftBox;
            private InterstitialBean interstitial;
            private ShanpingBean shanping;

            public String getTjUrl() {
                return tjUrl;
            }

            public void setTjUrl(String tjUrl) {
                this.tjUrl = tjUrl;
            }

            public ShanpingBean getShanping() {
                return shanping;
            }

            public void setShanping(ShanpingBean shanping) {
                this.shanping = shanping;
            }

            public InterstitialBean getInterstitial() {
                return interstitial;
            }

            public void setInterstitial(InterstitialBean interstitial) {
                this.interstitial = interstitial;
            }

            public GiftBean getGiftBox() {
                return giftBox;
            }

            public void setGiftBox(GiftBean giftBox) {
                this.giftBox = giftBox;
            }

            /**
             * GiftBean, InterstitialBean and ShanpingBean declare the same four members with the
             * same types but share no common supertype. Code that handles all three must therefore
             * be written once per class.
             */
            public static class GiftBean {
                /**
                 * appId and posType are primitive ints and read 0 when unset.
                 */
                private int appId;
                private int posType;
                /**
                 * Both lists are stored and returned by reference with no copy, so changes made
                 * through a returned list show up in the bean; either list may be null.
                 */
                private List<Integer> eventId;
                private List<String> extra;

                public int getAppId() {
                    return appId;
                }

                public void setAppId(int appId) {
                    this.appId = appId;
                }

                public int getPosType() {
                    return posType;
                }

                public void setPosType(int posType) {
                    this.posType = posType;
                }

                public List<Integer> getEventId() {
                    return eventId;
                }

                public void setEventId(List<Integer> eventId) {
                    this.eventId = eventId;
                }

                public List<String> getExtra() {
                    return extra;
                }

                public void setExtra(List<String> extra) {
                    this.extra = extra;
                }
            }

            /**
             * Same shape as GiftBean above; reached through AdConfigBean.getInterstitial().
             */
            public static class InterstitialBean {
                private int appId;
                private int posType;
                private List<Integer> eventId;
                private List<String> extra;

                public int getAppId() {
                    return appId;
                }

                public void setAppId(int appId) {
                    this.appId = appId;
                }

                public int getPosType() {
                    return posType;
                }

                public void setPosType(int posType) {
                    this.posType = posType;
                }

                public List<Integer> getEventId() {
                    return eventId;
                }

                public void setEventId(List<Integer> eventId) {
                    this.eventId = eventId;
                }

                public List<String> getExtra() {
                    return extra;
                }

                public void setExtra(List<String> extra) {
                    this.extra = extra;
                }
            }

            /**
             * Same shape again; reached through AdConfigBean.getShanping().
             */
            public static class ShanpingBean {
                private int appId;
                private int posType;
                private List<Integer> eventId;
                private List<String> extra;

                public int getAppId() {
                    return appId;
                }

                public void setAppId(int appId) {
                    this.appId = appId;
                }

                public int getPosType() {
                    return posType;
                }

                public void setPosType(int posType) {
                    this.posType = posType;
                }

                public List<Integer> getEventId() {
                    return eventId;
                }

                public void setEventId(List<Integer> eventId) {
                    this.eventId = eventId;
                }

                public List<String> getExtra() {
                    return extra;
                }

                public void setExtra(List<String> extra) {
                    this.extra = extra;
                }
            }
        }

        /**
         * Non-static inner class of DataBean, so a new instance needs a DataBean, as in data.new
         * ProShowLimit(). appLaunch and clickSave are ints that default to 0.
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
    }
}
