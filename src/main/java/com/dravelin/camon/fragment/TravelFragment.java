/*
 * Hosts one main-tab web page in a CamonWebView and links it to native UI: scroll direction is
 * broadcast locally to move the tab bar, page titles drive doCallbackUI and history clearing, and
 * back presses walk web history before falling back to the tab's start URL or doAppFinishToast.
 * When the tab becomes visible, the fragment registers as the activity's back listener. For a
 * logged-in user whose stored booking start day has arrived, it then either asks to share location
 * or starts the location service. The JavaScript bridge and location code post messages to a
 * weak-referenced handler that toggles the progress bar, reloads the page, shows an error or sends
 * the current location. The isShow flag, set from visibility hints, decides whether page titles
 * are acted on at all.
 */
package com.dravelin.camon.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.ProgressBar;

import com.dravelin.camon.Camon.HandlerMessage;
import com.dravelin.camon.R;
import com.dravelin.camon.activity.BaseActivity;
import com.dravelin.camon.activity.MainActivity;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.MLog;
import com.dravelin.camon.common.PermissionCheckUtil;
import com.dravelin.camon.common.Utils;
import com.dravelin.camon.location.LocationData;
import com.dravelin.camon.location.LocationServiceManager;
import com.dravelin.camon.network.model.MemberGpsUpdateModel;
import com.dravelin.camon.network.request.BaseRequest;
import com.dravelin.camon.network.request.MemberGpsUpdateRequest;
import com.dravelin.camon.object.MainTabMenu;
import com.dravelin.camon.web.CamonBridge;
import com.dravelin.camon.web.CamonWebChromeClient;
import com.dravelin.camon.web.CamonWebView;
import com.dravelin.camon.web.CamonWebViewClient;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 카몬 동행
 */
public class TravelFragment extends BaseFragment implements BaseActivity.onKeyBackPressedListener {
    private final String TAG = "TravelFragment>>>%s";

    /**
     * Tab descriptor read back from the arguments; its getUrl() resource is the path
     * getWebViewLoadURL builds on, so it must be set before onCreateView loads the page.
     */
    private MainTabMenu menu;

    private CamonWebView webView;
    private ProgressBar progressBar;

    private boolean isShow = false; // 현재 프레그먼트가 화면에 보여지는 상태 flag
    /**
     * One-shot flag consumed by clearWebViewHistory; it is set in doReceivedTitle and when onBack
     * reloads the start URL.
     */
    private boolean isWebViewHistory = false; // 남아있는 히스토리 여부 flag

    /**
     * Created in onCreateView and shared with CamonBridge and LocationData, which post messages
     * through it.
     */
    private TravelFragmentHandler handler;

