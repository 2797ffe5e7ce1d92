package com.sollanix.tyg;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Click listener for the gallery of images.
 * This handles what happens when an image is selected in the Gallery and saves
 * the result. The path of the chosen image is passed through this result back to
 * the template of the TYG design.
 */
final class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * TYGGalleryActivity calling this listener.
     */
    private TYGGalleryActivity activity;

    /**
     * Constructor to initialize the parent activity.
     * @param activity TYGGalleryActivity
     */
    GalleryItemClickListener(TYGGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes imagePaths directly, so the adapter must list images in the same order
        // as imagePaths.
        String imagePath = (String) this.activity.imagePaths.get(position);
        Intent data = new Intent();
        data.putExtra("gallery_image_path", imagePath);
        // The path goes back under "gallery_image_path", and finishing delivers it to the caller.
        this.activity.setResult(Activity.RESULT_OK, data);
        this.activity.finish();
    }


}
