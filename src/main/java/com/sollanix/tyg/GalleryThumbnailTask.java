package com.sollanix.tyg;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;

/**
 * Background task that loads the thumbnails of the device images into the gallery,
 * refreshing the visible gallery in batches.
 */
final class GalleryThumbnailTask extends AsyncTask {

    /**
     * Instance of the TYGGalleryActivity that spawned this task for callback reference.
     */
    TYGGalleryActivity activity;

    /**
     * Constructor to initialize the current activity.
     * @param activity TYGGalleryActivity
     */
    GalleryThumbnailTask(TYGGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // Query the images, then refresh the gallery on the UI thread
        TYGGalleryActivity.loadThumbnails(this.activity);
        // A first refresh is posted right after the query so the adapter sees the current lists
        // before thumbnails start loading.
        this.activity.handler.post(new GalleryRefreshRunnable(this));

        // Run the UI updates in batch (every 20 steps)
        int batchSize = 20;
        // A null cursor means no thumbnails are loaded and nothing is closed.
        if (this.activity.cursor != null) {
            if (this.activity.cursor.moveToFirst()) {
                this.activity.position = 0;
                do {
                    String dataUri = this.activity.cursor.getString(this.activity.cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Paths already present are skipped, so running the task again adds no
                    // duplicates.
                    if (!this.activity.imagePaths.contains(dataUri)) {
                        int id = this.activity.cursor.getInt(this.activity.cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        // Thumbnails are fetched here on the worker thread; the adapter is only
                        // told about changes through the handler, on the UI thread.
                        Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(this.activity.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                        this.activity.thumbnails.add(thumb);
                        this.activity.imagePaths.add(dataUri);
                        // Update adapter in intervals of batchSize
                        if (this.activity.position >= batchSize) {
                            this.activity.position = 0;
                            this.activity.handler.post(new GalleryBatchRefreshRunnable(this));
                        }
                    }
                    this.activity.position++;
                } while (this.activity.cursor.moveToNext());
            }
            // The cursor is closed by this task once iteration ends.
            this.activity.cursor.close();
        }
        return null;
    }
}
