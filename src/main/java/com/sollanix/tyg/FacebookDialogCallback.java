package com.sollanix.tyg;

import android.os.Bundle;

import com.taldador.webdialog.AuthCallback;
import com.taldador.webdialog.DialogError;
import com.taldador.webdialog.ServiceError;

import org.apache.cordova.api.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for the result returned from the Facebook authentication activity.
 */
final class FacebookDialogCallback implements AuthCallback {

	/**
     * Contains the necessary Facebook authorization info.
     */
    private FacebookConnect connect;
    /**
     * Callback ID that is need to return the JSON data back to JavaScript.
     */
    private String callbackId;

    /**
     * Constructs the callback listener with the necessary Facebook session info.
     * @param origin    FacebookConnect
     * @param connect   FacebookConnect
     */
    public FacebookDialogCallback(FacebookConnect origin, FacebookConnect connect, String callbackId) {
        this.connect = connect;
        this.callbackId = callbackId;
    }

    @Override
    public void onComplete(Bundle values) {
        // Copy every returned value into the JSON response
        JSONObject response = new JSONObject();
        // Every returned key is copied as is; a value that fails to go into the JSON is logged and
        // skipped while the rest are still copied.
        for (String key : values.keySet()) {
            try {
                response.put(key, values.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PluginResult authResult = new PluginResult(PluginResult.Status.OK, response);
        authResult.setKeepCallback(false);
        // Reported as OK even when some keys were skipped above.
        this.connect.success(authResult, this.callbackId);
    }

    @Override
    public void onServiceError(ServiceError e) {
        // Both failure kinds send {"error": 1, "message": ...}, the same shape the login listener
        // uses; a JSONException is ignored so the callback still fires.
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
        this.connect.error(error, callbackId);
    }

    @Override
    public void onCancel() {
        // This is fired on cancellation
        JSONObject error = new JSONObject();
        try {
            // Cancellation carries only the "cancelled" flag.
            error.put("cancelled", 1);
        } catch (JSONException jsonException) { }
        this.connect.error(error, this.callbackId);
    }

}
