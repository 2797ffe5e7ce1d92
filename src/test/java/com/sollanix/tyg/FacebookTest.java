/*
 * Runs the Facebook plugin through Host.exec and plays the dialog's part by hand: the test reads
 * the URL the latest dialog's WebView loaded and calls its WebViewClient with the redirect,
 * page-finished or error event a real page would cause. Checks cover sign-in storage and the
 * profile answer, dialog params and returned values, and each error and cancel path, all by the
 * callback text the page receives.
 */
package com.sollanix.tyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * Callback text for id 'cb': status 1 is Cordova's OK and 9 its ERROR.
	 */
	private static final String OK = "'cb', {\"status\":1,\"message\":";
	private static final String ERROR = "'cb', {\"status\":9,\"message\":";

	private static ThankYouGramActivity launch() throws Exception {
		return Host.launch(Files.createTempDirectory("t").toFile());
	}

	/** The latest dialog's container: its WebView holder and its close button. */
	private static ViewGroup dialogView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's root is the first child of the content view.
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static WebView webView() {
		// The WebView sits in the root's first child; the close button is the root's second child.
		return (WebView) ((ViewGroup) dialogView().getChildAt(0)).getChildAt(0);
	}

	/** Hands the dialog's WebViewClient the redirect its page would make. */
	private static void redirect(String url) {
		assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url));
	}

	private static String login(ThankYouGramActivity app) throws Exception {
		String page = Host.exec(app, "FacebookConnect", "login", "[\"42\", [\"email\", \"read_stream\"]]");
		Uri url = url("https://m.facebook.com/dialog/oauth?");
		assertEquals("42", url.getQueryParameter("client_id"));
		assertEquals("email,read_stream", url.getQueryParameter("scope"));
		return page;
	}

	/** The URL the latest dialog loaded, which starts with the given text and redirects to the app. */
	private static Uri url(String start) {
		String url = shadowOf(webView()).getLastLoadedUrl();
		assertTrue(url, url.startsWith(start));
		assertEquals("fbconnect://success", Uri.parse(url).getQueryParameter("redirect_uri"));
		return Uri.parse(url);
	}

	/** Signs in with the token tok+1; returns what the page got once the profile arrived. */
	private static String signIn(ThankYouGramActivity app) throws Exception {
		String page = login(app), before = page;
		// tok%2B1 decodes to tok+1; expires_in is in seconds.
		redirect("fbconnect://success#access_token=tok%2B1&expires_in=3600");
		// The profile arrives later, so the page is checked every 10 ms, at most 500 times, until
		// it gives back a value other than the one login returned.
		for (int i = 0; i < 500 && page == before; i++) {
			Thread.sleep(10);
			page = Host.page(app);
		}
		return page;
	}

	@Test
	public void signInStoresTheTokenAndGivesTheProfile() throws Exception {
		ThankYouGramActivity app = launch();
		long now = System.currentTimeMillis();
		String page = signIn(app);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("tok+1", prefs.getString("access_token", null));
		long expires = prefs.getLong("access_expires", 0);
		// 3600 s is 3600000 ms; reading the time before and after sign-in brackets the moment the
		// expiry was computed.
		assertTrue(expires >= now + 3600000 && expires <= System.currentTimeMillis() + 3600000);
		// The profile answer includes the stored token and expiry as accessToken and
		// expirationDate.
		assertTrue(page, page.contains(OK + "{\"id\":\"") && page.contains("\"name\":\"Stub User\",\"accessToken\":\"tok+1\","
				+ "\"expirationDate\":" + expires + "}"));
	}

	@Test
	public void dialogGivesTheReturnedValues() throws Exception {
		ThankYouGramActivity app = launch();
		signIn(app);
		Host.exec(app, "FacebookConnect", "showDialog", "[\"feed\", {\"link\": \"http://a.example/?x=1\"}]");
		Uri url = url("https://m.facebook.com/dialog/feed?");
		// The link's own query survives as one param.
		assertEquals("http://a.example/?x=1", url.getQueryParameter("link"));
		// The session's token is added to dialog params.
		assertEquals("tok+1", url.getQueryParameter("access_token"));
		redirect("fbconnect://success?post_id=7_8");
		assertTrue(Host.page(app).contains(OK + "{\"post_id\":\"7_8\"}"));
	}

	@Test
	public void errorPaths() throws Exception {
		ThankYouGramActivity app = launch();
		// Before any login the dialog is refused.
		assertTrue(Host.exec(app, "FacebookConnect", "showDialog", "[\"feed\", {}]").contains(ERROR));
		// Status 7 is INVALID_ACTION, for the unknown "logout".
		assertTrue(Host.exec(app, "FacebookConnect", "logout", "[]").contains("'cb', {\"status\":7,"));
		login(app);
		// A finished page reveals the WebView and the close button.
		shadowOf(webView()).getWebViewClient().onPageFinished(webView(), "https://m.facebook.com/");
		assertEquals(View.VISIBLE, webView().getVisibility());
		assertEquals(View.VISIBLE, dialogView().getChildAt(1).getVisibility());
		dialogView().getChildAt(1).performClick();
		// The close button reports a cancel and dismisses the dialog.
		assertTrue(Host.page(app).contains(ERROR + "{\"cancelled\":1}"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		login(app);
		redirect("fbconnect://cancel");
		assertTrue(Host.page(app).contains(ERROR + "{\"cancelled\":1}"));
		login(app);
		// A load error passes its description as the message.
		shadowOf(webView()).getWebViewClient().onReceivedError(webView(), -2, "host lookup", "https://m.facebook.com/");
		assertTrue(Host.page(app).contains(ERROR + "{\"error\":1,\"message\":\"host lookup\"}"));
		// The failed login still left a session, so the dialog opens; an error param on the
		// redirect becomes the message.
		Host.exec(app, "FacebookConnect", "showDialog", "[\"feed\", {}]");
		redirect("fbconnect://success?error=access_denied&error_description=no");
		assertTrue(Host.page(app).contains(ERROR + "{\"error\":1,\"message\":\"access_denied\"}"));
	}
}
