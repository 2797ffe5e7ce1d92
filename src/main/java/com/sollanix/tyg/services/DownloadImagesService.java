package com.sollanix.tyg.services;

import android.app.IntentService;
import android.content.Intent;

import com.sollanix.tyg.util.AppUtils;
import com.sollanix.tyg.util.StoragePaths;

/**
 * Each intent carries a remote image path in the "message" extra. Files already present in
 * templatesDir are not fetched again.
 */
public class DownloadImagesService extends IntentService {
	   private String message;

	   public DownloadImagesService() {
	     super("donwloadImages");
	   }

	   @Override
	   protected void onHandleIntent(Intent intent) {
	     message = intent.getStringExtra("message");
	     // download the image path passed in the intent extras into the templates folder
	     AppUtils.getOrDownloadImage(this.getBaseContext(), message, StoragePaths.templatesDir);
	   }

}
