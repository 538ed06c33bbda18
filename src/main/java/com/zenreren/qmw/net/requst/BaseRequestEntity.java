/*
 * Gson turns this into the jdata form field. Field names are the JSON keys, so renaming a field
 * changes what the server receives. Unset fields stay null and are left out of the JSON by
 * default.
 */
package com.zenreren.qmw.net.requst;

/**
 * 请求体jdata
 */
public class BaseRequestEntity {

    private String app_id;
    private String app_token;
    private Object pars;
    private String version;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setApp_token(String app_token) {
        this.app_token = app_token;
    }

    public void setPars(Object pars) {
        this.pars = pars;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
