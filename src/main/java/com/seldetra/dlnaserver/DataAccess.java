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
    public boolean dialogShown = false;
    
    
    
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
    ListView folderListView;
    public final void initFolderList(Context context)
    {
    	folderListView = new ListView(context);
    	folderListView.setCacheColorHint(0);
    	folderListView.setBackgroundColor(0x64707070);
    }
    
    
    /**
     * Reloads servers from settings, marks those with a running worker, sorts them by name and
     * rebinds the first list. initFolderList must have been called first or setAdapter meets a
     * null view.
     */
    public final void populateList(Context context)
    {
    	// read all registered items
    	items = DlnaUtils.loadSettings(context).servers;
    	
    	// update running/not running
    	if(service!=null)
    		for(ServerConfig ent : items)
    			for(ServerController entf : service.workers)
	    			if(ent.uniqueId.equals(entf.config.uniqueId))
	    			{
	    				// A worker counts as running only if its type is "dlna1" or "dydns1" and
	    				// that part reports running; other types leave the flag as loaded.
	    				if(entf.config.type.equals("dlna1") && entf.dlnaServer.running)
	    					ent.running = true;
	    				else if(entf.config.type.equals("dydns1") && entf.dynDnsUpdater.running)
	    					ent.running = true;
	    			}
    	
    	// sort them
    	Collections.sort(items, new Comparator() { public final int compare(Object obj1, Object obj2) { final ServerConfig u1 = (ServerConfig)obj1; final ServerConfig u2 = (ServerConfig)obj2; return u1.name.compareToIgnoreCase(u2.name); }});

    	// update the visual list
    	ServerListAdapter qr = new ServerListAdapter(context, items);
    	// A new adapter is bound on every call, so the view always shows the freshly loaded list.
    	folderListView.setAdapter(qr);
    	folderListView.invalidate();
    }
    
	
	// second list //
    ListView itemListView;
    public final void initItemList(Context context)
    {
    	itemListView = new ListView(context);
    	itemListView.setCacheColorHint(0);
    	itemListView.setBackgroundColor(0x64707070);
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
			for(ServerConfig tft : items)
				if(tft.uniqueId.equals(id))
				{
					// The list is shared, not copied, so edits to currentItems also change that
					// server's options.
					currentItems = tft.options;
					found=true;
				}
			
			// it doesn't exist (anymore), clear this list (again)
			if(!found)
				currentItems = new ArrayList <SharedRoot>();
		}
		else
			currentItems = new ArrayList <SharedRoot>();
		
		UserListAdapter sl = new UserListAdapter(context, currentItems);
		itemListView.setAdapter(sl);    	
    	itemListView.invalidate();
	}
    
	
	/**
	 * Rebinds the current options after they were edited in place, without looking the server up
	 * again.
	 */
	public final void refreshItemList(Context context)
	{
		UserListAdapter sq = new UserListAdapter(context, currentItems);
    	itemListView.setAdapter(sq);
    	itemListView.invalidate();
	}
	

	
	
}
