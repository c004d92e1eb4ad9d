/*
 * Lets the user create or edit one server configuration on two tabs: a settings form and a list of
 * shared roots. onCreate looks up the server by the id passed in the intent, copies its fields
 * into the original* fields, and seeds the widgets from them. onBackPressed later compares the
 * widgets against those copies and offers to save. Roots live in the DataAccess singleton's
 * currentItems list, which the root editor activity and this page's delete action change in place.
 * saveServer validates the form, replaces the stored entry with a new ServerConfig, saves the list
 * and closes the page.
 */
package com.seldetra.dlnaserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.net.ServerSocket;
import java.util.Iterator;

public class viewServerDLNA extends Activity {
	
    ViewFactory factory = new ViewFactory();
    FileBrowser upgradeDialog = new FileBrowser();
    TabHost tabHost;
    TabHost.TabSpec settingsTabSpec;
    TabHost.TabSpec rootsTabSpec;

    LinearLayout buttonBarView;
    LinearLayout buttonBar;
    
    LinearLayout settingsLayout;
    
    LinearLayout rootLayout;

    LinearLayout settingsPage;
	LinearLayout rootsPage;
	    
    EditText serverNameInput;
    EditText portInput;
    CheckBox loggingCheck;
    CheckBox errorsOnlyCheck;
    CheckBox vibrateCheck;
    CheckBox startOnBootCheck;
    CheckBox respawnCheck;
    CheckBox wifiAutoCheck;
    CheckBox extraSamsungCheck;
    EditText wifiNetworkInput;
    Button ssidButton;
    Button bssidButton;
    CheckBox startCleanCheck;
    
    ListView rootsList;
    
    PreferenceStore prefs;

    /**
     * An empty string means a new server; otherwise it holds the id of the config being edited,
     * which the name and port clash checks use to skip that server's own entry.
     */
    String serverUniqueId = "";
    
    /**
     * Holds the loaded values, or these defaults for a new server; they seed the widgets, and
     * onBackPressed compares against them to decide whether to ask about saving.
     */
    String originalName = "";
    int originalPort = 2121;
    boolean originalExtraData = true;
	boolean originalLogging = true;
	boolean originalErrorsOnly = false;
	boolean originalVibrate = false;
	
	/**
	 * Set whenever the user opens the root editor or deletes a root, so leaving afterwards always
	 * prompts to save, even if the roots end up the same.
	 */
	boolean rootsChanged = false;
	boolean originalStartOnBoot = false;
	boolean originalRespawn = false;
	boolean originalWifiAuto = false;
	String originalSsid = "";
	boolean originalStartClean = false;
	
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        prefs = new PreferenceStore(this);
        
        // The caller must supply the _server_uniqueid extra; an empty value opens a blank form for
        // a new server.
        serverUniqueId = getIntent().getExtras().getString("_server_uniqueid");
        if(!serverUniqueId.equals(""))
        {
        	// Scans all loaded servers; if several share the id, the last match wins.
        	for (ServerConfig single : DataAccess.getInstance().items) 
        	{
        	    if(single.uniqueId.equals(serverUniqueId))
        	    {
        	    	originalName = single.name;
        	    	// Each form value is read from the ServerConfig field paired with it here, for
        	    	// example the port from interval; saveServer passes them back through the
        	    	// ServerConfig constructor in its own argument order.
        	    	originalPort = single.interval;
        	    	originalLogging = single.logMessages;
        	    	originalErrorsOnly = single.notifyOnUpdate;
        	    	originalVibrate = single.verbose;
        	    	
        	    	originalStartOnBoot = single.autoStartBoot;
        	    	originalRespawn = single.active;
        	    	originalWifiAuto = single.wifiTrigger;
        	    	originalSsid = single.wifiNetwork;
        	    	
        	    	originalExtraData = single.retryOnFail;
        	    	originalStartClean = single.autoStartNetwork;
        	    }
        	}
        }
        
        
        
