/*
 * Finds the public IP through two form posts and then calls the updater's sendUpdate() whether or
 * not the lookup worked. The first reply is a list whose first entry is used as the URL of the
 * second post, and the first field of the second reply becomes ipAddress. A reply that starts with
 * an error prefix or lacks the end marker leaves ipAddress as start() cleared it, so the update
 * goes out with an empty address.
 */
package com.seldetra.dlnaserver;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class PublicIpResolver implements Runnable {
	
	final DynamicDnsUpdater updater;

	PublicIpResolver(DynamicDnsUpdater updater) {
		this.updater = updater;
	}

	public final void run() {
		try {
			// Both posts send the same two fields: the platform and the app name resource.
			List<NameValuePair> parms = new ArrayList<NameValuePair>(2);
			parms.add(new BasicNameValuePair("platform", "android"));
			parms.add(new BasicNameValuePair("app", updater.context.getResources().getString(R.string.app_name)));
			DefaultHttpClient client = new DefaultHttpClient();
			String url = "http://www.brightfieldlabs.example/ext_api/android/"+updater.context.getResources().getString(R.string.web_unique)+"/data_locations.html";
			String retresponse = HttpFormPoster.postForm(parms, url, client);
			// The connection manager is shut down right after the post, before the reply is
			// parsed.
			client.getConnectionManager().shutdown();
			if (retresponse.startsWith("err_") || retresponse.startsWith("errquit_")
	        		|| !retresponse.endsWith("!()()()()!")) {
			} else {
				// Strips the end marker before splitting, so "u1@####@u2!()()()()!" becomes
				// "u1@####@u2".
				retresponse = retresponse.substring(0, retresponse.length()-"!()()()()!".length());
				
				String[] listloc = DlnaUtils.splitString(retresponse, "@####@");
				
				parms = new ArrayList<NameValuePair>(2);
				parms.add(new BasicNameValuePair("platform", "android"));
				parms.add(new BasicNameValuePair("app", updater.context.getResources().getString(R.string.app_name)));
				client = new DefaultHttpClient();
				url = listloc[0];
				
				retresponse = HttpFormPoster.postForm(parms, url, client);
				client.getConnectionManager().shutdown();
				if (retresponse.startsWith("err_") || retresponse.startsWith("errquit_")
		        		|| !retresponse.endsWith("!()()()()!")) {
				} else {
					retresponse = retresponse.substring(0, retresponse.length()-"!()()()()!".length()); // strip the end marker
					
					String[] answer = DlnaUtils.splitString(retresponse, "@####@");
					updater.ipAddress = answer[0];

					if (updater.ipAddress.equals(""))
						updater.ipAddress = "";
				}
				
			}   
		} catch (Exception ex) {
			// Any exception, from either post or the parsing, is logged as an error and control
			// still reaches sendUpdate().
			updater.logError("Error getting public IP: "+ex.getMessage(), "");
		}
		updater.sendUpdate();
	}
	
}
