package com.taldador.webdialog;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

/**
 * A Facebook session: signs in through the OAuth dialog, keeps the access token and its expiry,
 * opens other dialogs and reads the graph.
 */
public final class FacebookSession {
	static final String REDIRECT_URI = "fbconnect://success";
	static final String CANCEL_URI = "fbconnect://cancel";
	private static final String DIALOG_URL = "https://m.facebook.com/dialog/";
	private static final String GRAPH_URL = "https://graph.facebook.com";

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public FacebookSession(String appId) {
		this.appId = appId;
	}

	/** Shows the sign-in dialog; on success the token and its expiry are kept before the listener hears of it. */
	public void authorize(Activity activity, String[] permissions, int requestCode, final AuthCallback listener) {
		Bundle params = new Bundle();
		params.putString("client_id", appId);
		params.putString("type", "user_agent");
		params.putString("scope", TextUtils.join(",", permissions));
		show(activity, DIALOG_URL + "oauth", params, new AuthCallback() {
			public void onComplete(Bundle values) {
				accessToken = values.getString("access_token");
				String expiresIn = values.getString("expires_in");
				if (expiresIn != null) {
					accessExpires = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
				}
				listener.onComplete(values);
			}

			public void onServiceError(ServiceError error) {
				listener.onServiceError(error);
			}

			public void onDialogError(DialogError error) {
				listener.onDialogError(error);
			}

			public void onCancel() {
				listener.onCancel();
			}
		});
	}

	/** Shows the dialog of the given action with the params. */
	public void dialog(Context context, String action, Bundle params, AuthCallback listener) {
		params.putString("app_id", appId);
		if (accessToken != null) {
			params.putString("access_token", accessToken);
		}
		show(context, DIALOG_URL + action, params, listener);
	}

	private static void show(Context context, String url, Bundle params, AuthCallback listener) {
		params.putString("display", "touch");
		params.putString("redirect_uri", REDIRECT_URI);
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (String key : params.keySet()) {
			builder.appendQueryParameter(key, params.getString(key));
		}
		new AuthDialog(context, builder.build().toString(), listener).show();
	}

	/** GETs the graph path with the access token and returns the body. */
	public String request(String graphPath) throws MalformedURLException, IOException {
		String url = GRAPH_URL + graphPath;
		if (accessToken != null) {
			url += "?access_token=" + Uri.encode(accessToken);
		}
		InputStream in = new URL(url).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}
}
