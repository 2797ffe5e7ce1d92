package com.sollanix.tyg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sollanix.tyg.services.DownloadImagesService;

import java.io.File;

import org.apache.cordova.DroidGap;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

/**
 * The host's part in tests: starts the app against the stand-in server, calls the page's bridge
 * and runs the services the app started.
 */
final class Host {

	/**
	 * Launches the app with AsyncTasks run in line and the stand-in serving the templates folder;
	 * with no folder the stand-in is stopped, so the server can't be reached.
	 */
	static ThankYouGramActivity launch(File templates) {
		if (templates == null) {
			StubServer.stop();
		} else {
			StubServer.start(templates);
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ThankYouGramActivity app = Robolectric.buildActivity(ThankYouGramActivity.class).setup().get();
		idle();
		return app;
	}

	/** Calls the bridge as the page would, and returns what the page last received. */
	static String exec(DroidGap app, String service, String action, String args) throws Exception {
		app.exec(service, action, args, "cb");
		return page(app);
	}

	static String page(DroidGap app) {
		idle();
		return shadowOf(app.appView).getLastLoadedUrl();
	}

	/** Runs each started DownloadImagesService; returns how many ran. */
	static int runServices() {
		Application application = RuntimeEnvironment.getApplication();
		int count = 0;
		for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; count++) {
			Robolectric.buildIntentService(DownloadImagesService.class, intent).create().handleIntent();
		}
		return count;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
