/*
 * Loads a URL into a CamonWebView and ties the page to the rest of the app. getInstance puts the
 * title and url into the arguments; onCreateView reads them to load the page with the saved
 * language appended and to report the title to onUIListener. Scrolling the page sends
 * ACTION_TAB_DOWN or ACTION_TAB_UP as local broadcasts. The JavaScript bridge shows and hides the
 * progress bar by posting messages to WebViewFragmentHandler.
 */
package com.dravelin.camon.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dravelin.camon.Camon.IntentKey;
import com.dravelin.camon.Camon.HandlerMessage;
import com.dravelin.camon.R;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.Utils;
import com.dravelin.camon.web.CamonBridge;
import com.dravelin.camon.web.CamonWebView;
import com.dravelin.camon.web.CamonWebViewClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A page shown over the tabs, with its title and the back button in the toolbar. The host pops it
 * from the back stack.
 */
public class WebViewFragment extends BaseFragment {
    private ProgressBar progressBar;

    /**
     * Title and url go into the arguments Bundle, which Android keeps when it recreates the
     * fragment, so a recreated instance reloads the same page.
     */
    public static WebViewFragment getInstance(String title, String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(IntentKey.TITLE, title);
        args.putString(IntentKey.URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        CamonWebView webView = (CamonWebView) view.findViewById(R.id.webview_camon);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Scrolling down far enough asks the host to lower the tab bar, and scrolling up asks it
        // to raise the bar again.
        webView.setOnScrollChangedCallback(new CamonWebView.OnScrollChangedCallback() {
            @Override
            public void onHide() {
                LocalBroadcastManager.getInstance(fragmentContext).sendBroadcast(new Intent("ACTION_TAB_DOWN"));
            }

            @Override
            public void onShow() {
                LocalBroadcastManager.getInstance(fragmentContext).sendBroadcast(new Intent("ACTION_TAB_UP"));
            }
        });
        // The page's JavaScript reaches the bridge under the name "CamonBridge". The bridge gets a
        // handler and not the fragment, so its messages arrive on the main thread.
        webView.addJavascriptInterface(new CamonBridge(getActivity(), new WebViewFragmentHandler(this)), "CamonBridge");
        webView.setWebViewClient(new CamonWebViewClient(fragmentContext));

        Map<String, String> webviewParams = new HashMap<>();
        // The page is loaded with the stored language as a query parameter built by
        // Utils.getWebviewLoadParams, so the page text can follow the app's language setting.
        webviewParams.put("language", LoginPreference.getInstance(fragmentContext).getLANGUAGE());
        webView.loadUrl(getArguments().getString(IntentKey.URL) + Utils.getWebviewLoadParams(webviewParams));

        // The title is reported only when a host listener is set; without one, the page still
        // loads.
        if (onUIListener != null) {
            onUIListener.callBackUIChange(getArguments().getString(IntentKey.TITLE), true);
        }
        return view;
    }

    private void setProgressBarVisibility(boolean isView) {
        progressBar.setVisibility(isView ? View.VISIBLE : View.GONE);
    }

    public static class WebViewFragmentHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a removed fragment alive;
         * handleMessage drops the message once the fragment is gone.
         */
        private WeakReference<WebViewFragment> fragments;

        public WebViewFragmentHandler(WebViewFragment fragment) {
            fragments = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WebViewFragment fragment = fragments.get();
            if (fragment == null) {
                return;
            }
            // Any other what value is ignored.
            switch (msg.what) {
                case HandlerMessage.WHAT_PROGRESS_BAR_SHOW:
                    fragment.setProgressBarVisibility(true);
                    break;
                case HandlerMessage.WHAT_PROGRESS_BAR_REMOVE:
                    fragment.setProgressBarVisibility(false);
                    break;
            }
        }
    }
}
