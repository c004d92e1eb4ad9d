/*
 * Robolectric tests of the DLNA server editor and its roots editor, driven through AppHost as a
 * user would: by clicking texts, typing into fields, pressing Back and answering the save prompts.
 * The first test fills in a new server, picks a root by walking the folder browser down from the
 * device root, saves, and checks both the stored ServerConfig and the row text on the start
 * screen. The second saves one server first, then tries names, ports and roots that must each be
 * refused with a given message while nothing new is saved. Each test gets its own temporary folder
 * for the roots.
 */
package com.seldetra.dlnaserver;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.seldetra.dlnaserver.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import java.io.File;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/** The DLNA server editor and its roots editor, used through their views. */
@RunWith(RobolectricTestRunner.class)
public class DlnaEditorTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	/** Taps the row of the folder dialog that shows text. */
	static void tapFolder(viewServerDLNARoots roots, String text) {
		// Folder rows are maps whose "line1" holds the shown name, such as "Music/" for a folder
		// or "../" for the parent; the row view comes from the adapter because the dialog is not
		// laid out.
		ListView list = roots.folderBrowser.listView;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("line1"))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		throw new AssertionError("no row " + text + " in " + roots.folderBrowser.currentFolder);
	}

	static viewServerDLNA addServer(viewStart start) {
		click(screen(start), "Add DLNA");
		return follow(start, viewServerDLNA.class);
	}

	@Test
	public void savesANewServerWithARootPickedByBrowsing() throws Exception {
		File music = folder.newFolder("Music");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeNet");
		// The shadow WifiManager returns this WifiInfo, so Get current SSID has a known network to
		// copy.
		shadowOf((WifiManager) context().getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		viewStart start = open();
		viewServerDLNA editor = addServer(start);

		editor.serverNameInput.setText("Films");
		click(screen(editor), "Get random port");
		int randomPort = Integer.parseInt(editor.portInput.getText().toString());
		// The random port only has to be free; a fixed port follows so the saved value and the row
		// text can be checked.
		assertTrue(randomPort > 0 && DlnaUtils.isPortAvailable(randomPort));
		editor.portInput.setText("8331");
		for (String box : new String[] { "Vibrate on new connection", "Respawn (auto restart when server crashed)" })
			find(screen(editor), box).performClick();
		editor.wifiAutoCheck.performClick();
		click(screen(editor), "Get current SSID");
		assertEquals(wifi.getSSID(), editor.wifiNetworkInput.getText().toString());

		click(screen(editor), "Roots");
		click(screen(editor), "Add");
		viewServerDLNARoots roots = follow(editor, viewServerDLNARoots.class);
		click(screen(roots), "Browse");
		// The canonical path without its leading slash, split on "/", gives one folder per level,
		// each tapped with a trailing slash; e.g. /tmp/junit1/Music taps "tmp/", "junit1/", then
		// "Music/".
		for (String part : music.getCanonicalPath().substring(1).split("/"))
			tapFolder(roots, part + "/");
		assertEquals(music.getCanonicalPath(), roots.folderBrowser.currentFolder);
		tapFolder(roots, "../");
		assertEquals(music.getParentFile().getCanonicalPath(), roots.folderBrowser.currentFolder);
		tapFolder(roots, "Music/");
		// Confirms the picked folder; the path field then holds it with a trailing slash.
		answer(BUTTON_POSITIVE);
		assertEquals(music.getCanonicalPath() + "/", roots.pathInput.getText().toString());
		roots.onBackPressed();
		// Answers the roots editor's own save prompt, after which it finishes and the editor lists
		// the new root.
		answer(BUTTON_POSITIVE);
		assertTrue(roots.isFinishing());
		assertTrue(texts(screen(editor)).contains(music.getCanonicalPath() + "/"));

		editor.onBackPressed();
		assertEquals("Do you want to save the settings?", alertMessage());
		answer(BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		ServerConfig saved = DlnaUtils.loadSettings(context()).servers.get(0);
		assertEquals("Films", saved.name);
		assertEquals("dlna1", saved.type);
		// The port is stored in the config's interval field.
		assertEquals(8331, saved.interval);
		assertEquals(wifi.getSSID(), saved.wifiNetwork);
		assertTrue(saved.wifiTrigger);
		assertTrue(saved.verbose);
		assertTrue(saved.active);
		assertEquals(music.getCanonicalPath() + "/", saved.options.get(0).path);
		// The row text is built from the state, the root count and the port: "stopped - 1 root -
		// port 8331".
		assertTrue(texts(screen(start)).contains("stopped - 1 root - port 8331"));

		// unchanged, Back closes without asking
		tapServer(start, "Films");
		click(dialog(), "Edit");
		editor = follow(start, viewServerDLNA.class);
		assertEquals("Films", editor.serverNameInput.getText().toString());
		// The latest alert is taken before Back; the same object afterwards shows that no save
		// prompt appeared.
		android.app.AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		assertTrue(before == org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refusesWhatCantBeSaved() throws Exception {
		File movies = folder.newFolder("Movies");
		save(dlna("Media", 8332, movies));
		viewStart start = open();
		viewServerDLNA editor = addServer(start);

		// Each pair is a name and the message expected on save: empty, the saved name in other
		// letter case, "System", and a valid name while no root exists yet.
		String[][] cases = {
				{ "", "You need to fill in a name for the server." },
				{ "media", "The name for the server is already in use or not allowed." },
				{ "System", "The name for the server is already in use or not allowed." },
				{ "Films", "You need to add at least one root location before you can save." } };
		for (String[] c : cases) {
			editor.serverNameInput.setText(c[0]);
			editor.onBackPressed();
			answer(BUTTON_POSITIVE);
			assertEquals(c[0], c[1], alertMessage());
		}
		// A root is put straight into the editor's list in DataAccess, so the checks get past the
		// missing root and reach the port.
		DataAccess.getInstance().currentItems.add(new SharedRoot("r1", movies.getPath()));
		// 8332 is the port of the server saved at the start, so it counts as used by another
		// server.
		editor.portInput.setText("8332");
		editor.onBackPressed();
		answer(BUTTON_POSITIVE);
		assertEquals("The port you entered is already in use by another server, try another one.", alertMessage());
		// The open socket makes 8333 busy on this machine; try-with-resources frees it after the
		// check.
		try (ServerSocket taken = new ServerSocket(8333)) {
			editor.portInput.setText("8333");
			editor.onBackPressed();
			answer(BUTTON_POSITIVE);
			assertTrue(alertMessage().startsWith("The port you entered is not valid"));
		}
		// Every refused save leaves the editor open and the stored list at the one server saved
		// first.
		assertFalse(editor.isFinishing());
		assertEquals(1, DlnaUtils.loadSettings(context()).servers.size());

		// the roots editor refuses a missing folder and the device's root
		click(screen(editor), "Roots");
		click(screen(editor), "Add");
		viewServerDLNARoots roots = follow(editor, viewServerDLNARoots.class);
		// Both paths are refused and keep the roots editor open; only the alert for "/" is
		// checked, after the loop.
		for (String path : new String[] { "/no/such/folder", "/" }) {
			roots.pathInput.setText(path);
			roots.onBackPressed();
			answer(BUTTON_POSITIVE);
			assertFalse(roots.isFinishing());
		}
		assertTrue(alertMessage().startsWith("You cannot set the main directory"));
		// Still only the root added above: the refused paths added nothing.
		assertEquals(1, DataAccess.getInstance().currentItems.size());

		// the free version takes three roots: Add then offers the upgrade and adds nothing
		DataAccess.getInstance().currentItems.add(new SharedRoot("r2", movies.getPath()));
		DataAccess.getInstance().currentItems.add(new SharedRoot("r3", movies.getPath()));
		click(screen(editor), "Add");
		// No roots editor was started; the upgrade dialog shows instead and the list keeps its
		// three roots.
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertTrue(texts(dialog()).contains("Purchase"));
		assertEquals(3, DataAccess.getInstance().currentItems.size());

		// a tap on a root deletes it through the menu
		ListView rootsList = DataAccess.getInstance().rootListView;
		// Lays out the editor so the roots list has child rows to tap; row 2 is r3, the last
		// added.
		screen(editor);
		rootsList.performItemClick(rootsList.getChildAt(2), 2, 2);
		click(dialog(), "Delete");
		assertEquals(2, DataAccess.getInstance().currentItems.size());
		assertFalse(DataAccess.getInstance().currentItems.stream().anyMatch(r -> r.uniqueId.equals("r3")));
	}
}
