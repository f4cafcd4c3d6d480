// Stand-in for the Facebook SDK's GraphRequest: no login succeeds here, so no /me request is
// ever made and executeAsync does nothing.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest();
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
    }
}
