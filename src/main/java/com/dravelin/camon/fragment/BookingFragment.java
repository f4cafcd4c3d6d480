/*
 * Shows one tab's booking web page in a CamonWebView and wires it to the host activity. The menu
 * passed to newInstance picks the URL, and page titles and login requests reach the activity only
 * while the tab is visible. Scrolling broadcasts tab bar changes, and a JavaScript bridge drives
 * the progress bar through a handler. Back presses first hide the progress bar, then walk the web
 * history, then fall back to the exit toast. Loading a booking URL clears the history, so back
 * cannot return to pages before it.
 */
package com.dravelin.camon.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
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

public class BookingFragment extends BaseFragment implements BaseActivity.onKeyBackPressedListener{
    private final String TAG = "BookingFragment>>>%s";

    /**
     * Read in onCreate from the arguments set by newInstance; onCreateView uses its URL, so the
     * fragment must be built through newInstance.
     */
    private MainTabMenu menu;
    private CamonWebView webView;
    private ProgressBar progressBar;
    private BookingFragmentHandler handler;

    /**
     * Mirrors the last visibility hint; it gates the title and login callbacks so a hidden tab
     * cannot change the top bar or start login.
     */
    private boolean isShow = false;
    /**
     * Set when a booking page starts loading and cleared when a booking page finishes, so history
     * is cleared once per such load.
     */
    private boolean isWebViewHistory = false;

    public BookingFragment() { }

    public static BookingFragment newInstance(MainTabMenu menu) {
        BookingFragment fragment = new BookingFragment();
        Bundle args = new Bundle();
        args.putSerializable("tab_type", menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey("tab_type")) {
            menu = (MainTabMenu) getArguments().getSerializable("tab_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking, container, false);
        handler = new BookingFragmentHandler(this);

        webView = (CamonWebView) view.findViewById(R.id.webview_camon);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Scroll callbacks become the same local tab bar broadcasts that HomeFragment sends from
        // its list scrolling.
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

        // The bridge posts to the handler, whose WHAT_PROGRESS_BAR_SHOW and WHAT_PROGRESS_BAR_REMOVE
        // messages show and hide the progress bar.
        webView.addJavascriptInterface(new CamonBridge(getActivity(), handler),"CamonBridge");
        webView.setWebChromeClient(new CamonWebChromeClient(getActivity()) {
            @Override
            public void doReceivedTitle(String title) {
                if(isShow){
                    MLog.d(TAG, "title : " + title);
                    doCallbackUI(title);
                }
            }
        });

        CamonWebViewClient camonWebViewClient = new CamonWebViewClient(fragmentContext) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MLog.d(TAG,url);
                if(url.contains("alipay.com")){
                    // hide the progress bar once the payment page has loaded
                    if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // History is cleared only if the matching onPageStarted set the flag, so repeated
                // finishes for one load clear it once.
                if(url.contains(getString(R.string.usol_booking))){
                    clearWebViewHistory();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if(url.contains(getString(R.string.usol_booking))){
                    isWebViewHistory = true;
                }
            }
        };

        camonWebViewClient.setCallbackLogin(new CamonWebViewClient.CallbackLogin() {
            @Override
            public void callbackLogin() {
                if(isShow){
                    LocalBroadcastManager.getInstance(fragmentContext).sendBroadcast(new Intent("ACTION_GO_TO_LOGIN"));
                }
            }
        });

        webView.setWebViewClient(camonWebViewClient);

        Map<String, String> webviewParams = new HashMap<>();
        webviewParams.put("language", LoginPreference.getInstance(fragmentContext).getLANGUAGE());
        // The load URL is the url_host string filled with the menu's path, followed by the
        // ?language= query built by getWebviewLoadParams.
        webView.loadUrl(getString(R.string.url_host, getString(menu.getUrl())) + Utils.getWebviewLoadParams(webviewParams));

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible registers this fragment as the activity's back handler; the getActivity
        // check covers hints given before attach, which onAttach gives again. Any other call,
        // including becoming hidden, hides a visible progress bar so it does not linger on an
        // inactive tab.
        if (isVisibleToUser && getActivity() != null) {
            ((MainActivity) getActivity()).setOnKeyBackPressedListener(this);
        } else {
            if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
        isShow = isVisibleToUser;
    }

    @Override
    public void onBack() {
        MLog.d(TAG, "onBack");
        // A visible progress bar is hidden by the first back press without navigating.
        if(progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (webView.canGoBack()) {
                // The list is copied before goBack, so its current index still points at the page
                // being left and index - 1 is the page being returned to; canGoBack guarantees
                // that entry exists.
                WebBackForwardList backForwardHistory = webView.copyBackForwardList();
                webView.goBack();
                // title send to MainActivity: the entry before the one shown when copied
                String title = backForwardHistory.getItemAtIndex(backForwardHistory.getCurrentIndex() - 1).getTitle();
                doCallbackUI(title);
            } else {
                doAppFinishToast();
            }
        }
    }

    private void clearWebViewHistory() {
        if (isWebViewHistory) {
            isWebViewHistory = false;
            webView.clearHistory();
        }
    }

    private void setProgressBarVisibility(boolean isView) {
        if(isView){
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the fragment weakly so pending messages do not keep a destroyed fragment alive, and
     * messages arriving after it is collected are dropped. It is built in onCreateView without a
     * Looper argument, so messages run on that thread, the main thread, where the progress bar may
     * be changed.
     */
    public static class BookingFragmentHandler extends Handler {
        private WeakReference<BookingFragment> fragments;

        public BookingFragmentHandler(BookingFragment fragment) {
            fragments = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BookingFragment fragment = fragments.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // web view loading started
                case HandlerMessage.WHAT_PROGRESS_BAR_SHOW:
                    fragment.setProgressBarVisibility(true);
                    break;
                // web view loading finished
                case HandlerMessage.WHAT_PROGRESS_BAR_REMOVE:
                    fragment.setProgressBarVisibility(false);
                    break;
                default:
                    break;
            }
        }
    }

}
