/*
 * Tests the splash screen's startup path. The launcher intent targets SplashActivity, which checks
 * connectivity and sends the installed version to the version API. It then opens intro on a first
 * run and main otherwise. The cases cover being offline, an update dialog that cancel or back can
 * skip only when the update is optional, a stopped server, and a saved login that refreshes member
 * data and starts LocationService. updateDialog rewrites the installed versionName, and the
 * server's answer to that version chooses the kind of update.
 */
package com.dravelin.camon;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.dravelin.camon.activity.IntroActivity;
import com.dravelin.camon.activity.MainActivity;
import com.dravelin.camon.activity.SplashActivity;
import com.dravelin.camon.common.CommonPreference;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.location.LocationService;
import com.dravelin.camon.object.SettingData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    @Test
    public void launcherChecksVersionThenOpensIntroOnFirstRun() throws Exception {
        // Checking the manifest's launch entry ties the tests to the real entry point, not just to
        // the class.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        launch(SplashActivity.class, launcher);

        assertNotNull(waitForStarted(IntroActivity.class));
        assertEquals("1.0.0", server.requests(app.getString(R.string.api_app_version)).get(0).get("version"));
        // The first-run flag is cleared once intro opens, so later launches skip it.
        assertFalse(CommonPreference.getInstance(app).getIsFirst());
    }

    @Test
    public void offlineShowsConnectErrorAndSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both WIFI and MOBILE are marked disconnected, so no connected network is left for the
        // splash check to find.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }

        launch(SplashActivity.class);

        assertEquals(app.getString(R.string.message_network_connect_error), dialogMessage(waitForDialog()));
        Thread.sleep(300); // a request sent anyway would have reached the server by now
        assertTrue(server.requests(app.getString(R.string.api_app_version)).isEmpty());
        // No started activity means the splash stops at the error instead of routing on.
        assertNull(nextStarted());
    }

    /**
     * Clears the first-run flag so the flow would head for main, then reinstalls the package with
     * the given versionName. It waits for a dialog different from the previous latest one and
     * checks that it carries the update message. Per the tests below, "0.9.5" gets an optional
     * update and "0.8.0" a forced one.
     */
    private AlertDialog updateDialog(String versionName) throws Exception {
        CommonPreference.getInstance(app).setIsFirst(false);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = versionName;
        shadowOf(app.getPackageManager()).installPackage(info);

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        launch(SplashActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.message_update), dialogMessage(dialog));
        return dialog;
    }

    @Test
    public void optionalUpdateCanBeSkippedByCancelOrBackOnce() throws Exception {
        // The negative button skips the update and main opens.
        updateDialog("0.9.5").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(waitForStarted(MainActivity.class));
        // Idling the main looper runs any queued work, so the null that follows shows main was
        // started once, not twice.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());

        // Back on the optional dialog takes the same path as cancel.
        updateDialog("0.9.5").onBackPressed();
        assertNotNull(waitForStarted(MainActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
    }

    @Test
    public void forcedUpdateCannotBeSkipped() throws Exception {
        AlertDialog dialog = updateDialog("0.8.0");
        // A forced update hides the negative button, leaving no way to skip from the buttons.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // Back closes the forced dialog but starts nothing, so the app does not continue past it.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void failedVersionCheckShowsNetworkError() throws Exception {
        // With the server stopped, the version request fails, which gives the generic network
        // error rather than the connect error seen offline.
        server.stop();
        launch(SplashActivity.class);
        assertEquals(app.getString(R.string.message_network_error), dialogMessage(waitForDialog()));
        assertNull(nextStarted());
    }

    @Test
    public void savedLoginRefreshesMemberAndStartsTrackingDuringBooking() throws Exception {
        login("traveler@camon.test");
        CommonPreference.getInstance(app).setIsFirst(false);
        // The location permission and an enabled GPS provider are set up so the tracking path can
        // run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        launch(SplashActivity.class);

        assertNotNull(waitForStarted(MainActivity.class));
        // The login_proc request carries the stored auth key, and the nickname from its answer
        // ends up in SettingData.
        assertEquals(LoginPreference.getInstance(app).getAuthkey(),
                server.requests(app.getString(R.string.api_login_proc)).get(0).get("authKey"));
        assertEquals("Traveler", SettingData.getInstance().getMemberData().getSnsNickname());
        // Robolectric only records the service start, so the test checks the intent's target
        // class.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
    }
}
