// Stand-in for Play services' GoogleApiClient: no Play services program is on this host.
// connect() marks the client connected and reports onConnected on the main looper (the real
// client answers asynchronously); disconnect() clears it. Connecting never fails.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * The listener is dropped, unlike Play services, which calls it when connecting fails;
         * here connecting never fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * The API is ignored, so build() accepts a builder with no API added, unlike Play
         * services, which rejects it.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
    }

    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isConnected() {
        return connected;
    }

    // For the stand-in FusedLocationProviderApi, which needs the platform LocationManager.
    public Context getContext() {
        return context;
    }
}
