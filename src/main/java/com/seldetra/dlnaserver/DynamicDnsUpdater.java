/*
 * Pushes this device's IP address to a dynamic DNS update URL described by a ServerConfig. start()
 * clears ipAddress and spawns a thread running a LocalIpResolver when useLocalIp is set, otherwise
 * a PublicIpResolver. The resolver writes ipAddress on this object and then calls sendUpdate(),
 * which fills the URL template and issues an HTTP GET. Progress and errors go out as broadcasts on
 * the package-derived update action, which serviceAll turns into log entries. When
 * reconnectOnChange is set, a connectivity receiver re-runs start() while running is true, and
 * stop() clears that flag and unregisters the receiver.
 */
package com.seldetra.dlnaserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;

public final class DynamicDnsUpdater {

	Thread updateThread;
	Timer timer;
	String serviceName = "BroadcastService";
	String updateAction = "com.seldetra.serverthreadupdate";
	/**
	 * One Intent is reused for every log broadcast; logError and logUpdate overwrite its extras
	 * each time instead of building a new one.
	 */
	Intent updateIntent;
	Context context;
	ServerConfig config;
	/**
	 * Restarts the resolve-and-send cycle on a connectivity broadcast only when the config asks
	 * for it and running is true, so a stopped updater ignores network changes.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		public final void onReceive(Context context, Intent intent) {
			if (config.reconnectOnChange && running) {
				logUpdate("Connectivity change...", "");
				start();
			}
		}
	};
	boolean running = false;
	/**
	 * Written by the resolver thread and read by sendUpdate() for %ip%. start() resets it to empty
	 * first, so a failed lookup sends an empty address rather than the previous one.
	 */
	String ipAddress = "";
	
	public DynamicDnsUpdater(Context context, ServerConfig config) {
		this.context = context;
		this.config = config;

		// Replaces the field default with the package_name resource plus "update", the same action
		// serviceAll listens on.
		updateAction = this.context.getResources().getString(R.string.package_name)+"update";
		updateIntent = new Intent(updateAction);
		
		// A failed registration is ignored, so the updater then runs without connectivity
		// restarts.
		if (this.config.reconnectOnChange)
			try {
				this.context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			} catch (Exception ex) { }
	}

	/**
	 * Returns true in every case because cancel and unregister failures are swallowed. The stop
	 * notice goes through logError, so it is still broadcast when silent is set, as long as
	 * logging is enabled.
	 */
	public final boolean stop() {
		running = false;
		try {
			timer.cancel();
		} catch (Exception e) {
		}
		if (config.reconnectOnChange)
			try {
				context.unregisterReceiver(connectivityReceiver);
			} catch (Exception ex) { }
		logError("Dynamic DNS updates stopped...", "");
		return true;
	}
	
	/**
	 * Returns at once; the lookup and the HTTP request both happen on the new thread.
	 */
	public final void start() {
		logUpdate("Starting update...", "");
		if (config.useLocalIp) {
			ipAddress = "";
			updateThread = new Thread(new LocalIpResolver(this));
			updateThread.start();
		} else {
			ipAddress = "";
			updateThread = new Thread(new PublicIpResolver(this));
			updateThread.start();
		}
	}

	public final void sendUpdate() {
		try {
			String url = config.updateUrl;
			url = url.replace("%hostname%",config.hostname);
			url = url.replace("%username%",config.username);
			url = url.replace("%password%",config.password);
			url = url.replace("%name%",config.name);
			url = url.replace("%ip%",ipAddress);
			url = url.replace("%devicemodel%",Build.MODEL);
			url = url.replace("%device%",Build.DEVICE);

			// keep the password out of the log
			String loggedUrl = config.password.equals("") ? url : url.replace(config.password, "***");
			logUpdate("Updating to URL: "+loggedUrl+"...", "");

			URL url2 = new URL(url);

			HttpURLConnection urlConnection = null;
			if (!config.plainHttp) {
				try {
					urlConnection = (HttpsURLConnection) url2.openConnection();
				} catch  (Exception ex) {
					urlConnection =  (HttpURLConnection) url2.openConnection();
				}
			} else {
				urlConnection =  (HttpURLConnection) url2.openConnection();
			}
			
    		urlConnection.setRequestMethod("GET");
    		urlConnection.setRequestProperty("Content-length", "0");
    		urlConnection.setRequestProperty("User-Agent","BrightfieldLabsDDNS");
	    	// Basic auth is sent when either credential is non-empty, encoding "username:password"
	    	// in the platform default charset.
	    	if (!config.username.equals("") || !config.password.equals("")) {
	    		String toEncode = config.username + ":" + config.password;
	    		urlConnection.setRequestProperty("Authorization", "Basic " + Base64Coder.encode(toEncode.getBytes()));
	    	}
	    	urlConnection.setUseCaches(false);
	    	urlConnection.setAllowUserInteraction(false);
	    	urlConnection.setConnectTimeout(5000);
	    	urlConnection.setReadTimeout(8000);
	    	
	    	urlConnection.connect();

	    	String result = "";
			// A read failure, such as getInputStream throwing on an error status, becomes
			// placeholder text, so the status code and message are still logged.
			try {
				InputStream is = urlConnection.getInputStream();
				BufferedReader r = new BufferedReader(new InputStreamReader(is), 1024 * 4);
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = r.readLine()) != null) {
					sb.append(line);
				}
				r.close();
				result = sb.toString();
			} catch (Exception ex) {
				result = "error reading...";
			}
			String codereturn = urlConnection.getResponseCode()+"";
			String codemessage = urlConnection.getResponseMessage();
			urlConnection.disconnect();
			if (codemessage != null && codemessage.length()>30)
				codemessage = codemessage.substring(0, 30)+" (message truncated)...";
			if (result.length()>80)
				result = result.substring(0, 80)+" (data truncated)...";

			logUpdate("Done - Code: "+codereturn+" - Message: "+codemessage+" - Data: "+result, "");

		} catch (Exception ex) {
			logError("Error updating: "+ex.getMessage(), "");
		}
	}
 
    /**
     * Error broadcasts ignore silent, and the calling thread sleeps 100 ms after each one.
     */
    public final void logError(String msg, String remoteaddr) {
    	if (config.logEnabled)
    	{
	    	updateIntent.putExtra("time", new Date().getTime());
	    	updateIntent.putExtra("from", "ClassThreadDyDNS");
			updateIntent.putExtra("server_uniqueid", config.uniqueId);
			updateIntent.putExtra("server_name", config.name);
			updateIntent.putExtra("server_type", config.type);
			updateIntent.putExtra("connection_ip", remoteaddr);
			updateIntent.putExtra("data_type", "error");
			updateIntent.putExtra("data_message", msg);
	    	context.sendBroadcast(updateIntent);
	    	try { Thread.sleep(100); } catch (Exception ex) {}
    	}
    }

    /**
     * Suppressed when logging is disabled or silent is set; only data_type differs from logError.
     */
    public final void logUpdate(String msg, String remoteaddr) {
    	if (config.logEnabled && !config.silent)
    	{
	    	updateIntent.putExtra("time", new Date().getTime());
	    	updateIntent.putExtra("from", "ClassThreadDyDNS");
			updateIntent.putExtra("server_uniqueid", config.uniqueId);
			updateIntent.putExtra("server_name", config.name);
			updateIntent.putExtra("server_type", config.type);
			updateIntent.putExtra("connection_ip", remoteaddr);
			updateIntent.putExtra("data_type", "update");
			updateIntent.putExtra("data_message", msg);
	    	context.sendBroadcast(updateIntent);
    	}
    }
}
