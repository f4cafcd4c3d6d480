/*
 * Checks Android runtime permissions for location and for camera plus storage, starting a
 * permission request when any are missing. Each check returns the status at the moment of the
 * call. A false result may mean a request dialog is on its way, and the outcome reaches the
 * activity later through onRequestPermissionsResult with the given request code.
 */
package com.dravelin.camon.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionCheckUtil {

  private static final String TAG = "PermissionCheckUtil>>>%s";

  /**
   * Request codes that callers pass in and then match in onRequestPermissionsResult.
   */
  public static final int REQUEST_LOCATION = 100;
  public static final int REQUEST_CAMERA_STORAGE = 101;

  public static boolean checkLocationPermission(Activity activity, int requestCode) {
    MLog.d(TAG, "checkLocationPermission");
    boolean isGranted = false;
    int checkSelfPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

    // Whether or not a rationale should be shown, fine and coarse location are requested together
    // under the same code.
    if (checkSelfPermission == PackageManager.PERMISSION_DENIED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
        Manifest.permission.ACCESS_FINE_LOCATION)) {
        MLog.d(TAG, "access fine location true");
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
      } else {
        ActivityCompat.requestPermissions(activity,  new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
      }
    }

    MLog.d(TAG, "checkSelfPermission : " + checkSelfPermission);
    // Computed from the status read before any request, so a call that has just started a request
    // returns false.
    isGranted = (checkSelfPermission == PackageManager.PERMISSION_GRANTED);

    return isGranted;
  }

  public static boolean checkCameraAndStoragePermission(Activity activity, int requestCode) {
    boolean isGranted = false;
    int selfPermissionStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    int selfPermissionCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

    // Storage write and camera must both be granted already; otherwise write storage, read storage
    // and camera are requested in one call.
    if (selfPermissionStorage == PackageManager.PERMISSION_GRANTED
      && selfPermissionCamera == PackageManager.PERMISSION_GRANTED) {
      isGranted = true;
    } else {
      ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA},requestCode);
    }

    if (isGranted) {
      MLog.d("checkSelfPermission true");
    } else {
      MLog.d("checkSelfPermission false");
    }

    return isGranted;
  }

  /**
   * Checks one permission without requesting it.
   */
  public static boolean granted(Context context, String permission) {
    MLog.d(TAG, "granted");
    boolean isGranted = false;
    int checkSelfPermission = ContextCompat.checkSelfPermission(context, permission);

    isGranted = (checkSelfPermission == PackageManager.PERMISSION_GRANTED);
    return isGranted;
  }

}
