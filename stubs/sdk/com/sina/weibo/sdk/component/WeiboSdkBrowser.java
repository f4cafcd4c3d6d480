// Stand-in for the Weibo SDK's in-app browser: opens the URL with a plain ACTION_VIEW intent;
// the AuthInfo and listener go unused, as no sign-in comes back.
package com.sina.weibo.sdk.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public final class WeiboSdkBrowser {

    public static void startAuth(Context context, String url, AuthInfo authInfo, WeiboAuthListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
