/*
 * Lazily created singleton over a private SharedPreferences file named after TAG, holding the last
 * reported latitude and longitude as text; LocationService reads them as its distance baseline and
 * writes them when a fix is reported.
 */
package com.dravelin.camon.location;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationPreference {
    private static final String TAG = "LocationPreference";

    /**
     * getInstance keeps the context from its first call, while newInstance replaces the instance
     * on every call.
     */
    private static LocationPreference instance = null;
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private static final String Latitude = "Latitude";
    private static final String Longitude = "Longitude";

    private LocationPreference(Context context) {
        preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static void newInstance(Context context) {
        instance = new LocationPreference(context);
    }

    public static LocationPreference getInstance(Context context) {
        if (instance == null) {
            newInstance(context);
        }

        return instance;
    }

    /*GPS*/
    public void setLatitude(String value) {
        // commit writes at once, but each coordinate is committed on its own, so a read between
        // the two setters can pair a new latitude with an old longitude.
        editor.putString(Latitude, value).commit();
    }

    public String getLatitude() {
        // An empty string means no position has been stored yet; LocationService then treats the
        // next fix as the first.
        return preferences.getString(Latitude, "");
    }

    /*GPS*/
    public void setLongitude(String value) {
        editor.putString(Longitude, value).commit();
    }
    public String getLongitude() {
        return preferences.getString(Longitude, "");
    }


}
