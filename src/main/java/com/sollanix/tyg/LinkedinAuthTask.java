package com.sollanix.tyg;

import android.os.AsyncTask;

import org.scribe.exceptions.OAuthException;

/**
 * Retrieves an authorization URL from Linkedin to allow a user to sign in and create
 * his or her ThankYouGram!. Authorizing allows the access token to be created and
 * stored for further use.
 */
final class LinkedinAuthTask extends AsyncTask {

    /**
     * TYGLinkedinConnect activity that started this task.
     */
    TYGLinkedinConnect connect;


    /**
     * Constructs the connect instance to allow this authorization task to do stuff.
     * @param activity TYGLinkedinConnect
     */
    LinkedinAuthTask(TYGLinkedinConnect activity) {
        this.connect = activity;
    }

    /**
     * Obtains this instance's authorization URL with unique keys and tokens pertaining to
     * the application and user. This is needed to determine whether the application is
     * valid and can be used to for the purposes of connecting a user.
     * @return String
     */
    private String getAuthorizationUrl() {
        // Stays null if either OAuth step throws.
        String authUrl = null;
        try {
            // The request token is kept on connect because the WebView client later exchanges it,
            // with the verifier, for the access token.
            this.connect.requestToken = this.connect.oauthService.getRequestToken();
            authUrl = this.connect.oauthService.getAuthorizationUrl(this.connect.requestToken);
        } catch (OAuthException e) {
            e.printStackTrace();
        }
        return authUrl;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // Both OAuth calls go over the network, so they run here off the UI thread.
        return this.getAuthorizationUrl();
    }

    @Override
    protected void onPostExecute(Object o) {
        // Once the authorization URL is sent by the other thread, load the WebView to process further
        String authUrl = (String) o;
        if (authUrl == null) {
            // No request token: the sign-in ends, and the plugin sends its cancel result.
            this.connect.progressDialog.dismiss();
            this.connect.finish();
            return;
        }
        // The client is set before loading so the first page and every redirect pass through it.
        this.connect.webView.setWebViewClient(new LinkedinWebViewClient(this));
        this.connect.webView.loadUrl(authUrl);
    }
}
