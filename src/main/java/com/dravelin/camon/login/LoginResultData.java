/*
 * Value object carrying one provider's login outcome; fields are set once in the constructor and
 * only read through getters.
 */
package com.dravelin.camon.login;

public class LoginResultData {

    private LoginType loginType;

    private String nickName;

    private String accessToken;

    private String openId;

    /**
     * Expiry as a string whose meaning depends on the provider: Facebook gives epoch milliseconds,
     * Weibo the token's expires time, QQ the Tencent expires-in value.
     */
    private String expires;

    private String photoUrl;

    public LoginResultData(LoginType loginType, String accessToken, String openId, String expires, String nickName, String photoUrl) {
        this.loginType = loginType;
        this.nickName = nickName;
        this.accessToken = accessToken;
        this.openId = openId;
        this.expires = expires;
        this.photoUrl = photoUrl;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getExpires() {
        return expires;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
