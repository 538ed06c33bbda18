/*
 * Status fields shared by all answers; callers treat ret equal to "ok" as success.
 */
package com.zenreren.qmw.net.response;

public class BaseResponse {

    private String ret;
    private String return_msg;

    public String getRet() {
        return ret;
    }

    public String getReturn_msg() {
        return return_msg;
    }
}
