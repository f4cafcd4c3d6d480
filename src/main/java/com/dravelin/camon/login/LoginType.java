package com.dravelin.camon.login;

/**
 * SNS of a login; getType() is the number the web pages and the server use.
 */
public enum LoginType {
    QQ(1),
    WECHAT(2),
    WEIBO(3),
    FACEBOOK(4);

    private final int type;

    LoginType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
