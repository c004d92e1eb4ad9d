package com.seldetra.dlnaserver;

import android.graphics.drawable.Drawable;

/**
 * One entry of a ContextMenu: the id handed to the listener, its title and its icon.
 */
public final class ContextMenuItem {
	/**
	 * The id is all the listener receives, so ids must stay distinct within one menu to be told
	 * apart.
	 */
	final int id;
	final String title;
	final Drawable icon;

	public ContextMenuItem(int id, String title, Drawable icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}
}
