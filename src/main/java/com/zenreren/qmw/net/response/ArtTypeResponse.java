/*
 * Gson target for the channel list. Each entry pairs an id, which ART_LIST requests send back,
 * with the name shown in the channel tabs and the channel grid.
 */
package com.zenreren.qmw.net.response;

import java.util.List;

public class ArtTypeResponse extends BaseResponse {

    private List<DatasBean> datas;
    private int displayindex;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public int getDisplayindex() {
        return displayindex;
    }

    public static class DatasBean {
        private String art_typeid;
        private String art_typename;

        public String getArt_typeid() {
            return art_typeid;
        }

        public String getArt_typename() {
            return art_typename;
        }
    }
}
