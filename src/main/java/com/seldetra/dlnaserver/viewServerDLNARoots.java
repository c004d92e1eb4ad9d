/*
 * Lets the user type or browse to a folder and stores it as a shared root in DataAccess's
 * currentItems list. onCreate reads the ids passed in the intent, prefills the path from the
 * matching root ("/" for a new one), and builds a scrolling form with an optional banner ad and a
 * Browse button. Browse opens a folder dialog driven by the shared FileBrowser, and its Select
 * button writes the chosen folder back into the path field. Saving happens only from the
 * back-press prompt: saveRoot checks the path, drops the old entry, adds a fresh one and refreshes
 * the list.
 */
package com.seldetra.dlnaserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Iterator;

/**
 * Edits one shared root: adds a new one when no root id is passed, otherwise replaces the entry
 * whose uniqueId matches.
 */
public class viewServerDLNARoots extends Activity {
	PreferenceStore prefs;
	LinearLayout contentLayout;
	LinearLayout rootLayout;
	EditText pathInput;
	ViewFactory viewFactory = new ViewFactory();
	FileBrowser folderBrowser = new FileBrowser();
	String serverId = "";
	String rootId = "";
	AlertDialog dialog = null;
	String defaultPath = "/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = new PreferenceStore(viewServerDLNARoots.this);
		
		// Both extras are read without a null check, so the caller must always pass them; an empty
		// root id means a new root is being added.
		serverId = getIntent().getExtras().getString("_server_uniqueid");
		rootId = getIntent().getExtras().getString("_user_uniqueid");

		// The loop does not stop at the first match, so if several roots share the id, the last
		// one's path is used.
		if(!rootId.equals(""))
        	for(SharedRoot item : DataAccess.getInstance().currentItems)
        		if(item.uniqueId.equals(rootId)) {
        			defaultPath = item.path;
        		}
		
