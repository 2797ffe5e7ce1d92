/*
 * Stand-in for the Cordova 2.x host interface (the host program is not rebuilt here): only the
 * members this app calls, under the short names its code uses.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface CordovaInterface {
	/** The host activity. */
	Activity a();

	/** The host context. */
	Context d();

	/** Starts an activity whose result goes back to the given plugin. */
	void a(Plugin plugin, Intent intent, int requestCode);

	/** Makes the plugin the activity-result callback. */
	void a(Plugin plugin);
}
