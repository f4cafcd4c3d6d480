/*
 * Hosts the app's web pages in a CamonWebView and connects them to native features. It loads the
 * intent's URL with a language parameter appended. Page JavaScript reaches the app through
 * CamonBridge, which posts messages to WebViewActivityHandler; these start SNS logins, toggle the
 * progress bar, or open the camera or gallery. A photo goes through a crop step, is uploaded by
 * ProfileHelper, and a successful upload reloads the page and refreshes stored member data. A
 * finished SNS login calls updateSnsAccount in the page, and the back key walks web history before
 * closing.
 */
package com.dravelin.camon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import com.dravelin.camon.Camon.HandlerMessage;
import com.dravelin.camon.R;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.MLog;
import com.dravelin.camon.common.PermissionCheckUtil;
import com.dravelin.camon.common.ProfileHelper;
import com.dravelin.camon.common.Utils;
import com.dravelin.camon.login.BaseLogin;
import com.dravelin.camon.login.LoginFacebook;
import com.dravelin.camon.login.LoginQQ;
import com.dravelin.camon.login.LoginResultData;
import com.dravelin.camon.login.LoginType;
import com.dravelin.camon.login.LoginWechat;
import com.dravelin.camon.login.LoginWeibo;
import com.dravelin.camon.network.model.MemberDataModel;
import com.dravelin.camon.network.request.BaseRequest;
import com.dravelin.camon.network.request.MemberDataRequest;
import com.dravelin.camon.object.MemberInfoData;
import com.dravelin.camon.object.SettingData;
import com.dravelin.camon.web.CamonBridge;
import com.dravelin.camon.web.CamonWebChromeClient;
import com.dravelin.camon.web.CamonWebView;
import com.dravelin.camon.web.CamonWebViewClient;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 주요 기능 webview
 * 화면에서 Back Key를 눌렀을 경우 webview를 거슬러 올라가다가 초기 화면으로 가면 Activity를 종료 한다.
 * <p>
 * addJavascriptInterface -> android 호출 callback
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener, BaseLogin.OnSnsLoginResultListener, ProfileHelper.CallbackAvatar {

    /**
     * Used as the first argument of MLog.d, with the message passed after it.
     */
    private static final String TAG = "WebViewActivity>>>%s";

    /**
     * Created in onInitData and handed to CamonBridge in onCreateView, so it must be set before
     * onCreateView runs or the bridge gets null.
     */
    private WebViewActivityHandler mHandler;

    private ProgressBar progressBar;
    private TextView titleText;
    private CamonWebView camonWebView;
    /**
     * The start URL with its language parameters, kept so onBackPressed can reload the start page
     * exactly as first loaded.
     */
    private String originUrl;
    /**
     * Set when onBackPressed reloads originUrl and consumed by clearWebViewHistory in the next
     * onPageFinished, so history is wiped only after the reload has finished and the start page is
     * the only entry left.
     */
    private boolean isWebViewHistory = false;

    /**
     * Request codes that tell the three results in onActivityResult apart: gallery pick, camera
     * shot and crop.
     */
    private static final int PICK_FROM_ALBUM = 1001;
    private static final int PICK_FROM_CAMERA = 1002;
    private static final int CROP_IMAGE = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Each SNS login helper is created with this activity here; loginSNS and onActivityResult
        // later fetch them with getInstance.
        LoginFacebook.newInstance(this);
        LoginQQ.newInstance(this);
        LoginWeibo.newInstance(this);
        LoginWechat.newInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Registers this activity so the results of ProfileHelper.requestAvatar come back to
        // avatarSuccess or avatarError.
        ProfileHelper.getInstance(this).setCallbackAvatar(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onInitData() {

        // The handler keeps only a weak reference to this activity.
        mHandler = new WebViewActivityHandler(this);
    }

    @Override
    public void onCreateView() {

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url"); // 요청 URL

        titleText = (TextView) findViewById(R.id.toolbar_title);
        // Starts with a text-only title; doChangeTitle may later swap the text for a logo
        // drawable.
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        titleText.setText(title);

        ImageButton backButton = (ImageButton) findViewById(R.id.toolbar_left_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        ImageButton mileageButton = (ImageButton) findViewById(R.id.toolbar_right_btn);
        mileageButton.setVisibility(View.GONE);

        camonWebView = (CamonWebView) findViewById(R.id.webview_camon);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Page JavaScript sees the bridge as the object CamonBridge, and its calls come back as
        // messages on mHandler.
        camonWebView.addJavascriptInterface(new CamonBridge(mThis, mHandler), "CamonBridge");
        // Page titles reported by the chrome client go through doChangeTitle, which filters them
        // before the toolbar changes.
        camonWebView.setWebChromeClient(new CamonWebChromeClient(this) {
            @Override
            public void doReceivedTitle(String title) {

                doChangeTitle(title);
            }
        });

        CamonWebViewClient camonWebViewClient = new CamonWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MLog.d(TAG, url);
                // Only pages whose URL contains this string hide the progress bar on finish;
                // elsewhere it is hidden by WHAT_PROGRESS_BAR_REMOVE messages or by the back key.
                if (url.contains("alipay.com")) {
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // Runs on every finished page but only acts after onBackPressed has reloaded the
                // start URL.
                clearWebViewHistory();
            }
        };

        // When the web client reports that a login is needed, the dialog that leads to
        // LoginActivity is shown.
        camonWebViewClient.setCallbackLogin(new CamonWebViewClient.CallbackLogin() {
            @Override
            public void callbackLogin() {
                goLoginActivity();
            }
        });
        camonWebView.setWebViewClient(camonWebViewClient);

        Map<String, String> webviewParams = new HashMap<>();
        webviewParams.put("language", LoginPreference.getInstance(mContext).getLANGUAGE());
        // The suffix format comes from Utils.getWebviewLoadParams; the full string is kept so
        // later reloads carry the same language.
        originUrl = url + Utils.getWebviewLoadParams(webviewParams);

        camonWebView.loadUrl(originUrl);
    }

    @Override
    public void onClick(View v) {

        // Only the left toolbar button is handled, and it behaves like the hardware back key.
        switch (v.getId()) {
            case R.id.toolbar_left_btn:
                onBackPressed();
                break;
        }
    }

    /**
     * 이전 버튼 누를때
     * webView 히스토리 검색해서 화면에 보여지는 뒤로가기 버튼 동작 체크
     * 현재 title 이 기본 타이틀이면 초기 URL 을 다시 로드한다.
     * 나머지 처리 webview canGoBack , goBack 판단해서 히스토리 거슬러 올라가고, 더 없으면 종료
     */
    @Override
    public void onBackPressed() {

        // While the progress bar shows, a back press only hides it; navigation needs a second
        // press.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        } else {

            // The copy is a snapshot, so it does not change when goBack runs below.
            WebBackForwardList list = camonWebView.copyBackForwardList();
            WebHistoryItem item = list.getCurrentItem();
            String listTitle = item == null ? null : item.getTitle();
            // A page titled with the default title (ignoring case) sends the user to the start URL
            // instead of one step back; with no current item the title is null and this never
            // matches.
            if (getString(R.string.web_view_title_default).equalsIgnoreCase(listTitle)) {
                // 기본 타이틀이면 초기 URL 을 다시 로드하고, 로드 완료 후 히스토리를 지운다.
                camonWebView.loadUrl(originUrl);
                isWebViewHistory = true;
            } else {
                if (camonWebView.canGoBack()) {
                    camonWebView.goBack();
                    // goBack has not moved the list copied above yet: the page before is one back.
                    doChangeTitle(list.getItemAtIndex(list.getCurrentIndex() - 1).getTitle());
                } else {
                    // With no web history left, the activity closes.
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.d("/--------------");
        MLog.d("requestCode : " + requestCode);
        MLog.d("resultCode : " + resultCode);
        MLog.d("--------------/");
        // Every result is passed to the Facebook callback manager and, when one exists, to the
        // Weibo SSO handler, whatever its request code, before the photo codes below are checked.
        LoginFacebook.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        // Only this request code is handed to the QQ SDK with the QQ login listener.
        if (requestCode == 11101) {
            Tencent.handleResultData(data, LoginQQ.getInstance(this).getiUiListener());
        }
        SsoHandler ssoHandler = LoginWeibo.getInstance(mThis).getmSsoHandler();
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // Cancelled or failed picks, shots and crops are dropped without any message.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_FROM_ALBUM) {
                MLog.d(TAG, data.getData() == null ? "data.getData null" : " data.getData not null");
                // The gallery returns the chosen image's URI, which goes straight to the crop
                // step.
                doCropImage(data.getData());
            } else if (requestCode == PICK_FROM_CAMERA) {
                try {
                    // The camera wrote the photo into the temp file given as EXTRA_OUTPUT in
                    // doProfileAction, so the crop reads that same URI instead of the returned
                    // intent.
                    doCropImage(getTempFileUri());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == CROP_IMAGE) {

                // A crop can return a URI or, because doCropImage asks for return-data, a Bitmap
                // under the extra "data"; both paths end in requestAvatar.
                Uri uriData = data.getData();
                if (uriData != null) {
                    Bitmap photo = null;
                    try {
                        // On IOException the error dialog shows and photo stays null, so nothing
                        // is uploaded.
                        photo = MediaStore.Images.Media.getBitmap(getContentResolver(), uriData);
                    } catch (IOException e) {
                        e.printStackTrace();
                        showProfileError();
                    }
                    if (photo != null) {
                        // The upload's outcome arrives later through avatarSuccess or avatarError.
                        ProfileHelper.getInstance(this).requestAvatar(photo);
                    }
                } else {
                    // URI 없이 Bitmap 이 extras 로 넘어오는 경우
                    MLog.d(TAG, "uriData null");
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.containsKey("data")) {
                        Bitmap photo = extras.getParcelable("data");
                        ProfileHelper.getInstance(this).requestAvatar(photo);
                    } else {
                        MLog.d(TAG, "extra null");
                        showProfileError();
                    }
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MLog.d(TAG, "onRequestPermissionsResult");

        // Results for other request codes are only logged.
        if (requestCode == PermissionCheckUtil.REQUEST_CAMERA_STORAGE) {
            MLog.d(TAG, "onRequestPermissionsResult::REQUEST_CAMERA_STORAGE");
            boolean checkPermission = false;
            int i = 0;
            // Counts granted entries; the flag turns true once the count equals the number of
            // requested permissions. For two permissions, granted then denied, the count ends at 1
            // and the flag stays false; empty arrays never enter the loop, so it stays false too.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    i++;
                }
                if (i == permissions.length) {
                    checkPermission = true;
                }
            }
            MLog.d(TAG, checkPermission == true ? "storage, camera permission true" : "storage, camera permission false");
            if (checkPermission) {
                // Resumes the action chosen before the permission dialog, camera or gallery, as
                // kept in isFinalCamera.
                doProfileAction(isFinalCamera);
            }
        }
    }

    /**
     * msg로 넘어로는 title 과 catonHeader 내부 타이틀을 판단해서 처리한다.
     *
     * @param title
     */
    private void doChangeTitle(String title) {

        // catonHeader title 판단
        if (title != null && !TextUtils.isEmpty(title) && !title.contains(".kr")) {
            // Titles that are null, empty or contain ".kr" never get here, so the toolbar keeps
            // its text. Titles containing the default title show a logo instead of text: the
            // Korean logo when the language is "ko" ignoring case, the other logo otherwise; with
            // no language set the text is cleared but the drawable is left as it was.
            if (title.contains(getString(R.string.web_view_title_default))) {
                titleText.setText("");
                final String language = LoginPreference.getInstance(mContext).getLANGUAGE();
                if (language != null && !TextUtils.isEmpty(language)) {
                    if (language.equalsIgnoreCase("ko")) {
                        titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_header_logo_kor, 0, 0, 0);
                    } else {
                        titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_header_logo, 0, 0, 0);
                    }
                }
            } else {
                // Any other title is shown as text and the logo is removed.
                titleText.setText(title);
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Clears the web history once per reload of the start URL and leaves it alone on every other
     * page load.
     */
    private void clearWebViewHistory() {

        if (isWebViewHistory) {
            // The flag is reset first, so later page loads build history normally.
            isWebViewHistory = false;
            camonWebView.clearHistory();
        }
    }

    /**
     * The last mode asked of doProfileAction, true for camera, kept across the permission dialog
     * for onRequestPermissionsResult.
     */
    private boolean isFinalCamera = false;

    /**
     * Static and holding the activity only weakly, so queued messages do not keep a closed
     * activity alive; messages that arrive after the activity is collected are dropped.
     */
    public static class WebViewActivityHandler extends Handler {
        private WeakReference<WebViewActivity> activities;

        public WebViewActivityHandler(WebViewActivity webViewActivity) {

            activities = new WeakReference<>(webViewActivity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            WebViewActivity activity = activities.get();
            if (activity == null) {
                return;
            }
            // For WHAT_SNS_LOGIN, msg.obj must be a LoginType; other what values are ignored.
            switch (msg.what) {
                case HandlerMessage.WHAT_SNS_LOGIN:

                    MLog.d("WebViewActivity>>>%s>>WHAT_SNS_LOGIN");
                    activity.loginSNS((LoginType) msg.obj);
                    break;
                case HandlerMessage.WHAT_PROGRESS_BAR_SHOW:

                    activity.setProgressBarVisiblity(true);
                    break;
                case HandlerMessage.WHAT_PROGRESS_BAR_REMOVE:

                    activity.setProgressBarVisiblity(false);
                    break;
                case HandlerMessage.WHAT_CALL_CAMERA:
                    activity.doProfileAction(true);
                    break;
                case HandlerMessage.WHAT_CALL_GALLERY:
                    activity.doProfileAction(false);
                    break;
            }
        }
    }

    /**
     * OK and cancel both reload the page, so it shows its state again after a failed photo step.
     */
    private void showProfileError() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(R.string.message_profile_error);
        ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                camonWebView.reload();
                dialog.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
                camonWebView.reload();
            }
        });
        ab.create().show();
    }

    /**
     * Shows the message only; closing it has no further effect.
     */
    private void showErrorAlertDialog(String message) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(message);
        ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });
        ab.create().show();
    }

    /**
     * OK and cancel both open LoginActivity with the extra from=WEB, so closing the dialog does
     * not skip the login screen.
     */
    private void goLoginActivity() {

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(getString(R.string.login_message));
        ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                Intent intent = new Intent(mThis, LoginActivity.class);
                intent.putExtra("from", "WEB");
                startActivity(intent);
            }
        });
        ab.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();
                Intent intent = new Intent(mThis, LoginActivity.class);
                intent.putExtra("from", "WEB");
                startActivity(intent);
            }
        });
        ab.create().show();
    }

    private void setProgressBarVisiblity(boolean isView) {

        if (isView) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Registers this activity as the callback before each login starts, so loginSuccess,
     * loginError and loginCancel arrive here; any other login type does nothing.
     */
    private void loginSNS(LoginType loginType) {

        MLog.d(TAG, "handler sns login type : " + loginType.getType());
        switch (loginType) {
            case QQ:
                LoginQQ.getInstance(WebViewActivity.this).setLoginCallback(WebViewActivity.this);
                LoginQQ.getInstance(WebViewActivity.this).OnClickLogin();
                break;
            case WEIBO:
                LoginWeibo.getInstance(WebViewActivity.this).setLoginCallback(WebViewActivity.this);
                LoginWeibo.getInstance(WebViewActivity.this).OnClickLogin();
                break;
            case FACEBOOK:
                LoginFacebook.getInstance(WebViewActivity.this).setLoginCallback(WebViewActivity.this);
                LoginFacebook.getInstance(WebViewActivity.this).OnClickLogin();
                break;
            default:

                break;
        }
    }

    @Override
    public void loginSuccess(LoginType loginType, LoginResultData result) {


        // All three shown types log the result and call callUpdate; any other type is ignored.
        switch (loginType) {
            case QQ:
                MLog.d("......qq........");
                MLog.d("................" + result.getOpenId());
                MLog.d("................" + result.getNickName());
                MLog.d("................" + result.getPhotoUrl());
                callUpdate(result);
                break;
            case WEIBO:
                MLog.d("......webio........");
                MLog.d("................" + result.getOpenId());
                MLog.d("................" + result.getNickName());
                MLog.d("................" + result.getPhotoUrl());
                callUpdate(result);
                break;
            case FACEBOOK:
                MLog.d("....facebook....");
                MLog.d("................" + result.getOpenId());
                MLog.d("................" + result.getNickName());
                MLog.d("................" + result.getPhotoUrl());
                callUpdate(result);
                break;
        }
    }

    @Override
    public void loginError(LoginType loginType, String errorMessage) {

        // The same fixed failure message shows whatever errorMessage holds.
        showErrorAlertDialog(getString(R.string.login_fail));
    }

    @Override
    public void loginCancel(LoginType loginType) {

        MLog.d(getString(R.string.login_cancel));
    }

    private void callUpdate(LoginResultData loginResultData) {

        // The login type goes in unquoted, and the other four values become escaped string
        // literals; for a type of 2, token abc, openId id1, nickname nick and expires 3600 this
        // yields javascript:updateSnsAccount(2, "abc", "id1", "nick", "3600");.
        String url = String.format("javascript:updateSnsAccount(%s);",
                loginResultData.getLoginType().getType() + ", \"" + escapeJs(loginResultData.getAccessToken()) + "\", \"" + escapeJs(loginResultData.getOpenId()) + "\", \"" + escapeJs(loginResultData.getNickName()) + "\", \"" + escapeJs(String.valueOf(loginResultData.getExpires())) + "\"");
        MLog.d(TAG, "updateSnsAccount");
        // A javascript: URL runs in the current page, so that page must define updateSnsAccount.
        camonWebView.loadUrl(url);

    }

    /**
     * JavaScript 문자열 리터럴 안에 넣을 값을 이스케이프한다.
     */
    private static String escapeJs(String value) {
        // A null value becomes the text null, which lands inside quotes and reaches the page as
        // the string "null".
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so the ones added for quotes and line breaks are not
        // doubled again; a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void avatarSuccess(String resultMessage) {

        // The page is reloaded to show the new avatar, then the member data is fetched again so
        // local settings follow the server.
        camonWebView.reload();
        requestMemberData();
    }

    @Override
    public void avatarError(String error) {
        MLog.e("avatar Error : " + error);
        showProfileError();
    }

    private void requestMemberData() {
        Map<String, String> params = new HashMap<>();
        // The stored auth key identifies the member in the request.
        params.put("authKey", LoginPreference.getInstance(this).getAuthkey());

        new MemberDataRequest(this, MemberDataModel.class, new BaseRequest.Callback<MemberDataModel>() {

            @Override
            public void onRequestError(String errorMessage) {

                MLog.d(TAG, getString(R.string.message_request_error));
            }

            @Override
            public void onRequestResponse(MemberDataModel responseData) {

                if (responseData != null) {
                    // Only resultCode 1 with non-null data updates settings; 1 with null data
                    // changes nothing, and any other code or a null response shows the network
                    // error dialog.
                    if (responseData.resultCode == 1) {
                        if (responseData.data != null) {
                            SettingData.getInstance().setMemberData(new MemberInfoData(responseData.data));
                            LoginPreference.getInstance(mThis).setLANGUAGE(responseData.data.languageType);
                            // gpsStatus 1 turns GPS on; any other value turns it off.
                            if (responseData.data.gpsStatus == 1) {
                                LoginPreference.getInstance(mThis).setIsGPS(true);
                            } else {
                                LoginPreference.getInstance(mThis).setIsGPS(false);
                            }
                            LoginPreference.getInstance(mThis).setIsLogin(true);
                            LoginPreference.getInstance(mThis).setBookingStart(responseData.data.startDate);
                            LoginPreference.getInstance(mThis).setBookingEnd(responseData.data.endDate);
                        }
                    } else {
                        showErrorAlertDialog(getString(R.string.message_network_error));
                    }

                } else {
                    showErrorAlertDialog(getString(R.string.message_network_error));
                }
            }
        }).request(R.string.api_login_proc, params);
    }

    private void doProfileAction(boolean isCamera) {
        // Stored before the permission check so onRequestPermissionsResult can resume with the
        // same mode.
        isFinalCamera = isCamera;
        // When this returns false nothing starts here; a grant for REQUEST_CAMERA_STORAGE resumes
        // the action in onRequestPermissionsResult.
        if (PermissionCheckUtil.checkCameraAndStoragePermission(this, PermissionCheckUtil.REQUEST_CAMERA_STORAGE)) {
            if (isCamera) {
                MLog.d(TAG, "callCamera");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full photo into the temp file, which the PICK_FROM_CAMERA
                // result then crops.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFileUri());
                // The grant flags let the camera app write through the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, PICK_FROM_CAMERA);
            } else {
                MLog.d(TAG, "callGallery");
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent, PICK_FROM_ALBUM);
            }
        }
    }

    /** The temp photo file as a content uri that other apps may read and write. */
    private Uri getTempFileUri() {
        // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this
        // package-based authority covers the temp file's path.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", ProfileHelper.getInstance(this).getSaveTempFile());
    }

    private void doCropImage(Uri picUri) {

        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(picUri, "image/*");

        // Requests a 1:1 crop scaled to 256 by 256 pixels.
        cropIntent.putExtra("crop", "true");

        // aspectX aspectY 는 crop 비율 (정수를 넣어야 한다)
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);

        // outputX, outputY 는 저장될 파일 사이즈 (Bitmap 으로 리턴됨)
        cropIntent.putExtra("outputX", 256);
        cropIntent.putExtra("outputY", 256);

        File file = ProfileHelper.getInstance(this).getSaveTempFile();
        // The crop output goes to the same temp file the camera used, and return-data asks for the
        // Bitmap in extras, which the CROP_IMAGE branch reads when no URI comes back.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFileUri());
        cropIntent.putExtra("return-data", true);

        // Only logs the temp file path; the intent uses the content URI instead.
        MLog.d(TAG, Uri.fromFile(file).getPath());

        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivityForResult(cropIntent, CROP_IMAGE);
    }
}
