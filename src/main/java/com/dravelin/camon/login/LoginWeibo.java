/*
 * Weibo login and profile opening as a singleton. setLoginCallback builds the auth listener and
 * SSO handler, and OnClickLogin runs SSO authorization. A valid token is saved with
 * AccessTokenKeeper, then read back to request the user's profile, and the listener gets a
 * LoginResultData with screen name and avatar URL. startWeibo opens a user's page in the Weibo
 * client or, when it is not installed, in the SDK browser.
 */
package com.dravelin.camon.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.call.WeiboNotInstalledException;
import com.sina.weibo.sdk.call.WeiboPageUtils;
import com.sina.weibo.sdk.component.WeiboSdkBrowser;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.dravelin.camon.R;

public class LoginWeibo extends BaseLogin {

    private final Activity mActivity;
    private final Context mContext;

    private AuthInfo mAuthInfo;

    private SsoHandler mSsoHandler;

    private AuthListener mLoginListener;

    private static LoginWeibo instance = null;

    /**
     * Replaces the singleton; the new instance has no handler or listener until setLoginCallback
     * runs again.
     */
    public static synchronized void newInstance(Activity mActivity) {
        instance = new LoginWeibo(mActivity);
    }

    public static synchronized LoginWeibo getInstance(Activity mActivity) {
        if (instance == null)
            newInstance(mActivity);
        return instance;
    }

    private LoginWeibo(Activity mActivity) {
        super(LoginType.WEIBO);
        this.mContext = mActivity;
        this.mActivity = mActivity;
        // AuthInfo takes the app key, redirect URL and scope from string resources.
        mAuthInfo = new AuthInfo(mContext, mContext.getString(R.string.weibo_app_key),
                mContext.getString(R.string.weibo_app_redirect_url), mContext.getString(R.string.weibo_app_scope));
    }

    @Override
    public void setLoginCallback(final OnSnsLoginResultListener loginCallback) {
        super.setLoginCallback(loginCallback);
        mLoginListener = new AuthListener();
        mSsoHandler = new SsoHandler(mActivity, mAuthInfo);
    }

    /**
     * Does nothing until setLoginCallback has created the handler and listener.
     */
    public void OnClickLogin() {
        if(mSsoHandler != null && mLoginListener != null)
            mSsoHandler.authorize(mLoginListener);
    }

    /**
     * An empty or null uid shows the network error toast.
     */
    public void startWeibo(String uid) {
        if (uid == null || TextUtils.isEmpty(uid)) {
            Toast.makeText(mActivity, mActivity.getString(R.string.message_network_error), Toast.LENGTH_SHORT).show();
        } else {
            try {
                //跳转到该微博用户的页面。
                WeiboPageUtils.viewUserInfo(mActivity, uid,"","");
            } catch (WeiboNotInstalledException e) {
                // The fallback page URL is formatted from a string resource with the uid;
                // mLoginListener is null if setLoginCallback was never called.
                WeiboSdkBrowser.startAuth(mActivity, mActivity.getString(R.string.weibo_camon_page, uid),
                        mAuthInfo, mLoginListener);
            }
        }
    }

    public AuthInfo getmAuthInfo() {
        return mAuthInfo;
    }

    public AuthListener getmLoginListener() {
        return mLoginListener;
    }

    public SsoHandler getmSsoHandler() {
        return mSsoHandler;
    }

    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // An unparsable or invalid token produces no listener call, so the caller sees neither
            // success nor error.
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken != null && accessToken.isSessionValid()) {
                // The token is persisted first because getUserInfo reads it back from
                // AccessTokenKeeper rather than receiving it.
                AccessTokenKeeper.writeAccessToken(mActivity, accessToken);
                getUserInfo();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            onSnsLoginResultListener.loginError(loginType, e.getMessage());
        }

        @Override
        public void onCancel() {
            onSnsLoginResultListener.loginCancel(loginType);
        }
    }

    private void getUserInfo() {
        final Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mActivity);
        UsersAPI mUsersAPI = new UsersAPI(mActivity, mContext.getString(R.string.weibo_app_key), accessToken);
        // The uid must be numeric; Long.parseLong throws NumberFormatException otherwise, before
        // any request is sent.
        long uid = Long.parseLong(accessToken.getUid());
        mUsersAPI.show(uid, new RequestListener() {
            @Override
            public void onComplete(String response) {
                User user = User.parse(response);
                // If the response cannot be parsed into a User, no listener call is made.
                if (user != null) {
                    // Token, uid and expiry come from the saved token; expiry is its expires time
                    // written as a decimal string.
                    LoginResultData loginResultData = new LoginResultData(loginType, accessToken.getToken(), accessToken.getUid(),
                            Long.toString(accessToken.getExpiresTime()), user.screen_name, user.profile_image_url);

                    onSnsLoginResultListener.loginSuccess(loginType, loginResultData);
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                onSnsLoginResultListener.loginError(loginType,e.getMessage());
            }
        });
    }
}