		contentLayout = viewFactory.createLayout(viewServerDLNARoots.this);
		rootLayout = viewFactory.createLayout(viewServerDLNARoots.this);
		rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);
		ScrollView sv =viewFactory.createScrollView(viewServerDLNARoots.this);
		sv.addView(contentLayout);
		rootLayout.addView(sv);

		contentLayout.addView(viewFactory.createTitle(viewServerDLNARoots.this, "Root"));
		contentLayout.addView(viewFactory.createText(viewServerDLNARoots.this, "When the server is started all the files from the root will be listed and loaded into the memory, so if you pick a folder with a lot of sub directories and files it could take a while before they all are loaded."));
		// A new root starts at "/", which saveRoot refuses, so the user has to change it before a
		// save can succeed.
		pathInput = viewFactory.createEditText(viewServerDLNARoots.this, defaultPath);
		contentLayout.addView(pathInput);
		
		AdView adView = null;
		// adView is only created under this flag, and the same flag is read again before loadAd
		// below, so both tests must stay in step or loadAd runs on null.
		if(DataAccess.getInstance().autoStart) {
			LinearLayout ll = new LinearLayout(viewServerDLNARoots.this);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.setLayoutParams(lp2);
			ll.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			LinearLayout layout = new LinearLayout(viewServerDLNARoots.this);
			layout.setLayoutParams(layoutParams);
			adView = new AdView(viewServerDLNARoots.this, AdSize.BANNER, DataAccess.getInstance().apiKey);
			layout.addView(adView);
			ll.addView(layout);
			contentLayout.addView(ll);
		}
		
		LinearLayout buttonLayout = viewFactory.createButtonLayout(viewServerDLNARoots.this);
		Button button = viewFactory.createButton(viewServerDLNARoots.this);
		button.setText("Browse");
		button.setOnClickListener(new BrowseClickListener());
		buttonLayout.addView(button);
		buttonLayout.addView(viewFactory.createSpacer(viewServerDLNARoots.this));
		buttonLayout.addView(viewFactory.createSpacer(viewServerDLNARoots.this));
		contentLayout.addView(buttonLayout);
		
		setContentView(rootLayout);
		if(DataAccess.getInstance().autoStart) {
			AdRequest adrequest = new AdRequest();
			// When adTestMode is set, the request is marked for test devices.
			if(DataAccess.getInstance().adTestMode) {
				adrequest.addTestDevice(AdRequest.TEST_EMULATOR);
				adrequest.addTestDevice("E8C20955AE87EC71ED734858E0F13A0A");
			}
			adView.loadAd(adrequest);
		}
	}

	final class BrowseClickListener implements View.OnClickListener {
		public final void onClick(View v) {
			showFolderDialog();
		}
	}

	public final void showFolderDialog() {
		// Each call resets the shared browser: no extension filter is set and listing starts at
		// the device root "/".
		folderBrowser.context = viewServerDLNARoots.this;
		folderBrowser.extensions = null;
		folderBrowser.rootFolder = "/";

		AlertDialog.Builder builder = new AlertDialog.Builder(folderBrowser.context);
		builder.setTitle("Select folder");
		
		folderBrowser.layout = new LinearLayout(folderBrowser.context);
		folderBrowser.layout.setOrientation(LinearLayout.VERTICAL);
	
		folderBrowser.titleView = new TextView(folderBrowser.context);
		folderBrowser.titleView.setId(1001);
	
		folderBrowser.listView = new ListView(folderBrowser.context);
		folderBrowser.listView.setCacheColorHint(0);
		// Taps on the list go to FileBrowser's listener; the Select button below reads
		// currentFolder from this same browser.
		folderBrowser.listView.setOnItemClickListener(new FileBrowser.ItemClickListener(folderBrowser));
		folderBrowser.layout.addView(folderBrowser.listView);
	
		folderBrowser.listFolder(folderBrowser.rootFolder);
		
		builder.setView(folderBrowser.layout);
		
        builder.setPositiveButton("Select folder", new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				// A trailing slash is added, so "/sdcard/Music" becomes "/sdcard/Music/", and "/"
				// becomes "//", which saveRoot rejects as the device root.
				pathInput.setText(folderBrowser.currentFolder+"/");
			}
		});
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int whichButton) {
            	// Dismisses the dialog that builder.show() stored in the field at the end of this
            	// method.
            	if(viewServerDLNARoots.this.dialog != null)
            		viewServerDLNARoots.this.dialog.dismiss();
	        }
	    });
        dialog = builder.show();
	}
	
	public final void saveRoot() {
		// The path must exist before the device-root check runs; both failures only show a message
		// and leave the screen open so the field can be corrected.
		if(!FileUtils.fileExists(pathInput.getText().toString())) {
			DlnaUtils.showMessageDialog(viewServerDLNARoots.this, "Error", "You did not select a valid root, please select a valid folder.");
		} else if(pathInput.getText().toString().equals("/") || pathInput.getText().toString().equals("//")) {
			DlnaUtils.showMessageDialog(viewServerDLNARoots.this, "Error", "You cannot set the main directory of your device as root since when the server will be started a list with all files will be created and loaded. If you set the root to the main directory there will be too many files and your device could take a while to load all of them (or crash).");
		} else {
			// When editing, every entry with the old id is removed first; removing through the
			// Iterator lets the list shrink while it is walked without a
			// ConcurrentModificationException.
			if(!rootId.equals(""))
	        	for(Iterator<SharedRoot> iter = DataAccess.getInstance().currentItems.iterator(); iter.hasNext();) {
	        	    SharedRoot item = iter.next();
	        	    if(item.uniqueId.equals(rootId)) {
	        	    	iter.remove();
	        	    }
	        	}

			// A new id is drawn even when editing, so an edited root does not keep its old id; the
			// scan below draws one replacement on the first clash and then stops.
			String uniq = DlnaUtils.generateRandomId();
			if(DataAccess.getInstance().currentItems.size()>0)
	        	for(Iterator<SharedRoot> iter = DataAccess.getInstance().currentItems.iterator(); iter.hasNext();) {
	        	    SharedRoot item = iter.next();
	        	    if(item.uniqueId.equals(uniq)) {
	        	    	uniq = DlnaUtils.generateRandomId();
	        	    	break;
			    	}
	        	}

	        String path = pathInput.getText().toString();
		    
	        SharedRoot newItem = new SharedRoot(uniq, path);
			DataAccess.getInstance().currentItems.add(newItem);

			// After the refresh, Activity's own back handling closes the screen without going
			// through the save prompt in onBackPressed.
			DataAccess.getInstance().refreshItemList(viewServerDLNARoots.this);
			super.onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Closes silently only when an existing root is edited and its path is unchanged; adding a
		// new root always asks, even if nothing was typed. Choosing Yes runs saveRoot, which keeps
		// the screen open on a validation error.
		if(pathInput.getText().toString().equals(defaultPath) && !rootId.equals("")) {
			super.onBackPressed();
		} else {
			new AlertDialog.Builder(viewServerDLNARoots.this).setTitle("Choice").setMessage("Do you want to save the settings?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						saveRoot();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						// The qualified super call reaches Activity's handler, skipping this
						// override so the prompt is not shown again.
						viewServerDLNARoots.super.onBackPressed();
					}
				}).setCancelable(true).create().show();
		}
	}
}