        rootLayout = factory.createLayout(viewServerDLNA.this);
    	rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);

        // create the TabHost that will contain the Tabs
        tabHost = new TabHost(viewServerDLNA.this, null);
    	
        // TabHost.setup() finds its TabWidget and content FrameLayout by the ids android.R.id.tabs
        // and android.R.id.tabcontent, so both must be added with those ids before setup() is
        // called.
        LinearLayout tabLayout = new LinearLayout(this);
        tabLayout.setOrientation(LinearLayout.VERTICAL);
        tabHost.addView(tabLayout);
        final TabWidget tabWidget = new TabWidget(this);
        tabWidget.setId(android.R.id.tabs);
        tabLayout.addView(tabWidget);
        final FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(android.R.id.tabcontent);
        frameLayout.setPadding(5, 5, 5, 5);
        tabLayout.addView(frameLayout);

        tabHost.setup();

        // general settings
        
		settingsLayout = factory.createLayout(viewServerDLNA.this);

		settingsPage = factory.createLayout(viewServerDLNA.this);
        
        // Only the settings form scrolls; settingsPage wraps the scroll view so the tab content
        // factory can return a single view.
        final ScrollView scrollView = factory.createScrollView(viewServerDLNA.this);
		scrollView.addView(settingsLayout);
		settingsPage.addView(scrollView);
		
		settingsLayout.addView(factory.createLabel(viewServerDLNA.this, "Server name"));
		serverNameInput = factory.createEditText(viewServerDLNA.this, originalName);
		settingsLayout.addView(serverNameInput);
		
		settingsLayout.addView(factory.createLabel(viewServerDLNA.this, "Run on port (for HTTP file server)"));
		portInput = factory.createNumberEditText(viewServerDLNA.this, originalPort, 1);
		settingsLayout.addView(portInput);
		
		LinearLayout portButtons = factory.createRowLayout(viewServerDLNA.this);
		
		Button button = factory.createButton(viewServerDLNA.this);
		button.setText("Get random port");
		button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
            	assignRandomPort();
            }
        });
		portButtons.addView(button);
    
		portButtons.addView(factory.createPlaceholder(viewServerDLNA.this));
		portButtons.addView(factory.createPlaceholder(viewServerDLNA.this));
		
		settingsLayout.addView(portButtons);
		
		extraSamsungCheck = factory.createCheckBox(viewServerDLNA.this, "Enable extra data for Samsung devices (beta)", originalExtraData);
		settingsLayout.addView(extraSamsungCheck);
		vibrateCheck = factory.createCheckBox(viewServerDLNA.this, "Vibrate on new connection", originalVibrate);
		settingsLayout.addView(vibrateCheck);
        loggingCheck = factory.createCheckBox(viewServerDLNA.this, "Enable logging", originalLogging);
        // Keeps the errors-only box usable only while logging is on. errorsOnlyCheck is assigned a
        // few lines below, before the user can click, so the listener never sees it null.
        loggingCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked)
					errorsOnlyCheck.setEnabled(true);
				else
					errorsOnlyCheck.setEnabled(false);
			}
		});
        
        
        
		settingsLayout.addView(loggingCheck);
		errorsOnlyCheck = factory.createCheckBox(viewServerDLNA.this, "Only log errors", originalErrorsOnly);
		settingsLayout.addView(errorsOnlyCheck);

		// The listener fires only on changes, so the disabled state for a loaded config with
		// logging off has to be set by hand.
		if(originalLogging==false)
			errorsOnlyCheck.setEnabled(false);

		
		startOnBootCheck = factory.createCheckBox(viewServerDLNA.this, "Start on boot",originalStartOnBoot);
		// Only shows a notice when the box is ticked; the value itself is read in saveServer.
		startOnBootCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					DlnaUtils.showMessageDialog(viewServerDLNA.this, "Information", "In order for the starting of the server, when your device has been booted, to work you will need to enable the 'Start the app on boot' setting on the settings page.");
			}
		});
		settingsLayout.addView(startOnBootCheck);
		
		startCleanCheck = factory.createCheckBox(viewServerDLNA.this, "Start directly when app starts clean",originalStartClean);
		startCleanCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					DlnaUtils.showMessageDialog(viewServerDLNA.this, "Information", "This option will start the server directly when you open the app and the app wasn't open in the background yet.");
			}
		});
		settingsLayout.addView(startCleanCheck);
		
		respawnCheck = factory.createCheckBox(viewServerDLNA.this, "Respawn (auto restart when server crashed)",originalRespawn);
		settingsLayout.addView(respawnCheck);
		
		wifiAutoCheck = factory.createCheckBox(viewServerDLNA.this, "Start server when connected to selected wifi network and stop when disconnected",originalWifiAuto);
		// Enables the network field and both fill-in buttons only while the wifi trigger is on;
		// like the logging listener, it uses widgets that are assigned just below.
		wifiAutoCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked)
				{
					wifiNetworkInput.setEnabled(true);
					ssidButton.setEnabled(true);
					bssidButton.setEnabled(true);
				}
				else
				{
					wifiNetworkInput.setEnabled(false);
					ssidButton.setEnabled(false);
					bssidButton.setEnabled(false);
				}
			}
		});
		settingsLayout.addView(wifiAutoCheck);
		wifiNetworkInput = factory.createEditText(viewServerDLNA.this, originalSsid);
		settingsLayout.addView(wifiNetworkInput);
		LinearLayout wifiButtons = factory.createRowLayout(viewServerDLNA.this);
		ssidButton = factory.createButton(viewServerDLNA.this);
		ssidButton.setText("Get current SSID");
		ssidButton.setOnClickListener(new SsidClickListener());
		wifiButtons.addView(ssidButton);
		bssidButton = factory.createButton(viewServerDLNA.this);
		bssidButton.setText("Get current BSSID");
		bssidButton.setOnClickListener(new BssidClickListener());
		wifiButtons.addView(bssidButton);
		settingsLayout.addView(wifiButtons);
		// Same rule as for logging: the listener does not run for the starting value, so the
		// initial disabled state is set here.
		if(originalWifiAuto==false)
		{
			wifiNetworkInput.setEnabled(false);
			ssidButton.setEnabled(false);
			bssidButton.setEnabled(false);
		}
        
		
		
		
		rootsPage = factory.createLayout(viewServerDLNA.this);

        
        // The roots tab starts with a button bar that holds only the Add button, placed between
        // two separators.
        ScrollButtonBar sbbar = new ScrollButtonBar();
        buttonBarView = sbbar.inflate(viewServerDLNA.this, rootsPage, getWindowManager());
        buttonBar = (LinearLayout)buttonBarView.findViewById(R.id.linearLayout_buttonbar_1);
        buttonBar.addView(factory.createSeparator(viewServerDLNA.this));
        buttonBar.addView(
    			factory.createBarButton(viewServerDLNA.this, "Add", R.drawable.add_unsel, R.drawable.add_sel, new AddRootClickListener())
    		);
        buttonBar.addView(factory.createSeparator(viewServerDLNA.this));
        rootsPage.addView(buttonBarView);

        AdView adView = null;
        // An ad banner is placed above the root list only when the shared autoStart flag is set;
        // otherwise adView stays null.
        if (DataAccess.getInstance().autoStart)
        {
	        LinearLayout adsLayout = new LinearLayout(viewServerDLNA.this);
	        adsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        adsLayout.setOrientation(LinearLayout.VERTICAL);
	        	
	        LinearLayout xads = new LinearLayout(viewServerDLNA.this);
	        LinearLayout.LayoutParams xadsp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			xadsp.gravity = Gravity.CENTER_HORIZONTAL;
	        xads.setLayoutParams(xadsp);
	       
	        adView = new AdView(viewServerDLNA.this, AdSize.BANNER, DataAccess.getInstance().apiKey);
	        xads.addView(adView);
	        
	        adsLayout.addView(xads);
	
	        rootsPage.addView(adsLayout);
        }
        
       
        
        // The root ListView belongs to DataAccess and is shared, so this activity only attaches
        // its click handler and adds the list to the page.
        DataAccess.getInstance().initRootList(viewServerDLNA.this);
        rootsList = DataAccess.getInstance().rootListView;
		rootsList.setOnItemClickListener(new RootItemClickListener());
       
        rootsPage.addView(rootsList);
        
        
        // Each tab content factory returns a page built above, so switching tabs reuses the same
        // views and keeps what the user typed.
        settingsTabSpec = tabHost.newTabSpec("Tsettings");
        settingsTabSpec.setIndicator("Settings");
        settingsTabSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return settingsPage;
			}
        });
        rootsTabSpec = tabHost.newTabSpec("Troots");
        rootsTabSpec.setIndicator("Roots");
        rootsTabSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return rootsPage;
			}
        });
        
        // Clears any existing tabs, then adds Settings first so that it is the tab shown when the
        // page opens.
        tabHost.clearAllTabs();
        
        tabHost.addTab(settingsTabSpec);
        tabHost.addTab(rootsTabSpec);
        
        rootLayout.addView(tabHost);
        setContentView(rootLayout);
        

        // Passes the server id to DataAccess so the root list matches this server; for a new
        // server the id is empty.
        DataAccess.getInstance().showItemsFor(viewServerDLNA.this, serverUniqueId);
        
        // A new server gets a random free port. runOnUiThread runs the action at once when already
        // on the UI thread, as it is in onCreate.
        if(serverUniqueId.equals(""))
        {
            runOnUiThread(new Runnable() {
    			public void run() 
    			{
    				assignRandomPort();
    			}
    		});
        }
        
        // Repeats the autoStart check from above, so adView is non-null here as long as the flag
        // has not changed in between.
        if (DataAccess.getInstance().autoStart) {
			AdRequest adreq = new AdRequest();
			// In ad test mode, the emulator and the listed device id are registered as test
			// devices.
			if(DataAccess.getInstance().adTestMode)
			{
		    	adreq.addTestDevice(AdRequest.TEST_EMULATOR);
		    	adreq.addTestDevice("YOUR_TEST_DEVICE_ID");
			}
			adView.loadAd(adreq);
		}
    }
    
    /**
     * Binds a ServerSocket to port 0 so the system picks an unused port, shows that port and
     * closes the socket. The port is not reserved after the close, so saveServer checks it again.
     * For example, if the system picks 41235 the field reads "41235"; any exception puts 2121 in
     * the field instead.
     */
    public final void assignRandomPort() 
	{
		try 
		{
			ServerSocket socket = new ServerSocket(0);
			socket.setReuseAddress(true);
			int port = socket.getLocalPort();
			
			portInput.setText(port +"");
			
			socket.close();
		} 
		catch (Exception ex) 
		{
			portInput.setText("2121");
		}
	}
    
    // validates the input and stores the server settings
  	public final void saveServer()
  	{
  		// load the saved server list
  		ServerList serverList = DlnaUtils.loadSettings(viewServerDLNA.this);
		
		// The name must be non-empty and, ignoring case, differ from every other loaded server's
		// name, with the server being edited skipped by id. Example: renaming server A from
		// "Media" to "media" passes, but a new server named "MEDIA" fails while A exists.
		String tName = serverNameInput.getText().toString();
		if(!tName.equals(""))
		{
			boolean foundName = false;
			
			for (ServerConfig single : DataAccess.getInstance().items) 
			{
				if(single.name.toLowerCase().equals(tName.toLowerCase()) && single.uniqueId.equals(serverUniqueId)==false)
				{
					foundName = true;
					// continue does not end the loop; once set, the flag stays set.
					continue;
				}
			}
			
			// These names are refused regardless of case, so "Wifi" gets the same error as a name
			// clash.
			if(tName.toLowerCase().equals("mail") || tName.toLowerCase().equals("ftp") || tName.toLowerCase().equals("system") || tName.toLowerCase().equals("dydns") || tName.toLowerCase().equals("system") || tName.toLowerCase().equals("wifi"))
			{
				foundName=true;
			}
			
			if(foundName)
			{
				DlnaUtils.showMessageDialog(viewServerDLNA.this, "Error", "The name for the server is already in use or not allowed.");
				return;
			}
		}
		else
		{
			DlnaUtils.showMessageDialog(viewServerDLNA.this, "Error", "You need to fill in a name for the server.");
			return;
		}

		// At least one root must be in the shared currentItems list before saving.
		if (DataAccess.getInstance().currentItems.size() == 0) 
        {
    		DlnaUtils.showMessageDialog(viewServerDLNA.this, "Error", "You need to add at least one root location before you can save.");
			return;
        }

        // Non-numeric text falls back to 2121, so "abc" is checked as port 2121.
        int tryThisPort = 2121;
        try 
        {
        	tryThisPort = Integer.parseInt(portInput.getText().toString());
        }
        catch (Exception ex){}
        
		// Rejects any port that DlnaUtils reports as unavailable on the device right now.
		if (!DlnaUtils.isPortAvailable(tryThisPort)) 
		{
			DlnaUtils.showMessageDialog(viewServerDLNA.this, "Error", "The port you entered is not valid, try another one (this normally happens because Android doesn't allow a server on that port or another app is using the port).");
			return;
		}
		
		// The port clash check runs over the loaded settings list, not the DataAccess items, and
		// skips the server being edited by its id.
		boolean portUsed = false;
        // check whether another server already uses this port
        for (ServerConfig single : serverList.servers) 
        {
			if (!single.uniqueId.equals(serverUniqueId) && single.interval == tryThisPort) 
			{
				portUsed = true;
				continue;
			}
		}
        if(portUsed)
        {
        	DlnaUtils.showMessageDialog(viewServerDLNA.this, "Error", "The port you entered is already in use by another server, try another one.");
			return;
        }

        // remove the old setting and input the new one
        if(!serverUniqueId.equals(""))
        {
	    	// When editing, every stored entry with this id is removed; the edited server is then
	    	// added back as a new entry, not updated in place.
	    	Iterator<ServerConfig> it = serverList.servers.iterator();
		    while(it.hasNext())
		    {
		    	ServerConfig single2 = it.next();
		        if(single2.uniqueId.equals(serverUniqueId))
		        {
		            it.remove();
		        }
		    }
        }

        // A new id is drawn even when editing, so the saved server's id differs from
        // serverUniqueId. If the id matches a loaded item, one more id is drawn.
        String newUniqueId = DlnaUtils.generateRandomId();
        boolean foundAgain = false;
        if (DataAccess.getInstance().items.size() > 0) 
        {
    	for (ServerConfig single : DataAccess.getInstance().items) 
    	{
    	    if(single.uniqueId.equals(newUniqueId))
    	    {
    	    	foundAgain = true;
    	    	continue;
    	    }
    	}
        }
        if(foundAgain)
        	newUniqueId = DlnaUtils.generateRandomId();
        

		// Re-reads the name and the port, using the same 2121 fallback as the checks above.
		String name = serverNameInput.getText().toString();
		int port = 2121;
		try 
		{
			port = Integer.parseInt(portInput.getText().toString());
		}
		catch (Exception ex){}
		boolean logging = loggingCheck.isChecked();
		boolean errorsOnly = errorsOnlyCheck.isChecked();
						        
		// Passes the currentItems list object itself along with the widget states; the string
		// "dlna1" is passed as given.
		serverList.servers.add(new ServerConfig(newUniqueId, name, "dlna1", wifiAutoCheck.isChecked(), wifiNetworkInput.getText().toString(), port, logging, errorsOnly, vibrateCheck.isChecked(), DataAccess.getInstance().currentItems, startOnBootCheck.isChecked(), respawnCheck.isChecked(), extraSamsungCheck.isChecked(), startCleanCheck.isChecked()));
		
		// Saves the list, then has DataAccess repopulate its server list so the change shows on
		// returning.
		DlnaUtils.saveSettings(viewServerDLNA.this, serverList);
		DataAccess.getInstance().populateList(viewServerDLNA.this);
		
		// Calls the base back handler directly so the unsaved-changes prompt in the override is
		// not shown again.
		super.onBackPressed();
		return;
  	}
  	
	/**
	 * Leaves at once when nothing differs from the loaded values; otherwise asks whether to save.
	 * Unparsable port text counts as 2121, so with an original port of 2121 the text "x" looks
	 * unchanged.
	 */
	@Override
	public void onBackPressed() {
        int tryThisPort = 2121;
        try 
        {
        	tryThisPort = Integer.parseInt(portInput.getText().toString());
        }
        catch (Exception ex){}
        
        
		if (!serverNameInput.getText().toString().equals(originalName)
				|| !wifiNetworkInput.getText().toString().equals(originalSsid)
				|| originalPort != tryThisPort
				|| originalLogging != loggingCheck.isChecked()
				|| originalErrorsOnly != errorsOnlyCheck.isChecked()
				|| originalVibrate != vibrateCheck.isChecked()
				|| originalStartOnBoot != startOnBootCheck.isChecked()
				|| originalRespawn != respawnCheck.isChecked()
				|| originalExtraData != extraSamsungCheck.isChecked()
				|| originalWifiAuto != wifiAutoCheck.isChecked()
				|| rootsChanged
				|| originalStartClean != startCleanCheck.isChecked()
				) {
			// Yes runs saveServer, which keeps the page open if a check fails. No leaves without
			// saving, through the base handler. Cancelling the dialog keeps the user on the page.
			new AlertDialog.Builder(this).setTitle("Choice")
					.setMessage("Do you want to save the settings?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) 
						{
							saveServer();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) 
						{
							viewServerDLNA.super.onBackPressed();
						}
					}).setCancelable(true).create().show();
		} 
		else 
		{
			super.onBackPressed();
		}
	}
    
    /**
     * When dlnaEnabled is set and three or more roots exist, it shows the upgrade dialog instead
     * of the editor. Otherwise it marks the roots as changed and opens the root editor for a new
     * root (empty root id) of this server.
     */
    private final class AddRootClickListener implements ImageButton.OnClickListener 
    {
		public final void onClick(View v) 
		{
			if(DataAccess.getInstance().dlnaEnabled == true && DataAccess.getInstance().currentItems.size()>=3)
			{
				upgradeDialog.showUpgradeDialog(viewServerDLNA.this);
			}
			else
			{
				rootsChanged = true;
				Intent intent = new Intent(viewServerDLNA.this, viewServerDLNARoots.class);
				intent.putExtra("_server_uniqueid", serverUniqueId);
				intent.putExtra("_user_uniqueid", "");
	            startActivity(intent);
			}
		}
    }

    /**
     * Copies the connected network's SSID into the network field; a null SSID clears the field and
     * shows an error.
     */
    private final class SsidClickListener implements ImageButton.OnClickListener 
    {
		public final void onClick(View v) 
		{
			WifiManager w = (WifiManager) viewServerDLNA.this.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = w.getConnectionInfo();
			String currentSsid = info.getSSID();
			
			if(currentSsid!=null)
				wifiNetworkInput.setText(currentSsid);
			else
			{
				wifiNetworkInput.setText("");
				DlnaUtils.showMessageDialog(viewServerDLNA.this, "Error", "It seems you are not connected to a WIFI network, please connect first before retrieving the SSID for the current network.");
			}
		}
    }
    /**
     * Works like the SSID listener but fills the field with the access point's BSSID.
     */
    private final class BssidClickListener implements ImageButton.OnClickListener 
    {
		public final void onClick(View v) 
		{
			WifiManager w = (WifiManager) viewServerDLNA.this.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = w.getConnectionInfo();
			String currentBssid = info.getBSSID();
			
			if(currentBssid!=null)
				wifiNetworkInput.setText(currentBssid);
			else
			{
				wifiNetworkInput.setText("");
				DlnaUtils.showMessageDialog(viewServerDLNA.this, "Error", "It seems you are not connected to a WIFI network, please connect first before retrieving the BSSID for the current network.");
			}
		}
    }
    
    
    
    /**
     * Shows an Edit/Delete menu for the tapped root. The position is kept in selectedIndex so that
     * the menu callback, which runs later, knows which root to act on.
     */
    private final class RootItemClickListener implements ListView.OnItemClickListener 
    {
    	int selectedIndex = 0;

		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
            selectedIndex = position;

            ContextMenu cm = new ContextMenu(viewServerDLNA.this);
            cm.addItem(new ContextMenuItem(1, "Edit", factory.createStateDrawable(getResources().getDrawable(R.drawable.settings_unsel), getResources().getDrawable(R.drawable.settings_sel))));
            cm.addItem(new ContextMenuItem(2, "Delete", factory.createStateDrawable(getResources().getDrawable(R.drawable.delete_unsel), getResources().getDrawable(R.drawable.delete_unsel))));
            cm.setListener(new ContextMenu.ContextMenuListener() {
				@Override
				public void onItemSelected(int menuItemId) {


					// Edit opens the root editor with this server's id and the tapped root's id.
					if(menuItemId==1)
					{
						rootsChanged = true;
						SharedRoot root = DataAccess.getInstance().currentItems.get( selectedIndex );
						
						Intent intent = new Intent(viewServerDLNA.this, viewServerDLNARoots.class);
						intent.putExtra("_server_uniqueid", serverUniqueId);
						intent.putExtra("_user_uniqueid", root.uniqueId);
			            startActivity(intent);
					}
					else if(menuItemId==2)
					{
						// Delete removes every root whose id matches the tapped one, duplicates
						// included, then refreshes the shared list view.
						rootsChanged = true;
						SharedRoot root = DataAccess.getInstance().currentItems.get( selectedIndex );
						
				    	Iterator<SharedRoot> it = DataAccess.getInstance().currentItems.iterator();
					    while(it.hasNext())
					    {
					    	SharedRoot single = it.next();
					        if(single.uniqueId.equals(root.uniqueId))
					        {
					            it.remove();
					        }
					    }
					    DataAccess.getInstance().refreshItemList(viewServerDLNA.this);
					}
				}
            });
            cm.show(view);
		}
    }	
}
