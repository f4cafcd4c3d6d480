/*
 * Static helpers shared across the app: reading the installed package's version, turning the
 * device line number into its domestic form, checking connectivity and GPS, checking whether a
 * named location service is running, building a URL query string for web view loads, validating
 * e-mail text and a yyyyMMdd date window, and prompting the user to turn GPS on. No method keeps
 * state. Those taking a Context look up system services from it on every call, and
 * showCheckSystemGPS builds on isSystemGPS.
 */
package com.dravelin.camon.common;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.dravelin.camon.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class Utils {

  // 앱 버젼을 가져오기 위해 만든 메소드
  public static int appVersion(Context context) {
    // Stays 0 when the package lookup throws, so callers get 0 instead of an exception.
    int version = 0;
    try {
      PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      version = i.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return version;
  }
  // 앱 버젼명을 가져오기 위해 만든 메소드
  public static String appVersionName(Context context) {
    // Stays empty when the package lookup throws.
    String version = "";
    try {
      PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      version = i.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return version;
  }


  public static String getPhoneNumber(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String number = tm.getLine1Number();
    // Dashes and spaces are stripped first so the prefix checks see bare digits. A leading +82 or
    // 82 country code is then replaced by 0, e.g. "+82 10-0000-0000" becomes "+821000000000" and
    // then "01000000000". An empty or null number is returned unchanged.
    if (!TextUtils.isEmpty(number)) {
      number = number.replaceAll("-", "").replaceAll(" ", "");
      if (number.startsWith("+82")) {
        number = "0" + number.substring("+82".length());
      } else if (number.startsWith("82")) {
        number = "0" + number.substring("82".length());
      }
    }

    return number;
  }

  public static boolean isOnline(Context context) {
    boolean isOnline = false;
    // Wi-Fi is checked first, and mobile only if Wi-Fi is neither connected nor connecting;
    // CONNECTING counts as online. A null NetworkInfo for either type surfaces as the caught
    // NullPointerException and yields false.
    try {
      ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      // check Wifi
      State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
      if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
        isOnline = true;
      } else {
        // check Mobile
        State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
          isOnline = true;
        }
      }
    } catch (NullPointerException e) {
      isOnline = false;
    }
    return isOnline;
  }

  /**
   * webview params 값 가져오기
   */
  public static String getWebviewLoadParams(Map<String, String> params) {
    String result = "";
    // An empty map yields "" so callers can append the result to a URL unconditionally. Otherwise
    // the result starts with ? and pairs are joined with &, e.g. {language=ko} gives
    // "?language=ko". Only values are URL-encoded, keys are appended as given, and pair order
    // follows the map's key iteration.
    if (params.size() == 0) {
      return result;
    } else {
      StringBuffer buf = new StringBuffer();
      buf.append("?");
      Iterator<String> iter = params.keySet().iterator();
      while (iter.hasNext()) {
        String key = iter.next();
        String value = "";
        try {
          value = URLEncoder.encode(params.get(key), "utf-8");
        } catch (UnsupportedEncodingException e) {
          MLog.e("web view load params url encoding error");
        }

        buf.append(key);
        buf.append("=");
        buf.append(value);
        buf.append(iter.hasNext() ? "&" : "");
      }
      result = buf.toString();
    }
    return result;
  }

  /**
   * 정규식을 이용한 (간단한) 이메일 체크
   *
   * @param email: 이메일 String
   * @return 이메일 형식이 맞는지 여부 (맞으면 true)
   */
  public static boolean isEmailValid(CharSequence email) {
    boolean isValid = false;

    // Null or empty input is reported invalid without running the pattern.
    if ((email != null) && (email.length() > 0)) {
      isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    return isValid;
  }


  public static boolean isSystemGPS(Context context) {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  /**
   * 날짜 유효성 체크
   */
  public static boolean isExpireDate(String startDate, String endDate) {
    // Starts as expired, so an empty bound returns true, and a string that fails to parse also
    // leaves true, because the catch does not change it.
    boolean isExpire = true;
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);

    try {
      if ((TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate))) {
        return isExpire;
      } else {
        Date sDate = formatter.parse(startDate);
        Date eDate = formatter.parse(endDate);
        // Today is formatted and reparsed through the same yyyyMMdd pattern so it drops the time
        // of day and compares at midnight like the bounds. Both ends are inclusive, so a start and
        // end on the same day keep that whole day valid.
        String now = formatter.format(new Date());
        Date nDate = formatter.parse(now);

        if (nDate.compareTo(sDate) >= 0 && nDate.compareTo(eDate) <= 0) {
          isExpire = false;
        } else {
          isExpire = true;
        }
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return isExpire;
  }

  /**
   * LocationService 실행 여부 체크
   */
  public static boolean isServiceRunningCheck(Context context) {
    boolean isServiceRunning = false;
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE asks for every running service; the loop stops at the first one whose
    // class name equals the LocationService name, ignoring case.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if ("com.dravelin.camon.location.LocationService".equalsIgnoreCase(service.service.getClassName())) {
        isServiceRunning = true;
        break;
      }
    }
    return isServiceRunning;
  }

  /**
   * 장치 GPS 사용 여부 Dialog 화면
   */
  public static void showCheckSystemGPS(final Context context) {
    MLog.d("showCheckSystemGPS");
    // Nothing is shown when GPS is already on. Otherwise the non-cancelable dialog forces a choice
    // between opening the system location settings and dismissing.
    if (!Utils.isSystemGPS(context)) {
      AlertDialog.Builder ab = new AlertDialog.Builder(context);
      ab.setMessage(context.getString(R.string.gps_setting_message));
      ab.setCancelable(false);
      ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          context.startActivity(intent);
          dialog.dismiss();
        }
      }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      }).create().show();
    }
  }
}
