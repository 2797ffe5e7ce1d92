/*
 * Turns the dialog page's navigation into calls on the AuthDialog's listener, dismissing the
 * dialog after each outcome. The success redirect is reported as complete or, when it carries
 * error or error_type, as a service error; the cancel URI reports cancel and a load failure a
 * dialog error. Page loads toggle the progress dialog, and a finished page reveals the web view
 * and close button.
 */
package com.taldador.webdialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches the dialog's pages: the redirect carries the outcome back to the dialog's listener.
 */
final class LoginWebViewClient extends WebViewClient {
	private final AuthDialog dialog;

	LoginWebViewClient(AuthDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(FacebookSession.REDIRECT_URI)) {
			// Values come in the query and in the fragment.
			Bundle values = new Bundle();
			String[] pieces = url.split("[?#&]");
			for (int i = 1; i < pieces.length; i++) {
				// Limit 2 keeps any '=' inside a value; pieces without '=' are dropped.
				String[] pair = pieces[i].split("=", 2);
				if (pair.length == 2) {
					values.putString(Uri.decode(pair[0]), Uri.decode(pair[1]));
				}
			}
			String error = values.getString("error");
			if (error == null) {
				error = values.getString("error_type");
			}
			if (error == null) {
				dialog.listener.onComplete(values);
			} else {
				dialog.listener.onServiceError(new ServiceError(error));
			}
			dialog.dismiss();
			return true;
		} else if (url.startsWith(FacebookSession.CANCEL_URI)) {
			dialog.listener.onCancel();
			dialog.dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		dialog.listener.onDialogError(new DialogError(description));
		dialog.dismiss();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		dialog.progressDialog.show();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		dialog.progressDialog.dismiss();
		dialog.container.setBackgroundColor(Color.TRANSPARENT);
		dialog.webView.setVisibility(View.VISIBLE);
		dialog.closeButton.setVisibility(View.VISIBLE);
	}
}
