/*
 * Cordova plugin that answers JavaScript calls by action name. calculateMD5Hash and countrycode
 * reply at once with a JSON object. displayTYGTemplateView and chooseTYGTemplateView start the
 * design or gallery activity and reply NO_RESULT with the callback kept. onActivityResult later
 * sends the saved or picked image through success on the stored callbackId, which each new call
 * overwrites.
 */
package com.sollanix.tyg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.sollanix.tyg.util.AppUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TYGGlobalClass extends Plugin {

	private String tag = "TYGGlobalClass";
	private int designRequestCode = 1001;
	private int galleryRequestCode = 1002;
	private String callbackId = null;

	/**
	 * Returns the 32-character lowercase hex MD5 of the input's bytes in the platform default
	 * charset, or an empty string if MD5 is unavailable. Each byte is masked to 0..255 before
	 * formatting, so the byte −1 prints as ff.
	 */
	private static String computeMd5(String input) {
		try {

			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(input.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public final PluginResult execute(String action, JSONArray args,
			String callbackId) {
		PluginResult pluginResult = null;
		// Kept so onActivityResult can answer the call that started an activity.
		this.callbackId = callbackId;
		if ("calculateMD5Hash".equals(action)) {

			String param1Key = null;
			String param2Key = null;
			try {
				param1Key = args.getString(0);
				param2Key = args.getString(1);
			} catch (Exception e) {

			}
			// Only a first argument of "password" gets an answer, {"password": MD5 of the second
			// argument}; any other key leaves pluginResult null.
			if (param1Key.equals("password")) {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put(param1Key, computeMd5(param2Key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pluginResult = new PluginResult(Status.OK, jsonObj);
			}
		} else if ("countrycode".equals(action)) {
			String param1Key = null;
			try {
				param1Key = args.getString(0);
			} catch (Exception e) {

			}
			// Answers {"countrycode": SIM country ISO code}; the value is null when there is no
			// TelephonyManager.
			if (param1Key.equals("countrycode")) {
				JSONObject jsonObj = new JSONObject();
				try {
					Context context = this.cordova.getActivity();
					TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					String countryCode = null;
					if (tm != null) {
						countryCode = tm.getSimCountryIso();
					}
					jsonObj.put(param1Key, countryCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pluginResult = new PluginResult(Status.OK, jsonObj);
			}
		} else if ("displayTYGTemplateView".equals(action)) {
			String param1Key = null;
			try {
				param1Key = args.getString(0);

				Intent intent = new Intent(this.cordova.getContext(),
						TYGDesignActivity.class);
				// The third argument becomes the design screen's image_path, and sendtyg is always
				// true.
				intent.putExtra("image_path", args.getString(2));
				intent.putExtra("sendtyg", true);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.cordova.startActivityForResult(this, intent, designRequestCode);

				// NO_RESULT with keepCallback leaves the JavaScript callback open for the result
				// sent later from onActivityResult.
				pluginResult = new PluginResult(Status.NO_RESULT);
				pluginResult.setKeepCallback(true);
			} catch (Exception e) {
				if (param1Key.equals("createtyg")) {

				}
			}
		} else if ("chooseTYGTemplateView".equals(action)) {
			Context context = this.cordova.getContext();
			Intent intent = new Intent(context, TYGGalleryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.cordova.startActivityForResult(this, intent, galleryRequestCode);
			pluginResult = new PluginResult(Status.NO_RESULT);
			pluginResult.setKeepCallback(true);
		} else {
			// Any other action name gets an error result.
			pluginResult = new PluginResult(Status.ERROR, "Oops, Error :(");
		}
		return pluginResult;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == designRequestCode) {
			// Only RESULT_OK sends anything; a cancelled screen leaves the kept callback
			// unanswered.
			if (resultCode == Activity.RESULT_OK) {
				String filePath = intent.getStringExtra("image_path");
				String tygMessageText = intent.getStringExtra("tyg_message_text");
				JSONObject json = new JSONObject();
				try {
					json.put("imagepath", filePath);
					json.put("imagename", AppUtils.getFileName(filePath));
					json.put("tyg_message_text", tygMessageText);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				success(new PluginResult(Status.OK, json), this.callbackId);
			}
		} else if (requestCode == galleryRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				String filePath = intent.getStringExtra("gallery_image_path");
				JSONObject json = new JSONObject();
				try {
					// picturesource holds the full path and imagepath the fixed word local, while
					// filename and picturename both hold the file name from AppUtils.
					json.put("picturesource", filePath);
					json.put("imagepath", "local");
					json.put("filename", AppUtils.getFileName(filePath));
					json.put("picturename", AppUtils.getFileName(filePath));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				success(new PluginResult(Status.OK, json), this.callbackId);
			}
		}
	}
}
