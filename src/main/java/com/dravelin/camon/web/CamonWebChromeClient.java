/*
 * Runs the platform's own onReceivedTitle first and then hands the same title to doReceivedTitle,
 * so a subclass follows page titles by implementing that one method.
 */
package com.dravelin.camon.web;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes each page title to doReceivedTitle.
 */
public abstract class CamonWebChromeClient extends WebChromeClient {

    public CamonWebChromeClient(Context context) {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        doReceivedTitle(title);
    }

    public abstract void doReceivedTitle(String title);
}
