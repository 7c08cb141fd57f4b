package com.pridato.studyplatform.entity;

/**
 * The WeChat sign-in answer handed to the page as JSON.
 */
public class WXLoginEntity {
    private String openid;
    private String nickname;
    private String headimgurl;
    private String unionid;

    public WXLoginEntity(String openid, String nickname, String headimgurl, String unionid) {
        this.openid = openid;
        this.nickname = nickname;
        this.headimgurl = headimgurl;
        this.unionid = unionid;
    }
}
