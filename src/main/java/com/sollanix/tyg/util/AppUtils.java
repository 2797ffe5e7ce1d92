/*
 * Static helpers that load, save and reset layout settings in the "sharedPref" preferences, turn
 * the server's JSON template list into a flat map, and fetch an image into local storage unless a
 * file of that name already exists. The three settings methods share key names, so a key renamed
 * in one must be renamed in all of them.
 */
package com.sollanix.tyg.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.sollanix.tyg.settings.LayoutSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {
	private static String logTag = "CommonFunctions";

	public static LayoutSettings loadSettings(Context context) {
		LayoutSettings settings = new LayoutSettings();
		SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPref", Context.MODE_MULTI_PROCESS);
		// Defaults when a key was never written: margins 0, no image path, width 150, height 50,
		// text size 10.
		settings.leftMargin = sharedPreferences.getInt("leftmargin", 0);
		settings.topMargin = sharedPreferences.getInt("topmargin", 0);
		settings.imagePath = sharedPreferences.getString("imagepath", null);
		settings.textViewWidth = sharedPreferences.getInt("textviewwidth", 150);
		settings.textViewHeight = sharedPreferences.getInt("textviewheight", 50);
		settings.textSize = sharedPreferences.getInt("textsize", 10);

		return settings;
	}

	public static String getOrDownloadImage(Context context, String path, String localDir) {
		new File(StoragePaths.appDir).mkdirs();
		new File(StoragePaths.templatesDir).mkdirs();
		new File(StoragePaths.newPicsDir).mkdirs();
		new File(StoragePaths.tygsDir).mkdirs();
		// The local name is the last path segment, e.g. "a/b/card.png" gives templatesDir +
		// "card.png"; an existing file skips the download.
		String filePath = localDir + getFileName(path);
		File file = new File(filePath);
		if (!file.exists()) {
			ImageFetcher imageFetcher = new ImageFetcher(path);
			// Spaces are escaped so a path containing them forms a valid URL.
			Bitmap bitMap = imageFetcher.downloadBitmap(path
					.replace(" ", "%20"));
			// If no bitmap was downloaded, saveBitmap returns an empty string, and that becomes
			// the result.
			filePath = imageFetcher.saveBitmap(bitMap,
					localDir);
			// ImageFetcher takes its file name from the same last segment, so this scans the file
			// just written.
			MediaScannerConnection.scanFile(context, new String[] { file
					.getAbsolutePath() }, new String[] { "image/png" }, null);
		}
		return filePath;
	}

	public static Map parseResponse(String resp) {
		Map respParams = new HashMap();
		try {
			JSONObject jObject = new JSONObject(resp);

			JSONArray json = jObject.getJSONArray("response");
			// Result shape: "data_length" holds the entry count and "0", "1", ... each hold one
			// entry's attributes as strings; a JSONException returns whatever was put before it.
			respParams.put("data_length", json.length());
			for (int count = 0; count < json.length(); count++) {
				Map imageDetails = new HashMap();
				JSONObject oneObject = json.getJSONObject(count);
				Iterator<String> attrs = oneObject.keys();
				while (attrs.hasNext()) {
					String key = attrs.next();
					imageDetails.put(key, oneObject.getString(key));
				}

				respParams.put(count + "", imageDetails);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return respParams;
	}

	public static void saveSettings(Context context, LayoutSettings layoutSettings) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPref", Context.MODE_MULTI_PROCESS);
		Editor editor = sharedPreferences.edit();
		editor.putInt("leftmargin", layoutSettings.leftMargin);
		editor.putInt("topmargin", layoutSettings.topMargin);
		editor.putInt("textviewwidth", layoutSettings.textViewWidth);
		editor.putInt("textviewheight", layoutSettings.textViewHeight);
		editor.putInt("textsize", layoutSettings.textSize);
		editor.putString("imagepath", layoutSettings.imagePath);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static String getFileName(String filePath) {
		String fileName = "";
		if (filePath != null) {
			// Keeps the piece after the last "/", so "x/y/z.png" gives "z.png", a name without "/"
			// comes back whole, and null gives an empty string.
			String[] tokens = filePath.split("/");
			fileName = tokens[tokens.length - 1];
		}

		return fileName;
	}

	public static void resetSettings(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPref", Context.MODE_MULTI_PROCESS);
		Editor editor = sharedPreferences.edit();
		editor.putInt("leftmargin", 0);
		editor.putInt("topmargin", 0);
		editor.putString("imagepath", null);
		editor.putInt("textviewwidth", 150);
		editor.putInt("textviewheight", 50);
		editor.putInt("textsize", 0);
		editor.commit();
	}
}
