package com.seldetra.dlnaserver;

import android.app.Application;
import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Application subclass that keeps the running service, the settings flags and the two list views
 * shared across screens.
 */
public class DataAccess extends Application
{
    private static DataAccess instance;
    
    public serviceAll service = null;

    /**
     * Set only in onCreate, so this returns null until the application object has been created.
     */
    public static DataAccess getInstance() {
        return instance;
    }
    
    
    // global variables
	public boolean dlnaEnabled = true;
	public boolean autoStart = true;
	public String apiKey = "YOUR_APP_ID";
    public boolean adTestMode = false;
    
    
    
    ArrayList <ServerConfig> items = new ArrayList <ServerConfig>(); // all the items in the list
    ArrayList <SharedRoot> currentItems = new ArrayList <SharedRoot>(); // all the items in the 2nd list
    
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes this object for getInstance; onCreate runs once per process, before any
        // activity.
        instance = this;
    }
    
    // first list //
    ListView serverListView;
    public final void initServerList(Context context)
    {
    	serverListView = new ListView(context);
    	serverListView.setCacheColorHint(0);
    	serverListView.setBackgroundColor(0x64707070);
    }
    
    
    /**
     * Reloads servers from settings, marks those with a running worker, sorts them by name and
     * rebinds the first list. initServerList must have been called first or setAdapter meets a
     * null view.
     */
    public final void populateList(Context context)
    {
    	// read all registered items
    	items = DlnaUtils.loadSettings(context).servers;
    	
    	// update running/not running
    	if(service!=null)
    		for(ServerConfig server : items)
    			for(ServerController worker : service.workers)
	    			if(server.uniqueId.equals(worker.config.uniqueId))
	    			{
	    				// A worker counts as running only if its type is "dlna1" or "dydns1" and
	    				// that part reports running; other types leave the flag as loaded.
	    				if(worker.config.type.equals("dlna1") && worker.dlnaServer.running)
	    					server.running = true;
	    				else if(worker.config.type.equals("dydns1") && worker.dynDnsUpdater.running)
	    					server.running = true;
	    			}
    	
    	// sort them
    	Collections.sort(items, new Comparator() { public final int compare(Object obj1, Object obj2) { final ServerConfig u1 = (ServerConfig)obj1; final ServerConfig u2 = (ServerConfig)obj2; return u1.name.compareToIgnoreCase(u2.name); }});

    	// update the visual list
    	ServerListAdapter adapter = new ServerListAdapter(context, items);
    	// A new adapter is bound on every call, so the view always shows the freshly loaded list.
    	serverListView.setAdapter(adapter);
    	serverListView.invalidate();
    }
    
	
	// second list //
    ListView rootListView;
    public final void initRootList(Context context)
    {
    	rootListView = new ListView(context);
    	rootListView.setCacheColorHint(0);
    	rootListView.setBackgroundColor(0x64707070);
    }
    
	/**
	 * Shows the options of the server whose uniqueId equals id. An empty id or an unknown id binds
	 * an empty list.
	 */
	public final void showItemsFor(Context context, String id)
	{
		// get it from the main list
		if(!id.equals(""))
		{
			boolean found=false;
			for(ServerConfig server : items)
				if(server.uniqueId.equals(id))
				{
					// The list is shared, not copied, so edits to currentItems also change that
					// server's options.
					currentItems = server.options;
					found=true;
				}
			
			// it doesn't exist (anymore), clear this list (again)
			if(!found)
				currentItems = new ArrayList <SharedRoot>();
		}
		else
			currentItems = new ArrayList <SharedRoot>();
		
		UserListAdapter adapter = new UserListAdapter(context, currentItems);
		rootListView.setAdapter(adapter);    	
    	rootListView.invalidate();
	}
    
	
	/**
	 * Rebinds the current options after they were edited in place, without looking the server up
	 * again.
	 */
	public final void refreshItemList(Context context)
	{
		UserListAdapter adapter = new UserListAdapter(context, currentItems);
    	rootListView.setAdapter(adapter);
    	rootListView.invalidate();
	}
	

	
	
}
