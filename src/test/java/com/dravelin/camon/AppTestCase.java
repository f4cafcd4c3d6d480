/*
 * A base for Robolectric tests that drive real activities against a local BackendServer. Before
 * each test it recreates the preference singletons, clears other static state and FileProvider's
 * cached roots, and starts a server on the port taken from url_host. After each test it stops the
 * server. Tests launch activities, then wait on the main looper for requests, dialogs or started
 * activities; login() signs in through the email screen.
 */
package com.dravelin.camon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.dravelin.camon.activity.LoginEmailActivity;
import com.dravelin.camon.backend.BackendServer;
import com.dravelin.camon.common.CommonPreference;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.ProfileHelper;
import com.dravelin.camon.location.LocationPreference;
import com.dravelin.camon.login.LoginQQ;
import com.dravelin.camon.object.SettingData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh backend replacement (stubs/backend) on the port
 * that url_host names, with the app's singletons reset as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected BackendServer server;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The JVM is shared between tests, so the singletons are rebuilt and other static state is
        // reset to keep one test's login or settings from leaking into the next.
        LoginPreference.newInstance(app);
        CommonPreference.newInstance(app);
        LocationPreference.newInstance(app);
        SettingData.release();
        ProfileHelper.instance = null;
        LoginQQ.release();
        Field fileRoots = FileProvider.class.getDeclaredField("sCache"); // roots of the last test's files
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
        // url_host is formatted with an empty argument, and only its port is used, so the app's
        // requests reach this server.
        server = new BackendServer(Uri.parse(app.getString(R.string.url_host, "")).getPort());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive on it. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // A 5 second deadline. The looper is idled once before the first check, so answers already
        // posted count. Each later round sleeps 20 ms to let the server thread work, then runs the
        // looper again. A timeout fails with "timed out".
        long deadline = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the app has sent the number of requests to that api path. */
    protected void waitForRequests(final int path, final int count) throws Exception {
        // A path is a string resource id. Requests sent earlier in the test count too, so count is
        // a running total, not new arrivals.
        waitFor(() -> server.requests(app.getString(path)).size() >= count);
    }

    protected AlertDialog waitForDialog() throws Exception {
        // Any dialog shown earlier in the same test also satisfies this wait, since only the
        // latest one is checked.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected String dialogMessage(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The next activity the app started, from any of its contexts. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent waitForStarted(final Class<? extends Activity> activity) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Started intents are drained in order. Those for other activities are discarded along
            // the way, so a later nextStarted will not see them.
            while ((intent = nextStarted()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
        intent.setComponent(new ComponentName(app, activity));
        // setup takes the activity through create, start, resume and visible, so its views and
        // listeners are ready on return.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent());
    }

    /** Logs in by email through the app's own login screen. */
    protected void login(String email) throws Exception {
        // Launched without a FROM extra, the same as a direct open.
        LoginEmailActivity activity = launch(LoginEmailActivity.class);
        ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_password)).setText("camon1234");
        activity.findViewById(R.id.btn_login_email_ok).performClick();
        // The flag is set in the response callback, which runs on the looper that waitFor idles.
        waitFor(() -> LoginPreference.getInstance(app).getIsLogin());
        // A successful login also starts MainActivity; if it is not started, this assertion fails.
        assertNotNull(waitForStarted(com.dravelin.camon.activity.MainActivity.class));
    }
}
