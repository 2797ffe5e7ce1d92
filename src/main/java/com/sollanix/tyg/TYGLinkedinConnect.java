/*
 * Starts a LinkedIn OAuth sign-in shown in a web view. The consumer key, secret and callback URL
 * come from intent extras. The Scribe service for LinkedInApi is built with the listed scope, then
 * LinkedinAuthTask continues while progressDialog is showing.
 */
package com.sollanix.tyg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.LinkedInApi;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

public class TYGLinkedinConnect extends Activity {

	private String callbackUrl;

	private String consumerKey, consumerSecret;

	ProgressDialog progressDialog;

	Token requestToken;

	OAuthService oauthService;

	Token accessToken;

	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent authorizeIntent = getIntent();
		consumerKey = authorizeIntent.getStringExtra("CONSUMER_KEY");
		consumerSecret = authorizeIntent.getStringExtra("CONSUMER_SECRET");
		callbackUrl = authorizeIntent.getStringExtra("callback");

		setContentView(R.layout.linkedin_connect);
		webView = (WebView) findViewById(R.id.linkedin_webview);
		// JavaScript is enabled for the sign-in pages loaded in this web view.
		webView.getSettings().setJavaScriptEnabled(true);
		progressDialog = ProgressDialog.show(this, "Loading",
				"Please wait for a moment...");

		String apiKey = "YOUR_API_KEY";
		String apiSecret = "YOUR_API_SECRET";
		// The key pair from the intent replaces the built-in strings only when CONSUMER_KEY is
		// present; the secret is then taken as given, even if null.
		if (consumerKey != null) {
			apiKey = consumerKey;
			apiSecret = consumerSecret;
		}

		// Built only once per activity instance.
		if (oauthService == null) {
			oauthService = new ServiceBuilder().provider(LinkedInApi.class)
					.apiKey(apiKey).apiSecret(apiSecret).callback(callbackUrl)
					.scope("r_basicprofile,r_emailaddress,r_network,rw_nus,"
							+ "w_messages,").build();
		}
		new LinkedinAuthTask(this).execute();
	}
}
