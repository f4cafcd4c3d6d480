// Stand-in for the QQ SDK's Tencent: answers as a device without QQ. The token is kept in a
// QQToken; login reports onError at once; a WPA chat fails (non-zero).
// No activity result is handed back.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private static final int ERROR_NOT_INSTALLED = -1;

    private final QQToken qqToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ login failed: no QQ client on this device", null));
        }
        return ERROR_NOT_INSTALLED;
    }

    public int startWPAConversation(Activity activity, String uin, String message) {
        return ERROR_NOT_INSTALLED;
    }

    public void setAccessToken(String token, String expiresInSeconds) {
        qqToken.setAccessToken(token, expiresInSeconds);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public String getAccessToken() {
        return qqToken.getAccessToken();
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    // Expiry as absolute milliseconds since the epoch, 0 when no token was set.
    public long getExpiresIn() {
        return qqToken.getExpireTimeInMillis();
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
