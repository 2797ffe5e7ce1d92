package com.sollanix.tyg;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.cordova.api.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task which is responsible for pulling the user's Facebook profile from the API, and then
 * proceeding to send it back to JavaScript together with the access token.
 */
final class FacebookProfileTask implements Runnable {

    /**
     * owner supplies the callback ID and loginListener the session and connect;
     * FacebookLoginListener passes itself for both.
     */
    private FacebookLoginListener owner;
    /**
     * Login listener calling this task.
     */
    private final FacebookLoginListener loginListener;
    /**
     * Facebook Access Token.
     */
    private final String accessToken;
    /**
     * Facebook Access Token expiration time.
     */
    private final long expiresAt;

    /**
     * Initializes the task with necessary variables including the login listener and access token info.
     * @param loginListener Current instance of FacebookLoginListener.
     * @param accessToken   Facebook Access Token
     * @param expiresAt     Facebook Access Token expiration time
     */
    FacebookProfileTask(FacebookLoginListener owner, FacebookLoginListener loginListener, String accessToken, long expiresAt) {
        this.owner = owner;
        this.loginListener = loginListener;
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
    }

    /**
     * Fetches the profile and reports the result to JavaScript.
     */
    public final void run() {
    	// Starting value only; every path through the try below replaces it before it is sent.
    	PluginResult out = new PluginResult(PluginResult.Status.ERROR, "UnknownError");
        try {
            // The "/me" response must parse as a JSON object; token and expiry are added to it so
            // JavaScript receives them together with the profile.
            JSONObject profile = new JSONObject(this.loginListener.session.request("/me"));
            profile.put("accessToken", this.accessToken);
            profile.put("expirationDate", this.expiresAt);
            out = new PluginResult(PluginResult.Status.OK, profile);
        } catch (MalformedURLException e) {
            out = new PluginResult(PluginResult.Status.ERROR, "MalformedURLException");
            e.printStackTrace();
        } catch (JSONException e) {
        	out = new PluginResult(PluginResult.Status.ERROR, "JSONException");
            e.printStackTrace();
        } catch (IOException e) {
        	out = new PluginResult(PluginResult.Status.ERROR, "IOException");
            e.printStackTrace();
        }
        // Sent from this worker thread. All checked exceptions are caught above, so one result
        // goes out per run unless a runtime exception escapes.
        this.loginListener.connect.success(out, this.owner.callbackId);
    }

}
