/*
 * Edits the SMTP settings used to mail the app's log and offers two ways to send it now. "Send
 * using above" formats the service's log entries and sends them through MailSender with the values
 * currently typed, saved or not. "Send using Android email" puts the same text into an ACTION_SEND
 * intent and lets the user pick a mail app. onBackPressed compares the six fields with the stored
 * preferences and prompts before leaving if any differ; saveSettings writes all six and closes.
 */
package com.seldetra.dlnaserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class viewSettingsLog extends Activity {
	PreferenceStore prefs;
	LinearLayout contentLayout;
	LinearLayout rootLayout;
	EditText mailHost;
	EditText mailPort;
	EditText mailUser;
	EditText mailPassword;
	EditText mailTo;
	CheckBox autoSend;
	ViewFactory viewFactory = new ViewFactory();
	FileBrowser folderBrowser = new FileBrowser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = new PreferenceStore(viewSettingsLog.this);

		// These defaults must match the ones read in onBackPressed, or an untouched form would be
		// taken as changed.
		String value_host = prefs.getString("mail_host", "smtp.gmail.com");
		int value_port = prefs.getInt("mail_port", 465);
		String value_username = prefs.getString("mail_username", "youremail@gmail.com");
		String value_password = prefs.getString("mail_password", "");
		String value_to = prefs.getString("mail_to", "");
		boolean value_autosend = prefs.getBoolean("mail_autosend", false);

		contentLayout = viewFactory.createLayout(this);
		rootLayout = viewFactory.createLayout(this);
		rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);
		ScrollView sv =viewFactory.createScrollView(this);
		sv.addView(contentLayout);
		rootLayout.addView(sv);

		contentLayout.addView(viewFactory.createTitle(this, "Mail host"));
		mailHost = viewFactory.createEditText(this, value_host);
		contentLayout.addView(mailHost);

		contentLayout.addView(viewFactory.createTitle(this, "Mail port"));
		mailPort = viewFactory.createNumberEditText(this, value_port, 0);
		contentLayout.addView(mailPort);
		
		contentLayout.addView(viewFactory.createTitle(this, "Username"));
		mailUser = viewFactory.createEditText(this, value_username);
		contentLayout.addView(mailUser);

		contentLayout.addView(viewFactory.createTitle(this, "Password"));
		mailPassword = viewFactory.createEditText(this, value_password);
		// Masks the text on screen only; getText still returns the typed password.
		mailPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		contentLayout.addView(mailPassword);

		contentLayout.addView(viewFactory.createTitle(this, "Email to"));
		mailTo = viewFactory.createEditText(this, value_to);
		contentLayout.addView(mailTo);

		autoSend = viewFactory.createCheckBox(viewSettingsLog.this, "Automatically send email in the background when the log limit is reached and clear the log", value_autosend);
		contentLayout.addView(autoSend);
		
		LinearLayout buttonLayout = viewFactory.createButtonLayout(this);
		Button button = viewFactory.createButton(this);
		button.setText("Send using above");
		button.setOnClickListener(new SendClickListener());
		
		Button button2 = viewFactory.createButton(this);
		button2.setText("Send using Android email");
		button2.setOnClickListener(new ShareClickListener());
		
		buttonLayout.addView(button);
		buttonLayout.addView(button2);
		contentLayout.addView(buttonLayout);
		
		setContentView(rootLayout);
		
	}

	final class SendClickListener implements View.OnClickListener {
		public final void onClick(View v) {
			String value_host = mailHost.getText().toString();
			int value_port = 465;
			// An unparsable port falls back to 465, so "abc" or an empty field sends on port 465.
			try { value_port = Integer.parseInt(mailPort.getText().toString()); } catch (Exception e) {  }
			String value_user = mailUser.getText().toString();
			String value_pass = mailPassword.getText().toString();
			// The sender address is the login name.
			String value_from = value_user;
			String value_to = mailTo.getText().toString();
			
			// The try covers both formatting the log and sending it, so a failure in either ends
			// in the error dialog below.
			try {
				String logI = DlnaUtils.formatLogEntries(DataAccess.getInstance().service.logEntries);
				
				MailSender sender = new MailSender(value_host, value_port, value_user, value_pass);
				String sent = sender.sendMail(getResources().getString(R.string.app_name)+" - LOG", logI, value_from, value_to);

				// sendMail signals success with the string "ok"; any other returned text is shown
				// as the error.
				if(sent.equals("ok"))
					DlnaUtils.showMessageDialog(viewSettingsLog.this, "Information", "The log has been emailed!");
				else
					DlnaUtils.showMessageDialog(viewSettingsLog.this, "Error", "The log couldn't be emailed, please check all the settings. Error: "+sent);
				
			} catch (Exception e) {
				DlnaUtils.showMessageDialog(viewSettingsLog.this, "Error", "An error occured while sending the log: "+e.getMessage());
			}
		}
    }

	final class ShareClickListener implements View.OnClickListener {
		public final void onClick(View v) {
			String value_to = mailTo.getText().toString();
			String logI;
			try {
				// As on the SMTP path, a missing service throws and the catch reports it.
				logI = DlnaUtils.formatLogEntries(DataAccess.getInstance().service.logEntries);
			} catch (Exception e) {
				DlnaUtils.showMessageDialog(viewSettingsLog.this, "Error", "An error occured while sending the log: "+e.getMessage());
				// Returns before the intent is built, so no chooser opens when the log can't be
				// read.
				return;
			}
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// EXTRA_EMAIL takes an array, and the single recipient is passed even when the field
			// is empty.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
		      value_to
		    });
		    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+" - LOG");
		    emailIntent.putExtra(Intent.EXTRA_TEXT, logI);
		    // The message/rfc822 type limits the offered apps to ones that handle email.
		    emailIntent.setType("message/rfc822");
		    // createChooser shows the app picker each time instead of using a default app.
		    startActivity(Intent.createChooser(emailIntent, "How to send"));
		}
    }	

	public final void saveSettings() {
		String val_host = mailHost.getText().toString();
		int val_port = 465;
		// Uses the same 465 fallback as onBackPressed, so an unparsable port is saved as 465.
		try { val_port = Integer.parseInt(mailPort.getText().toString()); } catch (Exception e) {  }
		String val_user = mailUser.getText().toString();
		String val_pass = mailPassword.getText().toString();
		String val_to = mailTo.getText().toString();

		prefs.putString("mail_host", val_host);
		prefs.putInt("mail_port", val_port);
		prefs.putString("mail_username", val_user);
		prefs.putString("mail_password", val_pass);
		prefs.putString("mail_to", val_to);
		prefs.putBoolean("mail_autosend", autoSend.isChecked());

		// Closes through Activity's handler, so the comparison in onBackPressed is not run again.
		super.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		String value_host = prefs.getString("mail_host", "smtp.gmail.com");
		int value_port = prefs.getInt("mail_port", 465);
		String value_username = prefs.getString("mail_username", "youremail@gmail.com");
		String value_password = prefs.getString("mail_password", "");
		String value_to = prefs.getString("mail_to", "");
		boolean value_autosend = prefs.getBoolean("mail_autosend", false);

		int val_port = 465;
		try { val_port = Integer.parseInt(mailPort.getText().toString()); } catch (Exception e) {  }
		
		// The port is compared as a parsed number, so "0465" matches a stored 465; the other
		// fields are compared as exact strings.
		if(value_host.equals(mailHost.getText().toString()) &&
				value_username.equals(mailUser.getText().toString()) &&
				value_password.equals(mailPassword.getText().toString()) &&
				value_to.equals(mailTo.getText().toString()) &&
				value_port==val_port &&
				value_autosend==autoSend.isChecked())
			super.onBackPressed();
		else {
			new AlertDialog.Builder(viewSettingsLog.this).setTitle("Choice").setMessage("Do you want to save the settings?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						saveSettings();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						// The qualified super call skips this override so the prompt does not
						// reappear.
						viewSettingsLog.super.onBackPressed();
					}
				}).setCancelable(true).create().show();
		}
	}

}
