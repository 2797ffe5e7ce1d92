/*
 * Cordova start screen: loads the bundled www/index.html with a 70-second load timeout set as an
 * intent extra, then starts DownloadTemplatesTask.
 */
package com.sollanix.tyg;

import android.os.Bundle;

import com.sollanix.tyg.download.DownloadTemplatesTask;

import org.apache.cordova.DroidGap;

public class ThankYouGramActivity extends DroidGap {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent().putExtra("loadUrlTimeoutValue", 70000);
		super.loadUrl("file:///android_asset/www/index.html");
		new DownloadTemplatesTask(this).execute();
	}
}
