package com.seldetra.dlnaserver;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A small menu of icon rows shown over the screen for a tapped row; a tap on an entry closes the
 * menu and hands its id to the listener.
 */
public final class ContextMenu {

	public interface ContextMenuListener {
		void onItemSelected(int menuItemId);
	}

	Context context;
	/**
	 * Rows are shown in this order, and ids are not checked for duplicates.
	 */
	ArrayList<ContextMenuItem> items = new ArrayList<ContextMenuItem>();
	ContextMenuListener listener;

	public ContextMenu(Context context) {
		this.context = context;
	}

	public final void addItem(ContextMenuItem item) {
		items.add(item);
	}

	public final void setListener(ContextMenuListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the entries in the order they were added; anchor is the tapped row.
	 */
	public final void show(View anchor) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (final ContextMenuItem item : items) {
			TextView row = new TextView(context);
			row.setText(item.title);
			row.setTextSize(18);
			row.setPadding(12, 12, 24, 12);
			row.setCompoundDrawablePadding(12);
			row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
			// The dialog closes before the listener runs, so a listener that opens another screen
			// or refreshes the list finds the menu already gone.
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// With no listener set, a tap only closes the menu.
					if (listener != null)
						listener.onItemSelected(item.id);
				}
			});
			layout.addView(row);
		}
		dialog.setContentView(layout);
		dialog.show();
	}
}
