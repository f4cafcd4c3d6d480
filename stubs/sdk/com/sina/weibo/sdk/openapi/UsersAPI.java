// Stand-in for the Weibo SDK's UsersAPI: show answers the JSON (screen_name, profile_image_url) of
// the stand-in account that SsoHandler signed in; with no valid token, or another uid, it reports
// onWeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

    private final Oauth2AccessToken accessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void show(long uid, RequestListener listener) {
        if (accessToken == null || !accessToken.isSessionValid()) {
            listener.onWeiboException(new WeiboException("Weibo user info failed: the token is not valid"));
        } else if (uid != SsoHandler.ACCOUNT_UID) {
            listener.onWeiboException(new WeiboException("Weibo user info failed: no user " + uid));
        } else {
            try {
                JSONObject user = new JSONObject();
                user.put("id", uid);
                user.put("screen_name", SsoHandler.ACCOUNT_SCREEN_NAME);
                user.put("profile_image_url", ""); // the stand-in account has no photo
                listener.onComplete(user.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
