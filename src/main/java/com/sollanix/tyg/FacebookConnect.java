/*
 * Takes two page calls and starts UI-thread tasks that answer later on the same callback id.
 * "login" replaces the session with one for the app id in args[0], binds a new login listener to
 * the callback id and starts authorization with the permissions in args[1]. "showDialog" needs an
 * earlier login and passes the dialog name and args[1], as string params, to GraphRequestTask.
 * Other actions give INVALID_ACTION; bad arguments give JSON_EXCEPTION.
 */
package com.sollanix.tyg;

import android.os.Bundle;

import com.taldador.webdialog.FacebookSession;

import java.util.Iterator;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook sign-in ("login" with [app id, [permissions...]]) and dialogs ("showDialog" with
 * [method, {params}]) for the page. Results reach the page later through the listeners.
 */
public class FacebookConnect extends Plugin {

	FacebookLoginListener loginListener;

	/**
	 * Set before authorization runs, so a failed sign-in still leaves a session for "showDialog".
	 */
	private FacebookSession facebook;

	public FacebookSession getSession() {
		return facebook;
	}

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		try {
			if ("login".equals(action)) {
				facebook = new FacebookSession(args.getString(0));
				JSONArray permissionArgs = args.getJSONArray(1);
				String[] permissions = new String[permissionArgs.length()];
				for (int i = 0; i < permissions.length; i++) {
					permissions[i] = permissionArgs.getString(i);
				}
				loginListener = new FacebookLoginListener(this, this, callbackId);
				this.cordova.setActivityResultCallback(this);
				// Dialogs are views, so authorization is posted to the UI thread.
				this.cordova.getActivity().runOnUiThread(new AuthorizeTask(this, this, permissions));
			} else if ("showDialog".equals(action)) {
				if (facebook == null) {
					return new PluginResult(Status.ERROR, "Not logged in");
				}
				JSONObject options = args.getJSONObject(1);
				Bundle params = new Bundle();
				Iterator<String> keys = options.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					params.putString(key, options.getString(key));
				}
				this.cordova.getActivity().runOnUiThread(new GraphRequestTask(this, this, args.getString(0), params, callbackId));
			} else {
				return new PluginResult(Status.INVALID_ACTION);
			}
		} catch (JSONException e) {
			return new PluginResult(Status.JSON_EXCEPTION, e.getMessage());
		}
		// Keeping the callback open lets the listener or task send the real result later.
		PluginResult result = new PluginResult(Status.NO_RESULT);
		result.setKeepCallback(true);
		return result;
	}
}
