/*
 * Tests the login entry points. Intro leads to login and then email login, reaching main as the
 * only screen, and the drawer on main can start the same login. Other tests cover email field
 * checks and server errors, and the QQ, Weibo and Facebook buttons. emailLogin and submit drive
 * the email form, and assertOnlyScreen checks how main is started. Login success is read from
 * LoginPreference, whose auth key must be 32 lowercase hex characters.
 */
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

    /**
     * Presses the email button, launches the LoginEmailActivity from the recorded intent, and
     * submits the test account's credentials.
     */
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
        // Masking with both flags yields the mask only when both are set, and other flags on the
        // intent do not matter.
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, main.getFlags() & task);
    }

    @Test
    public void drawerLoginShowsMemberAndTravelPageGetsAuthKey() throws Exception {
        // setup drives main to resumed, and the controller is kept so the same instance can be
        // paused and resumed around the login.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // While logged out, the drawer's logout button is labelled login, and clicking it prompts
        // before opening LoginActivity.
        assertEquals(app.getString(R.string.btn_login), text(main, R.id.btn_logout));
        main.findViewById(R.id.btn_logout).performClick();
        AlertDialog prompt = waitForDialog();
        assertEquals(app.getString(R.string.login_message), dialogMessage(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = waitForStarted(LoginActivity.class);
        assertEquals("MAIN", intent.getStringExtra("from"));
        // Main is paused while login runs and resumed after, so the member details are checked
        // across the same pause and resume a user would cause.
        controller.pause();

        emailLogin(launch(LoginActivity.class, intent));
        assertOnlyScreen(waitForStarted(MainActivity.class));
        controller.resume();

        // The member details arrive asynchronously, so the name is polled rather than read once.
        waitFor(() -> "Traveler".equals(text(main, R.id.user_name)));
        assertEquals("traveler@camon.test", text(main, R.id.user_detail));

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // A one-slot array lets the lambda hand back the URL, since locals captured by a lambda
        // must be effectively final.
        String[] url = new String[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Fragments without a view are skipped, and polling continues until the travel
                // fragment has loaded a page.
                if (f instanceof TravelFragment && f.getView() != null) {
                    url[0] = shadowOf((WebView) f.getView().findViewById(R.id.webview_camon)).getLastLoadedUrl();
                }
            }
            return url[0] != null;
        });
        Uri page = Uri.parse(url[0]);
        // The travel URL's path is the usol_travel resource, with language cn and the current auth
        // key as query parameters.
        assertEquals("/" + app.getString(R.string.usol_travel), page.getPath());
        assertEquals("cn", page.getQueryParameter("language"));
        assertEquals(LoginPreference.getInstance(app).getAuthkey(), page.getQueryParameter("authKey"));
    }

    @Test
    public void emailLoginChecksIdThenShowsServerMessage() throws Exception {
        LoginEmailActivity activity = launch(LoginEmailActivity.class);
        // An empty email and then one with no domain suffix both fail locally, which the zero
        // request count confirms.
        submit(activity, "", "camon1234");
        assertEquals(app.getString(R.string.join_email_empty), dialogMessage(waitForDialog()));
        submit(activity, "traveler@camon", "camon1234");
        assertEquals(app.getString(R.string.join_email_not_valid), dialogMessage(waitForDialog()));
        assertEquals(0, server.requests(app.getString(R.string.api_login_email)).size());

        submit(activity, "traveler@camon.test", "wrong-pass");
        waitForRequests(R.string.api_login_email, 1);
        // A wrong password does reach the server, and its own message is shown while the app stays
        // logged out.
        waitFor(() -> dialogMessage(ShadowAlertDialog.getLatestAlertDialog()).equals("Wrong email or password."));
        assertFalse(LoginPreference.getInstance(app).getIsLogin());
    }

    @Test
    public void snsButtonsFromIntroLogInThroughServerAndOpenMain() throws Exception {
        int[] buttons = {R.id.btn_login_qq, R.id.btn_login_weibo, R.id.btn_login_facebook};
        LoginType[] types = {LoginType.QQ, LoginType.WEIBO, LoginType.FACEBOOK};
        for (int i = 0; i < buttons.length; i++) {
            // Resetting the flag each round makes the getIsLogin wait detect this button's login,
            // not the previous one's.
            LoginPreference.getInstance(app).setIsLogin(false);
            launch(IntroActivity.class).findViewById(R.id.btn_go_login).performClick();
            LoginActivity login = launch(LoginActivity.class, waitForStarted(LoginActivity.class));
            login.findViewById(buttons[i]).performClick();

            waitFor(() -> LoginPreference.getInstance(app).getIsLogin());
            // Each round sends one SNS request, so request i belongs to button i. snsType is the
            // LoginType number as text, and snsExpired must be later than now in epoch
            // milliseconds.
            Map<String, String> sent = server.requests(app.getString(R.string.api_login_sns)).get(i);
            assertEquals(Integer.toString(types[i].getType()), sent.get("snsType"));
            assertFalse(sent.get("snsId").isEmpty());
            assertFalse(sent.get("snsToken").isEmpty());
            assertTrue(Long.parseLong(sent.get("snsExpired")) > System.currentTimeMillis());
            assertFalse(sent.get("snsNickname").isEmpty());
            assertTrue(LoginPreference.getInstance(app).getAuthkey().matches("[0-9a-f]{32}"));
            assertNotNull(waitForStarted(MainActivity.class));
            assertTrue(login.isFinishing());
        }
    }
}
