/*
 * Drives LinkedIn sign-in end to end through Host and the stub server. The bridge's login action
 * starts the connect activity for a result. The test then builds that activity from the started
 * intent and feeds the sign-in page's redirect to its WebView client. It passes the activity's
 * result back to the app and reads the callback JSON the page received. It covers a granted
 * sign-in, a refused one, and one where the server cannot be reached.
 */
package com.sollanix.tyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LinkedinTest {

	/** Logs in, hands the sign-in page's redirect to the client and the activity's result to the app. */
	private static String login(String redirect, int code) throws Exception {
		// An empty temp folder is served, because sign-in needs the server but no templates.
		ThankYouGramActivity app = Host.launch(Files.createTempDirectory("t").toFile());
		Host.exec(app, "Linkedinconnect", "login", "[{\"consumer_key\":\"k\",\"consumer_secret\":\"s\"}]");
		// The consumer key and secret from the JSON argument must reach the connect activity as
		// extras of the intent started for a result.
		Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals("k", started.getStringExtra("CONSUMER_KEY"));
		assertEquals("s", started.getStringExtra("CONSUMER_SECRET"));
		TYGLinkedinConnect connect = Robolectric.buildActivity(TYGLinkedinConnect.class, started).setup().get();
		Host.idle();
		// By the time setup and idle finish, the page loaded must already carry an oauth_token for
		// the authenticate step.
		assertTrue(shadowOf(connect.webView).getLastLoadedUrl()
				.startsWith("https://api.linkedin.com/uas/oauth/authenticate?oauth_token="));
		shadowOf(connect.webView).getWebViewClient().shouldOverrideUrlLoading(connect.webView, redirect);
		Host.idle();
		ShadowActivity shadow = shadowOf(connect);
		assertEquals(code, shadow.getResultCode());
		assertTrue(connect.isFinishing());
		// Robolectric does not deliver results between activities by itself, so the result is
		// handed to the app's onActivityResult, which reaches the plugin registered as callback.
		shadowOf(app).receiveResult(started, code, shadow.getResultIntent());
		return Host.page(app);
	}

	@Test
	public void signInGivesTokenAndProfile() throws Exception {
		String page = login("oauth://linkedin?oauth_token=t&oauth_verifier=v", 222);
		// Status 1 is OK; the token and secret are word characters and both expiry fields come
		// back empty.
		assertTrue(page, page.matches(".*'cb', \\{\"status\":1,\"message\":\\{\"accessToken\":\"oauth_token=\\w+"
				+ "&oauth_token_secret=\\w+&oauth_expires_in=&oauth_authorization_expires_in=\",\"user\":\\{.*"));
		assertTrue(page, page.contains("\"firstName\":\"Stub\""));
	}

	@Test
	public void refusalOrUnreachableServiceGivesCancel() throws Exception {
		String page = login("oauth://linkedin?oauth_problem=user_refused", 223);
		assertTrue(page, page.contains("'cb', {\"status\":9,\"message\":{\"cancel\":\"no_access-token\"}"));

		// With a null folder the server is stopped, so the connect activity must finish by itself,
		// with its progress dialog dismissed, before any redirect.
		ThankYouGramActivity app = Host.launch(null);
		Host.exec(app, "Linkedinconnect", "login", "[{\"consumer_key\":\"k\",\"consumer_secret\":\"s\"}]");
		Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
		TYGLinkedinConnect connect = Robolectric.buildActivity(TYGLinkedinConnect.class, started).setup().get();
		Host.idle();
		assertTrue(connect.isFinishing());
		assertFalse(connect.progressDialog.isShowing());
		shadowOf(app).receiveResult(started, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
		page = Host.page(app);
		assertTrue(page, page.contains("'cb', {\"status\":9,\"message\":{\"cancel\":\"no_access-token\"}"));
	}
}
