/*
 * Gson target for the CONFIG answer, with config and shareConfig nested under datas; MyApplication
 * copies both out of it.
 */
package com.zenreren.qmw.net.response;

/**
 * 启动时的分享配置(CONFIG)
 */
public class ConfigResponse extends BaseResponse {

    private DatasBean datas;

    public DatasBean getDatas() {
        return datas;
    }

    public static class DatasBean {
        private Config config;
        private ShareConfig shareConfig;

        public Config getConfig() {
            return config;
        }

        public ShareConfig getShareConfig() {
            return shareConfig;
        }
    }

    public static class Config {
        /**
         * The "" defaults hold for objects MyApplication creates itself. They also hold for keys
         * missing from parsed JSON, because Gson uses the no-argument constructor and keeps these
         * initializers.
         */
        private String shareCode = "";
        private String articleShareCode = "";
        private String shareAppPackages = "";

        public String getShareCode() {
            return shareCode;
        }

        public String getArticleShareCode() {
            return articleShareCode;
        }

        public String getShareAppPackages() {
            return shareAppPackages;
        }
    }

    public static class ShareConfig {
        private String shareSetting = "";

        public String getShareSetting() {
            return shareSetting;
        }
    }
}
