/*
 * Keeps the app version string and a first-run flag in a private SharedPreferences file named by
 * TAG, behind a lazily created static instance. Writes go through one shared editor and commit
 * synchronously. An unset version reads as an empty string, and an unset first-run flag reads as
 * true.
 */
package com.dravelin.camon.common;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonPreference {

    private static final String TAG = "CommonPreference";

    private static CommonPreference instance;

    private final SharedPreferences preferences;

    private final SharedPreferences.Editor editor;

    private static final String APP_VERSION = "APP_VERSION";
    private static final String IS_FIRST = "IS_FIRST";

    private CommonPreference(Context context) {
        this.preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    /**
     * Replaces any existing instance. getInstance calls it only when none exists, so it keeps the
     * first context passed.
     */
    public static void newInstance(Context context) {
        instance = new CommonPreference(context);
    }

    public static CommonPreference getInstance(Context context) {
        if (instance == null) {
            CommonPreference.newInstance(context);
        }

        return instance;
    }

    public void setAppVersion(String version) {
        editor.putString(APP_VERSION, version).commit();
    }

    public String getAppVersion() {
        return preferences.getString(APP_VERSION, "");
    }

    public void setIsFirst(boolean isFirst) {
        editor.putBoolean(IS_FIRST, isFirst).commit();
    }

    public boolean getIsFirst() {
        return preferences.getBoolean(IS_FIRST, true);
    }
}
