// Stand-in for the QQ SDK's Tencent: login signs in this device's one stand-in QQ account at
// once (onComplete with a new access_token, expires_in and the account's openid); the token is
// kept in a QQToken; a WPA chat fails (non-zero). No activity result is handed back.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private static final int ERROR_NOT_INSTALLED = -1;

    // The stand-in account: the same on each login of this process (read by UserInfo).
    public static final String ACCOUNT_OPEN_ID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
    public static final String ACCOUNT_NICKNAME = "QQ Traveller";

    private final QQToken qqToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            answer.put("expires_in", "7776000");
            answer.put("openid", ACCOUNT_OPEN_ID);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (listener != null) {
            listener.onComplete(answer);
        }
        return 0;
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
