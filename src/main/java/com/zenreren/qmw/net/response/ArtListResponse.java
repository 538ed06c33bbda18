/*
 * Gson fills this from an ART_LIST answer, so field names must match the JSON keys.
 */
package com.zenreren.qmw.net.response;

import java.util.List;

public class ArtListResponse extends BaseResponse {

    private List<DatasBean> datas;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public static class DatasBean {
        private String art_title;
        private String art_url;

        public String getArt_url() {
            return art_url;
        }

        /**
         * ZQContentFragment's ArrayAdapter uses toString as the row text, so this returns the
         * title.
         */
        @Override
        public String toString() {
            return art_title;
        }
    }
}
