/*
 * Builds the main screen in code: a TabHost with a servers page (a scrolling button bar above the
 * shared server list) and a log page (a filter field above the service's log view). onCreate
 * starts serviceAll and binds to it; when the connection arrives, the service is stored in
 * DataAccess, its log view goes into the log page, and the automatic workers start on a fresh or
 * boot start. A tap on a server row opens a ContextMenu whose choices start, stop, edit or delete
 * that server, each followed by a list refresh. Starting and stopping work directly on the
 * service's worker list.
 */
package com.seldetra.dlnaserver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.Iterator;

/**
 * The main screen: the saved servers with their state, the service's log, and a button bar to add
 * servers, open the settings, show the device's addresses and exit. It starts and binds the
 * background service that runs the servers.
 */
public class viewStart extends Activity {

	ViewFactory factory = new ViewFactory();
	DialogHelper dialogHelper = new DialogHelper();
	PreferenceStore prefs;
	TabHost tabHost;
	LinearLayout rootLayout;
	LinearLayout serversPage;
	LinearLayout logPage;
	LinearLayout logPanel;
	LinearLayout buttonBar;
	EditText filterInput;
	ListView serverList;

	/**
	 * Null until onServiceConnected runs and again after a disconnect; the filter watcher checks
	 * it, while startServer and stopServer use it directly and so need the connection to have
	 * arrived.
	 */
	serviceAll service;
	/**
	 * True only when bindService succeeded; onDestroy and exit unbind only then, since unbinding a
	 * connection that is not bound throws IllegalArgumentException.
	 */
	boolean bound = false;
	/** Whether the service was already running when the screen opened; if not, it is a clean start. */
	boolean wasRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = new PreferenceStore(this);

		// The list view is owned by the DataAccess singleton, which builds it here; this screen
		// only sets its click listener and places it in the servers page.
		DataAccess.getInstance().initServerList(this);
		serverList = DataAccess.getInstance().serverListView;
		serverList.setOnItemClickListener(new ServerItemClickListener());

