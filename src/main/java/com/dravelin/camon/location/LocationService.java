/*
 * Started service that keeps a Play services client requesting high-accuracy fixes every 20
 * seconds, no faster than every 10, and reports the position to the server when the device has
 * moved. onStartCommand builds and connects the client, and onConnected requests updates if fine
 * location permission is granted. Each fix is compared with the last reported position kept in
 * LocationPreference, and a request is sent for the first fix or for a move of more than 15
 * metres. After each fix, while permission holds, the booking period is rechecked and the service
 * stops itself once it has expired; onDestroy then removes the updates.
 */
package com.dravelin.camon.location;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dravelin.camon.R;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.MLog;
import com.dravelin.camon.common.PermissionCheckUtil;
import com.dravelin.camon.common.Utils;
import com.dravelin.camon.network.model.MemberLocationModel;
import com.dravelin.camon.network.request.BaseRequest;
import com.dravelin.camon.network.request.MemberLocationUpdateRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 위치 정보 서비스 클래스
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "LocationService>>>%s";

    /**
     * 위치정보 수신 주기 (20초)
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000 * 20;
    /**
     * 위치정보 수신 주기 (10초)
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /*현재 위치와 이전 위치 비교*/
    public static final int COMPARE_DISTANCE = 15;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * Returning null refuses binding; the service is driven through startService and stopService
     * in LocationServiceManager.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        MLog.i(TAG, "onBind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MLog.i(TAG, "onStartCommand");

        // Each start rebuilds the request object, but an already connected client does not
        // reconnect, so onConnected does not run again and the new object is not used until the
        // next connection.
        createLocationRequest();

        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy()   {
        super.onDestroy();
        MLog.d(TAG, "onDestroy");
        // Stops this listener's updates when the service ends, whether through stopSelf on expiry
        // or stopService. A client that never connected has none.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without the permission nothing is requested, and the client stays connected with no
        // updates; later starts do not retry because the client is already connected.
        if (PermissionCheckUtil.granted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        MLog.d(TAG, "onConnectionSuspended");
        // Reconnects at once; a fresh connection runs onConnected, which requests updates again.
        if(mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        MLog.d(TAG, "onConnectionFailed");
        // Retries at once, with no delay and no limit on attempts.
        if(mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive after the permission is revoked are ignored, and the booking expiry
        // check below is then skipped as well.
        if (PermissionCheckUtil.granted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (location != null) {
                MLog.d(TAG, "onLocationChanged");

                String mLatitude = Double.toString(location.getLatitude());
                String mLongitude = Double.toString(location.getLongitude());

                // A stored latitude means a position was reported before; the fix is sent only if
                // isDistancePass finds it far enough from that position, and that method also
                // stores it as the new baseline.
                if (!TextUtils.isEmpty(LocationPreference.getInstance(this).getLatitude())) {
                    MLog.d(TAG, "pre latitude:" + Double.parseDouble(LocationPreference.getInstance(this).getLatitude()) +
                            " pre longitude:" + Double.parseDouble(LocationPreference.getInstance(this).getLongitude()));
                    MLog.d(TAG, "latitude:" + mLatitude + " longitude:" + mLongitude);

                    if (isDistancePass(location))
                        requestUpdateLocation(Double.toString(location.getLatitude()), Double.toString(location.getLongitude()));
                } else {
                    // First fix: it becomes the baseline and is always sent. Values are stored as
                    // Double.toString text, for example "37.5665".
                    LocationPreference.getInstance(this).setLatitude(Double.toString(location.getLatitude()));
                    LocationPreference.getInstance(this).setLongitude(Double.toString(location.getLongitude()));

                    requestUpdateLocation(Double.toString(location.getLatitude()), Double.toString(location.getLongitude()));
                }

            }
          /*예약기간 종료*/
            boolean isExpire = Utils.isExpireDate(LoginPreference.getInstance(getApplicationContext()).getBookingStart(),
                    LoginPreference.getInstance(getApplicationContext()).getBookingEnd());
            // Expiry is only noticed when a fix arrives. stopSelf ends the service, and onDestroy
            // then removes the location updates.
            if (isExpire) {
                MLog.d(TAG, "onDestroy:expired");
                stopSelf();
            }
        }
    }

    /**
     * Google Play 서비스에 접속 한다.
     */
    private synchronized void buildGoogleApiClient() {
        MLog.i(TAG, "Building GoogleApiClient");
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        mGoogleApiClient = builder.build();
    }

    /**
     * 위치 정보 수신 주기 설정
     */
    protected void createLocationRequest() {
        MLog.d(TAG, "createLocationRequest");
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Measures from the last reported position, not the previous fix, so small moves add up until
     * the total passes 15 metres and then trigger one report. Example: a baseline at latitude
     * 0.0000 and a fix at 0.0002 with the same longitude are about 22 metres apart, so it passes
     * and becomes the baseline; a fix 10 metres away fails and leaves the baseline unchanged.
     */
    private boolean isDistancePass(Location curLocation) {
        Location preLocation = new Location("pre");
        preLocation.setLatitude(Double.parseDouble(LocationPreference.getInstance(this).getLatitude()));
        preLocation.setLongitude(Double.parseDouble(LocationPreference.getInstance(this).getLongitude()));

        boolean isDistancePass = false;

        // distanceTo gives metres as a float; because the test is strictly greater, a distance of
        // exactly 15 metres does not pass.
        double distance = preLocation.distanceTo(curLocation);

        MLog.d(TAG, "distance : " + Double.toString(distance));

        if (distance > COMPARE_DISTANCE) {
            isDistancePass = true;

            // The baseline moves here, before the server request is made, so if that request fails
            // the next fix is measured from a position the server never received.
            LocationPreference.getInstance(this).setLatitude(Double.toString(curLocation.getLatitude()));
            LocationPreference.getInstance(this).setLongitude(Double.toString(curLocation.getLongitude()));
        }

        MLog.d(TAG, isDistancePass ? "is distance pass" : "is distance not pass");

        return isDistancePass;
    }

    /**
     * Sends the coordinates with the stored auth key. The callbacks only log the outcome, so
     * nothing is retried and a null response is ignored.
     */
    private void requestUpdateLocation(String latitude, String longitude) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("authKey", LoginPreference.getInstance(getApplicationContext()).getAuthkey());

        new MemberLocationUpdateRequest(this, MemberLocationModel.class, new BaseRequest.Callback<MemberLocationModel>() {
            @Override
            public void onRequestError(String message) {
                MLog.d(TAG, " MemberLocationModel" + getString(R.string.message_request_error));
            }

            @Override
            public void onRequestResponse(MemberLocationModel memberLocationModel) {
                if (memberLocationModel != null) {
                    /**
                     * result code=1
                     */
                    if (memberLocationModel.resultCode == 1) {
                        MLog.d(TAG, "request success");
                    } else {
                        MLog.d(TAG, " MemberLocationModel" + getString(R.string.message_network_error));
                    }
                }
            }
        }).request(R.string.api_update_location, params);
    }

}
