/*
 * Tests when LocationService reports positions and when it runs at all. enableGps grants fine
 * location and enables the GPS provider before each test. fix advances the main looper a minute
 * and feeds a simulated GPS location at a fixed longitude, varying only the latitude. startService
 * creates and starts the service from a given intent. Reports go to the update-location API with
 * the auth key. The service stops itself on a fix once the stored booking has ended, and the boot
 * broadcast starts it only when today falls within the booking dates.
 */
package com.dravelin.camon;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dravelin.camon.activity.MainActivity;
import com.dravelin.camon.activity.SplashActivity;
import com.dravelin.camon.common.CommonPreference;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.location.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationTest extends AppTestCase {
    /**
     * Shared by enableGps and fix, so simulated fixes arrive through the same manager whose GPS
     * provider was enabled.
     */
    private LocationManager locationManager;

    @Before
    public void enableGps() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void reportsFirstFixAndMovesOfMoreThan15mFromTheLastReport() throws Exception {
        login("traveler@camon.test");
        CommonPreference.getInstance(app).setIsFirst(false);
        launch(SplashActivity.class);
        waitForStarted(MainActivity.class);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // The start is only recorded, so the service is built here from that same intent to
        // actually run it.
        LocationService service = startService(started);

        // The first fix is reported without any distance check.
        fix(37.5665);
        waitForRequests(R.string.api_update_location, 1);
        fix(37.5666); // 11 m from the reported fix
        fix(37.5667); // 22 m from it
        waitForRequests(R.string.api_update_location, 2);

        List<String> sent = new ArrayList<>();
        for (Map<String, String> request : server.requests(app.getString(R.string.api_update_location))) {
            assertEquals(LoginPreference.getInstance(app).getAuthkey(), request.get("authKey"));
            sent.add(request.get("latitude"));
        }
        // 37.5666 is about 11 m from the reported 37.5665 and is skipped. 37.5667 is only 11 m
        // from that skipped fix but 22 m from the last report, and it is sent, so distance is
        // measured from the last reported fix.
        assertEquals("[37.5665, 37.5667]", sent.toString());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stopsItselfOnAFixAfterTheBookingEnded() throws Exception {
        // Both dates lie in the past, so the booking has ended before the first fix arrives.
        LoginPreference.getInstance(app).setBookingStart("20200101");
        LoginPreference.getInstance(app).setBookingEnd("20200105");
        LocationService service = startService(new Intent(app, LocationService.class));

        fix(37.5665);

        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bootRegistersTheServiceOnlyDuringABooking() throws Exception {
        // Today is formatted as yyyyMMdd, the same form as the stored booking dates.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
        LoginPreference.getInstance(app).setBookingStart("20200101");
        LoginPreference.getInstance(app).setBookingEnd("20200105");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // A past booking leaves the boot broadcast with nothing started.
        assertNull(shadowOf(app).getNextStartedService());

        LoginPreference.getInstance(app).setBookingStart(today);
        // Start and end both set to today still count as a current booking, so both bounds are
        // inclusive.
        LoginPreference.getInstance(app).setBookingEnd(today);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private LocationService startService(Intent intent) {
        // Runs create, then startCommand with flags 0 and start id 1, then idles so work posted
        // during startup runs before any fix.
        LocationService service = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private void fix(double latitude) {
        // Advancing the looper clock a minute runs any timed work due by then and spaces fixes
        // apart in simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(126.978);
        // The fix is stamped with the elapsed-realtime clock, which the idling has just advanced.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
