// Stand-in for the Weibo SDK's SsoHandler: no Weibo client here, so authorize reports
// onWeiboException at once; activity results carry nothing for it.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo login failed: no Weibo client on this device"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
