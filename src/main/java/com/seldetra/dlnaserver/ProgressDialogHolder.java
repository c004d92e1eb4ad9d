package com.seldetra.dlnaserver;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Helper class to group a {@link ProgressDialog} and a {@link Context}
 */
public final class ProgressDialogHolder {
    String title = "";
    String message = "";
    ProgressDialog progressDialog;
    Context context;

    public ProgressDialogHolder(Context mcontext) {
    	context=mcontext;
    	progressDialog = new ProgressDialog(context);
    	// The title is read once here, so later changes to the field do not update the dialog.
    	progressDialog.setTitle(title);
    	progressDialog.setIndeterminate(true);
    }
}
