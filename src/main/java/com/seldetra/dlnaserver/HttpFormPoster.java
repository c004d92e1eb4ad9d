/*
 * Sends a URL-encoded form POST through the caller's HttpClient and returns the response body as
 * text, or "err_connection:" followed by the exception message when building, sending or reading
 * the request fails.
 */
package com.seldetra.dlnaserver;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;

/**
 * A simple HTTP form post sender.
 */
public final class HttpFormPoster {

	/**
     * Posts an HTTP form.
     */
	public static String postForm(List<NameValuePair> nameValuePairs, String apiUri, HttpClient httpClient) {
        String response = "";
		
		try {
			BasicResponseHandler responseHandler = new BasicResponseHandler();
			HttpPost postMethod = new HttpPost(apiUri);
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        // BasicResponseHandler throws for status codes of 300 and above, so those responses
	        // also come back as err_connection strings.
	        response = httpClient.execute(postMethod, responseHandler);
		} catch (Exception e) {
			response = "err_connection:"+e.getMessage();
			return response;
		}
		
		return response;
    }
}
