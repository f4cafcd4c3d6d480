/*
 * WeChat integration as a singleton built from a Context: the constructor creates the SDK API
 * object and registers the app id, OnClickLogin sends an authorization request, and startWechat
 * opens the WeChat app if installed. The request result is not passed to the listener here; only
 * whether sending succeeded is logged.
 */
package com.dravelin.camon.login;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dravelin.camon.R;
import com.dravelin.camon.common.MLog;

public class LoginWechat extends BaseLogin {

    private Context mContext;

    private IWXAPI iwxapi;

    private static LoginWechat instance = null;

    /**
     * Replacing the singleton creates and registers a fresh IWXAPI.
     */
    public static synchronized void newInstance(Context mContext){
        instance = new LoginWechat(mContext);
    }

    public static synchronized LoginWechat getInstance(Context mContext){
        if(instance == null)
            newInstance(mContext);
        return instance;
    }

    private LoginWechat(Context mContext) {
        super(LoginType.WECHAT);
        this.mContext = mContext;
        iwxapi = WXAPIFactory.createWXAPI(mContext, mContext.getString(R.string.wechat_app_id), true);
        iwxapi.registerApp(mContext.getString(R.string.wechat_app_id));
    }

    @Override
    public void setLoginCallback(OnSnsLoginResultListener loginCallback) {
        super.setLoginCallback(loginCallback);
    }

    /**
     * Asks for the snsapi_userinfo scope with a fixed state string; sendReq returning false is
     * only logged.
     */
    public void OnClickLogin() {
        MLog.d("clickLoginWechat");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_login";
        boolean sendFlag = iwxapi.sendReq(req);
        if(sendFlag)
            MLog.d("send req");
        else
            MLog.d("not send req :  app install message ");
    }

    public void startWechat(String state) {
        boolean isWechatInstalled = iwxapi.isWXAppInstalled();
        if(isWechatInstalled)
            iwxapi.openWXApp();
        else
            Toast.makeText(mContext, mContext.getString(R.string.message_center_wechat_not), Toast.LENGTH_SHORT).show();
    }

    private String buildTransaction(final String type) {
        // Builds a transaction tag: a null type gives the time alone, else type plus time, e.g.
        // "auth" at 12345 ms gives "auth12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }
}
