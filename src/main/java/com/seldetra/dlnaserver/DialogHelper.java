package com.seldetra.dlnaserver;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Holds a ViewFactory for the dialog click handlers below.
 */
public final class DialogHelper
{
	// view factory instance
	ViewFactory dialogs = new ViewFactory();

	/**
	 * Asks the user to rate the app: Rate opens the store page, Later only closes, and Never
	 * stores "dontshowagain" through editor.
	 */
	public final void showRateDialog(Context context, SharedPreferences.Editor editor)
	{
		String appName = context.getResources().getString(R.string.app_name);
		Dialog dialog = new Dialog(context);
		dialog.setTitle("Rate " + appName);
		LinearLayout layout = dialogs.createLayout(context);
		layout.addView(dialogs.createText(context, "If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!"));
		LinearLayout buttons = dialogs.createButtonRow(context);
		Button rate = dialogs.createButton(context);
		rate.setText("Rate");
		rate.setOnClickListener(new DialogHelper$1(this, context, dialog));
		buttons.addView(rate);
		Button later = dialogs.createButton(context);
		later.setText("Later");
		later.setOnClickListener(new DialogHelper$2(this, dialog));
		buttons.addView(later);
		Button never = dialogs.createButton(context);
		never.setText("Never");
		never.setOnClickListener(new DialogHelper$3(this, editor, dialog));
		buttons.addView(never);
		layout.addView(buttons);
		dialog.setContentView(layout);
		dialog.show();
	}
}
