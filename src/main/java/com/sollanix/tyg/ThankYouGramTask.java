package com.sollanix.tyg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * ThankYouGramTask is an AsyncTask that generates a ThankYouGram on a background thread while
 * the application user waits for the new ThankYouGram.
 */
final class ThankYouGramTask extends AsyncTask {

    private TYGDesignActivity activity;
    private ProgressDialog progressDialog;
    private String imageKey;

    public ThankYouGramTask(TYGDesignActivity owningActivity, String lastPressedKey) {
        this.activity = owningActivity;
        this.imageKey = lastPressedKey;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // Only the generation runs on the worker thread; the dialog and the follow-up activity are
        // handled on the UI thread before and after it.
        TYGDesignActivity.saveDesignImage(this.activity);
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // The preview label opens the preview for a result; any other key shares straight away.
        // imageKey must not be null.
        if (this.imageKey.equals(this.activity.previewLabel)) {
        	Intent intent = new Intent(this.activity.context, TYGPreviewActivity.class);
        	intent.putExtra("preview_image_path", this.activity.outputPath);
            this.activity.startActivityForResult(intent, this.activity.doneRequestCode);
        } else {
            TYGDesignActivity.saveSettingsAndFinish(this.activity);
        }
        // The dialog is created in onPreExecute, so it always exists by the time this runs.
        this.progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Display the progress dialog while latest ThankYouGram is being made.
        this.progressDialog = new ProgressDialog(this.activity.context);
        this.progressDialog.setTitle("Generating ThankYouGram");
        this.progressDialog.setMessage("Please wait...");
        this.progressDialog.show();
    }
}
