/*
 * Email sign-up form. One shared TextWatcher re-checks all four fields on each edit. It enables
 * the submit button once both emails look valid and both passwords have at least six characters,
 * and it colors a confirm field that differs from its original. Focus listeners on the confirm
 * fields show a toast when the first field is invalid. Submitting runs ordered checks and then
 * requestJoinEmail. A result code of 1 shows a success dialog that leads to LoginEmailActivity,
 * -115 shows the server's message, and anything else shows a network error.
 */
package com.dravelin.camon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelin.camon.Camon.AppVersionParam;
import com.dravelin.camon.Camon.MemberParam;
import com.dravelin.camon.R;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.MLog;
import com.dravelin.camon.common.Utils;
import com.dravelin.camon.network.model.EmailJoinModel;
import com.dravelin.camon.network.request.BaseRequest;
import com.dravelin.camon.network.request.EmailJoinRequest;

import java.util.HashMap;
import java.util.Map;

public class JoinEmailActivity extends BaseActivity implements View.OnClickListener
{
    private final String TAG = "JoinEmailActivity>>>%s";

    private EditText email;
    private EditText emailConfirm;
    private EditText password;
    private EditText passwordConfirm;

    private TextView joinEmail;

    /**
     * One watcher instance is attached to all four fields, so an edit in any field re-evaluates
     * every field.
     */
    private JoinEditTextChangeListener editTextChangeListener;
    private JoinEditFocusListener editFocusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_email);
    }

    @Override
    public void onInitData()
    {
        // These are created here because onCreateView, which runs right after, attaches them to
        // the fields; creating them later would attach null.
        editTextChangeListener = new JoinEditTextChangeListener();
        editFocusListener = new JoinEditFocusListener();
    }

    @Override
    public void onCreateView()
    {
        email = (EditText) findViewById(R.id.edit_email);
        email.addTextChangedListener(editTextChangeListener);

        emailConfirm = (EditText) findViewById(R.id.edit_email_confirm);
        emailConfirm.addTextChangedListener(editTextChangeListener);
        // Only the two confirm fields get the focus listener, so the first field's check runs when
        // the user moves on to confirm it.
        emailConfirm.setOnFocusChangeListener(editFocusListener);

        password = (EditText) findViewById(R.id.edit_password);
        password.addTextChangedListener(editTextChangeListener);

        passwordConfirm = (EditText) findViewById(R.id.edit_password_confirm);
        passwordConfirm.addTextChangedListener(editTextChangeListener);
        passwordConfirm.setOnFocusChangeListener(editFocusListener);

        joinEmail = (TextView) findViewById(R.id.btn_join_email_ok);
        joinEmail.setOnClickListener(new onClickJoin());

        ImageButton btnClose = (ImageButton) findViewById(R.id.btn_login_close);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_login_close:
                onBackPressed();
                break;
        }
    }

    /**
     * Sends the email as the id, the password, the fixed service number and the stored language as
     * form params. The response arrives later through the callback and is handled there.
     */
    private void requestJoinEmail(String email, String password)
    {
        Map<String, String> params = new HashMap<String, String>();

        params.put(MemberParam.id, email);
        params.put(MemberParam.password, password);
        params.put(AppVersionParam.serviceNo, AppVersionParam.serviceNoValue);
        params.put(MemberParam.languageType, LoginPreference.getInstance(this).getLANGUAGE());

        EmailJoinRequest mEmailJoinRequest = new EmailJoinRequest(mContext, EmailJoinModel.class, new BaseRequest.Callback<EmailJoinModel>()
        {
            @Override
            public void onRequestError(String message)
            {
                MLog.d(TAG, getString(R.string.message_request_error));
                showErrorAlertDialog(getString(R.string.message_network_error));
            }

            @Override
            public void onRequestResponse(EmailJoinModel emailJoinModel)
            {
                if(emailJoinModel != null)
                {
                    int resultCode = emailJoinModel.resultCode;
                    // Only 1 counts as success. For -115 the server's resultMessage is shown; any
                    // other code, like a null model, gets the generic network error.
                    if(resultCode == 1)
                    {
                        showJoinSuccessAlertDialog();
                    }
                    else if(resultCode == -115)
                    {
                        // the server supplies the message for this result
                        showErrorAlertDialog(emailJoinModel.resultMessage);
                    }
                    else
                    {
                        showErrorAlertDialog(getString(R.string.message_network_error));
                    }
                }
                else
                {
                    showErrorAlertDialog(getString(R.string.message_network_error));
                }
            }
        }
        );
        mEmailJoinRequest.request(R.string.api_join_email, params);
    }

    /**
     * Both the OK button and cancelling with back simply close the dialog, leaving the form as it
     * was.
     */
    private void showErrorAlertDialog(String message)
    {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);

        ab.setMessage(message);

        ab.setPositiveButton(R.string.dialog_ok, new AlertDialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        }).setOnCancelListener(new AlertDialog.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.cancel();
            }
        });
        AlertDialog alert = ab.create();
        alert.show();
    }

    /**
     * Both OK and cancelling with back lead to the login screen, so after a successful join the
     * user cannot stay on this form.
     */
    private void showJoinSuccessAlertDialog()
    {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);

        ab.setTitle(getString(R.string.join_success));
        ab.setMessage(getString(R.string.join_success_message));

        ab.setPositiveButton(R.string.join_ok, new AlertDialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                goEmailLoginActivity();
            }
        }).setOnCancelListener(new AlertDialog.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
                goEmailLoginActivity();
            }
        });
        AlertDialog alert = ab.create();
        alert.show();
    }

    private void goEmailLoginActivity()
    {
        Intent intent = new Intent(mContext, LoginEmailActivity.class);
        // CLEAR_TOP removes any activities above an existing LoginEmailActivity in the task, and
        // finishing this one removes the form as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private class JoinEditTextChangeListener implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The button needs only valid formats and lengths, not matching pairs. For example,
            // two different valid emails with 6-character passwords still enable it, and the click
            // handler catches the mismatch. A 5-character password keeps it disabled.
            if(Utils.isEmailValid(email.getText().toString()) &&
                    Utils.isEmailValid(emailConfirm.getText().toString()) &&
                    password.length() >= 6 && passwordConfirm.length() >= 6)
            {
                joinEmail.setEnabled(true);
            }
            else
            {
                joinEmail.setEnabled(false);
            }

            if(email.length() > 0 && emailConfirm.length() > 0)
            {
                if(!email.getText().toString().equalsIgnoreCase(emailConfirm.getText().toString()))
                {
                    emailConfirm.setTextColor(getResources().getColor(R.color.join_text_not_equal_color));
                }
                else
                {
                    emailConfirm.setTextColor(getResources().getColor(R.color.common_edit_text));
                }
            }
            if(password.length() > 0 && passwordConfirm.length() > 0)
            {
                if(!password.getText().toString().equals(passwordConfirm.getText().toString()))
                {
                    passwordConfirm.setTextColor(getResources().getColor(R.color.join_text_not_equal_color));
                }
                else
                {
                    passwordConfirm.setTextColor(getResources().getColor(R.color.common_edit_text));
                }
            }
        }
    }

    private class JoinEditFocusListener implements View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // The check fires only when a confirm field gains focus, not when it loses focus.
            if(hasFocus)
            {
                switch(v.getId())
                {
                    case R.id.edit_email_confirm:
                        if(!Utils.isEmailValid(email.getText().toString()))
                        {
                            Toast.makeText(mThis, getString(R.string.join_email_not_valid), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.edit_password_confirm:
                        if(password.length() < 6)
                        {
                            Toast.makeText(mThis, getString(R.string.join_password_not_size), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }

    class onClickJoin implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // The first failing check shows its dialog and stops, and only input that passes every
            // check is sent. Equality is tested before length, so "abc" typed twice passes the
            // match check and then fails at the six-character minimum.
            if(!Utils.isEmailValid(email.getText().toString()))
            {
                showErrorAlertDialog(getString(R.string.join_email_not_valid));
            }
            else if(!email.getText().toString().equalsIgnoreCase(emailConfirm.getText().toString()))
            {
                showErrorAlertDialog(getString(R.string.join_email_not_equal));
            }
            else if(!password.getText().toString().equals(passwordConfirm.getText().toString()))
            {
                showErrorAlertDialog(getString(R.string.join_password_not_equal));
            }
            else if(email.length() <= 0)
            {
                showErrorAlertDialog(getString(R.string.join_email_empty));
            }
            else if(password.length() <= 0)
            {
                showErrorAlertDialog(getString(R.string.join_password_empty));
            }
            else if(password.length() < 6)
            {
                showErrorAlertDialog(getString(R.string.join_password_not_size));
            }
            else
            {
                requestJoinEmail(email.getText().toString(), password.getText().toString());
            }
        }
    }
}
