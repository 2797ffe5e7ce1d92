/*
 * Cordova plugin whose "SendSMS" action texts one message to a comma-separated list of numbers
 * through the default SmsManager; any other action gets INVALID_ACTION.
 */
package com.sollanix.tyg;

import android.telephony.SmsManager;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

public class SmsPlugin extends Plugin {
    
    @Override
    public final PluginResult execute(String action, JSONArray args, String callbackId) {
        PluginResult result = new PluginResult(Status.INVALID_ACTION);
        if(action.equals("SendSMS")) {
          try {
            String numbers = args.getString(0);
            String message = args.getString(1);
            SmsManager smsManager = SmsManager.getDefault();
            String[] all = numbers.split(",");
            for(String num:all){
            	// Pieces are not trimmed and need more than six characters, so "12345" is skipped
            	// while "5551234" is sent.
            	if(num!=null && num.length()>6){
            		// divideMessage splits long text into parts that are sent as one multipart
            		// SMS.
            		smsManager.sendMultipartTextMessage(num, null, smsManager.divideMessage(message), null, null);
            	}
            }
            // OK is returned even when every number was skipped.
            return new PluginResult(Status.OK);
          } catch(JSONException e) {
              return new PluginResult(Status.JSON_EXCEPTION, e.getMessage());
          }
     
        }
        
       
         
        return result;
        }

}
