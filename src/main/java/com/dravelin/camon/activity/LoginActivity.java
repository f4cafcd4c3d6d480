/*
 * Lets the user choose a sign-in route and turns a successful SNS sign-in into a server session.
 * onCreate creates the QQ, Weibo and Facebook login singletons before super.onCreate, so later
 * getInstance calls find them. A tap on an SNS button registers this activity as that SDK's
 * callback and starts its flow. The SDK's activity result comes back through onActivityResult to
 * the matching SDK handler, which then reports to loginSuccess, loginError or loginCancel.
 * loginSuccess posts the SNS credentials to api_login_sns.
 */
package com.dravelin.camon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import com.dravelin.camon.Camon.FromWhat;
import com.dravelin.camon.Camon.IntentKey;
import com.dravelin.camon.Camon.MemberParam;
import com.dravelin.camon.R;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.MLog;
import com.dravelin.camon.login.BaseLogin;
import com.dravelin.camon.login.LoginFacebook;
import com.dravelin.camon.login.LoginQQ;
import com.dravelin.camon.login.LoginResultData;
import com.dravelin.camon.login.LoginType;
import com.dravelin.camon.login.LoginWeibo;
import com.dravelin.camon.network.model.LoginModel;
import com.dravelin.camon.network.request.BaseRequest;
import com.dravelin.camon.network.request.LoginRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Login choices: QQ, Weibo and Facebook, email login and email join. An SNS login is sent to the
 * server, whose authKey is stored; then the screen goes back where it came from (the intro goes on
 * to main).
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, BaseLogin.OnSnsLoginResultListener {

    private final String TAG = "LoginActivity>>>%s";

    /**
     * The FROM extra of the launching intent, read in onInitData; it is null when the extra is
     * absent, and then goBack only finishes.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoginFacebook.newInstance(this);
        LoginQQ.newInstance(this);
        LoginWeibo.newInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onInitData() {
        from = getIntent().getStringExtra(IntentKey.FROM);
    }

    @Override
    public void onCreateView() {
        findViewById(R.id.btn_login_qq).setOnClickListener(this);
        findViewById(R.id.btn_login_weibo).setOnClickListener(this);
        findViewById(R.id.btn_login_facebook).setOnClickListener(this);
        findViewById(R.id.btn_login_email).setOnClickListener(this);
        findViewById(R.id.btn_join_email).setOnClickListener(this);
        findViewById(R.id.btn_login_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // For each SNS button the callback is set before OnClickLogin, so the singleton reports to
        // this instance and not to an activity that set it earlier.
        switch (v.getId()) {
            case R.id.btn_login_qq:
                LoginQQ.getInstance(this).setLoginCallback(this);
                LoginQQ.getInstance(this).OnClickLogin();
                break;
            case R.id.btn_login_weibo:
                LoginWeibo.getInstance(this).setLoginCallback(this);
                LoginWeibo.getInstance(this).OnClickLogin();
                break;
            case R.id.btn_login_facebook:
                LoginFacebook.getInstance(this).setLoginCallback(this);
                LoginFacebook.getInstance(this).OnClickLogin();
                break;
            // The email screens open on top without finishing this one, so backing out of them
            // returns here.
            case R.id.btn_login_email:
                startActivity(new Intent(this, LoginEmailActivity.class));
                break;
            case R.id.btn_join_email:
                startActivity(new Intent(this, JoinEmailActivity.class));
                break;
            case R.id.btn_login_close:
                goBack();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the SDKs: Facebook's callback manager always gets it, QQ only
        // for request code 11101, and Weibo only when its SsoHandler is non-null.
        LoginFacebook.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11101) {
            Tencent.handleResultData(data, LoginQQ.getInstance(this).getiUiListener());
        }
        SsoHandler ssoHandler = LoginWeibo.getInstance(this).getmSsoHandler();
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void loginSuccess(LoginType loginType, LoginResultData result) {
        // The server receives the SNS identity as strings; snsType is the LoginType number, so a
        // Weibo login sends "3" and a Facebook login "4".
        Map<String, String> params = new HashMap<>();
        params.put(MemberParam.snsType, Integer.toString(loginType.getType()));
        params.put(MemberParam.snsId, result.getOpenId());
        params.put(MemberParam.snsToken, result.getAccessToken());
        params.put(MemberParam.snsExpire, result.getExpires());
        params.put(MemberParam.snsNickname, result.getNickName());

        new LoginRequest(mContext, LoginModel.class, new BaseRequest.Callback<LoginModel>() {
            @Override
            public void onRequestError(String errorMessage) {
                showErrorAlertDialog(getString(R.string.message_network_error));
            }

            @Override
            public void onRequestResponse(LoginModel loginModel) {
                // All three conditions must hold: a parsed model, resultCode 1 and a data block.
                // Anything else, including a null body, shows login_fail and keeps the screen
                // open.
                if (loginModel != null && loginModel.resultCode == 1 && loginModel.data != null) {
                    // The authKey is stored before the login flag, so anything that sees isLogin
                    // true also finds a key, and only then does goBack leave the screen.
                    LoginPreference.getInstance(mContext).setAuthkey(loginModel.data.authKey);
                    LoginPreference.getInstance(mContext).setIsLogin(true);
                    goBack();
                } else {
                    showErrorAlertDialog(getString(R.string.login_fail));
                }
            }
        }).request(R.string.api_login_sns, params);
    }

    @Override
    public void loginError(LoginType loginType, String msg) {
        // The SDK's msg is not shown; the user always gets the generic login_fail text.
        showErrorAlertDialog(getString(R.string.login_fail));
    }

    @Override
    public void loginCancel(LoginType loginType) {
        // A cancel only logs, and the screen stays open so another route can be chosen.
        MLog.d(TAG, getString(R.string.login_cancel));
    }

    /**
     * The intro finished itself when it opened this screen, so from there the main screen opens.
     */
    private void goBack() {
        if (FromWhat.INTRO.equals(from)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        // From anywhere other than the intro, finishing alone returns to the screen that opened
        // this one.
        finish();
    }

    private void showErrorAlertDialog(String message) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(message);
        // OK only closes the dialog; the login screen stays as it was, so the user can retry.
        ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        ab.create().show();
    }
}
