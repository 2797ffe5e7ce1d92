package com.sollanix.tyg;

/**
 * Posted through the activity's handler so notifyDataSetChanged runs on the UI thread; used once,
 * right after the image query.
 */
final class GalleryRefreshRunnable implements Runnable {

    /**
     * Instance of GalleryThumbnailTask calling this runnable.
     */
    private GalleryThumbnailTask task;

    /**
     * Constructs the instance of the calling task.
     * @param task  GalleryThumbnailTask
     */
    GalleryRefreshRunnable(GalleryThumbnailTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.activity.adapter.notifyDataSetChanged();
    }

}
