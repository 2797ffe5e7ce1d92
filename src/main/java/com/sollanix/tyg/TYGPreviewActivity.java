/*
 * Shows the image file named by the "preview_image_path" extra. Back finishes with no result set;
 * confirm finishes with RESULT_OK so the screen that opened it can act on it.
 */
package com.sollanix.tyg;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the made ThankYouGram; confirming it returns RESULT_OK so the design screen finishes it.
 */
public class TYGPreviewActivity extends Activity {

	public void back(View view) {
		finish();
	}

	public void confirm(View view) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tyg_preview_activity);
		ImageView previewImage = (ImageView) findViewById(R.id.preview_image);
		previewImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra(
				"preview_image_path")));
	}
}
