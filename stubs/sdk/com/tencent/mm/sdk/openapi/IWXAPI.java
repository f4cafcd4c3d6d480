// Stand-in for the WeChat SDK's IWXAPI (see WXAPIFactory for how this host answers).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
    boolean sendReq(SendAuth.Req req);
    boolean isWXAppInstalled();
    boolean openWXApp();
}
