// Stand-in for the Facebook SDK's LoginManager: a login signs in this device's one stand-in
// Facebook account at once, reporting onSuccess (an AccessToken with a new token, the account's
// user id and an expiry 60 days ahead) to the callback of the last CallbackManager registered.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    // The stand-in account: the same on each login of this process (read by GraphRequest).
    public static final String ACCOUNT_USER_ID = Long.toString(100000000000000L + new Random().nextInt(Integer.MAX_VALUE));
    public static final String ACCOUNT_NAME = "Facebook Traveller";

    private CallbackManager callbackManager;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setCallback(callback);
        this.callbackManager = callbackManager;
    }

    @SuppressWarnings("unchecked")
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callbackManager != null && callbackManager.getCallback() != null) {
            Date expires = new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000);
            AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), ACCOUNT_USER_ID, expires);
            ((FacebookCallback<LoginResult>) callbackManager.getCallback()).onSuccess(new LoginResult(token));
        }
    }
}
