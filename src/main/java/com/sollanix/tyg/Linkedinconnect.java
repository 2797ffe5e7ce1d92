/*
 * Cordova plugin that runs a two-step login. execute("login") records the JavaScript callback id
 * and the consumer keys, then launches TYGLinkedinConnect for a result. onActivityResult later
 * turns that activity's extras into one final message on the same callback id. The callbackId
 * field is the state linking the two calls.
 */
package com.sollanix.tyg;

import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Linkedinconnect extends Plugin {

	/**
	 * Callback id of the login request
	 */
	private String callbackId;

	/**
	 * Consumer key supplied with the request
	 */
	private String consumerKey;

	/**
	 * Consumer secret supplied with the request
	 */
	private String consumerSecret;


	/**
	 * Starts the LinkedIn login activity. The result is delivered later from onActivityResult.
	 * @param action the action the extension should perform
	 * @param args the parameters for the desired action
	 * @param callbackId the callback to use when returning the result of the action
	 */
	@Override
	public final PluginResult execute(final String action,  final JSONArray args, final String callbackId) {
		
		
		// Returned unchanged for any action other than "login".
		PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION, "Unsupported operation: " + action);
		
		try {
			if(action.equals("login")){
				this.callbackId = callbackId;
			} else {
				return result;
			}

			// Throws JSONException when args has no object at index 0, which yields a
			// JSON_EXCEPTION result.
			JSONObject kvSettings = args.getJSONObject(0);

			result = new PluginResult(PluginResult.Status.NO_RESULT);
			
			// Keys are replaced only when both are present; otherwise the values from an earlier
			// call, or null on the first call, are sent.
			if(kvSettings.has("consumer_key") && kvSettings.has("consumer_secret")){
				this.consumerKey = kvSettings.getString("consumer_key");
				this.consumerSecret = kvSettings.getString("consumer_secret");
			}
			   
			// Registers this plugin to receive the launched activity's result.
			this.cordova.setActivityResultCallback(this);
			
			Intent intent = new Intent(this.cordova.getContext(), TYGLinkedinConnect.class);
			intent.putExtra("CONSUMER_KEY", consumerKey);
			intent.putExtra("CONSUMER_SECRET", consumerSecret);
			intent.putExtra("callback", "oauth://linkedin");
						
			// A NO_RESULT with keep-callback leaves the JavaScript callback open for the message
			// sent from onActivityResult.
			result.setKeepCallback(true);
			this.cordova.startActivityForResult(this, intent,  0);
			
		} catch (JSONException e) {
			e.printStackTrace();
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
		
		return result;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		JSONObject jo = new JSONObject();  
		PluginResult result = null;
		
	        // Only result code 222 from request 0 counts as success; any other code, including a
	        // cancel, produces the error object.
	        if (resultCode == 222 && requestCode == 0) {  
  
	            Bundle extras = data.getExtras();  
	              
	            String accessToken = extras.getString("access_token");  
	            String userInfo = extras.getString("user");  
	              
	            JSONObject user = null;
	    
				try {
					// If the user extra does not parse, user stays null and org.json's put drops
					// the "user" key, so the reply carries only accessToken.
					user = new JSONObject(userInfo);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}  
	              
	            try {  
	                jo.put("accessToken", accessToken);  
	                jo.put("user", user);  
	                result = new PluginResult(PluginResult.Status.OK, jo);
	  
	            } catch (JSONException e) {  
	                e.printStackTrace();  
	            }  
	        } else {  
	            try {  
	                jo.put("cancel", "no_access-token");  
	                result = new PluginResult(PluginResult.Status.ERROR, jo);
	  
	            } catch (JSONException e) {  
	                e.printStackTrace();  
	            }  
	           
	        }  
		
	        // Closes the callback, so this is the last message for the login.
	        result.setKeepCallback(false);
	        this.success(result, callbackId);
	}  

}
