// Stand-in for Play services' fused location API: no fused provider is on this host, so each
// request goes to the platform LocationManager's GPS provider (the request's interval, min
// distance 0, main looper), whose fixes are passed to the Play services listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, Forwarder> forwarders = new HashMap<LocationListener, Forwarder>();

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        // A second request for the same listener replaces the first.
        removeLocationUpdates(client, listener);
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Forwarder forwarder = new Forwarder(manager, listener);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, forwarder, Looper.getMainLooper());
        forwarders.put(listener, forwarder);
    }

    // A listener that was never registered is ignored.
    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            forwarder.removed = true;
            forwarder.manager.removeUpdates(forwarder);
        }
    }

    private static class Forwarder implements android.location.LocationListener {
        final LocationManager manager;
        final LocationListener target;
        boolean removed;

        Forwarder(LocationManager manager, LocationListener target) {
            this.manager = manager;
            this.target = target;
        }

        // Like Play services, a removed listener gets no fix, not even one already queued.
        @Override
        public void onLocationChanged(Location location) {
            if (!removed) {
                target.onLocationChanged(location);
            }
        }

        // Abstract on devices before API 30.
        @Override
        public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
