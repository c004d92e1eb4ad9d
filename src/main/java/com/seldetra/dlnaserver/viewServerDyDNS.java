/*
 * Lets the user create or edit one dynamic DNS update entry, built as a form in code rather than
 * from a layout file. onCreate copies the matching entry from DataAccess into the data fields,
 * builds widgets seeded from them, then starts a thread that fetches a provider list and ends by
 * calling reloadPredefinedList on the UI thread. The Test button shows a log dialog, registers
 * logReceiver and runs a temporary DynamicDnsUpdater, whose broadcasts appendTestLog prints.
 * onBackPressed compares the widgets with the loaded data fields and either leaves or offers
 * saveServer, which validates, replaces the entry in the stored ServerList and closes the screen.
 */
package com.seldetra.dlnaserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class viewServerDyDNS extends Activity
{
	
	ViewFactory viewFactory = new ViewFactory();
	FileBrowser upgradeDialog = new FileBrowser();
	PreferenceStore prefs;
	/**
	 * Placeholder only; onCreate replaces it with the package_name resource plus "update", and
	 * that action is what showTestDialog registers logReceiver for.
	 */
	String updateAction = "com.seldetra.serverthreadupdate";
	/**
	 * Stays null until the Test button is pressed; the dialog's dismiss listener stops it inside a
	 * try block, so a dismiss with no test running does nothing.
	 */
	DynamicDnsUpdater testUpdater = null;
	
	//the view
	LinearLayout formLayout;
	LinearLayout rootLayout;	
	Thread updateThread;
	
	//test
	TextView logView;
	TextView statusView;
	
	//the objects
	Spinner predefinedSpinner;
	EditText nameField;
	EditText urlField;
	EditText intervalField;
	EditText hostnameField;
	EditText usernameField;
	EditText passwordField;
	Button ssidButton;
	Button bssidButton;
	Button testButton;
	CheckBox wifiCheck;
	CheckBox startDirectlyCheck;
	EditText wifiNetworkField;
	CheckBox localIpCheck;
	CheckBox sslVerifyCheck;
	CheckBox connectivityCheck;
	CheckBox loggingCheck;
	CheckBox errorsOnlyCheck;
	CheckBox bootCheck;
	
	//data
	String serverId = "";
	String serverName = "";
	String username = "";
	String password = "";
	String hostname = "";
	String url = "";
	int predefinedIndex = 0;
	int interval = 5;
	boolean localIp = false;
	boolean sslVerify = false;
	boolean logging = true;
	boolean errorsOnly = false;
	boolean startOnBoot = false;
    boolean wifiEnabled = false;
    boolean connectivity = false;
    boolean startDirectly = false;
	String wifiNetwork = "";
	
	/**
	 * Counts spinner selection events so the first one, fired when the adapter is first attached,
	 * does not overwrite the URL loaded from the stored entry.
	 */
	int selectionCount = 0;
	
	/**
	 * Parallel arrays: the name at index i belongs to the URL at index i, so any replacement must
	 * keep both the same length.
	 */
	String[] predefinedNames;
	String[] predefinedUrls;
	
	
	
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		prefs = new PreferenceStore(this);
		
		//try to acquire the serverid sent
		Bundle extras = getIntent().getExtras();
		// The caller must pass this extra; its value selects which stored entry is edited.
		serverId = extras.getString("_server_uniqueid");
		selectionCount = 0;
		
		updateAction = getResources().getString(R.string.package_name) + "update";
		
		//get the server details of the one that's id we just received
		if (!serverId.equals(""))
		{

			// Copies every field of the entry whose uniqueId matches; the interval shown on the
			// form comes from the entry's retries field.
			for (ServerConfig server : DataAccess.getInstance().items)
		    {
				if(server.uniqueId.equals(serverId))
		        {
					serverName = server.name;
					username = server.username;
					password = server.password;
					hostname = server.hostname;
					url = server.updateUrl;
					predefinedIndex = server.ipMode;
					interval = server.retries;
					localIp = server.useLocalIp;
					logging = server.logEnabled;
					errorsOnly = server.silent;
					startOnBoot = server.autoStartBoot;
					wifiEnabled = server.wifiTrigger;
					wifiNetwork = server.wifiNetwork;
					connectivity = server.reconnectOnChange;
					sslVerify = server.plainHttp;
					startDirectly = server.autoStartNetwork;
		        }
		    }
		}

    	formLayout = viewFactory.createLayout(this);
    	rootLayout = viewFactory.createLayout(this);
    	rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);
    	
    	ScrollView sv = viewFactory.createScrollView(this);
    	sv.addView(formLayout);
    	rootLayout.addView(sv);  	

    	
    	
    	//the name
    	formLayout.addView(viewFactory.createLabel(this, "Name"));
    	nameField = viewFactory.createEditText(this, serverName);
    	formLayout.addView(nameField);      	
    	
    	formLayout.addView(viewFactory.createLabel(this, "Select Dynamic DNS url"));    	
    	predefinedSpinner = new Spinner(this);
    	// Built-in fallback list, shown if the download below fails; index 0 pairs with "custom",
    	// which the selection listener never copies into the URL field.
    	predefinedNames = new String[]{"--Select predefined--", "ChangeIP", "DNSdynamic", "DNSexit", "DNSMadeEasy", "DNS-O-Matic", "DNSPark", "DtDNS", "DynDNS", "easyDNS", "eNom", "HE.net", "Joker", "Namecheap", "No-IP", "ZoneEdit"};
    	predefinedUrls  = new String[]{"custom", "https://nic.changeip.com/nic/update?hostname=%hostname%&myip=%ip%&backupMX=", "https://www.dnsdynamic.org/api/?hostname=%hostname%&myip=%ip%", "https://www.dnsexit.com/RemoteUpdate.sv?login=%username%&password=%password%&host=%hostname%&myip=%ip%", "https://cp.dnsmadeeasy.com/servlet/updateip?username=%username%&password=%password%&id=%hostname%&ip=%ip%", "https://updates.dnsomatic.com/nic/update?hostname=%hostname%&myip=%ip%&wildcard=NOCHG&mx=NOCHG&backmx=NOCHG", "http://www.dnspark.com/visitors/update.html?mx=ON&mxpri=5&myip=%ip%&hostname=%hostname%", "https://www.dtdns.com/api/autodns.cfm?id=%hostname%&pw=%password%&ip=%ip%&client=dd-wrt", "https://members.dyndns.org/nic/update?hostname=%hostname%&myip=%ip%&wildcard=NOCHG&mx=NOCHG&backmx=NOCHG", "https://members.easydns.com/dyn/dyndns.php?hostname=%hostname%&myip=%ip%", "http://dynamic.name-services.com/interface.asp?command=setdnshost&zone=%hostname%&domainpassword=%password%&address=%ip%", "http://dyn.dns.he.net/nic/update?hostname=%hostname%&myip=%ip%", "https://svc.joker.com/nic/update?username=%username%&password=%password%&myip=%ip%&hostname=%hostname%", "https://dynamicdns.park-your-domain.com/update?host=%hostname%&domain=%hostname%&password=%password%&ip=%ip%", "https://dynupdate.no-ip.com/nic/update?hostname=%hostname%&myip=%ip%", "https://dynamic.zoneedit.com/auth/dynamic.html?host=%hostname%&dnsto=%ip%"};
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, predefinedNames);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	predefinedSpinner.setAdapter(adapter); 
    	predefinedSpinner.setSelection(0);
		predefinedSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{

			// After the first call, finds the picked entry by comparing the row's text with
			// predefinedNames and copies the URL at the same index into urlField, placeholders
			// such as %hostname% left intact. For example, picking the entry at index 3 copies
			// predefinedUrls[3]; picking index 0 leaves the field as it is.
			public void onItemSelected(AdapterView<?> arg0, View selectedItemView, int arg2, long arg3)
			{
				if (selectionCount!=0)
				{
					TextView tv = (TextView)selectedItemView;					
					for (int i=0; i<predefinedNames.length; i++)
					{
						if (predefinedNames[i].equals(tv.getText()))
						{
							String predefinedUrl = predefinedUrls[i]; 
							if (!predefinedUrl.equals("custom"))
							{
								urlField.setText(predefinedUrl);
							}
							
							return;
						}
					}
				}
				else
					selectionCount ++;
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}
			
		});
        // Hidden until reloadPredefinedList runs; meanwhile statusView shows "loading..." in its
        // place.
        predefinedSpinner.setVisibility(View.GONE);    	
    	formLayout.addView(predefinedSpinner);    	    	
    	statusView = viewFactory.createTextView(this, "loading...");
    	statusView.setVisibility(View.VISIBLE);    	
    	formLayout.addView(statusView);      	

    	// Created after the spinner listener that writes to it; that is harmless because the first
    	// spinner event is swallowed and later ones come from the user.
    	urlField = viewFactory.createEditText(this, url);
    	formLayout.addView(urlField);

        
    	LinearLayout horizontalButtons = viewFactory.createButtonRow(this);  
    	Button helpButton = viewFactory.createButton(this);
    	horizontalButtons.addView(helpButton);
    	helpButton.setText("Help");
    	helpButton.setOnClickListener(new HelpClickListener());
    	
    	View spacer = viewFactory.createSpacer(this);
    	horizontalButtons.addView(spacer);
    	
        formLayout.addView(horizontalButtons);
        
    	
    	//the update interval
    	formLayout.addView(viewFactory.createLabel(this, "Update every (minutes)"));
    	// Seeded with the loaded interval; saveServer and onBackPressed parse this text back and
    	// treat unparseable input as 5.
    	intervalField = viewFactory.createNumberEditText(this, interval, 1);
    	formLayout.addView(intervalField);
    	
    	formLayout.addView(viewFactory.createLabel(this, "Hostname"));
    	hostnameField = viewFactory.createEditText(this, hostname);
    	formLayout.addView(hostnameField);    	

    	formLayout.addView(viewFactory.createLabel(this, "Username"));
    	usernameField = viewFactory.createEditText(this, username);
    	formLayout.addView(usernameField);    

    	formLayout.addView(viewFactory.createLabel(this, "Password"));
    	passwordField = viewFactory.createEditText(this, password); 
    	// Masks the input on screen only; the text read on save is the plain password.
    	passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());  	
    	formLayout.addView(passwordField);  
    	
    	localIpCheck = viewFactory.createCheckBox(this, "Update with local IP instead of public IP", localIp);
    	formLayout.addView(localIpCheck);    	

    	sslVerifyCheck = viewFactory.createCheckBox(this, "Enable SSL certificate verification (when SSL is used)", sslVerify);
		sslVerifyCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
			{
				if (isChecked)
					DlnaUtils.showMessageDialog(viewServerDyDNS.this, "Information", "Enabling this option will cause your Android device to check the SSL certificate from the server. This is very secure, however, if your device does not have the certificate trusted or the server does not have a valid certificate this might give an error.");
				else
					DlnaUtils.showMessageDialog(viewServerDyDNS.this, "Information", "Disabling this option is unsecure but will make sure that the connection cannot fail because of a wrong SSL certificate.");	
			}
		});
    	formLayout.addView(sslVerifyCheck);

    	connectivityCheck = viewFactory.createCheckBox(this, "Update when connectivity changes (for example WIFI)", connectivity);
    	formLayout.addView(connectivityCheck);    	
    	
    	loggingCheck = viewFactory.createCheckBox(this, "Enable logging", logging);
		// Keeps "Only log errors" usable only while logging is on.
		loggingCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
			{
				if (isChecked)
					errorsOnlyCheck.setEnabled(true);
				else
					errorsOnlyCheck.setEnabled(false);					
			}
		});
    	formLayout.addView(loggingCheck);
    	
    	errorsOnlyCheck = viewFactory.createCheckBox(this, "Only log errors", errorsOnly);
    	formLayout.addView(errorsOnlyCheck);    	
    	// The listener above fires only on later changes, so the starting enabled state has to be
    	// applied by hand here.
    	if (!logging)
    		errorsOnlyCheck.setEnabled(false);
    	
    	//bootstart
    	bootCheck = viewFactory.createCheckBox(this, "Start on boot", startOnBoot);
    	bootCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
			{
				if (isChecked)
					DlnaUtils.showMessageDialog(viewServerDyDNS.this, "Information", "In order for the starting of the server, when your device has been booted, to work you will need to enable the 'Start the app on boot' setting on the settings page.");
			}
    	});
    	formLayout.addView(bootCheck); 
    	
		//autorun
		startDirectlyCheck = viewFactory.createCheckBox(this, "Start directly when app starts clean", startDirectly);
		startDirectlyCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
			{
				if (isChecked)
					DlnaUtils.showMessageDialog(viewServerDyDNS.this, "Information", "This option will start the server directly when you open the app and the app wasn't open in the background yet.");	
			}
    	});
		formLayout.addView(startDirectlyCheck);
    	
