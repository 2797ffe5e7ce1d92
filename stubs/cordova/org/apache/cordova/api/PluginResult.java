/*
 * Stand-in for the Cordova 2.x plugin result: a status, a message and the keep-callback flag.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

/**
 * Takes only a String, a JSONObject or no message, whereas Cordova's PluginResult also takes
 * JSONArray, int, float and boolean messages.
 */
public class PluginResult {
	public enum Status {
		NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ILLEGAL_ACCESS_EXCEPTION, INSTANTIATION_EXCEPTION,
		MALFORMED_URL_EXCEPTION, IO_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
	}

	private final Status status;
	private final Object message;
	private boolean keepCallback;

	public PluginResult(Status status) {
		this(status, (Object) null);
	}

	public PluginResult(Status status, String message) {
		this(status, (Object) message);
	}

	public PluginResult(Status status, JSONObject message) {
		this(status, (Object) message);
	}

	private PluginResult(Status status, Object message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	/** The result as the page's callback receives it. */
	public String toJson() {
		return "{\"status\":" + status.ordinal() + ",\"message\":"
				+ (message instanceof String ? JSONObject.quote((String) message) : String.valueOf(message))
				+ ",\"keepCallback\":" + keepCallback + "}";
	}
}
