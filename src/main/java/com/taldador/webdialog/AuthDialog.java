/*
 * Full-screen translucent dialog that loads a URL in a JavaScript-enabled WebView, with a close
 * icon layered over its top-left corner. onCreate builds the views in code: a FrameLayout holds a
 * padded LinearLayout with the WebView and, added after it so it draws on top, the close
 * ImageView. Page events go to LoginWebViewClient and the close click goes to CloseClickListener,
 * both given this dialog. The url and AuthCallback come from the constructor.
 */
package com.taldador.webdialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class AuthDialog extends Dialog {
	ProgressDialog progressDialog;

	private static FrameLayout.LayoutParams fillParams;
	static {
		fillParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
	}

	WebView webView;
	private String url;
	AuthCallback listener;
	ImageView closeButton;

	FrameLayout container;

	public AuthDialog(Context context, String url, AuthCallback listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.url = url;
		this.listener = listener;		
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Create the loading view
		progressDialog = new ProgressDialog(getContext());
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Loading...");

		// Requested before addContentView, as Android requires window features to be set before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		container = new FrameLayout(getContext());        
        closeButton = new ImageView(getContext());
        closeButton.setOnClickListener(new CloseClickListener(this));
        Drawable close = getContext().getResources().getDrawable(IconIds.iconResId);
        closeButton.setImageDrawable(close);
        closeButton.setVisibility(View.INVISIBLE);
        // Padding is half the icon's width on every side, so a 40 px icon gives 20 px and the
        // icon's center sits on the WebView's corner.
        int common_padding = closeButton.getDrawable().getIntrinsicWidth() / 2;

		LinearLayout webViewContainer = new LinearLayout(getContext());		
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new LoginWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setLayoutParams(fillParams);
		// The WebView and the close icon both start hidden while the page loads.
		webView.setVisibility(View.INVISIBLE);
		// Keeps the WebView from storing passwords typed into the page's forms.
		webView.getSettings().setSavePassword(false);
      
		webViewContainer.setPadding(common_padding, common_padding, common_padding, common_padding);		
		webViewContainer.addView(webView);
		
		container.addView(webViewContainer);
		
        container.addView(closeButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        
		addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

}
