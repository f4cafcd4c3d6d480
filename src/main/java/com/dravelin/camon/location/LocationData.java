package com.dravelin.camon.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dravelin.camon.Camon.HandlerMessage;
import com.dravelin.camon.R;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.MLog;
import com.dravelin.camon.common.PermissionCheckUtil;
import com.dravelin.camon.network.model.MemberLocationModel;
import com.dravelin.camon.network.request.BaseRequest;
import com.dravelin.camon.network.request.MemberLocationUpdateRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 위치 정보 수신 클래스
 */
public class LocationData implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private final String TAG = "LocationData>>>%s";

    /**
     * 위치정보 수신 주기 (1분)
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000 * 60;
    /**
     * 위치정보 수신 주기 (30초)
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    private final Context context;

    private final Handler handler;

    private GoogleApiClient googleApiClient;

    private LocationRequest locationRequest;

    /**
     * Meant for a single report. Call setLocationConnect, and updates start in onConnected. The
     * first non-null fix is sent to the server, and any response or error then disconnects the
     * client. The handler gets WHAT_SEND_LOCATION_SUCCESS on success and WHAT_SEND_LOCATION_FAIL otherwise.
     */
    public LocationData(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        createLocationRequest();

        if (googleApiClient == null) {
            buildGoogleApiClient();
        }
    }

    public void setLocationConnect() {
        MLog.d(TAG, "setLocationConnect");
        // Connecting is skipped when already connected, so repeated calls do not restart a live
        // connection.
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    public void setLocationDisConnect() {
        MLog.d(TAG, "setLocationDisConnect");
        // Updates are removed before disconnecting, while the client is still connected.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        googleApiClient.disconnect();
    }

    /**
     * Google Play 서비스에 접속 한다.
     */
    private synchronized void buildGoogleApiClient() {
        MLog.i(TAG, "Building GoogleApiClient");
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        googleApiClient = builder.build();
    }

    /**
     * 위치 정보 수신 주기 세팅
     */
    protected void createLocationRequest() {
        MLog.d(TAG, "createLocationRequest");
        locationRequest = new LocationRequest();
        // Example: 60,000 ms normal interval and 30,000 ms fastest (half of it), with high
        // accuracy priority.
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * 위치 정보 수신 시작
     * @param bundle
     */
    @Override
    public void onConnected(Bundle bundle) {
        MLog.d(TAG, "onConnected");
        // Without fine location permission no updates are requested: the handler gets WHAT_SEND_LOCATION_FAIL and
        // the client is disconnected.
        if (PermissionCheckUtil.granted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            MLog.d(TAG, "permissionCheck granted true");
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } else {
            MLog.d(TAG, "permissionCheck granted false");
            handler.sendEmptyMessage(HandlerMessage.WHAT_SEND_LOCATION_FAIL);
            setLocationDisConnect();
            return;
        }

    }

    /**
     * Google Play 서비스에 접속이 끊어 졌을 때 호출 된다.
     * @param i
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Google Play 서비스에 접속이 실패 했을때 호출 된다.
     * @param connectionResult
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        handler.sendEmptyMessage(HandlerMessage.WHAT_SEND_LOCATION_FAIL);
    }

    /**
     * 위치 정보가 바뀌면 호출 된다.
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {
        MLog.d(TAG, "onLocationChanged");
        // A null location sends nothing and leaves the client connected. The first fix stops the
        // updates, so only it is sent.
        if (location != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            String mLatitude = Double.toString(location.getLatitude());
            String mLongitude = Double.toString(location.getLongitude());

            requestUpdateLocation(mLatitude, mLongitude);
        }
    }

    private void requestUpdateLocation(String latitude, String longitude) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        // The server identifies the member by the stored authKey. Coordinates go as
        // Double.toString text, e.g. "37.5665".
        params.put("authKey", LoginPreference.getInstance(context).getAuthkey());

        new MemberLocationUpdateRequest(context, MemberLocationModel.class, new BaseRequest.Callback<MemberLocationModel>() {
            @Override
            public void onRequestError(String message) {
                MLog.d(TAG, " MemberLocationModel" + context.getString(R.string.message_request_error));
                // 위치 갱신 실패
                handler.sendEmptyMessage(HandlerMessage.WHAT_SEND_LOCATION_FAIL);
                // Failure also ends the session, so each connect yields at most one report.
                setLocationDisConnect();
            }

            @Override
            public void onRequestResponse(MemberLocationModel memberLocationModel) {
                // Only resultCode 1 counts as success. A null model and any other code are both
                // reported as WHAT_SEND_LOCATION_FAIL.
                if (memberLocationModel != null) {
                    /**
                     * result code=1
                     */
                    if (memberLocationModel.resultCode == 1) {
                        MLog.d(TAG, "request success");
                        // 위치 갱신 성공
                        handler.sendEmptyMessage(HandlerMessage.WHAT_SEND_LOCATION_SUCCESS);
                    } else {
                        MLog.d(TAG, " MemberLocationModel" + context.getString(R.string.message_network_error));
                        handler.sendEmptyMessage(HandlerMessage.WHAT_SEND_LOCATION_FAIL);
                    }
                } else {
                    MLog.d(TAG, " MemberLocationModel" + context.getString(R.string.message_network_error));
                    handler.sendEmptyMessage(HandlerMessage.WHAT_SEND_LOCATION_FAIL);
                }
                setLocationDisConnect();
            }
        }).request(R.string.api_update_location, params);
    }
}
