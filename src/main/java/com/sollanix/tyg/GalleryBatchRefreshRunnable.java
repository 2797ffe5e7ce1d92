package com.sollanix.tyg;

/**
 * Posted after each batch of thumbnails, so the adapter is notified on the UI thread while loading
 * continues.
 */
final class GalleryBatchRefreshRunnable implements Runnable {

    /**
     * Instance of GalleryThumbnailTask calling this runnable.
     */
    private GalleryThumbnailTask task;

    /**
     * Constructor to initialize the calling task.
     * @param task  GalleryThumbnailTask
     */
    GalleryBatchRefreshRunnable(GalleryThumbnailTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.activity.adapter.notifyDataSetChanged();
    }

}
