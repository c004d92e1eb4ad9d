package com.seldetra.dlnaserver;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * A click on a folder opens it, a click on a file does nothing. Positions index filePaths, which
 * listFolder keeps in row order.
 */
final class FileBrowser$6 implements AdapterView.OnItemClickListener { public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	File file = new File(browser.filePaths.get(position));
	if(file.isDirectory())
		if(file.canRead()){
			try {
				// The canonical path resolves "..", and if resolving fails the raw path is used
				// instead.
				browser.listFolder(file.getCanonicalPath());
			} catch (Exception e) {
				browser.listFolder(browser.filePaths.get(position));
			}
		} else DlnaUtils.showMessageDialog(browser.context, "Error", "\"" + file.getName() + "\" folder can't be read.");
}

final FileBrowser browser;
FileBrowser$6(FileBrowser browser) {
	this.browser = browser;
}
}
