/*
 * Fetches the template list from the server on a background thread and starts one
 * DownloadImagesService per entry, passing the entry's path in the "message" extra. The response
 * goes through AppUtils.parseResponse, whose "data_length" value and numbered keys drive the loop;
 * a null response starts no downloads.
 */
package com.sollanix.tyg.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.sollanix.tyg.services.DownloadImagesService;
import com.sollanix.tyg.util.AppUtils;
import com.sollanix.tyg.util.ServerRequest;

import java.util.HashMap;
import java.util.Map;

public final class DownloadTemplatesTask extends AsyncTask {

	private String logTag = "ImageDownloadTask";
	private Context context;

	public DownloadTemplatesTask(Context context) {
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... args) {
		HashMap params = new HashMap();
		ServerRequest serverRequest = new ServerRequest("https://www.sample-host.example/mobile/template", params);
		String responseString = serverRequest.send();
		if (responseString != null) {
			Map respParams = AppUtils.parseResponse(responseString);

			// Parsing failure leaves data_length absent, and then no downloads are started.
			Integer dataLength = (Integer) respParams.get("data_length");
			for (int count = 0; dataLength != null && count < dataLength; count++) {
				// Entries are keyed by their index as a string, so "0", "1" and so on up to
				// data_length minus one.
				Map imageDetails = (Map) respParams.get("" + count);
				String path = (String) imageDetails.get("path");
				Intent serviceIntent = new Intent(context, DownloadImagesService.class);
				serviceIntent.putExtra("message", path);
				context.startService(serviceIntent);
			}
		}
		return null;
	}

}
