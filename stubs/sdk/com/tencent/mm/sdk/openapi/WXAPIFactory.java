// Stand-in for the WeChat SDK's WXAPIFactory: answers as a device without WeChat. registerApp
// succeeds and remembers the app id; sendReq, isWXAppInstalled and openWXApp say no.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoWeChatApi();
    }

    private static class NoWeChatApi implements IWXAPI {
        private String appId;

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(SendAuth.Req req) {
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean openWXApp() {
            return false;
        }
    }
}
