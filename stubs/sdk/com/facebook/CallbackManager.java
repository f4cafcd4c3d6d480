// Stand-in for the Facebook SDK's CallbackManager: keeps the callback LoginManager registers,
// so a login can report its result there; activity results carry nothing for it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<?> callback;

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // Used by the stand-in LoginManager.
    public void setCallback(FacebookCallback<?> callback) {
        this.callback = callback;
    }

    public FacebookCallback<?> getCallback() {
        return callback;
    }
}