		rootLayout = factory.createLayout(this);
		rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);

		// A TabHost made in code needs children with the ids android.R.id.tabs and
		// android.R.id.tabcontent before setup(), which looks them up by those ids.
		tabHost = new TabHost(this, null);
		LinearLayout tabLayout = new LinearLayout(this);
		tabLayout.setOrientation(LinearLayout.VERTICAL);
		tabHost.addView(tabLayout);
		TabWidget tabWidget = new TabWidget(this);
		tabWidget.setId(android.R.id.tabs);
		tabLayout.addView(tabWidget);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setId(android.R.id.tabcontent);
		frameLayout.setPadding(5, 5, 5, 5);
		tabLayout.addView(frameLayout);
		tabHost.setup();

		// servers
		serversPage = factory.createLayout(this);
		// The bar is inflated into serversPage's context, the buttons go into its inner row found
		// by id, and only then is the whole bar added to the page.
		LinearLayout buttonBarView = new ScrollButtonBar().inflate(this, serversPage, getWindowManager());
		buttonBar = (LinearLayout) buttonBarView.findViewById(R.id.linearLayout_buttonbar_1);
		addBarButton("Add DLNA", R.drawable.add_unsel, R.drawable.add_sel, new View.OnClickListener() {
			public void onClick(View v) {
				// The empty id goes in the _server_uniqueid extra, where a row's Edit choice
				// passes that server's id.
				openEditor(viewServerDLNA.class, "");
			}
		});
		addBarButton("Add DyDNS", R.drawable.add_unsel, R.drawable.add_sel, new View.OnClickListener() {
			public void onClick(View v) {
				openEditor(viewServerDyDNS.class, "");
			}
		});
		addBarButton("Settings", R.drawable.settings_unsel, R.drawable.settings_sel, new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(viewStart.this, viewSettings.class));
			}
		});
		addBarButton("Log email", R.drawable.settings_unsel, R.drawable.settings_sel, new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(viewStart.this, viewSettingsLog.class));
			}
		});
		addBarButton("Addresses", R.drawable.settings_unsel, R.drawable.settings_sel, new View.OnClickListener() {
			public void onClick(View v) {
				DlnaUtils.showMessageDialog(viewStart.this, "IP addresses", DlnaUtils.getLocalIpAddresses());
			}
		});
		// Exit gets the unselected icon for both states, so its icon does not change when pressed.
		addBarButton("Exit", R.drawable.delete_unsel, R.drawable.delete_unsel, new View.OnClickListener() {
			public void onClick(View v) {
				exit();
			}
		});
		// addBarButton puts a separator before each button; this last one closes the bar after
		// Exit.
		buttonBar.addView(factory.createSeparator(this));
		serversPage.addView(buttonBarView);
		serversPage.addView(serverList);

		// log
		logPage = factory.createLayout(this);
		logPage.addView(factory.createLabel(this, "Filter"));
		filterInput = factory.createEditText(this, "");
		filterInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Text typed before the service connects is not forwarded, and onServiceConnected then
			// sets the field from the service's filter, replacing it.
			public void afterTextChanged(Editable s) {
				if (service != null)
					service.setFilter(s.toString());
			}
		});
		logPage.addView(filterInput);
		ScrollView logScroll = factory.createScrollView(this);
		logPanel = factory.createLayout(this);
		logScroll.addView(logPanel);
		logPage.addView(logScroll);

		TabHost.TabSpec serversTabSpec = tabHost.newTabSpec("Tservers");
		serversTabSpec.setIndicator("Servers");
		// Both factories hand back pages built above, so the tab contents exist before the tabs
		// are added.
		serversTabSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return serversPage;
			}
		});
		TabHost.TabSpec logTabSpec = tabHost.newTabSpec("Tlog");
		logTabSpec.setIndicator("Log");
		logTabSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return logPage;
			}
		});
		tabHost.addTab(serversTabSpec);
		tabHost.addTab(logTabSpec);

		rootLayout.addView(tabHost);
		setContentView(rootLayout);

		// Read before startService, since after that call the service runs either way; the result
		// decides in onServiceConnected whether the auto workers start.
		wasRunning = DlnaUtils.isServiceRunning(this);
		Intent intent = new Intent(this, serviceAll.class);
		startService(intent);
		// startService keeps the service alive after unbinding; the bound service itself arrives
		// later through connection, not from this call.
		bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);

		// The flag is read through PreferenceStore, and the dialog gets an editor of the same
		// default shared preferences.
		if (!prefs.getBoolean("dontshowagain", false))
			dialogHelper.showRateDialog(this, PreferenceManager.getDefaultSharedPreferences(this).edit());
	}

	private void addBarButton(String label, int unselected, int selected, View.OnClickListener listener) {
		buttonBar.addView(factory.createSeparator(this));
		buttonBar.addView(factory.createBarButton(this, label, unselected, selected, listener));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the editors may have changed the saved servers
		DataAccess.getInstance().populateList(this);
	}

	@Override
	protected void onDestroy() {
		if (bound)
			unbindService(connection);
		bound = false;
		super.onDestroy();
	}

	private final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast holds only for the LocalBinder that serviceAll returns; DataAccess keeps
			// the same reference so the list code and the tests reach the service.
			service = ((serviceAll.LocalBinder) binder).getService();
			DataAccess.getInstance().service = service;
			// until the locks are taken the service drops every log broadcast
			service.acquireLocks();
			service.setContext(viewStart.this);
			// the field's watcher hands the filter back to the service, which refreshes its log
			filterInput.setText(service.getFilter());
			// Clearing the panel first keeps a second connection from adding the log view again,
			// which would throw because the view already has a parent.
			logPanel.removeAllViews();
			logPanel.addView(service.logView);

			DataAccess.getInstance().populateList(viewStart.this);
			// The startonboot extra selects onDeviceBooted; otherwise auto workers start only when
			// the service was not already running, so reopening the screen does not start them a
			// second time.
			if (getIntent().getBooleanExtra("startonboot", false))
				service.onDeviceBooted();
			else if (!wasRunning)
				service.startAutoWorkers();
		}

		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	final void openEditor(Class<?> editor, String uniqueId) {
		Intent intent = new Intent(this, editor);
		intent.putExtra("_server_uniqueid", uniqueId);
		startActivity(intent);
	}

	/**
	 * The worker is started before it is added to the service's list; nothing here checks for a
	 * worker with the same id already running.
	 */
	final void startServer(ServerConfig config) {
		ServerController worker = new ServerController(service, config);
		worker.start();
		service.workers.add(worker);
	}

	final void stopServer(ServerConfig config) {
		// Removing through the iterator avoids ConcurrentModificationException, and every worker
		// with a matching id is stopped, not just the first.
		Iterator<ServerController> iterator = service.workers.iterator();
		while (iterator.hasNext()) {
			ServerController worker = iterator.next();
			if (worker.config.uniqueId.equals(config.uniqueId)) {
				worker.stop();
				iterator.remove();
			}
		}
	}

	final void deleteServer(ServerConfig config) {
		if (config.running)
			stopServer(config);
		// Works on a list freshly loaded from settings, removes every entry with this id and saves
		// the rest; the shown list is refreshed afterwards by the menu listener.
		ServerList serverList = DlnaUtils.loadSettings(this);
		Iterator<ServerConfig> iterator = serverList.servers.iterator();
		while (iterator.hasNext())
			if (iterator.next().uniqueId.equals(config.uniqueId))
				iterator.remove();
		DlnaUtils.saveSettings(this, serverList);
	}

	/**
	 * Unbinds and stops the service, which stops every server and releases its locks.
	 */
	final void exit() {
		if (bound)
			unbindService(connection);
		bound = false;
		// Unbinding first leaves no client bound, so stopService destroys the service instead of
		// waiting for the binding to end.
		stopService(new Intent(this, serviceAll.class));
		finish();
	}

	private final class ServerItemClickListener implements ListView.OnItemClickListener {
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes DataAccess.items, so that list must be in the order of the shown
			// rows.
			final ServerConfig config = DataAccess.getInstance().items.get(position);

			ContextMenu cm = new ContextMenu(viewStart.this);
			// Id 1 means Stop or Start depending on the running flag when the menu opens; the
			// listener tests the same flag again to choose the action.
			if (config.running)
				cm.addItem(new ContextMenuItem(1, "Stop", factory.createStateDrawable(getResources().getDrawable(R.drawable.delete_unsel), getResources().getDrawable(R.drawable.delete_unsel))));
			else
				cm.addItem(new ContextMenuItem(1, "Start", factory.createStateDrawable(getResources().getDrawable(R.drawable.add_unsel), getResources().getDrawable(R.drawable.add_sel))));
			cm.addItem(new ContextMenuItem(2, "Edit", factory.createStateDrawable(getResources().getDrawable(R.drawable.settings_unsel), getResources().getDrawable(R.drawable.settings_sel))));
			cm.addItem(new ContextMenuItem(3, "Delete", factory.createStateDrawable(getResources().getDrawable(R.drawable.delete_unsel), getResources().getDrawable(R.drawable.delete_unsel))));
			cm.setListener(new ContextMenu.ContextMenuListener() {
				public void onItemSelected(int menuItemId) {
					// Example: on a running server, id 1 stops it; on a stopped one it starts a
					// new worker; ids 2 and 3 edit or delete regardless of state.
					if (menuItemId == 1 && config.running)
						stopServer(config);
					else if (menuItemId == 1)
						startServer(config);
					else if (menuItemId == 2)
						openEditor(config.type.equals("dlna1") ? viewServerDLNA.class : viewServerDyDNS.class, config.uniqueId);
					else if (menuItemId == 3)
						deleteServer(config);
					// Runs after every choice, including Edit, whose editor has not saved yet;
					// onResume refreshes again when the editor closes.
					DataAccess.getInstance().populateList(viewStart.this);
				}
			});
			cm.show(view);
		}
	}
}
