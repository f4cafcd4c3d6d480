/*
 * Shows one main tab's web page in a CamonWebView and links it to the hosting MainActivity.
 * newInstance stores the tab's MainTabMenu in the arguments, onCreate reads it back, and
 * onCreateView loads the page URL built from it plus the saved language. Scroll direction is
 * broadcast so the tab bar can hide or show, page titles reach doCallbackUI only while the tab is
 * visible, and the JavaScript bridge drives the progress bar through SupportFragmentHandler. While
 * visible the fragment takes back presses, which close the progress bar, go back in history or end
 * in doAppFinishToast.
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
import android.webkit.WebBackForwardList;
import android.widget.ProgressBar;

import com.dravelin.camon.Camon.HandlerMessage;
import com.dravelin.camon.R;
import com.dravelin.camon.activity.BaseActivity;
import com.dravelin.camon.activity.MainActivity;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.MLog;
import com.dravelin.camon.common.Utils;
import com.dravelin.camon.object.MainTabMenu;
import com.dravelin.camon.web.CamonBridge;
import com.dravelin.camon.web.CamonWebChromeClient;
import com.dravelin.camon.web.CamonWebView;
import com.dravelin.camon.web.CamonWebViewClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SupportFragment
        extends BaseFragment
        implements BaseActivity.onKeyBackPressedListener {
    private MainTabMenu menu;
    private CamonWebView webView;
    private ProgressBar progressBar;
    /**
     * Mirrors the last setUserVisibleHint value; page titles are forwarded only while it is true.
     */
    private boolean isShow = false;
    /**
     * Created in onCreateView and handed to CamonBridge so page scripts can post progress-bar
     * messages.
     */
    private SupportFragmentHandler handler;

    public static SupportFragment newInstance(MainTabMenu menu) {
        SupportFragment fragment = new SupportFragment();
        Bundle args = new Bundle();
        args.putSerializable("tab_type", menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instances must come from newInstance so that menu is set before onCreateView builds the
        // URL from it.
        if (getArguments().containsKey("tab_type")) {
            menu = (MainTabMenu) getArguments().getSerializable("tab_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        handler = new SupportFragmentHandler(this);
        webView = (CamonWebView) view.findViewById(R.id.webview_camon);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Hiding and showing on scroll are sent as ACTION_TAB_DOWN and ACTION_TAB_UP for whichever
        // receiver moves the tab bar.
        webView.setOnScrollChangedCallback(new CamonWebView.OnScrollChangedCallback() {
            @Override
            public void onHide() {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ACTION_TAB_DOWN"));
            }

            @Override
            public void onShow() {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ACTION_TAB_UP"));
            }
        });

        // Registered before loadUrl, so the page can reach the bridge under the name CamonBridge
        // from its first load.
        webView.addJavascriptInterface(new CamonBridge(getActivity(), handler), "CamonBridge");
        webView.setWebChromeClient(new CamonWebChromeClient(fragmentContext) {
            @Override
            public void doReceivedTitle(String title) {
                if (isShow) {
                    MLog.d("support title : " + title);
                    doCallbackUI(title);
                }
            }
        });

        CamonWebViewClient camonWebViewClient = new CamonWebViewClient(fragmentContext);
        // When the web client signals that a login is needed, the host is told through
        // ACTION_GO_TO_LOGIN.
        camonWebViewClient.setCallbackLogin(new CamonWebViewClient.CallbackLogin() {
            @Override
            public void callbackLogin() {
                LocalBroadcastManager.getInstance(fragmentContext).sendBroadcast(new Intent("ACTION_GO_TO_LOGIN"));
            }
        });
        webView.setWebViewClient(camonWebViewClient);

        Map<String, String> webviewParams = new HashMap<>();
        webviewParams.put("language", LoginPreference.getInstance(fragmentContext).getLANGUAGE());

        // url_host is a format string filled with the tab's path, and Utils.getWebviewLoadParams
        // appends the language parameter to it.
        webView.loadUrl(getString(R.string.url_host, getString(menu.getUrl())) + Utils.getWebviewLoadParams(webviewParams));

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the visible tab registers itself as MainActivity's back listener; a hidden tab
        // drops a showing progress bar so it is not left over when the tab comes back.
        if (isVisibleToUser && getActivity() != null) {
            ((MainActivity) getActivity()).setOnKeyBackPressedListener(this);
        } else {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
        // Set after the branch, so the title callback uses the new visibility from here on.
        isShow = isVisibleToUser;
    }

    @Override
    public void onBack() {
        MLog.d("support onBack");
        // A visible progress bar takes priority: the first back press only hides it and does not
        // navigate.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        } else if (webView.canGoBack()) {
            WebBackForwardList wbList = webView.copyBackForwardList();
            webView.goBack();
            // Pushes the title of the entry gone back to, one before the index copied above.
            doCallbackUI(wbList.getItemAtIndex(wbList.getCurrentIndex() - 1).getTitle());
        } else {
            doAppFinishToast();
        }
    }

    private void setProgressBarVisibility(boolean isView) {
        if (isView) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the fragment only weakly, so pending messages do not keep a destroyed fragment alive;
     * a message that arrives after it is collected is dropped.
     */
    public static class SupportFragmentHandler
            extends Handler {

        private WeakReference<SupportFragment> fragments;

        public SupportFragmentHandler(SupportFragment fragment) {
            fragments = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SupportFragment fragment = fragments.get();
            if (fragment == null) {
                return;
            }
            // Message codes other than the two progress-bar codes are ignored.
            switch (msg.what) {
                // show progress
                case HandlerMessage.WHAT_PROGRESS_BAR_SHOW:
                    fragment.setProgressBarVisibility(true);
                    break;
                // hide progress
                case HandlerMessage.WHAT_PROGRESS_BAR_REMOVE:
                    fragment.setProgressBarVisibility(false);
                    break;
            }
        }
    }
}
