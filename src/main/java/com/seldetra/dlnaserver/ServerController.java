/*
 * Creates, starts and stops one background job picked by the config's type string: "dlna1" builds
 * a DlnaServer, "dydns1" builds a DynamicDnsUpdater, and any other type builds neither. start and
 * stop branch on the same string test as the constructor, so each only touches the object the
 * constructor made. start either fills the server's fields and launches it on a new thread, or
 * puts the updater on a repeating Timer; with an unknown type both start and stop return false.
 */
package com.seldetra.dlnaserver;

import android.content.Context;
import android.util.Log;

import java.util.Timer;

public final class ServerController {
	public Context context;
	public ServerConfig config;
	public DlnaServer dlnaServer;
	public DynamicDnsUpdater dynDnsUpdater;
	
	public ServerController(Context context, ServerConfig config) {
		this.context = context;
        this.config = config;
        if(this.config.type.equals("dlna1"))
        	dlnaServer = new DlnaServer(this.context, this.config);
        else if(this.config.type.equals("dydns1"))
        	dynDnsUpdater = new DynamicDnsUpdater(this.context, this.config);
	}

	public final boolean start() {
        boolean running = true;
		Log.e("TESTT", "Starting 2: " + this.config.type);
        if(this.config.type.equals("dlna1")) {
        	DlnaServer server = dlnaServer;
        	server.running = true;
        	// the saved port ('Run on port') is the one the HTTP server listens on
        	server.port = server.settings.interval;
        	// For example, a settings name "Living Room" gives the prefix "Living-Room_".
        	server.idPrefix = server.settings.name.replace(" ", "-") + "_";
        	// The server runs on its own thread, so start returns before it is serving, and true
        	// here only means the thread was launched.
        	server.serverThread = new Thread(new DlnaServerStarter(server));
        	server.serverThread.start();
        } else if(this.config.type.equals("dydns1")) {
        	DynamicDnsUpdater updater = dynDnsUpdater;
        	updater.logUpdate("Started Dynamic DNS updates...", "");
        	updater.running = true;
        	int minutes = updater.config.retries;
        	// interval in minutes, at least one minute
        	int interval = (minutes <= 0 ? 1 : minutes) * 60 * 1000;
        	updater.timer = new Timer();
        	updater.timer.schedule(new UpdateTimerTask(updater), interval, interval);
        } else {
        	running = false;
        }
        return running;
    }

    public final boolean stop() {
    	boolean running = false;
        if(this.config.type.equals("dlna1")) {
        	// Returns whatever the target's own stop reports; an unknown type leaves false.
        	running = dlnaServer.stop();
        } else if(this.config.type.equals("dydns1")) {
        	running = dynDnsUpdater.stop();
        }
        return running;
    }
}
