package com.seldetra.dlnaserver;

import android.app.Dialog;
import android.view.View;

/**
 * Only closes the dialog and stores nothing.
 */
final class DialogHelper$2  implements View.OnClickListener { public void onClick(View v) {
	dialog.dismiss();
}
final DialogHelper helper;
private final Dialog dialog;
DialogHelper$2 (DialogHelper dialoghelper, Dialog dialog) {
	this.helper = dialoghelper;
	this.dialog = dialog;
}
}
