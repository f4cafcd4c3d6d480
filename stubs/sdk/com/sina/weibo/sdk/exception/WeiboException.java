// Stand-in for the Weibo SDK's WeiboException: unchecked, with a message.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
