/*
 * Common base for the social login classes: holds the provider type and one result listener, which
 * subclasses invoke with success data, an error message or a cancel.
 */
package com.dravelin.camon.login;

public class BaseLogin {

    protected OnSnsLoginResultListener onSnsLoginResultListener;

    protected final LoginType loginType;

    public BaseLogin(LoginType loginType) {
        this.loginType = loginType;
    }

    public interface OnSnsLoginResultListener {
        void loginSuccess(LoginType loginType, LoginResultData loginResultData);
        void loginError(LoginType loginType, String msg);
        void loginCancel(LoginType loginType);
    }

    public void setOnSnsLoginResultListener(OnSnsLoginResultListener onSnsLoginResultListener) {
        this.onSnsLoginResultListener = onSnsLoginResultListener;
    }

    /**
     * Subclasses override this to wire their SDK callbacks; the base only stores the listener.
     */
    public void setLoginCallback(OnSnsLoginResultListener loginCallback) {
        this.setOnSnsLoginResultListener(loginCallback);
    }
}
