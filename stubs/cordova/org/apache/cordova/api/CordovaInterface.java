/*
 * Stand-in for the Cordova 2.x host interface (the host program is not rebuilt here): only the
 * members this app calls.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface CordovaInterface {
	/** The host activity. */
	Activity getActivity();

	/** The host context. */
	Context getContext();

	/** Starts an activity whose result goes back to the given plugin. */
	void startActivityForResult(Plugin plugin, Intent intent, int requestCode);

	/** Makes the plugin the activity-result callback. */
	void setActivityResultCallback(Plugin plugin);
}