wifiCheck = viewFactory.createCheckBox(this, "Start when connected to selected wifi network and stop when disconnected", wifiEnabled);
// Enables the network field and both lookup buttons only while this is checked; they are created
// further down, which works because this listener only fires on user clicks after onCreate has
// finished.
wifiCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
{
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
	{
		if (isChecked)
		{
			wifiNetworkField.setEnabled(true);
			ssidButton.setEnabled(true);
			bssidButton.setEnabled(true);
		}			
		else
		{
			wifiNetworkField.setEnabled(false);
			ssidButton.setEnabled(false);
			bssidButton.setEnabled(false);
		}					
	}
});
formLayout.addView(wifiCheck);
    	
wifiNetworkField = viewFactory.createEditText(this, wifiNetwork);
formLayout.addView(wifiNetworkField);      	

LinearLayout horizontalButtons2 = viewFactory.createButtonRow(this);  
ssidButton = viewFactory.createButton(this);    	
horizontalButtons2.addView(ssidButton);
ssidButton.setText("Get current SSID");
ssidButton.setOnClickListener(new SsidClickListener());

bssidButton = viewFactory.createButton(this);    	
horizontalButtons2.addView(bssidButton);
bssidButton.setText("Get current BSSID");
bssidButton.setOnClickListener(new BssidClickListener());
    	
