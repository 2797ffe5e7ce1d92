/*
 * Backs a gallery list with a list of Bitmaps, inflating row_gallery rows and showing the bitmap
 * for each position in the row's image_view.
 */
package com.sollanix.tyg.gallery;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sollanix.tyg.R;

import java.util.ArrayList;

public final class GalleryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList images;

	public GalleryAdapter(Activity activity, ArrayList imageList, Cursor imageCursor) {
		this.images = imageList;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final int getCount() {
		return images.size();
	}

	/**
	 * Returns the position itself, not the bitmap, so callers get an Integer index.
	 */
	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when given; each call still rebinds the bitmap, so a reused row
		// never keeps its old image.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_gallery, null);
		}

		final ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);

		imageView.setImageBitmap((Bitmap) images.get(position));
		return convertView;
	}
}
