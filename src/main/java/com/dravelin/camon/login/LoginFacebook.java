/*
 * Facebook login as a process-wide singleton. setLoginCallback stores the listener and registers
 * an SDK callback on this instance's CallbackManager; OnClickLogin starts the read-permission
 * login. On success a Graph "me" request fetches name and picture, and the listener receives a
 * LoginResultData built from the access token and that profile. Cancel and error go straight to
 * the listener.
 */
package com.dravelin.camon.login;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class LoginFacebook extends BaseLogin {

    private static LoginFacebook instance = null;

    private final Activity mActivity;

    private CallbackManager callbackManager;

    private static final String FIELD_VALUES = "name,picture";
    private static final String FIELDS = "fields";
    private static final String NAME = "name";
    private static final String DATA = "data";
    private static final String PICTURE = "picture";
    private static final String URL = "url";

    private LoginFacebook(Activity mActivity) {
        super(LoginType.FACEBOOK);
        this.mActivity = mActivity;
        callbackManager = CallbackManager.Factory.create();

        FacebookSdk.sdkInitialize(mActivity);
    }

    /**
     * Always replaces the singleton, creating a new CallbackManager; a callback registered on the
     * old one is not carried over, so setLoginCallback must be called again.
     */
    public static synchronized void newInstance(Activity mActivity) {
        instance = new LoginFacebook(mActivity);
    }

    /**
     * Builds the instance only on first use; later calls ignore the passed activity and return the
     * existing one.
     */
    public static synchronized LoginFacebook getInstance(Activity mActivity) {
        if (instance == null) {
            newInstance(mActivity);
        }
        return instance;
    }

    @Override
    public void setLoginCallback(final OnSnsLoginResultListener loginCallback) {

        super.setLoginCallback(loginCallback);

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getUserInfo(loginResult);
            }

            @Override
            public void onCancel() {
                onSnsLoginResultListener.loginCancel(loginType);
            }

            @Override
            public void onError(FacebookException error) {
                onSnsLoginResultListener.loginError(loginType, error.getMessage());
            }
        });
    }

    /**
     * Call setLoginCallback first, since results reach the listener only through the callback it
     * registers.
     */
    public void OnClickLogin() {
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }

    /**
     * The host activity passes its activity results to this manager so the registered Facebook
     * callback runs.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    private void getUserInfo(final LoginResult loginResult) {

        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        String nickName = object.optString(NAME);
                        // Reads the nested path picture.data.url, e.g.
                        // {"picture":{"data":{"url":"u"}}} gives "u".
                        String photoUrl = object.optJSONObject(PICTURE).optJSONObject(DATA).optString(URL);
                        // Expiry is sent as epoch milliseconds in string form, e.g. a Date at 5000
                        // ms after the epoch becomes "5000".
                        Date expires = loginResult.getAccessToken().getExpires();

                        LoginResultData loginResultData = new LoginResultData(loginType, loginResult.getAccessToken().getToken(),
                                loginResult.getAccessToken().getUserId(), Long.toString(expires.getTime()), nickName, photoUrl);

                        onSnsLoginResultListener.loginSuccess(loginType, loginResultData);
                    }
                });

        // Limits the Graph response to the name and picture fields read above.
        Bundle parameters = new Bundle();
        parameters.putString(FIELDS, FIELD_VALUES);
        request.setParameters(parameters);
        request.executeAsync();
    }

}
