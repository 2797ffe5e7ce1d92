package com.sollanix.tyg;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;

/**
 * Listens for whether a user has logged in or cancelled the attempt to authorize this application.
 * Also returns the user's credentials and access token as the activity result if successful,
 * or a cancel result otherwise.
 */
final class LinkedinWebViewClient extends WebViewClient {

    /**
     * LinkedinAuthTask that is needed as a reference since this is instantiated inside
     * its onPostExecute method.
     */
    private LinkedinAuthTask task;

    /**
     * Constructor to initialize the task instance for communication.
     * @param task LinkedinAuthTask
     */
    LinkedinWebViewClient(LinkedinAuthTask task) {
        this.task = task;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Just dismiss the progress dialog once the page has finished displaying
        if (this.task.connect.progressDialog.isShowing()) {
            // The isShowing check keeps later page loads from dismissing it again.
            this.task.connect.progressDialog.dismiss();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean override = true;
        // A URL starting with "oauth" is the callback carrying oauth_verifier, unless it reports the
        // user's refusal; it is handled here and never loaded, since override stays true.
        if (url.startsWith("oauth") && !url.contains("user_refused")) {
            Uri uri = Uri.parse(url);
            String verifier = uri.getQueryParameter("oauth_verifier");
            final Verifier oauthVerifier = new Verifier(verifier);
            // The token exchange and the profile request go over the network, so they run off the
            // UI thread; the result is set back on it.
            new AsyncTask<Object, Object, Intent>() {
                @Override
                protected Intent doInBackground(Object... objects) {
                    // Create an access token later to be used for future API calls
                    task.connect.accessToken = task.connect.oauthService.getAccessToken(task.connect.requestToken, oauthVerifier);
                    // Stored as a query-style string with empty expiry fields.
                    String access_token = "oauth_token=" + task.connect.accessToken.getToken()
                    		+ "&oauth_token_secret=" + task.connect.accessToken.getSecret()
                    		+ "&oauth_expires_in=&oauth_authorization_expires_in=";
                    // Requests id, names and email; the x-li-format header asks for a JSON body.
                    OAuthRequest request = new OAuthRequest(Verb.GET,
                            "https://api.linkedin.com/v1/people/~:(id,first-name,last-name,email-address)");
                    request.addHeader("x-li-format", "json");
                    // The request must be signed with the access token before it is sent.
                    task.connect.oauthService.signRequest(task.connect.accessToken, request);
                    String user = request.send().getBody();
                    Bundle bundle = new Bundle();
                    bundle.putString("access_token", access_token);
                    bundle.putString("user", user);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    return intent;
                }

                @Override
                protected void onPostExecute(Intent intent) {
                    // Result code 222 carries access_token and user; 223 is the cancel result,
                    // so the caller must check these codes.
                    task.connect.setResult(222, intent);
                    task.connect.finish();
                }
            }.execute();
        } else if (url.contains("user_refused")) {
            Bundle bundle = new Bundle();
            bundle.putString("cancel", "cancel");
            Intent intent = new Intent();
            intent.putExtras(bundle);
            this.task.connect.setResult(223, intent);
            this.task.connect.finish();
        } else {
            // Every other URL keeps the default WebView handling.
            override = super.shouldOverrideUrlLoading(view, url);
        }
        return override;
    }
}
