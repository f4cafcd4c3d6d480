// Stand-in for the Facebook SDK's GraphRequest: executeAsync answers a /me request, on the main
// looper, with the name and picture.data.url of the stand-in account that LoginManager signed in;
// for another user id it answers a null object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me(), new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null || !LoginManager.ACCOUNT_USER_ID.equals(accessToken.getUserId())) {
            return null;
        }
        try {
            JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", "")); // no photo
            return new JSONObject().put("id", accessToken.getUserId()).put("name", LoginManager.ACCOUNT_NAME).put("picture", picture);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
