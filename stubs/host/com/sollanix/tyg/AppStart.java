/*
 * The app's start on this machine, where Robolectric stands in for the device: serves the folder
 * given by -Dtemplates through the stand-in server, launches ThankYouGramActivity, runs the
 * download service for each intent the app started (the device's part), and prints the page it
 * loaded and the templates it saved. Run as the README says; it is not one of the tests.
 */
package com.sollanix.tyg;

import static org.robolectric.Shadows.shadowOf;

import com.sollanix.tyg.util.StoragePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() {
		ThankYouGramActivity app = Host.launch(new File(System.getProperty("templates", "templates")));
		System.out.println("page loaded: " + shadowOf(app.appView).getLastLoadedUrl());
		System.out.println("downloads started: " + Host.runServices());
		for (File saved : new File(StoragePaths.templatesDir).listFiles()) {
			System.out.println("template saved: " + saved + " (" + saved.length() + " bytes)");
		}
	}
}
