// Stand-in for the Weibo SDK's WeiboNotInstalledException: a checked exception.
package com.sina.weibo.sdk.call;

public class WeiboNotInstalledException extends Exception {

    public WeiboNotInstalledException(String message) {
        super(message);
    }
}
