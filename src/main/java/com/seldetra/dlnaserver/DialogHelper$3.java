package com.seldetra.dlnaserver;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Saves "dontshowagain" so the dialog is not offered again. A null editor skips the save but still
 * closes the dialog.
 */
final class DialogHelper$3  implements View.OnClickListener { public void onClick(View v) {
	if (editor != null) {
		editor.putBoolean("dontshowagain", true);
		editor.commit();
	}
	dialog.dismiss();
}
final DialogHelper helper;
private final Dialog dialog;
private final SharedPreferences.Editor editor;

DialogHelper$3 (DialogHelper dialoghelper, SharedPreferences.Editor editor, Dialog dialog) {
	this.helper = dialoghelper;
	this.editor = editor;
	this.dialog = dialog;
}
}
