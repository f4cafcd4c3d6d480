// Stand-in for the Facebook SDK's LoginManager: answers as a device without Facebook; a login
// reports onError at once to the callback of the last CallbackManager registered.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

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

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callbackManager != null && callbackManager.getCallback() != null) {
            callbackManager.getCallback().onError(new FacebookException("Facebook login failed: no Facebook app on this device"));
        }
    }
}
