/*
 * Foreground Android service that hosts the running server workers and keeps one in-memory log.
 * Messages arrive as broadcasts on the package update action from workers such as
 * DynamicDnsUpdater, or directly through logEvent. Each becomes a string map in logEntries, is
 * rendered newest first into a LinearLayout for the bound view, and is trimmed to a configured
 * size, with the log optionally emailed first. A connectivity receiver starts and stops
 * Wi-Fi-triggered workers by network name, and boot or network events start the auto-start
 * workers. Both receivers act only after acquireLocks() has set running; that call also takes the
 * optional wake and Wi-Fi locks.
 */
package com.seldetra.dlnaserver;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class serviceAll extends Service {
	
	/**
	 * Replaced in onCreate by the package_name resource plus "update", the action
	 * DynamicDnsUpdater broadcasts on.
	 */
	String updateAction = "com.seldetra.serverthreadupdate";
	Intent updateIntent;
	PreferenceStore settings;
	/**
	 * onDestroy stops every controller here before clearing the list; the start paths add to the
	 * list reached through DataAccess.getInstance().service.
	 */
	ArrayList<ServerController> workers;
	/**
	 * Kept in arrival order, oldest first; each map holds the eight keys written by addLogEntry.
	 */
	ArrayList<HashMap<String, String>> logEntries;
	/**
	 * Created only in setContext, so setContext must run before refreshLog touches it.
	 */
	LinearLayout logView;
	Context viewContext;
	/**
	 * An empty filter shows every entry.
	 */
	String filterText;
	ConfigConstants stateHolder;
	PowerManager.WakeLock wakeLock;
	/**
	 * "-" before any Wi-Fi event and "" once a disconnect has been handled.
	 */
	String lastSsid = "-";
	String lastBssid = "-";
	WifiManager.WifiLock wifiLock;
	String lockTag;
	String wifiLockTag;
	private final IBinder binder = new LocalBinder();
	/**
	 * Set by acquireLocks; both receivers ignore broadcasts until then.
	 */
	boolean running;
	/**
	 * Set once auto-start has run through onDeviceBooted or startAutoWorkers, after which
	 * startAutoWorkers starts nothing.
	 */
	boolean started;
	// set while the full log is being emailed, so the entry that reports the result trims
	// without emailing again
	boolean emailing;
	
    @Override
    public void onCreate() {
        // Only sets up state, the receivers and the foreground notification; logging and locks
        // wait for acquireLocks(), and a failed registration is ignored.
        super.onCreate();
        
        stateHolder = new ConfigConstants();
        filterText = "";
        viewContext = null;
        started = running = false;
        
		lockTag = "Brightfield Labs";
		wifiLockTag = "Brightfield Labs";
		wifiLock = null;

        updateAction = this.getResources().getString(R.string.package_name)+"update";
        updateIntent = new Intent(updateAction);
        
        workers = new ArrayList<ServerController>();
        logEntries = new ArrayList<HashMap<String, String>>();
        
		try {
			registerReceiver(updateReceiver, new IntentFilter(updateAction));
		} catch (Exception ex) { }
		try {
			registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception ex) { }
		
        Intent notificationIntent;
        PendingIntent pendingIntent;
        Notification notification;
  		int id = new Random().nextInt(40753636)+5753636;

		// Puts the service in the foreground with an ongoing notification that reopens viewStart;
		// if this throws, the service keeps running without it.
		try {
			long when = System.currentTimeMillis();
			Context context = getApplicationContext();
			CharSequence contentTitle = this.getResources().getString(R.string.app_name);
			CharSequence contentText = "Running...";
			notificationIntent = new Intent(this, viewStart.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			notification = new Notification(R.drawable.icon, "The service just started...", when);
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
		    startForeground(id, notification);
		} catch (Exception ex) { }
        
    }
    
    /**
     * Re-reads settings on every call. The locks are created once and are not reference-counted,
     * so repeated calls keep a single hold that one release() drops. Example: with the defaults
     * (keepdevicealive true, keepdevicealivefull false, keepwifilock true) a partial wake lock and
     * a Wi-Fi lock are held.
     */
    public final void acquireLocks()
    {
    	// settings and the view context must exist before the first logEvent, because adding an
    	// entry renders through logView and trims using settings.
    	settings = new PreferenceStore(this);
    	
    	if (viewContext==null)
    		setContext(this);
    	
    	// Logged only on the first call, since running is set at the end.
    	if (!running)
    		logEvent("Service created...", "system", "update");
    	

		boolean keepDeviceAlive = settings.getBoolean("keepdevicealive", true);
		boolean keepDeviceAliveFull = settings.getBoolean("keepdevicealivefull", false);
		boolean keepWifiLock = settings.getBoolean("keepwifilock", true);
		if (keepDeviceAlive) {
			if (wakeLock==null)
			{
				if (keepDeviceAliveFull)
					logEvent("Full keep alive lock set...", "system", "update");
				else
					logEvent("Keep alive lock set...", "system", "update");
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// The lock type is fixed when the lock is first made; changing keepdevicealivefull
				// later has no effect until onDestroy clears it.
				if (keepDeviceAliveFull)
					wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, lockTag);
				else
					wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockTag);
				wakeLock.setReferenceCounted(false);
			}
			wakeLock.acquire();
		}
		if (keepWifiLock) {
			if (wifiLock==null)
			{
				logEvent("Wifi lock set...", "system", "update");
				WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				wifiLock = wm.createWifiLock(wifiLockTag);
				wifiLock.setReferenceCounted(false);
			}
			wifiLock.acquire();
		}
		
		running = true;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the intent is not used.
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            stopForeground(true);
        } catch (Exception ex) { }
        
        // Workers are stopped before populateList refreshes the list, and the locks are released
        // last.
        for (ServerController worker : workers)
			worker.stop();
		workers.clear();
		try {
        	DataAccess.getInstance().populateList(this);
        } catch (Exception ex) { }
        
		try {
			unregisterReceiver(updateReceiver);
		} catch (Exception ex) { }
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Exception ex) { }
		
		// Either lock may be null when acquireLocks never ran or its setting was off.
		if (wakeLock!=null)
		{
			wakeLock.release();
			wakeLock = null;
		}
		if (wifiLock!=null)
		{
			wifiLock.release();
			wifiLock = null;
		}
		
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Hands a client bound in the same process the service instance itself through getService().
     */
    public final class LocalBinder extends Binder {
    	final serviceAll getService() {
            return serviceAll.this;
        }
    }
    
    public final void setContext(Context context)
    {
    	// Replaces logView with a new empty layout, so entries reappear only on the next
    	// refreshLog.
    	viewContext = context;
    	logView = new LinearLayout(viewContext);
    	logView.setOrientation(LinearLayout.VERTICAL);
    }
    
    public final void setFilter(String filter) {
        this.filterText = filter;
        // Changing the filter rebuilds the view at once.
        refreshLog();
    }
    
    public final String getFilter() {
        return filterText;
    }

    /**
     * Rebuilds the view from a reversed copy, so the newest entry is on top while logEntries keeps
     * its order. An entry is shown when the filter is empty, when any raw field contains it
     * (case-sensitive), or when the rendered text contains it ignoring case. Example: the filter
     * "WIFI" shows "Wifi connection was lost..." only through the lower-cased text check.
     */
    public final void refreshLog() {
    	ArrayList<HashMap<String, String>> msgs = new ArrayList<HashMap<String, String>>(logEntries);
    	Collections.reverse(msgs);
    	logView.removeAllViews();
        for (HashMap<String, String> message : msgs) {
        	// A missing or unparsable time falls back to 0, which formats as the epoch in local
        	// time.
        	long time_long = 0;
			try {
				time_long = Long.parseLong(message.get("time"));
			} catch (Exception ex) { }
			String from = message.get("from");
			String server_uniqueid = message.get("server_uniqueid");
			String server_name = message.get("server_name");
			String server_type = message.get("server_type");
			String connection_ip = message.get("connection_ip");
			String data_type = message.get("data_type");
			String data_message = message.get("data_message");
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        String dateString = formatter.format(time_long);

	        TextView tv = new TextView(viewContext);
	        // Every field of the entry must be non-null, since this line and the filter test call
	        // methods on them; logEvent entries use "" for the address.
	        if (connection_ip.equals(""))
	        	tv.setText(dateString+" ["+server_name+"] - "+data_message);
	        else
	        	tv.setText(dateString+" ["+server_name+"] - "+connection_ip+" - "+data_message);
			// Entries of type error and error_stop are drawn in red.
			if (data_type.equals("error") || data_type.equals("error_stop"))
				tv.setTextColor(0xFFFF0D00);
			
			if (filterText.equals("") || from.contains(filterText) || server_uniqueid.contains(filterText)
					|| server_name.contains(filterText) || server_type.contains(filterText)
					|| connection_ip.contains(filterText) || data_type.contains(filterText)
					|| data_message.contains(filterText) || tv.getText().toString().toLowerCase().contains(filterText.toLowerCase()))
				logView.addView(tv);
        }
    }
    
    /**
     * Runs after each added entry. Example: with maxlogitems 500 and auto-send off, the 501st
     * entry drops the oldest one and leaves 500. With auto-send on, the whole log is emailed
     * first; if that fails, the error entry re-enters this method, and the emailing flag makes
     * that inner call trim without mailing again.
     */
    private void trimLog() {
    	int maxnum = settings.getInt("maxlogitems", 500);
	  	if (logEntries.size() <= maxnum)
	  		return;
	  	
	  	if (settings.getBoolean("mail_autosend", false) == true && !emailing) {
	  		emailing = true;
	  		emailLog();
	  		emailing = false;
	  	}

	  	// Removes entries from the front, oldest first, until the size fits; after a successful
	  	// email the log was cleared and the loop does nothing.
	  	maxnum = settings.getInt("maxlogitems", 500);
		while (logEntries.size() > maxnum) {
			Iterator<HashMap<String, String>> iterator = logEntries.iterator();
			iterator.next();
			iterator.remove();
		}
		refreshLog();
    }
    
    /**
     * Sends the formatted log with the stored SMTP settings, using mail_username as the sender.
     * Only a result of "ok" clears logEntries and returns true; otherwise the log stays and an
     * error entry is added, and that entry passes through trimLog again.
     */
    private boolean emailLog() {
    	boolean ret = false;
    	String mail_host = settings.getString("mail_host", "smtp.gmail.com");
    	int mail_port = settings.getInt("mail_port", 465);
    	String mail_username = settings.getString("mail_username", "mail@gmail.com");
    	String mail_password = settings.getString("mail_password", "");
    	String mail_to = settings.getString("mail_to", "");
    	String mailsubject = this.getResources().getString(R.string.app_name)+" - LOG";
    	String mailbody = DlnaUtils.formatLogEntries(logEntries);
    	try {
    		MailSender sender = new MailSender(mail_host, mail_port, mail_username, mail_password);
    		String result = sender.sendMail(mailsubject, mailbody, mail_username, mail_to);
    		if (result.equals("ok")) {
    			logEntries.clear();
    			logEvent("The log has been emailed...", "mail", "update");
    			ret = true;
    		} else {
    			logEvent("Email log error: "+result+"...", "mail", "error");
    		}
    	} catch (Exception ex) {
    		logEvent("Error sending the logs...", "mail", "error");
    	}
    	return ret;
    }
    
    /**
     * Builds the same extras a worker broadcast carries and adds the entry directly, so it is
     * recorded even before running is set. from fills both server_uniqueid and server_name, and
     * server_type gets "1" appended, so "wifi" gives "wifi1".
     */
    private void logEvent(String message, String from, String type) {
		Intent data = new Intent();
		data.putExtra("time", new Date().getTime());
		data.putExtra("from", "ClassThreadWeb");
		data.putExtra("server_uniqueid", from);
		data.putExtra("server_name", from);
		data.putExtra("server_type", from+"1");
		data.putExtra("connection_ip", "");
		data.putExtra("data_type", type);
		data.putExtra("data_message", message);
		addLogEntry(data);
    }
    
    /**
     * Stores every extra as a string, time as decimal milliseconds, and a missing string extra
     * becomes null. The view is rendered before trimming, and trimLog renders again only when it
     * removes entries.
     */
    public final void addLogEntry(Intent data) {
    	HashMap<String, String> entry = new HashMap<String, String>();
    	entry.put("time", data.getLongExtra("time", 0)+"");
    	entry.put("from", data.getStringExtra("from"));
    	entry.put("server_uniqueid", data.getStringExtra("server_uniqueid"));
    	entry.put("server_name", data.getStringExtra("server_name"));
    	entry.put("server_type", data.getStringExtra("server_type"));
    	entry.put("connection_ip", data.getStringExtra("connection_ip"));
    	entry.put("data_type", data.getStringExtra("data_type"));
    	entry.put("data_message", data.getStringExtra("data_message"));
        logEntries.add(entry);
        refreshLog();
    	trimLog();
    }
    
    // start updating the log on received broadcast
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent myintent) {
			// Broadcasts that arrive before acquireLocks are dropped, not queued.
			if (running)
				addLogEntry(myintent);
		}
	};
    
    /**
     * Starts each config that is not running and has autoStartBoot, adds its controller to the
     * service's worker list through DataAccess and refreshes the list after each start. Setting
     * started makes a later startAutoWorkers start nothing.
     */
    public final void onDeviceBooted() {
		logEvent("Device booted...", "system", "update");
		for (ServerConfig server : DataAccess.getInstance().items) {
			if (!server.running && server.autoStartBoot) {
				Log.e("TESTT", "Starting: "+server.type);
				ServerController worker = new ServerController(this, server);
				worker.start();
				DataAccess.getInstance().service.workers.add(worker);
				DataAccess.getInstance().populateList(this);
			}
		}
		started = true;
    }

	/**
	 * The if guards only the loop: network auto-start happens once, only when neither this nor
	 * onDeviceBooted has run yet, and started is set either way.
	 */
	public final void startAutoWorkers() {
		if (!started)
		for (ServerConfig server : DataAccess.getInstance().items) {
			if (!server.running && server.autoStartNetwork) {
				Log.e("TESTT", "Starting: "+server.type);
				ServerController worker = new ServerController(this, server);
				worker.start();
				DataAccess.getInstance().service.workers.add(worker);
				DataAccess.getInstance().populateList(this);
			}
		}
		started = true;
	}
    
	// react to connectivity changes while running
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent myintent) {
			if (running)
				onConnectivityChange(myintent);
		}
	};
	
	/**
	 * Only Wi-Fi broadcasts are handled, and the broadcast must carry network info. On a
	 * connection, Wi-Fi-triggered configs whose wifiNetwork equals the SSID or BSSID are started,
	 * and running triggered ones that match neither are stopped. On loss, every running triggered
	 * config is stopped.
	 */
	public final void onConnectivityChange(Intent myintent)
	{
		NetworkInfo networkInfo = myintent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
        	// Check if we need to start the WiFi triggered tasks.
    			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                
                if (mWifi.isConnected())
                {
                	String bssid = wifiInfo.getBSSID();
            		String ssid = wifiInfo.getSSID();
                	// Both SSID and BSSID must differ from the last ones seen, so moving between
                	// access points that share an SSID is not handled as a new network.
                	if (!lastSsid.equals(ssid) && !lastBssid.equals(bssid))
                	{
                		lastBssid = bssid;
                		lastSsid = ssid;

                		logEvent("Wifi connected to network \""+ssid+"\" ("+bssid+")...", "wifi", "update");
			    		
                		for (ServerConfig server : DataAccess.getInstance().items) {
			    			if (!server.running && server.wifiTrigger &&
			    					(server.wifiNetwork.equals(bssid) || server.wifiNetwork.equals(ssid))) {
			    				Log.e("TESTT", "Starting: "+server.name);
			    				ServerController worker = new ServerController(this, server);
			    				worker.start();
			    				DataAccess.getInstance().service.workers.add(worker);
			    				DataAccess.getInstance().populateList(this);
			    			} else if (server.running && server.wifiTrigger &&
			    					!server.wifiNetwork.equals(bssid) && !server.wifiNetwork.equals(ssid)) {
			    				Log.e("TESTT", "Stopping b: "+server.name);
				    			// Stops and removes every controller with this uniqueId; removing
				    			// through the iterator avoids a concurrent modification error.
				    			Iterator<ServerController> iterator = DataAccess.getInstance().service.workers.iterator();
								while (iterator.hasNext()) {
									ServerController item = iterator.next();
									if (item.config.uniqueId.equals(server.uniqueId)) {
										item.stop();
										iterator.remove();
									}
								}
								DataAccess.getInstance().populateList(this);
			    			}
			    		}
                	}
                } else {
                	// Stop the Wifi triggered tasks.
                	if (!lastSsid.equals("") && !lastBssid.equals(""))
                	{
                		lastBssid = "";
                		lastSsid = "";
                		
                		logEvent("Wifi connection was lost...", "wifi", "update");
			    		
			    		for (ServerConfig server : DataAccess.getInstance().items) {
			    			if (server.running && server.wifiTrigger) {
			    				Log.e("TESTT", "Stopping a: "+server.type);
				    			Iterator<ServerController> iterator = DataAccess.getInstance().service.workers.iterator();
								while (iterator.hasNext()) {
									ServerController item = iterator.next();
									if (item.config.uniqueId.equals(server.uniqueId)) {
										item.stop();
										iterator.remove();
									}
								}
			    			}
			    		}
			    		// The list is refreshed once after all stops rather than per worker.
			    		DataAccess.getInstance().populateList(this);
                	}
                }

        }
	}
	
}
