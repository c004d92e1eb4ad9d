package com.seldetra.dlnaserver;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app's store page through a market URI built from the package_name string, then closes
 * the dialog.
 */
final class DialogHelper$1 implements View.OnClickListener { public void onClick(View v) {
	context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + context.getResources().getString(R.string.package_name))));
	dialog.dismiss();
}

final DialogHelper helper;
private final Context context;
private final Dialog dialog;
DialogHelper$1(DialogHelper dialoghelper, Context context, Dialog dialog) {
	this.helper = dialoghelper;
	this.context = context;
	this.dialog = dialog;
}
}
