/*
 * Runs when a broadcast arrives, logs its action, and only for the boot-completed action checks
 * the stored booking start and end dates; if the booking has not expired it asks
 * LocationServiceManager to start the location service again.
 */
package com.dravelin.camon.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.MLog;
import com.dravelin.camon.common.Utils;

/**
 * 부팅시 처리 리시버
 */
public class LocationAlarmRestartService extends BroadcastReceiver {

    private final String TAG = "LocationAlarmRestartService>>%s";

    public LocationAlarmRestartService() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MLog.d(TAG, "onReceive : " + intent.getAction().toString());
        // The action is matched case-insensitively; any other action is only logged. Registration
        // also skips the start when Utils reports the service already running.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            //부팅완료
            //예약기간체크
            if (!Utils.isExpireDate(LoginPreference.getInstance(context).getBookingStart(),
                    LoginPreference.getInstance(context).getBookingEnd())) {
                //서비스 등록
                LocationServiceManager.registerLocationService(context);
            }
        }
    }
}
