package com.dravelin.camon.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravelin.camon.R;

/**
 * Keeps the pages in the web view. A page that asks for the site's login page gets callbackLogin
 * instead, so the app's own login runs.
 */
public class CamonWebViewClient extends WebViewClient {
    private final Context context;
    private CallbackLogin callbackLogin;

    public CamonWebViewClient(Context context) {
        this.context = context;
    }

    public void setCallbackLogin(CallbackLogin callbackLogin) {
        this.callbackLogin = callbackLogin;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains(context.getString(R.string.usol_login))) {
            if (callbackLogin != null) {
                callbackLogin.callbackLogin();
            }
            return true;
        }
        return false;
    }

    public interface CallbackLogin {
        void callbackLogin();
    }
}
