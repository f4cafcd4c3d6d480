/*
 * Stores login state, the auth key, a language code, a GPS flag and booking start and end strings
 * in one private SharedPreferences file named by the TAG string as written. Access goes through a
 * lazily created static instance. Each setter commits synchronously through a shared editor. Each
 * getter has a default for an unset key: false for login, true for GPS, and an empty string for
 * the auth key and booking values.
 */
package com.dravelin.camon.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class LoginPreference {

  private static final String TAG = "LoginPreference>>>%s";

  private static LoginPreference instance;

  private final SharedPreferences preferences;

  private final SharedPreferences.Editor editor;

  private static final String IS_LOGIN = "IS_LOGIN";
  private static final String AUTHKEY = "AUTHKEY";
  private static final String LANGUAGE = "LANGUAGE";

  private static final String IS_GPS = "IS_GPS";

  private static final String BOOKING_START = "BOOKING_START";
  private static final String BOOKING_END = "BOOKING_END";

  private LoginPreference(Context context) {
    this.preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    this.editor = this.preferences.edit();
  }

  public static void newInstance(Context context) {
    instance = new LoginPreference(context);
  }

  public static LoginPreference getInstance(Context context) {
    if (instance == null) {
      LoginPreference.newInstance(context);
    }

    return instance;
  }


  /**
   * Removes every key in this file, so all getters fall back to their defaults afterwards.
   */
  public void clearCamonPreference() {
    editor.clear().commit();
  }

  public void setIsLogin(boolean isLogin) {
    editor.putBoolean(IS_LOGIN, isLogin).commit();
  }
  public boolean getIsLogin() {
    return preferences.getBoolean(IS_LOGIN, false);
  }

  public void setAuthkey(String authkey) { editor.putString(AUTHKEY, authkey).commit(); }
  public String getAuthkey() {
    return preferences.getString(AUTHKEY, "");
  }

  public void setLANGUAGE(String locale) { editor.putString(LANGUAGE, locale).commit(); }
  public String getLANGUAGE() {
    // The locale default applies only when nothing is stored: a locale string containing "ko",
    // such as ko_KR, gives "ko", and any other, such as en_US, gives "cn".
    String locale = Locale.getDefault().toString().contains("ko") ? "ko" : "cn";
    return preferences.getString(LANGUAGE, locale);
  }

  public void setIsGPS(boolean isGPS) { editor.putBoolean(IS_GPS, isGPS).commit(); }
  public boolean getIsGPS() {
    return preferences.getBoolean(IS_GPS, true);
  }

  public void setBookingStart(String bookingStart) { editor.putString(BOOKING_START, bookingStart).commit(); }
  public String getBookingStart() {
    return preferences.getString(BOOKING_START, "");
  }

  public void setBookingEnd(String bookingEnd) { editor.putString(BOOKING_END, bookingEnd).commit(); }
  public String getBookingEnd() {
    return preferences.getString(BOOKING_END, "");
  }
}
