/*
 * Edits app-wide preferences in PreferenceStore: the log size limit, the wifi lock and keep-alive
 * options, start on boot, and whether server settings are kept on the sd card. onCreate reads each
 * key with a default and builds the form; onBackPressed reads the same keys with the same defaults
 * and closes at once if nothing differs, otherwise asks whether to save. saveSettings checks
 * storage and the log limit, writes the values, and moves the stored server list when the sd-card
 * choice changed. The two mount checkboxes are set from whether /system/ and /data/ can be
 * written.
 */
package com.seldetra.dlnaserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class viewSettings extends Activity {
	PreferenceStore prefs;
	LinearLayout contentLayout;
	LinearLayout rootLayout;
	EditText maxLogItems;
	CheckBox keepAliveCheck;
	CheckBox keepAliveFullCheck;
	CheckBox wifiLockCheck;
	CheckBox mountSystemCheck;
	CheckBox mountDataCheck;
	CheckBox startOnBootCheck;
	CheckBox saveToSdCheck;
	ViewFactory viewFactory = new ViewFactory();
	FileBrowser folderBrowser = new FileBrowser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = new PreferenceStore(viewSettings.this);
        
		// These defaults must match the ones read in onBackPressed, or an untouched form would be
		// taken as changed.
		int mi_maxlogitems = prefs.getInt("maxlogitems", 500);
		boolean mi_keepalive = prefs.getBoolean("keepdevicealive", true);
		boolean mi_keepalivefull = prefs.getBoolean("keepdevicealivefull", false);
		boolean mi_keepwifilock = prefs.getBoolean("keepwifilock", true);
		boolean mi_startonboot = prefs.getBoolean("startonboot", false);
		boolean mi_savesdcard = prefs.getBoolean("savesettingstosd", false);
		
		contentLayout = viewFactory.createLayout(viewSettings.this);
		rootLayout = viewFactory.createLayout(viewSettings.this);
		rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);
		ScrollView sv = viewFactory.createScrollView(viewSettings.this);
		sv.addView(contentLayout);
		rootLayout.addView(sv);
		
		contentLayout.addView(viewFactory.createTitle(viewSettings.this, "Maximum amount of log items to keep"));
		maxLogItems = viewFactory.createNumberEditText(viewSettings.this, mi_maxlogitems, 1);
		contentLayout.addView(maxLogItems);
		
		wifiLockCheck = viewFactory.createCheckBox(viewSettings.this, "Keep a WIFI lock", mi_keepwifilock);
		contentLayout.addView(wifiLockCheck);

		keepAliveCheck = viewFactory.createCheckBox(viewSettings.this, "Keep the device alive", mi_keepalive);
		// The listener uses keepAliveFullCheck, which is assigned a few lines below; it runs only
		// on later clicks, by which time the field is set. Unchecking keep-alive disables the full
		// option but keeps its checked state, which is still saved.
		keepAliveCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					keepAliveFullCheck.setEnabled(true);
				else
					keepAliveFullCheck.setEnabled(false);
			}
		});
		contentLayout.addView(keepAliveCheck);
		
		keepAliveFullCheck = viewFactory.createCheckBox(viewSettings.this, "Keep the device fully alive (screen on, battery intensive)", mi_keepalivefull);
		contentLayout.addView(keepAliveFullCheck);
		// The listener fires only on changes, so the starting enabled state is set here from the
		// stored value.
		if(!mi_keepalive)
			keepAliveFullCheck.setEnabled(false);
		
		startOnBootCheck = viewFactory.createCheckBox(viewSettings.this, "Start the app on boot", mi_startonboot);
		contentLayout.addView(startOnBootCheck);
		
		saveToSdCheck = viewFactory.createCheckBox(viewSettings.this, "Save all server settings to the sdcard (and prevent removal during upgrades)", mi_savesdcard);
		saveToSdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Without mounted storage the warning appears on every toggle; with storage it
				// appears only when the box is checked. The box is never unchecked by this
				// handler.
				if(!FileUtils.isExternalStorageMounted()) {
					DlnaUtils.showMessageDialog(viewSettings.this, "Information", "It looks like your device does not have an sdcard or the sdcard is in use. If you continue this might give an error when saving or adding new servers.");
				} else {
					if(isChecked)
						DlnaUtils.showMessageDialog(viewSettings.this, "Information", "If the sdcard is in use or not available it might be possible the servers cannot be loaded correctly. If that happens please make the sdcard available and restart the app (by using the exit button on the main page).");
				}
			}
		});
		contentLayout.addView(saveToSdCheck);
		
		mountSystemCheck = viewFactory.createCheckBox(viewSettings.this, "Mount system folder read/write (only on rooted devices)", false);
		mountDataCheck = viewFactory.createCheckBox(viewSettings.this, "Mount data folder read/write (only on rooted devices)", false);
		
		setContentView(rootLayout);
		
		if(DlnaUtils.isWritablePath("/system/"))
			mountSystemCheck.setChecked(true);
		else
			mountSystemCheck.setChecked(false);
		
		if(DlnaUtils.isWritablePath("/data/"))
			mountDataCheck.setChecked(true);
		else
			mountDataCheck.setChecked(false);
	}

	public final void saveSettings() {
		// Checks the stored location and the checkbox, so storage must be available wherever the
		// servers are read from and written to.
		boolean mi_savesdcard = prefs.getBoolean("savesettingstosd", false);
		if((mi_savesdcard || saveToSdCheck.isChecked()) && !FileUtils.isExternalStorageMounted())
			DlnaUtils.showMessageDialog(viewSettings.this, "Error", "We couldn't find an available sdcard, please try again later.");
		else {		
			// An unparsable field falls back to 500, which passes the range check, so an empty
			// field saves 500.
			int maxLogItemsvalue = 500;
			try { maxLogItemsvalue = Integer.parseInt(maxLogItems.getText().toString()); } catch (Exception e) {  }
			
			// Accepts 100 to 1000000 inclusive; for example 50 shows the error and nothing at all
			// is written.
			if(maxLogItemsvalue>=100 && maxLogItemsvalue<=1000000) {
				prefs.putInt("maxlogitems", maxLogItemsvalue);
				prefs.putBoolean("keepdevicealive", keepAliveCheck.isChecked());
				prefs.putBoolean("keepdevicealivefull", keepAliveFullCheck.isChecked());
				prefs.putBoolean("keepwifilock", wifiLockCheck.isChecked());
				prefs.putBoolean("startonboot", startOnBootCheck.isChecked());

				// Runs only when the sd-card choice changed. The steps load, update the flag, then
				// save, so the list is read while the flag still names the old location and
				// written once it names the new one.
				if(mi_savesdcard!=saveToSdCheck.isChecked()) {
					// load the servers from the current location
					ServerList serverList = DlnaUtils.loadSettings(viewSettings.this);
					
					// update value
					prefs.putBoolean("savesettingstosd", saveToSdCheck.isChecked());

					// save new settings
					DlnaUtils.saveSettings(viewSettings.this, serverList);
					
					// Reloads DataAccess's list from the settings just written.
					DataAccess.getInstance().populateList(viewSettings.this);
				}

				// Closes through Activity's handler, so the unsaved-changes check in onBackPressed
				// is not run again.
				super.onBackPressed();
			} else {
				DlnaUtils.showMessageDialog(viewSettings.this, "Error", "Please enter a value between 100-1000000 for the maximum amount of log items.");
			}
		}
	}

	@Override
	public void onBackPressed() {
		int mi_maxlogitems = prefs.getInt("maxlogitems", 500);
		boolean mi_keepalive = prefs.getBoolean("keepdevicealive", true);
		boolean mi_keepalivefull = prefs.getBoolean("keepdevicealivefull", false);
		boolean mi_keepwifilock = prefs.getBoolean("keepwifilock", true);
		boolean mi_startonboot = prefs.getBoolean("startonboot", false);
		
		boolean mi_savesdcard = prefs.getBoolean("savesettingstosd", false);
		
		// The fallback here is 465, not the 500 used in saveSettings: with 500 stored, an empty
		// field counts as a change and the prompt appears, and saving then stores 500.
		int maxLogItemsvalue = 465;
		try { maxLogItemsvalue = Integer.parseInt(maxLogItems.getText().toString()); } catch (Exception e) {  }
		
		if(mi_maxlogitems==maxLogItemsvalue &&
			mi_keepalive==keepAliveCheck.isChecked() &&
			mi_keepalivefull==keepAliveFullCheck.isChecked() &&
			mi_keepwifilock==wifiLockCheck.isChecked() &&
			mi_startonboot==startOnBootCheck.isChecked() &&
			mi_savesdcard==saveToSdCheck.isChecked())
			super.onBackPressed();
		else {
			// Extra notes are appended to the prompt: one when the save location changed, and one
			// when keep-alive, full keep-alive or the wifi lock changed; a change to the log limit
			// or start on boot adds none.
			String addmsg = "";

			if(mi_savesdcard!=saveToSdCheck.isChecked())
				addmsg += " Since you changed the servers save location they will be all moved to the new location.";
			if(!(mi_keepalive==keepAliveCheck.isChecked() &&
					mi_keepalivefull==keepAliveFullCheck.isChecked() &&
					mi_keepwifilock==wifiLockCheck.isChecked()))
				addmsg += " For the settings you changed you will need to fully quit the application and start it again. The wifi lock and device alive option will keep on running as long as the app is running.";
				
			new AlertDialog.Builder(viewSettings.this).setTitle("Choice").setMessage("Do you want to save the settings?"+addmsg)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						// If saveSettings rejects the input, it shows an error and the screen
						// stays open.
						saveSettings();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						viewSettings.super.onBackPressed();
					}
				}).setCancelable(true).create().show();
		}
	}
	
}
