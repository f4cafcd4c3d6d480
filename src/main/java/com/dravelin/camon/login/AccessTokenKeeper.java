/*
 * Stores a Weibo Oauth2AccessToken as three entries, UID, TOKEN and EXPIRES_TIME, in one
 * preferences file, so writeAccessToken and readAccessToken round-trip the same token.
 */
package com.dravelin.camon.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token in a private preferences file named by TAG.
 */
public class AccessTokenKeeper {

    private static final String TAG = "AccessTokenKeeper";

    private static final String UID = "UID";
    private static final String TOKEN = "TOKEN";
    private static final String EXPIRES_TIME = "EXPIRES_TIME";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        editor.putString(UID, token.getUid());
        editor.putString(TOKEN, token.getToken());
        editor.putLong(EXPIRES_TIME, token.getExpiresTime());
        // commit writes synchronously, so a readAccessToken right after this sees the new values.
        editor.commit();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // This method never returns null; if nothing was written, the token is built from the
        // default values below.
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(preferences.getString(UID, ""));
        token.setToken(preferences.getString(TOKEN, ""));
        token.setExpiresTime(preferences.getLong(EXPIRES_TIME, 0));
        return token;
    }
}