formLayout.addView(horizontalButtons2);
    	
// Same reason as for errorsOnlyCheck: the listener does not run for the initial value, so a
// disabled start is set here.
if (!wifiEnabled)
{
	wifiNetworkField.setEnabled(false);
	ssidButton.setEnabled(false);
	bssidButton.setEnabled(false);
}     	
    	
    	
    	formLayout.addView(viewFactory.createLabel(this, "Test settings"));
    	
    	LinearLayout testButtons = viewFactory.createButtonRow(this);    	
    	testButton = viewFactory.createButton(this);
    	testButtons.addView(testButton);
    	testButton.setText("Test");
    	testButton.setOnClickListener(new TestClickListener());
    	testButtons.addView(viewFactory.createSpacer(this));
    	formLayout.addView(testButtons);
    	
    	setContentView(rootLayout);       	


		//fetch the predefined dynamic DNS list
		updateThread = new Thread(new Runnable()
		{

			public void run()
			{
				try
				{
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("platform", "android"));
					nameValuePairs.add(new BasicNameValuePair("app", getResources().getString(R.string.app_name)));

					DefaultHttpClient httpclient = new DefaultHttpClient();
					String response = HttpFormPoster.postForm(nameValuePairs, "http://www.appvendor.example/ext_api/android/" + getResources().getString(R.string.web_unique) + "/data_locations.html", httpclient);

					// A complete reply must end with this ten-character marker; the substring
					// removes exactly those ten characters, and anything else counts as a failed
					// download.
					if (response.endsWith("!()()()()!"))
					{
						response = response.substring(0, response.length() - 10);
					}
					else
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								reloadPredefinedList();
							}

						});
						return;
					}

					// Replies starting with either error prefix also fall back to the built-in
					// list.
					if (response.startsWith("err_") || response.startsWith("errquit_"))
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								reloadPredefinedList();
							}
						});
						return;
					}
					else
					{
						//ok, get the locations
						String[] locations = DlnaUtils.splitString(response, "@####@");
						if (locations.length<2)
						{
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									reloadPredefinedList();
								}
							});
							return;
						}
						
						List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(2);
						nameValuePairs2.add(new BasicNameValuePair("platform", "android"));
						nameValuePairs2.add(new BasicNameValuePair("app", getResources().getString(R.string.app_name)));

						DefaultHttpClient httpclient2 = new DefaultHttpClient();
						// The second request is posted with the first parameter list, which holds
						// the same two values as nameValuePairs2.
						String response2 = HttpFormPoster.postForm(nameValuePairs, locations[1], httpclient2);

						if (response2.endsWith("!()()()()!"))
						{
							response2 = response2.substring(0, response2.length() - 10);
						}
						else
						{
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									reloadPredefinedList();
								}
							});
							return;
						}

						if (response2.startsWith("err_") || response2.startsWith("errquit_"))
						{
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									reloadPredefinedList();
								}
							});
							return;
						}
						else
						{
							//ok, get the locations
							String[] providers = DlnaUtils.splitString(response2, "@####@");
							// With one item or fewer the built-in arrays are kept. Otherwise each
							// non-empty item is split on "*()()()*" into name and URL, and items
							// with fewer than two parts or an empty name are skipped; for example
							// "A*()()()*u1@####@B*()()()*u2" yields names [A, B] and URLs [u1,
							// u2].
							if (providers.length>1)
							{

								List<String> names = new ArrayList<String>();		
								List<String> urls = new ArrayList<String>();
								
								for (String entry : providers)
								{ 
									if (!entry.equals(""))
									{
										String[] provider = DlnaUtils.splitString(entry, "*()()()*");
										if (provider.length>1 && !provider[0].equals(""))
										{
											names.add(provider[0]);
											urls.add(provider[1]);
										}
									}
								}
								
								// Both arrays are replaced together from lists filled in step, so
								// they keep the same length and index pairing.
								predefinedNames = names.toArray(new String[names.size()]);
								predefinedUrls = urls.toArray(new String[urls.size()]);
							}
							
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									reloadPredefinedList();
								}
							});
							return;
						}

					}

				}
				catch (Exception e)
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							reloadPredefinedList();
						}
					});
					return;
				}
			}
		});

		updateThread.start();
    	
    }
	
	/**
	 * Called by logReceiver for each broadcast. Copies the extras into a map, turns the time into
	 * a local date string, and prepends one line to logView, so the newest message is on top.
	 */
	public void appendTestLog(Intent intent)
	{
		Map<String, String> map = new HashMap<String, String>();
    	
		map.put("time", intent.getLongExtra("time", 0l)+"");
		map.put("from", intent.getStringExtra("from"));
		map.put("server_uniqueid", intent.getStringExtra("server_uniqueid"));
		map.put("server_name", intent.getStringExtra("server_name"));
		map.put("server_type", intent.getStringExtra("server_type"));
		map.put("connection_ip", intent.getStringExtra("connection_ip"));
		map.put("data_type", intent.getStringExtra("data_type"));
		map.put("data_message", intent.getStringExtra("data_message"));
		
		long time = 0l;
		try
		{
			// The time was stored as text above; if parsing fails the line is stamped with time 0.
			time = Long.parseLong(map.get("time"));
		}
		catch(Exception e1)
		{
			time = 0l;
		}
		
		String name = map.get("server_name");
		String connectionIp = map.get("connection_ip");
		String message = map.get("data_message");
		
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
		
		// Only messages from the test entry, whose name TestClickListener prefixes with "TEST ",
		// are shown; broadcasts from running entries are ignored.
		if (name.startsWith("TEST "))
		{
			String text = logView.getText().toString();
			// An empty connection IP is left out of the line, giving "date [name] - message"
			// instead of "date [name] - ip - message".
			if (connectionIp.equals(""))
				logView.setText(date+" ["+name+"] - "+message+"\n"+text);
			else
				logView.setText(date+" ["+name+"] - "+connectionIp+" - "+message+"\n"+text);
		}
	}
	
	/**
	 * Must run before the test updater starts, so the receiver is registered before any log
	 * broadcast arrives.
	 */
	public void showTestDialog(final Context context)
    {
        // custom dialog
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("TEST " + context.getResources().getString(R.string.app_name));

		try
		{
			// Registering inside try means a failed registration still lets the dialog open, only
			// without log lines.
			registerReceiver(logReceiver, new IntentFilter(updateAction));
		}
		catch(Exception e1){}

		LinearLayout test_root = viewFactory.createLayout(context);
    	LinearLayout test_buttons = viewFactory.createLayout(context);    	
    	ScrollView sv = viewFactory.createScrollView(context);

    	sv.addView(test_buttons);
    	test_root.addView(sv);    	

		// Kept in a field because appendTestLog, called from the receiver, writes to it.
		logView = new TextView(context);
		logView.setText("Starting test...");
		test_buttons.addView(logView);
		
        Button okButton = new Button(context);			                
        okButton.setText("Close");
        okButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				try
				{
					// Unregistering a receiver that is not registered throws, so each of the
					// unregister calls in this file is wrapped and the error ignored.
					unregisterReceiver(logReceiver);
				}
				catch(Exception e){}
				try
				{
					dialog.dismiss();
				}
				catch(Exception e){}
			}
        });
        test_buttons.addView(okButton);

		dialog.setContentView(test_root);
		// Runs on every way the dialog closes, including back or the Close button, so the test
		// updater is always stopped and the receiver released.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			public void onDismiss(DialogInterface arg0)
			{
				try
				{
					testUpdater.stop();
				}
				catch(Exception e){}
				
				try
				{
					unregisterReceiver(logReceiver);
				}
				catch(Exception e){}
				
				try
				{
					dialog.dismiss();
				}
				catch(Exception e){}
			}
			
		});
		
		dialog.show();
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The receiver is registered only while a test dialog is open, so this call is usually a
		// no-op that throws and is ignored.
		try
		{
			unregisterReceiver(logReceiver);
		}
		catch(Exception e){}
	}

	/**
	 * Forwards every broadcast matching updateAction to appendTestLog; it is registered only by
	 * showTestDialog.
	 */
	private BroadcastReceiver logReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			appendTestLog(intent);
		}

    };

	/**
	 * Rebuilds the spinner from the current arrays and swaps statusView out for the spinner. The
	 * download thread reaches it through runOnUiThread, so the inner runOnUiThread here simply
	 * runs on the same thread.
	 */
	public void reloadPredefinedList()
	{
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, predefinedNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	predefinedSpinner.setAdapter(adapter); 
    	// Resetting to index 0 shows the first name; for the built-in list that is the "custom"
    	// entry.
    	predefinedSpinner.setSelection(0);
		
    	runOnUiThread(new Runnable()
		{
			public void run()
			{
		    	statusView.setVisibility(View.GONE);
		    	predefinedSpinner.setVisibility(View.VISIBLE);	
			}
		});
	}
	


	/**
	 * Validates in a fixed order: URL, name, name clash, then interval, stopping at the first
	 * failure with an error dialog. On success it replaces the stored entry and closes the screen.
	 */
	public void saveServer()
	{    		
		// The URL is trimmed before the check, so a field of only spaces counts as empty; the name
		// below is not trimmed.
		if (this.urlField.getText().toString().trim().equals(""))
		{
			// show result
			DlnaUtils.showMessageDialog(viewServerDyDNS.this, "Error", "You need to fill in an URL manually or select one from the predefined list.");
			return;
		}
		
		//test if name doesn't already exist
		String name = nameField.getText().toString();
		if (name.equals(""))
		{
			// show result
			DlnaUtils.showMessageDialog(viewServerDyDNS.this, "Error", "You need to fill in a name for the server.");
			return;
		}
		boolean nametaken = false;
		for (ServerConfig server : DataAccess.getInstance().items)
        {
	   		 // The match ignores case and skips the entry being edited, so re-saving an entry
	   		 // under its own name is allowed.
	   		 if(server.name.toLowerCase().equals(name.toLowerCase()) && !server.uniqueId.equals(serverId))
	   		 {
	   			 nametaken = true;
	   		 }
        }
		// Besides a clash, a few reserved names are refused in any letter case, for example "FTP"
		// or "Wifi".
		if ( 
				nametaken == true 
				|| name.toLowerCase().equals("mail")
				|| name.toLowerCase().equals("ftp")
				|| name.toLowerCase().equals("system")
				|| name.toLowerCase().equals("dydns")
				|| name.toLowerCase().equals("system")
				|| name.toLowerCase().equals("wifi")
		   )
		{
			// show result
			DlnaUtils.showMessageDialog(viewServerDyDNS.this, "Error", "The name for the server is already in use or not allowed.");
			return;
		}
    	
        int intervalint = 5;
        try 
        {
        	// Non-numeric text leaves the default of 5, so "abc" is accepted as 5 minutes while
        	// "0" or "-3" are rejected below.
        	intervalint = Integer.parseInt(intervalField.getText().toString());
        }
        catch (Exception e2) {}
        
		if (intervalint <= 0)
		{
			// show result
			DlnaUtils.showMessageDialog(viewServerDyDNS.this, "Error", "The timeout needs to be at least one minute.");
			return;
		}
    	
        
        // Works on a fresh copy loaded from storage; when editing, the old entry is removed from
        // that copy so the new one below takes its place.
        ServerList serverList = DlnaUtils.loadSettings(this);
        
        if (!serverId.equals(""))
	   	{
		     for (Iterator<ServerConfig> iter = serverList.servers.iterator(); iter.hasNext(); )
		     {
		    	 ServerConfig server = iter.next();
		    	 if (server.uniqueId.equals(serverId))
		    		 iter.remove();
		     } 
	   	} 
        
        //if we got here then everything is ok, generate random id
	   	String guid = DlnaUtils.generateRandomId();
	   	
	   	if ( DataAccess.getInstance().items.size()>0)
	   	{
	    	for (ServerConfig server : DataAccess.getInstance().items)
		     {
			     if(!server.uniqueId.equals(guid))
			     {
			    	    guid = DlnaUtils.generateRandomId();
			    	    break;
			     }
		     }
	   	}
        
		int intervalInt = 5;
        try
        {
        	intervalInt = Integer.parseInt(intervalField.getText().toString());
        }
        catch (Exception e) {}
        
        // The spinner position is stored as the entry's mode index, and the type is fixed to
        // "dydns1".
        serverList.servers.add(new ServerConfig(
        		guid,
    	       	nameField.getText().toString(), 
    	       	"dydns1",
    	       	wifiCheck.isChecked(), 
    	       	wifiNetworkField.getText().toString(), 
    	       	hostnameField.getText().toString(), 
    	       	urlField.getText().toString(), 
    	       	predefinedSpinner.getSelectedItemPosition(), 
    	       	usernameField.getText().toString(), 
    	       	passwordField.getText().toString(), 
    	       	intervalInt, 
    	    	localIpCheck.isChecked(), 
    	       	loggingCheck.isChecked(), 
    	       	errorsOnlyCheck.isChecked(), 
    	       	bootCheck.isChecked(),
    	       	connectivityCheck.isChecked(), 
    	       	sslVerifyCheck.isChecked(),
    	    	startDirectlyCheck.isChecked()));   
        
        DlnaUtils.saveSettings(this, serverList);
        // Reloads the in-memory list from storage so other screens see the saved entry.
        DataAccess.getInstance().populateList(this);
    	// Calls the parent back handler directly to skip this class's unsaved-changes prompt.
    	super.onBackPressed();
    	return;
	}

    /**
     * Leaves at once when nothing differs from the loaded values; otherwise asks whether to save,
     * where "Yes" runs saveServer and "No" leaves without saving.
     */
    public void onBackPressed()
    {
    	int intervalInt = 5;
    	try
    	{
    		// Parsed the same way as saveServer, so unparseable text counts as 5; for a new entry,
    		// whose interval defaults to 5, "abc" is treated as unchanged.
    		intervalInt = Integer.parseInt(intervalField.getText().toString());
    	}
    	catch(Exception E){}
    	
    	// The spinner position is not part of this comparison, so changing only the spinner does
    	// not trigger the prompt, though copying its URL into urlField does.
    	if (	urlField.getText().toString().equals(url) &&
    			nameField.getText().toString().equals(serverName) &&
    			wifiNetworkField.getText().toString().equals(wifiNetwork) &&
    			hostnameField.getText().toString().equals(hostname) &&
    			usernameField.getText().toString().equals(username) &&
    			passwordField.getText().toString().equals(password) &&
    			interval == intervalInt &&
    			localIpCheck.isChecked() == localIp &&
    			wifiEnabled == wifiCheck.isChecked() &&
    			startOnBoot == bootCheck.isChecked() &&
    			logging == loggingCheck.isChecked() &&
    			errorsOnly == errorsOnlyCheck.isChecked() &&
    	    	sslVerify == sslVerifyCheck.isChecked() &&
    	    	connectivity == connectivityCheck.isChecked() &&
    	    	startDirectly == startDirectlyCheck.isChecked())
    	{
            super.onBackPressed();
        }
    	else
    	{
    		new AlertDialog.Builder(this) 
    	    .setTitle("Choice") 
    	    .setMessage("Do you want to save the settings?") 
    	    .setPositiveButton("Yes", new DialogInterface.OnClickListener()
    	    {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which)
    	        {
    	    		saveServer();
    	        }
    	    })
    	    .setNegativeButton("No", new DialogInterface.OnClickListener()
    	    {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which)
    	        {
                    // Qualified super call so the dialog's handler reaches the Activity's default
                    // back behaviour instead of this override.
                    viewServerDyDNS.super.onBackPressed();
    	        }
    	    })
    	    .setCancelable(true)
    	    .create()
    	    .show();
    	}
    }
    
    
	/**
	 * Lists the placeholders the help text says will be replaced in the URL.
	 */
	final class HelpClickListener implements View.OnClickListener
    {		

		public void onClick(View v)
		{
            DlnaUtils.showMessageDialog(viewServerDyDNS.this, "Information", 
            		"Fill in your own dynamic dns update url or select one from the predefined list. " +
            		"If you know a dynamic dns service we havn't included yet just let us know through android@appvendor.example\n\n" +
            		"The following variables will be replaced with their corresponding value in the URL:\n" +
            		"%hostname%\n" +
            		"%username%\n" +
            		"%password%\n" +
            		"%name%\n" +
            		"%ip%\n" +
            		"%devicemodel%\n" +
            		"%device%");
		}
    	
    }
    /**
     * Opens the log dialog first, then starts a one-off updater built from the current form
     * values, not from stored settings.
     */
    final class TestClickListener implements View.OnClickListener
    {		
		public void onClick(View v)
		{
			showTestDialog(viewServerDyDNS.this);			
			
			ServerConfig data = new ServerConfig(
		    		"ef329fewdfew", 
		    	       	"TEST " + nameField.getText().toString(), 
		    	       	"dydns1", 
		    	       	wifiCheck.isChecked(), 
		    	       	wifiNetworkField.getText().toString(), 
		    	       	hostnameField.getText().toString(), 
		    	       	urlField.getText().toString(), 
		    	       	predefinedSpinner.getSelectedItemPosition(), 
		    	       	usernameField.getText().toString(), 
		    	       	passwordField.getText().toString(), 
		    	       	10, 
		    	    	localIpCheck.isChecked(), 
		    	       	loggingCheck.isChecked(), 
		    	       	errorsOnlyCheck.isChecked(), 
		    	       	bootCheck.isChecked(), 
		    	       	connectivityCheck.isChecked(), 
		    	       	sslVerifyCheck.isChecked(),
		    	    	startDirectlyCheck.isChecked());
			
			// Switches off every automatic trigger and forces logging on with errors included, so
			// the test run reports everything and starts no extra behaviour; retries is fixed at
			// 10.
			data.reconnectOnChange = false;
			data.logEnabled = true;
			data.silent = false;
			data.autoStartBoot = false;
			data.autoStartNetwork = false;
			data.wifiTrigger = false;
			data.retries = 10;
			
			// Stored in the field so the dialog's dismiss listener can stop it.
			testUpdater = new DynamicDnsUpdater(viewServerDyDNS.this, data);
			testUpdater.start();
		}
    }
    
    final class SsidClickListener implements View.OnClickListener
    {		
		public void onClick(View v)
		{
	        // Reads the current connection; a null SSID is taken to mean no WIFI connection, which
	        // clears the field and shows an error.
	        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        String ssid = wifiInfo.getSSID();
	        if (ssid!=null)
	        {
	        	wifiNetworkField.setText(ssid);
	        }
	        else
	        {
	        	wifiNetworkField.setText("");
	        	DlnaUtils.showMessageDialog(viewServerDyDNS.this, "Error", "It seems you are not connected to a WIFI network, please connect first before retrieving the SSID for the current network.");
	        }
		}
    	
    }
    final class BssidClickListener implements View.OnClickListener
    {		
		public void onClick(View v)
		{			
	        // Same flow as the SSID button, but fills the field with the access point's BSSID.
	        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        String ssid = wifiInfo.getBSSID();
	        if (ssid!=null)
	        {
	        	wifiNetworkField.setText(ssid);
	        }
	        else
	        {
	        	wifiNetworkField.setText("");
	        	DlnaUtils.showMessageDialog(viewServerDyDNS.this, "Error", "It seems you are not connected to a WIFI network, please connect first before retrieving the BSSID for the current network.");
	        }
		}
    	
    }
	
}
