/*
 * Gson target for the user data answer requested with UserDataRequest. datas wraps userInfo, and
 * every userInfo field is a String, so callers must parse any number they need.
 */
package com.zenreren.qmw.net.response;

public class UserDataResponse extends BaseResponse {

    private DatasBean datas;

    public DatasBean getDatas() {
        return datas;
    }

    public static class DatasBean {
        private UserInfoBean userInfo;

        public UserInfoBean getUserInfo() {
            return userInfo;
        }
    }

    /**
     * Field names are the JSON keys; a key missing from the answer leaves its getter returning
     * null.
     */
    public static class UserInfoBean {
        private String headurl;
        private String usercode;
        private String username;
        private String todayaccount;
        private String account;
        private String subqty;
        private String todaysubqty;

        public String getHeadurl() {
            return headurl;
        }

        public String getUsercode() {
            return usercode;
        }

        public String getUsername() {
            return username;
        }

        public String getTodayaccount() {
            return todayaccount;
        }

        public String getAccount() {
            return account;
        }

        public String getSubqty() {
            return subqty;
        }

        public String getTodaysubqty() {
            return todaysubqty;
        }
    }
}
