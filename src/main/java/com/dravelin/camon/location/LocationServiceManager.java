/*
 * Starts and stops LocationService with explicit intents. registerLocationService skips the start
 * when Utils reports the service already running, while removeLocationService calls stopService on
 * every call, which ends a running service and runs its onDestroy, removing location updates.
 */
package com.dravelin.camon.location;

import android.content.Context;
import android.content.Intent;

import com.dravelin.camon.common.MLog;
import com.dravelin.camon.common.Utils;

public class LocationServiceManager {
    public LocationServiceManager () {
    }

    public static void registerLocationService(Context context) {
        MLog.d("LocationServiceManager>>%s", "registerLocationService");

        // Skipping the start when the service is already running spares a repeated onStartCommand,
        // which would only rebuild the request object.
        if (!Utils.isServiceRunningCheck(context)) {
            MLog.d(" registerLocationService : service start");
            Intent intent = new Intent(context, LocationService.class);
            context.startService(intent);
        }
    }

    public static void removeLocationService(Context context) {
        MLog.d("LocationServiceManager>>%s", "removeLocationService");

        Intent intent = new Intent(context, LocationService.class);
        context.stopService(intent);
    }
}
