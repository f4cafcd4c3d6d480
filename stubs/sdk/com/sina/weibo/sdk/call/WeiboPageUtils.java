// Stand-in for the Weibo SDK's WeiboPageUtils: no Weibo client here, so it always throws.
package com.sina.weibo.sdk.call;

import android.content.Context;

public final class WeiboPageUtils {

    public static void viewUserInfo(Context context, String uid, String screenName, String extra)
            throws WeiboNotInstalledException {
        throw new WeiboNotInstalledException("no Weibo client on this device");
    }
}
