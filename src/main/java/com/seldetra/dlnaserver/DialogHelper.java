package com.seldetra.dlnaserver;

/**
 * Holds a ViewFactory for the dialog click handlers below.
 */
public final class DialogHelper
{
	// view factory instance
	ViewFactory dialogs = new ViewFactory();
}
