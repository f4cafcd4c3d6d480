// Stand-in for the QQ SDK's QQToken: a plain holder of the token, open id and expiry.
package com.tencent.connect.auth;

public class QQToken {

    private String accessToken;
    private String openId;
    private long expireTimeInMillis;

    // Seconds from now, kept as absolute millis; a non-number throws NumberFormatException.
    public void setAccessToken(String accessToken, String expiresInSeconds) {
        long seconds = Long.parseLong(expiresInSeconds);
        this.accessToken = accessToken;
        this.expireTimeInMillis = System.currentTimeMillis() + seconds * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public long getExpireTimeInMillis() {
        return expireTimeInMillis;
    }
}