    /**
     * Stores the menu under "tab_type", the same key onCreate reads back.
     */
    public static TravelFragment newInstance(MainTabMenu menu) {
        TravelFragment fragment = new TravelFragment();
        Bundle args = new Bundle();
        args.putSerializable("tab_type", menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // newInstance always supplies this key; without it menu stays null and getWebViewLoadURL
        // cannot build the URL.
        if (getArguments().containsKey("tab_type")) {
            menu = (MainTabMenu) getArguments().getSerializable("tab_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_travel, container, false);

        // The handler has no explicit Looper, so it binds to the looper of the thread running
        // onCreateView, where its messages are then handled.
        handler = new TravelFragmentHandler(this);

        webView = (CamonWebView) view.findViewById(R.id.webview_camon);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Page JavaScript reaches the bridge by the name "CamonBridge"; passing the handler is how
        // web pages post progress and location messages back into this fragment.
        webView.addJavascriptInterface(new CamonBridge(getActivity(), handler), "CamonBridge");

        // The tab-bar actions go through LocalBroadcastManager, so only receivers in this app
        // process that registered for them are notified.
        webView.setOnScrollChangedCallback(new CamonWebView.OnScrollChangedCallback() {
            @Override
            public void onHide() {
                // 탭 내리라는 인텐트 보냄
                LocalBroadcastManager.getInstance(fragmentContext).sendBroadcast(new Intent("ACTION_TAB_DOWN"));
            }

            @Override
            public void onShow() {
                // 탭 올리라는 인텐트 보냄
                LocalBroadcastManager.getInstance(fragmentContext).sendBroadcast(new Intent("ACTION_TAB_UP"));
            }
        });

        webView.setWebChromeClient(new CamonWebChromeClient(fragmentContext) {

            @Override
            public void doReceivedTitle(String title) {
                // 타이틀 기반으로 이  webview 가 어떤 역할을 하는 것인지 구분해서 화면 분기처리를 해준다.

                if (isShow) {

                    doCallbackUI(title);

                    // For any title not containing the edit string, the flag is set just before
                    // the call, so clearWebViewHistory always clears here; pages whose title
                    // contains it keep their history so back can leave them.
                    if (!title.contains(getString(R.string.edit))) {
                        isWebViewHistory = true;
                        clearWebViewHistory();
                    }
                }
            }
        });

        CamonWebViewClient camonWebViewClient = new CamonWebViewClient(fragmentContext);

        camonWebViewClient.setCallbackLogin(new CamonWebViewClient.CallbackLogin() {
            @Override
            public void callbackLogin() {
            }
        });

        webView.setWebViewClient(camonWebViewClient);

        // Initial load of the tab's start URL, with language and auth parameters.
        webView.loadUrl(getWebViewLoadURL());


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MLog.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        MLog.d(TAG, "onResume");
        // Each resume reloads whatever page is currently shown, not the start URL.
        webView.reload();
        super.onResume();
    }

    @Override
    public void onPause() {
        MLog.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        MLog.d(TAG, "setUserVisibleHint");
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only while attached; the cast requires the host activity to be MainActivity.
        if (isVisibleToUser && getActivity() != null) {
            ((MainActivity) getActivity()).setOnKeyBackPressedListener(this);

            setLocationServiceFlow();
        } else {
            // A progress bar left showing when the tab is hidden is removed here.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
        }
        // Updated last, so while setLocationServiceFlow runs isShow still holds the previous
        // visibility.
        isShow = isVisibleToUser;
    }

    @Override
    public void onBack() {
        MLog.d("travel onBack");

        // A back press while the progress bar shows only hides the bar and does not navigate.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (webView.canGoBack()) {
                // BackForward리스트 복사
                WebBackForwardList listSub = webView.copyBackForwardList();
                webView.goBack();
                // goBack has not moved the copy: the page gone back to is one before its index.
                int webIndex = listSub.getCurrentIndex() - 1;
                // Example: if the copy's current index is 3, the title is read from item 2, the
                // page now being shown.
                String title = listSub.getItemAtIndex(webIndex).getTitle();

                doCallbackUI(title);
            } else {
                WebBackForwardList list = webView.copyBackForwardList();

                // BackForward리스트의 현재 index값 얻어옴
                int webIndex = list.getCurrentIndex(); // 현재 보여지는 페이지
                WebHistoryItem item = list.getItemAtIndex(webIndex);
                String listTitle = item == null ? null : item.getTitle();

                // With nothing to go back to, any page other than the default-titled one reloads
                // the start URL; a null title from an empty list also counts as different. Only on
                // the default page does back reach doAppFinishToast.
                if (!getString(R.string.web_view_title_default).equalsIgnoreCase(listTitle)) {
                    webView.loadUrl(getWebViewLoadURL());
                    // Arms the one-shot history clear for when the reloaded start page reports its
                    // title.
                    isWebViewHistory = true;
                } else {
                    doAppFinishToast();
                }
            }
        }
    }

    // 웹뷰 로드 URL 생성
    private String getWebViewLoadURL() {

        // A HashMap, so the order of parameters in the built query is not fixed.
        Map<String, String> webviewParams = new HashMap<>();

        String language = LoginPreference.getInstance(fragmentContext).getLANGUAGE();
        // Language is always added, whatever the preference returns.
        webviewParams.put("language", language);

        String auth = LoginPreference.getInstance(getContext()).getAuthkey();
        // authKey is added only when non-empty, so a logged-out user's URL carries the language
        // alone.
        if (!TextUtils.isEmpty(auth)) {
            webviewParams.put("authKey", LoginPreference.getInstance(fragmentContext).getAuthkey());
        }

        // The tab's path fills the host format string, and the parameter string from Utils is
        // appended after it.
        return getString(R.string.url_host, getString(menu.getUrl())) + Utils.getWebviewLoadParams(webviewParams);
    }

    /**
     * Runs on each visible hint; every condition must hold: logged in, a non-empty booking start,
     * and that day reached. Otherwise nothing happens.
     */
    private void setLocationServiceFlow() {
        if (LoginPreference.getInstance(getContext()).getIsLogin()) {
            MLog.d(TAG, "login true");
            String startDate = LoginPreference.getInstance(getContext()).getBookingStart();
            MLog.d(TAG, "startDate :" + startDate);
            if (startDate != null && !TextUtils.isEmpty(startDate)) {
                MLog.d(TAG, "startDate true");
                // Formatting today and parsing it back drops the time of day, so both Dates fall
                // at the start of their day; a start day equal to today gives compareTo 0 and
                // passes. Locale.KOREA fixes the format, while the time zone stays the device
                // default.
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
                String todayString = dateFormat.format(new Date());
                Date startDateReal = null;
                Date today = null;
                try {
                    startDateReal = dateFormat.parse(startDate);
                    today = dateFormat.parse(todayString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (startDateReal != null && today != null && today.compareTo(startDateReal) >= 0) {
                    MLog.d(TAG, "today >= start Date");
                    // A stored GPS flag of false asks the user first; true goes straight to the
                    // permission check.
                    if (!LoginPreference.getInstance(getContext()).getIsGPS()) {
                        MLog.d(TAG, "gps false");
                        showShareLocationDialog();
                    } else {
                        MLog.d(TAG, "gps true");
                        // 퍼미션 체크
                        if (PermissionCheckUtil.checkLocationPermission(getActivity(), PermissionCheckUtil.REQUEST_LOCATION)) {
                            LocationServiceManager.registerLocationService(getContext());
                            Utils.showCheckSystemGPS(fragmentContext);
                        }
                    }
                }
            }
        }
    }

    // 처리 완료 후 히스토리 소거 status 체크
    private void clearWebViewHistory() {
        // Clears at most once per arming; later calls do nothing until the flag is set true again.
        if (isWebViewHistory) {
            isWebViewHistory = false;
            webView.clearHistory();
        }
    }

    // 위치 공유 설정 진행 팝업
    private void showShareLocationDialog() {
        // dialog Alert
        AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
        // Alert message 셋팅
        ab.setMessage(getString(R.string.share_location));
        // ok 버튼 및 동작 설정
        ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            // Agreeing only sends the request; the preference and location service change only
            // after the server reports success.
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // gps true 업데이트
                requestMemberGps(true);
                MLog.d(TAG, "share location ok");
            }
        });
        // cancel 버튼 및 동작 설정
        ab.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            // Declining leaves the stored GPS flag false, so the dialog reappears the next time
            // the tab becomes visible with the same conditions met.
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                MLog.d(TAG, "share location cancel");
            }
        });
        // 취소 동작 설정
        ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
                MLog.d(TAG, "share location cancel");
            }
        });
        // Alert  show
        ab.create().show();
    }

    // gps 설정 값 서버에 업데이트
    private void requestMemberGps(boolean isGps) {
        // The server value is 1 for sharing on and 2 for off.
        int gpsStatus;
        if (isGps) {
            gpsStatus = 1;
        } else {
            gpsStatus = 2;
        }

        Map<String, String> params = new HashMap<>();
        params.put("gpsStatus", Integer.toString(gpsStatus));
        // authKey is sent as stored, even if empty.
        params.put("authKey", LoginPreference.getInstance(fragmentContext).getAuthkey());

        new MemberGpsUpdateRequest(getActivity(), MemberGpsUpdateModel.class, new BaseRequest.Callback<MemberGpsUpdateModel>() {
            @Override
            public void onRequestError(String error) {
                // 서버 에러 메시지 띄우기
                MLog.d(TAG, "gps " + getString(R.string.message_network_error));
                showErrorAlertDialog(getString(R.string.message_network_error));
            }

            @Override
            public void onRequestResponse(MemberGpsUpdateModel memberGpsUpdateModel) {
                // resultCode 1 is success; any other code, a null model and a request error all
                // show the same network error.
                if (memberGpsUpdateModel != null) {
                    if (memberGpsUpdateModel.resultCode == 1) {
                        // Saving true here makes the next visibility skip the dialog and go
                        // straight to the permission branch.
                        LoginPreference.getInstance(getContext()).setIsGPS(isGps);
                        if (PermissionCheckUtil.checkLocationPermission(getActivity(), PermissionCheckUtil.REQUEST_LOCATION)) {
                            // Here the system GPS check comes before registering the service, the
                            // reverse of the order in setLocationServiceFlow.
                            Utils.showCheckSystemGPS(fragmentContext);
                            LocationServiceManager.registerLocationService(getContext());
                        }
                    } else {
                        MLog.d(TAG, "gps " + getString(R.string.message_network_error));
                        showErrorAlertDialog(getString(R.string.message_network_error));
                    }
                } else {
                    MLog.d(TAG, "gps " + getString(R.string.message_network_error));
                    showErrorAlertDialog(getString(R.string.message_network_error));
                }
            }
        }).request(R.string.api_update_gps, params);
    }

    // 에러 메시지 팝업
    private void showErrorAlertDialog(String message) {
        // dialog Alert
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        // Alert message 셋팅
        ab.setMessage(message);
        // ok 버튼 및 동작 설정
        ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });
        // Alert  show
        ab.create().show();
    }

    /**
     * 프로그래스 바 visibility 변경
     */
    private void setProgressBarVisibility(boolean isView) {

        // 프로그래스 보여줘야 하는 상태
        if (isView) {
            // Reached only through the handler's progress messages, from the bridge or other
            // posters.
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 현재 위치를 전송한다.
     */
    private void sendNowLocationData() {

        // When system GPS is off, only the GPS check is shown and no location is requested;
        // LocationData is given the shared handler.
        if (Utils.isSystemGPS(fragmentContext)) {
            LocationData locationData = new LocationData(fragmentContext, handler);
            locationData.setLocationConnect();
        } else {
            Utils.showCheckSystemGPS(fragmentContext);
        }
    }

    // 핸들러.
    public static class TravelFragmentHandler extends Handler {
        /**
         * The weak reference keeps pending messages from holding a destroyed fragment; once it is
         * collected, messages are dropped by the null check below.
         */
        private WeakReference<TravelFragment> fragments;

        public TravelFragmentHandler(TravelFragment fragment) {
            this.fragments = new WeakReference<TravelFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            TravelFragment fragment = this.fragments.get();
            if (fragment == null) {
                return;
            }
            // Message codes not listed are ignored.
            switch (msg.what) {

                case HandlerMessage.WHAT_PROGRESS_BAR_SHOW: // 프로그래스 바 보여주라는 메시지 받음
                    fragment.setProgressBarVisibility(true);
                    break;
                case HandlerMessage.WHAT_PROGRESS_BAR_REMOVE: // 프로그래스 바 없애라는 메시지 받음
                    fragment.setProgressBarVisibility(false);
                    break;
                // A successful location send reloads the current page.
                case HandlerMessage.WHAT_SEND_LOCATION_SUCCESS: // 웹뷰 리로드 하라는 메시지 받음.
                    fragment.webView.reload();
                    break;
                case HandlerMessage.WHAT_SEND_LOCATION_FAIL: // alert 창 보여주라는 메시지 받음.
                    fragment.showErrorAlertDialog(fragment.getString(R.string.message_network_error));
                    break;
                // Starts sendNowLocationData.
                case HandlerMessage.WHAT_CALL_SEND_LOCATION: // 현재 위치 전송 핸들러.
                    fragment.sendNowLocationData();
                    break;
            }
        }
    }
}
