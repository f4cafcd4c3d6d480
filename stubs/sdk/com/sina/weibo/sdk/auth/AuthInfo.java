// Stand-in for the Weibo SDK's AuthInfo: the stand-in sign-in needs none of its settings, so nothing is kept.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
