// Stand-in for the Weibo SDK's SsoHandler: authorize signs in this device's one stand-in Weibo
// account at once (onComplete with its numeric uid, a new access_token and expires_in);
// activity results carry nothing for it.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {

    // The stand-in account: the same on each login of this process (read by UsersAPI).
    public static final long ACCOUNT_UID = 1000000000L + new Random().nextInt(Integer.MAX_VALUE);
    public static final String ACCOUNT_SCREEN_NAME = "Weibo Traveller";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", Long.toString(ACCOUNT_UID));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "86400");
        listener.onComplete(values);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
