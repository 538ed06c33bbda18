/*
 * Gson serializes this into the pars object with field names as JSON keys; with the one-argument
 * constructor art_typeid stays null, and Gson omits nulls by default.
 */
package com.zenreren.qmw.net.requst;

/**
 * 文章分类(ART_TYPE)和某分类的文章列表(ART_LIST)的参数
 */
public class ArtTypeRequestEntity {

    private String userid;
    private String art_typeid;

    public ArtTypeRequestEntity(String userId) {
        this.userid = userId;
    }

    public ArtTypeRequestEntity(String userId, String artTypeId) {
        this.userid = userId;
        this.art_typeid = artTypeId;
    }
}
