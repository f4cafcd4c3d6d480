package com.dravelin.camon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravelin.camon.activity.IntroActivity;
import com.dravelin.camon.activity.LoginActivity;
import com.dravelin.camon.activity.LoginEmailActivity;
import com.dravelin.camon.activity.MainActivity;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.fragment.TravelFragment;
import com.dravelin.camon.login.LoginResultData;
import com.dravelin.camon.login.LoginType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    private void emailLogin(LoginActivity login) throws Exception {
        login.findViewById(R.id.btn_login_email).performClick();
        submit(launch(LoginEmailActivity.class, waitForStarted(LoginEmailActivity.class)), "traveler@camon.test", "camon1234");
    }

    private void submit(LoginEmailActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.btn_login_email_ok).performClick();
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void introLoginLinkLogsInByEmailAndOpensMain() throws Exception {
        launch(IntroActivity.class).findViewById(R.id.btn_go_login).performClick();
        Intent intent = waitForStarted(LoginActivity.class);
        assertEquals("INTRO", intent.getStringExtra("from"));

        emailLogin(launch(LoginActivity.class, intent));

        waitFor(() -> LoginPreference.getInstance(app).getIsLogin());
        assertTrue(LoginPreference.getInstance(app).getAuthkey().matches("[0-9a-f]{32}"));
        assertOnlyScreen(waitForStarted(MainActivity.class));
    }

    /** The main screen opens in a cleared task, so back from it leaves the app. */
    private void assertOnlyScreen(Intent main) {
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, main.getFlags() & task);
    }

    @Test
    public void drawerLoginShowsMemberAndTravelPageGetsAuthKey() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(app.getString(R.string.btn_login), text(main, R.id.btn_logout));
        main.findViewById(R.id.btn_logout).performClick();
        AlertDialog prompt = waitForDialog();
        assertEquals(app.getString(R.string.login_message), dialogMessage(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = waitForStarted(LoginActivity.class);
        assertEquals("MAIN", intent.getStringExtra("from"));
        controller.pause();

        emailLogin(launch(LoginActivity.class, intent));
        assertOnlyScreen(waitForStarted(MainActivity.class));
        controller.resume();

        waitFor(() -> "Traveler".equals(text(main, R.id.user_name)));
        assertEquals("traveler@camon.test", text(main, R.id.user_detail));

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        String[] url = new String[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof TravelFragment && f.getView() != null) {
                    url[0] = shadowOf((WebView) f.getView().findViewById(R.id.webview_camon)).getLastLoadedUrl();
                }
            }
            return url[0] != null;
        });
        Uri page = Uri.parse(url[0]);
        assertEquals("/" + app.getString(R.string.usol_travel), page.getPath());
        assertEquals("cn", page.getQueryParameter("language"));
        assertEquals(LoginPreference.getInstance(app).getAuthkey(), page.getQueryParameter("authKey"));
    }

    @Test
    public void emailLoginChecksIdThenShowsServerMessage() throws Exception {
        LoginEmailActivity activity = launch(LoginEmailActivity.class);
        submit(activity, "", "camon1234");
        assertEquals(app.getString(R.string.join_email_empty), dialogMessage(waitForDialog()));
        submit(activity, "traveler@camon", "camon1234");
        assertEquals(app.getString(R.string.join_email_not_valid), dialogMessage(waitForDialog()));
        assertEquals(0, server.requests(app.getString(R.string.api_login_email)).size());

        submit(activity, "traveler@camon.test", "wrong-pass");
        waitForRequests(R.string.api_login_email, 1);
        waitFor(() -> dialogMessage(ShadowAlertDialog.getLatestAlertDialog()).equals("Wrong email or password."));
        assertFalse(LoginPreference.getInstance(app).getIsLogin());
    }

    @Test
    public void snsSuccessLogsInThroughServerAndReturnsToMain() throws Exception {
        LoginActivity activity = launch(LoginActivity.class, new Intent().putExtra("from", "MAIN"));
        activity.loginSuccess(LoginType.WEIBO,
                new LoginResultData(LoginType.WEIBO, "token-1", "weibo-7", "1700000000", "Wei", null));

        waitFor(() -> LoginPreference.getInstance(app).getIsLogin());
        Map<String, String> sent = server.requests(app.getString(R.string.api_login_sns)).get(0);
        assertEquals("3", sent.get("snsType"));
        assertEquals("weibo-7", sent.get("snsId"));
        assertEquals("token-1", sent.get("snsToken"));
        assertEquals("1700000000", sent.get("snsExpired"));
        assertEquals("Wei", sent.get("snsNickname"));
        assertTrue(LoginPreference.getInstance(app).getAuthkey().matches("[0-9a-f]{32}"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void snsButtonsWithoutAppShowLoginFailed() throws Exception {
        LoginActivity activity = launch(LoginActivity.class);
        for (int id : new int[] {R.id.btn_login_qq, R.id.btn_login_weibo, R.id.btn_login_facebook}) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            activity.findViewById(id).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            assertEquals(app.getString(R.string.login_fail), dialogMessage(ShadowAlertDialog.getLatestAlertDialog()));
        }
    }
}
