// Stand-in for the Facebook SDK's FacebookSdk: the stand-in login needs no set-up, so initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
