/*
 * Gson target for the getOpenId answer, reading only its top-level openid.
 */
package com.pridato.studyplatform.entity;

public class wxOpenId {
    private String openid;

    public String getOpenid() {
        return openid;
    }
}
