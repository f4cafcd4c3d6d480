/*
 * Signs a member in with email and password. A tap on OK checks the fields in a fixed order, email
 * empty, then email format, then password empty, and shows only the first failure. When all pass,
 * requestLoginEmail posts id, password and the service number to api_login_email. The answer
 * either stores the authKey, sets the login flag and opens a fresh main screen, or shows a dialog
 * and leaves the form filled for another try.
 */
package com.dravelin.camon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravelin.camon.Camon.AppVersionParam;
import com.dravelin.camon.Camon.MemberParam;
import com.dravelin.camon.R;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.Utils;
import com.dravelin.camon.network.model.EmailLoginModel;
import com.dravelin.camon.network.request.BaseRequest;
import com.dravelin.camon.network.request.EmailLoginRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Email login: on success the authKey is stored and the main screen opens.
 */
public class LoginEmailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in onCreateView and read on each OK tap; length() counts the raw text, so a field of
     * only spaces passes the empty check.
     */
    private EditText email;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);
    }

    /**
     * This screen reads nothing from its intent.
     */
    @Override
    public void onInitData() {
    }

    @Override
    public void onCreateView() {
        email = (EditText) findViewById(R.id.edit_email);
        password = (EditText) findViewById(R.id.edit_password);
        findViewById(R.id.btn_login_email_ok).setOnClickListener(this);
        findViewById(R.id.btn_login_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_email_ok:
                // Same checks as the join form, so a bad id never reaches the server.
                if (email.length() <= 0) {
                    showErrorAlertDialog(getString(R.string.join_email_empty));
                } else if (!Utils.isEmailValid(email.getText().toString())) {
                    showErrorAlertDialog(getString(R.string.join_email_not_valid));
                } else if (password.length() <= 0) {
                    showErrorAlertDialog(getString(R.string.join_password_empty));
                } else {
                    // Both values go as typed, untrimmed, so surrounding spaces become part of the
                    // id and password the server checks.
                    requestLoginEmail(email.getText().toString(), password.getText().toString());
                }
                break;
            case R.id.btn_login_close:
                // The login choice screen was left running under this one, so back returns to it.
                onBackPressed();
                break;
        }
    }

    private void requestLoginEmail(String id, String pw) {
        Map<String, String> params = new HashMap<>();
        params.put(MemberParam.id, id);
        params.put(MemberParam.password, pw);
        // Besides the credentials, the fixed service number pair from AppVersionParam goes with
        // every email login.
        params.put(AppVersionParam.serviceNo, AppVersionParam.serviceNoValue);

        new EmailLoginRequest(mContext, EmailLoginModel.class, new BaseRequest.Callback<EmailLoginModel>() {
            @Override
            public void onRequestError(String errorMessage) {
                showErrorAlertDialog(getString(R.string.message_network_error));
            }

            @Override
            public void onRequestResponse(EmailLoginModel emailLoginModel) {
                // Three outcomes. Full success stores the key. A model with a non-empty
                // resultMessage shows the server's own text, for example a wrong password reply. A
                // null model or a blank message falls back to the network error text.
                if (emailLoginModel != null && emailLoginModel.resultCode == 1 && emailLoginModel.data != null) {
                    LoginPreference.getInstance(mContext).setAuthkey(emailLoginModel.data.authKey);
                    LoginPreference.getInstance(mContext).setIsLogin(true);
                    goMainActivity();
                } else if (emailLoginModel != null && !TextUtils.isEmpty(emailLoginModel.resultMessage)) {
                    showErrorAlertDialog(emailLoginModel.resultMessage);
                } else {
                    showErrorAlertDialog(getString(R.string.message_network_error));
                }
            }
        }).request(R.string.api_login_email, params);
    }

    private void goMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task first, so the login choice screen and anything
        // under it are gone and back from main leaves the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * OK only closes the dialog; the typed email and password stay for a retry.
     */
    private void showErrorAlertDialog(String message) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(message);
        ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        ab.create().show();
    }
}
