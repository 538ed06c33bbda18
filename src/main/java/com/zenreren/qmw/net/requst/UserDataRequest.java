/*
 * Gson writes the field name userid as the JSON key.
 */
package com.zenreren.qmw.net.requst;

/**
 * 用户数据(INF_TOP)的参数
 */
public class UserDataRequest {

    private String userid;

    public UserDataRequest(String userId) {
        this.userid = userId;
    }
}
