/*
 * Stand-in for the Cordova 2.x plugin base class: execute, onActivityResult, and the two senders
 * that hand a result to the page.
 */
package org.apache.cordova.api;

import android.content.Intent;

import org.json.JSONObject;

public abstract class Plugin {
	public CordovaInterface cordova;

	public abstract PluginResult execute(String action, org.json.JSONArray args, String callbackId);

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/** Sends a result to the page. */
	public void success(PluginResult result, String callbackId) {
		send("cordova.callbackFromNative('" + callbackId + "', " + result.toJson() + ");");
	}

	/** Sends an error to the page. */
	public void error(JSONObject message, String callbackId) {
		success(new PluginResult(PluginResult.Status.ERROR, message), callbackId);
	}

	private void send(final String script) {
		final org.apache.cordova.DroidGap host = (org.apache.cordova.DroidGap) cordova.getActivity();
		host.runOnUiThread(new Runnable() {
			public void run() {
				host.appView.loadUrl("javascript:" + script);
			}
		});
	}
}
