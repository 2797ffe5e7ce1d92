/*
 * Stand-in for the Cordova 2.x host activity (the host program is not rebuilt here). It shows the
 * page in a WebView, and exec is the bridge the page's JavaScript would call: it runs the plugin
 * that res/xml/config.xml names for a service and hands the plugin's results to the page.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class DroidGap extends Activity implements CordovaInterface {
	public WebView appView;
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	private Plugin activityResultCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		setContentView(appView);
	}

	/** Loads the page. */
	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	/** The bridge the page calls: runs the action of the service's plugin with JSON arguments. */
	public void exec(String service, String action, String args, String callbackId) throws Exception {
		Plugin plugin = plugins.get(service);
		if (plugin == null) {
			plugin = (Plugin) Class.forName(pluginClass(service)).newInstance();
			plugin.cordova = this;
			plugins.put(service, plugin);
		}
		PluginResult result = plugin.execute(action, new JSONArray(args), callbackId);
		if (result != null && result.getStatus() != PluginResult.Status.NO_RESULT) {
			plugin.success(result, callbackId);
		}
	}

	private String pluginClass(String service) throws Exception {
		XmlResourceParser xml = getResources().getXml(getResources().getIdentifier("config", "xml", getPackageName()));
		for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
			if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())
					&& service.equals(xml.getAttributeValue(null, "name"))) {
				return xml.getAttributeValue(null, "value");
			}
		}
		throw new ClassNotFoundException(service);
	}

	public Activity getActivity() {
		return this;
	}

	public Context getContext() {
		return this;
	}

	public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
		activityResultCallback = plugin;
		startActivityForResult(intent, requestCode);
	}

	public void setActivityResultCallback(Plugin plugin) {
		activityResultCallback = plugin;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
