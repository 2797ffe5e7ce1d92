package com.sollanix.tyg;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.taldador.webdialog.AuthCallback;
import com.taldador.webdialog.DialogError;
import com.taldador.webdialog.FacebookSession;
import com.taldador.webdialog.ServiceError;

import org.apache.cordova.api.CordovaInterface;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for the result from the Facebook login activity.
 */
final class FacebookLoginListener implements AuthCallback {

    /**
     * Receives the outcome of the login dialog and reports it back to JavaScript through connect
     * under callbackId.
     */
    FacebookConnect connect;
    String callbackId;
    FacebookSession session;
    private CordovaInterface cordova;

    /**
     * Constructs the callback listener with the necessary Facebook session info.
     * @param origin    FacebookConnect
     * @param connect   FacebookConnect
     */
    public FacebookLoginListener(FacebookConnect origin, FacebookConnect connect, String callbackId) {
        this.connect = connect;
        // The session is captured once here; the token and expiry read after login come from this
        // same object.
        this.session = connect.getSession(); // get session
        this.cordova = connect.cordova;
        this.callbackId = callbackId;
    }

    @Override
    public void onComplete(Bundle values) {
        // Retrieve Facebook access token after login wizard dismissal
        String accessToken = session.getAccessToken();
        long expiresAt = session.getAccessExpires();
        // Token and expiry are saved before the profile fetch starts, so they persist even if that
        // fetch fails.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.cordova.getContext());
        prefs.edit().putString("access_token", accessToken).commit();
        prefs.edit().putLong("access_expires", expiresAt).commit();

        // Run the final profile result in a new thread (accessing the internet).
        Thread profileThread = new Thread(new FacebookProfileTask(this, this, accessToken, expiresAt));
        // The profile fetch goes over the network, so it runs off the calling thread; that thread
        // also sends the final result.
        profileThread.start(); // And away we go!
    }

    @Override
    public void onServiceError(ServiceError e) {
        // Both failure kinds send {"error": 1, "message": ...}; a JSONException is ignored so the
        // callback still fires.
        JSONObject error = new JSONObject();
        try {
            error.put("error", 1);
            error.put("message", e.getMessage());
        } catch (JSONException jsonException) { }
        this.connect.error(error, this.callbackId);
    }

    @Override
    public void onDialogError(DialogError e) {
        JSONObject error = new JSONObject();
        try {
            error.put("error", 1);
            error.put("message", e.getMessage());
        } catch (JSONException jsonException) { }
        this.connect.error(error, this.callbackId);
    }

    @Override
    public void onCancel() {
        // Cancellation sends {"cancelled": 1} with no message.
        JSONObject error = new JSONObject();
        try {
            error.put("cancelled", 1);
        } catch (JSONException jsonException) { }
        this.connect.error(error, this.callbackId);
    }

}
