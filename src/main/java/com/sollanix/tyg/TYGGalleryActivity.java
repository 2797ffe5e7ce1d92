/*
 * Shows a grid of device images and lets the user take a new photo, returning a picture path to
 * the caller. onCreate queries every MediaStore image, newest first, hands that cursor and the
 * thumbnails list to GalleryAdapter, and starts GalleryThumbnailTask. loadThumbnails fills
 * thumbnails and imagePaths from the templates folder. Item taps go to GalleryItemClickListener,
 * and a camera capture is written to captureOutputPath and returned as gallery_image_path.
 */
package com.sollanix.tyg;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sollanix.tyg.gallery.GalleryAdapter;
import com.sollanix.tyg.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class TYGGalleryActivity extends Activity {
	Cursor cursor;
	GalleryAdapter adapter;
	/**
	 * Parallel lists: entry i of imagePaths is the file whose thumbnail is entry i of thumbnails,
	 * since both are added together.
	 */
	ArrayList imagePaths = new ArrayList();
	ArrayList thumbnails = new ArrayList();
	Handler handler = new Handler();
	String logTag = "TYGGalleryActivity";
	int position = 0;
	private AdapterView.OnItemClickListener itemClickListener = new GalleryItemClickListener(
			this);
	private int captureRequestCode = 1023;
	private String captureOutputPath;

	// Collects the MediaStore thumbnails of the files in the templates folder.
	static void loadThumbnails(TYGGalleryActivity activity) {
		try {
			// listFiles returns null when the folder is missing, and the loop then throws. The
			// catch below ends loading silently, keeping whatever entries were already added.
			for (File file : new File(StoragePaths.templatesDir).listFiles()) {
				ContentResolver contentResolver = activity.getContentResolver();
				String absolutePath = file.getAbsolutePath();
				Cursor imageCursor = contentResolver.query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media._ID },
						MediaStore.Images.Media.DATA + "=?",
						new String[] { absolutePath }, null);
				Bitmap thumbnail;
				// Files with no MediaStore record, or with no micro thumbnail, are skipped.
				if (imageCursor != null && imageCursor.moveToFirst()) {
					int imageId = imageCursor.getInt(imageCursor
							.getColumnIndex(MediaStore.Images.Media._ID));
					imageCursor.close();
					thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
							contentResolver, imageId,
							MediaStore.Images.Thumbnails.MICRO_KIND, null);
				} else {
					if (imageCursor != null) {
						imageCursor.close();
					}
					thumbnail = null;
				}
				if (thumbnail != null) {
					activity.thumbnails.add(thumbnail);
					activity.imagePaths.add(file.getAbsolutePath());
				}
			}
			return;
		} catch (Exception e) {
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Any OK result is treated as the camera capture, the only activity started for a result
		// here, and its path goes back as gallery_image_path.
		if (resultCode == RESULT_OK) {

			Intent galleryIntent = new Intent();
			galleryIntent.putExtra("gallery_image_path", captureOutputPath);
			setResult(RESULT_OK, galleryIntent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tyggallery_activity);
		GridView galleryView = (GridView) findViewById(R.id.gallery_view);
		String[] what = { "*" };
		if (cursor != null) {
			cursor = null;
		}
		cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, what, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");

		adapter = new GalleryAdapter(this, thumbnails, cursor);
		galleryView.setAdapter(adapter);

		galleryView.setOnItemClickListener(itemClickListener);
		new GalleryThumbnailTask(this).execute();

	}

	public void takePhoto(View view) {
		Calendar cal = Calendar.getInstance();
		// The name is newPicsDir plus year, day, month, hour and minute, with no extension. Two
		// photos taken in the same minute get the same path.
		captureOutputPath = StoragePaths.newPicsDir + cal.get(Calendar.YEAR)
				+ "-" + cal.get(Calendar.DATE) + "-" + (cal.get(Calendar.MONTH) + 1)
				+ "-" + cal.get(Calendar.HOUR_OF_DAY) + "-" + cal.get(Calendar.MINUTE);
		File outputFile = new File(captureOutputPath);

		Intent addImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size image to this file through a file URI in EXTRA_OUTPUT.
		addImageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(outputFile));
		startActivityForResult(addImageIntent, captureRequestCode);
	}

}
