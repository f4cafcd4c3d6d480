/*
 * QQ login and QQ chat launching built on the Tencent SDK, held as a replaceable singleton.
 * setLoginCallback installs a UI listener and OnClickLogin starts the SDK login with it. On
 * completion the returned token, expiry and openid are stored on the Tencent object, then a
 * user-info request reads nickname and avatar and the listener receives a LoginResultData. SDK
 * errors and cancels are forwarded to the listener as loginError or loginCancel, and the Tencent
 * object and UI listener are exposed to callers.
 */
package com.dravelin.camon.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dravelin.camon.R;
import com.dravelin.camon.common.MLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginQQ extends BaseLogin {

    private static LoginQQ instance = null;

    private final Activity mActivity;

    private final Tencent mTencent;

    private IUiListener iUiListener;
    private IRequestListener iRequestListener;

    private LoginQQ(final Activity mActivity) {
        super(LoginType.QQ);
        this.mActivity = mActivity;
        // The Tencent client is created once per instance from the app id string resource.
        mTencent = Tencent.createInstance(mActivity.getString(R.string.qq_app_id), mActivity);
    }

    /**
     * Unconditionally replaces the singleton with a new Tencent client; setLoginCallback must be
     * called again on the new instance.
     */
    public static synchronized void newInstance(Activity mActivity) {
        instance = new LoginQQ(mActivity);
    }

    public static synchronized LoginQQ getInstance(Activity mActivity) {
        if (instance == null)
            newInstance(mActivity);
        return instance;
    }

    /**
     * Drops the singleton so the next getInstance builds a new one with the activity it is given.
     */
    public static void release() {
        instance = null;
    }

    @Override
    public void setLoginCallback(OnSnsLoginResultListener loginCallback) {
        super.setLoginCallback(loginCallback);
        MLog.d("setLoginCallback");
        // iUiListener stays null until this runs, so this must precede OnClickLogin. Token storage
        // comes before getUserInfo because getUserInfo checks the stored token.
        iUiListener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                MLog.d("QQ do complete");
                initQQOpenidAndToken(values);
                getUserInfo();
            }
        };
    }

    public void OnClickLogin() {
        mTencent.login(mActivity, "all", iUiListener);
    }

    /**
     * Checks, in order, three QQ client package names and treats the first one with a launch
     * intent as proof a client is installed; the intent itself is not started here.
     */
    public void startQQWPA(String uin) {
        PackageManager pm = mActivity.getPackageManager();
        Intent intent;
        boolean flag = false;
        // An empty or null uin shows the network error toast and skips the conversation.
        if (uin == null || TextUtils.isEmpty(uin)) {
            Toast.makeText(mActivity, mActivity.getString(R.string.message_network_error), Toast.LENGTH_SHORT).show();
        } else if ((intent = pm.getLaunchIntentForPackage(mActivity.getString(R.string.qq_app_package_name))) != null) {
            flag = true;
        } else if ((intent = pm.getLaunchIntentForPackage(mActivity.getString(R.string.qqi_app_package_name))) != null) {
            flag = true;
        } else if ((intent = pm.getLaunchIntentForPackage(mActivity.getString(R.string.qqlite_app_package_name))) != null) {
            flag = true;
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.message_center_not), Toast.LENGTH_SHORT).show();
        }
        if (flag) {
            // A non-zero return from the SDK is reported to the user as a receiver error toast.
            int isResult = mTencent.startWPAConversation(mActivity, uin, "");
            if (isResult != 0) {
                Toast.makeText(mActivity, mActivity.getString(R.string.message_receiver_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initQQOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.optString("access_token");
            String expires = jsonObject.optString("expires_in");
            String openId = jsonObject.optString("openid");

            // Stores the token only when all three values are non-empty; otherwise the Tencent
            // object keeps whatever it held before.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
            onSnsLoginResultListener.loginError(loginType,e.getMessage());
        }
    }

    /**
     * Adapter that sends every request failure type to the listener as loginError with the
     * exception message; subclasses override doComplete for the response.
     */
    public class BaseApiListener implements IRequestListener{

        protected void doComplete(JSONObject response) {

        }

        @Override
        public void onComplete(JSONObject response) {
            doComplete(response);
        }

        @Override
        public void onIOException(IOException e) {
            onSnsLoginResultListener.loginError(loginType,e.getMessage());
        }

        @Override
        public void onMalformedURLException(MalformedURLException e) {
            onSnsLoginResultListener.loginError(loginType,e.getMessage());
        }

        @Override
        public void onJSONException(JSONException e) {
            onSnsLoginResultListener.loginError(loginType,e.getMessage());
        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException e) {
            onSnsLoginResultListener.loginError(loginType,e.getMessage());
        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException e) {
            onSnsLoginResultListener.loginError(loginType,e.getMessage());
        }

        @Override
        public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {
            onSnsLoginResultListener.loginError(loginType,e.getMessage());
        }

        @Override
        public void onHttpStatusException(HttpUtils.HttpStatusException e) {
            onSnsLoginResultListener.loginError(loginType,e.getMessage());
        }

        @Override
        public void onUnknowException(Exception e) {
            onSnsLoginResultListener.loginError(loginType,e.getMessage());
        }
    }

    /**
     * Adapter for SDK UI callbacks: completion goes to doComplete, which does nothing unless
     * overridden; errors and cancels go to the listener.
     */
    public class BaseUiListener implements IUiListener {

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onComplete(Object object) {
            // Casts the result to JSONObject, so the SDK result object must be one.
            doComplete((JSONObject)object);
        }

        @Override
        public void onError(UiError uiError) {
            onSnsLoginResultListener.loginError(loginType, uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            onSnsLoginResultListener.loginCancel(loginType);
        }
    }

    private static final String FIGURE_URL = "figureurl";
    private static final String NICK_NAME = "nickname";

    public void getUserInfo() {
        // Without a stored token, reports loginError with an empty message instead of requesting
        // user info.
        if (mTencent.getAccessToken() != null) {
            UserInfo mUserInfo = new UserInfo(mActivity, mTencent.getQQToken());
            mUserInfo.getUserInfo(new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject object) {
                    String bussinessNickName = object.optString(NICK_NAME);
                    String photoUrl = object.optString(FIGURE_URL);

                    // Token, openid and expiry come from the Tencent object, not the response;
                    // nickname and figureurl come from the user-info JSON, missing keys giving
                    // empty strings.
                    LoginResultData loginResultData = new LoginResultData(loginType, mTencent.getAccessToken(), mTencent.getOpenId(),
                            Long.toString(mTencent.getExpiresIn()), bussinessNickName, photoUrl);

                    onSnsLoginResultListener.loginSuccess(loginType, loginResultData);
                }
            });
        } else {
            onSnsLoginResultListener.loginError(loginType,"");
        }
    }

    public Tencent getTencent() {
        return mTencent;
    }

    public IUiListener getiUiListener() {
        return iUiListener;
    }

}
