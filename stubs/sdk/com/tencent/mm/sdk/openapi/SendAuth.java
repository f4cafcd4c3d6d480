// Stand-in for the WeChat SDK's SendAuth: only the auth request's scope and state.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

    public static class Req {
        public String scope;
        public String state;
    }
}
