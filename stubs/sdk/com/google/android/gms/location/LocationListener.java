// Stand-in for Play services' LocationListener: gets the platform fixes FusedLocationApi passes on.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
