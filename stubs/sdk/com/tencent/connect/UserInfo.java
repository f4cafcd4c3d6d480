// Stand-in for the QQ SDK's UserInfo: getUserInfo answers the profile (nickname, figureurl) of the
// stand-in account that Tencent.login signed in; without that account's token it reports onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token.getAccessToken() == null || !Tencent.ACCOUNT_OPEN_ID.equals(token.getOpenId())) {
            listener.onError(new UiError(-1, "QQ user info failed: no signed-in account for this token", null));
            return;
        }
        JSONObject profile = new JSONObject();
        try {
            profile.put("nickname", Tencent.ACCOUNT_NICKNAME);
            profile.put("figureurl", ""); // the stand-in account has no photo
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(profile);
    }
}
