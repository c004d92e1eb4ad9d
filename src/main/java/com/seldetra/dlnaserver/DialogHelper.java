/*
 * Builds and shows the rate-this-app dialog from ViewFactory views, with three buttons. Each
 * button gets its own listener class that holds the dialog and dismisses it after its action: Rate
 * opens the store page first, and Never first writes a flag through the given editor. The helper
 * reference each listener stores is only kept, not read.
 */
package com.seldetra.dlnaserver;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public final class DialogHelper
{
	// view factory instance
	ViewFactory viewFactory = new ViewFactory();

	/**
	 * Asks the user to rate the app: Rate opens the store page, Later only closes, and Never
	 * stores "dontshowagain" through editor.
	 */
	public final void showRateDialog(Context context, SharedPreferences.Editor editor)
	{
		// The app name comes from resources and is used in both the title and the message text.
		String appName = context.getResources().getString(R.string.app_name);
		Dialog dialog = new Dialog(context);
		dialog.setTitle("Rate " + appName);
		LinearLayout layout = viewFactory.createLayout(context);
		layout.addView(viewFactory.createText(context, "If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!"));
		LinearLayout buttons = viewFactory.createButtonRow(context);
		Button rate = viewFactory.createButton(context);
		rate.setText("Rate");
		// Each listener is handed the same dialog so that any of the three buttons can close it.
		rate.setOnClickListener(new RateClickListener(this, context, dialog));
		buttons.addView(rate);
		Button later = viewFactory.createButton(context);
		later.setText("Later");
		later.setOnClickListener(new LaterClickListener(this, dialog));
		buttons.addView(later);
		Button never = viewFactory.createButton(context);
		never.setText("Never");
		never.setOnClickListener(new NeverClickListener(this, editor, dialog));
		buttons.addView(never);
		layout.addView(buttons);
		// The button row is added to the layout last, so it sits below the message.
		dialog.setContentView(layout);
		dialog.show();
	}
	static final class RateClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// The store URI is built from the package_name resource, so it opens this app's own
			// listing.
			context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + context.getResources().getString(R.string.package_name))));
			dialog.dismiss();
		}

		final DialogHelper helper;
		private final Context context;
		private final Dialog dialog;
		RateClickListener(DialogHelper dialoghelper, Context context, Dialog dialog) {
			this.helper = dialoghelper;
			this.context = context;
			this.dialog = dialog;
		}
	}

	static final class LaterClickListener implements View.OnClickListener {
		public void onClick(View v) {
			dialog.dismiss();
		}
		final DialogHelper helper;
		private final Dialog dialog;
		LaterClickListener(DialogHelper dialoghelper, Dialog dialog) {
			this.helper = dialoghelper;
			this.dialog = dialog;
		}
	}

	static final class NeverClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// With a null editor nothing is stored and Never behaves like Later; commit writes the
			// flag before the dialog closes.
			if (editor != null) {
				editor.putBoolean("dontshowagain", true);
				editor.commit();
			}
			dialog.dismiss();
		}
		final DialogHelper helper;
		private final Dialog dialog;
		private final SharedPreferences.Editor editor;

		NeverClickListener(DialogHelper dialoghelper, SharedPreferences.Editor editor, Dialog dialog) {
			this.helper = dialoghelper;
			this.editor = editor;
			this.dialog = dialog;
		}
	}
}
