/*
 * Sends a GET to the given URL with the parameter map appended as key=value pairs joined by "&",
 * and returns the response body as text, or null when the request fails.
 */
package com.sollanix.tyg.util;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public final class ServerRequest {

	private String logTag = "ServerGetRequest";
	private String response, url;
	private Map params;

	public ServerRequest(String url, Map params) {
		this.url = url;
		this.params = params;
	}

	public final String send() {
		try {
			StringBuilder pairsTemp = new StringBuilder();
			Iterator iterator = this.params.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry pair = (Map.Entry) iterator.next();
				String val = (String) pair.getValue();
				if (val == null)
					val = "";
				// Removes every "null" substring and encodes spaces as %20, e.g. "big card"
				// becomes "big%20card".
				val = val.replaceAll("null", "").replaceAll(Pattern.quote(" "),
						"%20");
				pairsTemp.append(pair.getKey())
						.append('=').append(val);
				if (iterator.hasNext())
					pairsTemp.append('&');

			}
			String pairs = pairsTemp.toString();
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Pairs are appended with no separator, so for a non-empty map the URL must already
			// end in "?" or "&".
			HttpGet httpGet = new HttpGet(this.url + pairs);

			HttpResponse httpResponse = httpClient.execute(
					httpGet);
			response = EntityUtils.toString(httpResponse.getEntity());
			httpClient.getConnectionManager().shutdown();
		} catch (NullPointerException e) {
			//Do nothing if there is an error trying to read response from server
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

}
