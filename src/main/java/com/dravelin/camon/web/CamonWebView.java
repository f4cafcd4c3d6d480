/*
 * A WebView that reports the vertical scroll direction. Each onScrollChanged compares the new top
 * offset t with the old one and calls the registered callback only when a single step moves more
 * than the threshold.
 */
package com.dravelin.camon.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the app's pages, with JavaScript on for CamonBridge. Scrolling down past
 * SCROLL_THRESHOLD pixels calls onHide, scrolling up past it onShow.
 */
public class CamonWebView extends WebView {
    private static final int SCROLL_THRESHOLD = 20;

    /**
     * Null until set; until then, scroll changes are ignored.
     */
    private OnScrollChangedCallback onScrollChangedCallback;

    public CamonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            // A 30 px step down, from oldt 120 to t 150, exceeds 20 and calls onHide. A 10 px step
            // calls nothing, and so does a step of exactly 20.
            if (t - oldt > SCROLL_THRESHOLD) {
                onScrollChangedCallback.onHide();
            } else if (oldt - t > SCROLL_THRESHOLD) {
                onScrollChangedCallback.onShow();
            }
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {
        void onHide();
        void onShow();
    }
}
