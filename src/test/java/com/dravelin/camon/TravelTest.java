/*
 * Checks location sharing on the Travel tab of MainActivity: the share prompt, the GPS-status
 * call, the permission request, the GPS-settings prompt, the start of LocationService, the page
 * URL and the single location upload triggered through the page bridge. openTravelTab() logs in,
 * waits until main has stored the member's booking start, stores GPS as off and selects tab 2,
 * draining the main looper so the tab's fragment runs. A member whose booking has not begun must
 * see no prompt at all.
 */
package com.dravelin.camon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.dravelin.camon.activity.MainActivity;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.fragment.TravelFragment;
import com.dravelin.camon.location.LocationService;
import com.dravelin.camon.web.CamonBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TravelTest extends AppTestCase {

    /** Logs in, lets main refresh the member's booking, turns GPS off and selects the Travel tab. */
    private MainActivity openTravelTab(String email) throws Exception {
        login(email);
        MainActivity main = launch(MainActivity.class);
        // The tab is selected only after main has stored a non-empty booking start, because the
        // second test expects the booking to decide whether a prompt appears.
        waitFor(() -> !LoginPreference.getInstance(app).getBookingStart().isEmpty());
        // Stored after the wait so the tab reads GPS as off.
        LoginPreference.getInstance(app).setIsGPS(false);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Runs the posted work so the Travel fragment exists and has reacted to being shown.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void travelTabAsksToShareLocationAndSendsThePositionOnce() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, granting the permission later must lead to the GPS-settings
        // prompt.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = openTravelTab("traveler@camon.test");
        AlertDialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.share_location), dialogMessage(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> LoginPreference.getInstance(app).getIsGPS());
        // On is sent as "1" once the member agrees to share.
        assertEquals("1", server.requests(app.getString(R.string.api_update_gps)).get(0).get("gpsStatus"));

        // The permission is asked for; after Allow, OK on the GPS dialog opens the location settings.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // The results hold two grants, one for each permission the activity is expected to have
        // asked for; 100 is passed back as the request code.
        main.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        dialog = waitForDialog();
        assertEquals(app.getString(R.string.gps_setting_message), dialogMessage(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK click's work is posted, so the looper is drained before the started intents are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Turning the provider on lets the simulated fixes below reach the registered listeners.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Fragment travel = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the last TravelFragment in the list; with none, travel stays null and the next
            // line throws.
            travel = f instanceof TravelFragment ? f : travel;
        }
        final WebView web = travel.getView().findViewById(R.id.webview_camon);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/usol/travel", url.getPath());
        assertEquals("cn", url.getQueryParameter("language"));
        // The page gets the member's stored auth key as a query parameter.
        assertEquals(LoginPreference.getInstance(app).getAuthkey(), url.getQueryParameter("authKey"));

        // Read before the bridge call so the wait below sees a reload that comes after this
        // upload.
        final int reloads = shadowOf(web).getReloadInvocations();
        ((CamonBridge) shadowOf(web).getJavascriptInterface("CamonBridge")).callSendLocation();
        // Runs the work the bridge call posted before any fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        shadowOf(lm).simulateLocation(here);
        Location there = new Location(here);
        there.setLatitude(37.5667);
        there.setElapsedRealtimeNanos(here.getElapsedRealtimeNanos() + 61_000_000_000L); // past the minute's interval
        shadowOf(lm).simulateLocation(there); // a second fix before the server answers
        waitFor(() -> shadowOf(web).getReloadInvocations() > reloads);
        // No listener remains, so updates stop after one position.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        List<Map<String, String>> sent = server.requests(app.getString(R.string.api_update_location));
        // Only one upload is recorded despite two fixes, and it carries the first fix's
        // coordinates.
        assertEquals(1, sent.size());
        assertEquals("37.5665", sent.get(0).get("latitude"));
        assertEquals("126.978", sent.get(0).get("longitude"));
    }

    @Test
    public void bookingNotYetStartedAsksNothing() throws Exception {
        openTravelTab("future@camon.test");
        // Null means no alert dialog has been shown during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
