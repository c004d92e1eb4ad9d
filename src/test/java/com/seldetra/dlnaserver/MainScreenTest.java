/*
 * Checks, through clicks on the main screen and its dialogs, how the activity and its bound
 * service handle saved servers. The tests cover adding, starting, stopping, editing and deleting a
 * server, the log tab with its filter, the settings screens, the address list, exiting, the rating
 * dialog, and starting servers on boot or on a fresh open. Every test but the rating one first
 * calls quiet(), so that the dialog found after a tap is the server's own. Assertions read the
 * service's workers list, each worker's updater, the texts on screen, and the settings loaded back
 * with DlnaUtils.
 */
package com.seldetra.dlnaserver;

import static com.seldetra.dlnaserver.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's jobs, run by clicks on its views. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Same template as DynamicDnsTest; ServiceTest reuses it along with home().
	 */
	static final String URL = "http://localhost:8245/nic/update?hostname=%hostname%&myip=%ip%";

	/**
	 * A dynamic DNS config named Home with the local-address flag set.
	 */
	static ServerConfig home() {
		return dydns("Home", URL, "user", "secret", true);
	}

	static void quiet() {
		// Sets the preference that keeps the rating dialog from opening with the main screen.
		new PreferenceStore(context()).putBoolean("dontshowagain", true);
	}

	@Test
	public void addButtonsOpenTheEditorsForANewServer() {
		quiet();
		viewStart start = open();
		click(screen(start), "Add DLNA");
		// Adding opens the editor with an empty id rather than the id of a saved server.
		assertEquals("", follow(start, viewServerDLNA.class).serverUniqueId);
		click(screen(start), "Add DyDNS");
		assertEquals("", follow(start, viewServerDyDNS.class).serverId);
	}

	@Test
	public void startsAndStopsASavedServer() {
		quiet();
		ServerConfig home = home();
		save(home);
		viewStart start = open();
		tapServer(start, "Home");
		click(dialog(), "Start");
		// Starting creates exactly one worker, tied to the saved config by its uniqueId.
		assertEquals(1, start.service.workers.size());
		assertEquals(home.uniqueId, start.service.workers.get(0).config.uniqueId);
		assertTrue(start.service.workers.get(0).dynDnsUpdater.running);
		List<String> texts = texts(screen(start));
		// The status is the text right after the name in the screen's text order.
		assertEquals("started", texts.get(texts.indexOf("Home") + 1));

		// The updater is kept before Stop because stopping removes the worker from the list.
		DynamicDnsUpdater updater = start.service.workers.get(0).dynDnsUpdater;
		tapServer(start, "Home");
		click(dialog(), "Stop");
		assertTrue(start.service.workers.isEmpty());
		assertFalse(updater.running);
		texts = texts(screen(start));
		assertEquals("stopped", texts.get(texts.indexOf("Home") + 1));
	}

	@Test
	public void editOpensTheEditorOfTheServersType() {
		quiet();
		ServerConfig home = home();
		save(home);
		viewStart start = open();
		tapServer(start, "Home");
		click(dialog(), "Edit");
		viewServerDyDNS editor = follow(start, viewServerDyDNS.class);
		assertEquals("Home", editor.nameField.getText().toString());
		assertEquals(URL, editor.urlField.getText().toString());
	}

	@Test
	public void deleteStopsARunningServerAndRemovesIt() {
		quiet();
		// A second server shows that Delete removes only the one tapped.
		save(home(), dydns("Office", URL, "u", "p", true));
		viewStart start = open();
		tapServer(start, "Home");
		click(dialog(), "Start");
		DynamicDnsUpdater updater = start.service.workers.get(0).dynDnsUpdater;
		tapServer(start, "Home");
		// Delete on a running server also stops its updater and drops its worker.
		click(dialog(), "Delete");
		assertFalse(updater.running);
		assertTrue(start.service.workers.isEmpty());
		assertFalse(texts(screen(start)).contains("Home"));
		assertTrue(texts(screen(start)).contains("Office"));
		ServerList saved = DlnaUtils.loadSettings(context());
		assertEquals(1, saved.servers.size());
		assertEquals("Office", saved.servers.get(0).name);
	}

	@Test
	public void logTabShowsTheServersBroadcastsNewestFirstUnderTheFilter() {
		quiet();
		save(home());
		viewStart start = open();
		tapServer(start, "Home");
		click(dialog(), "Start");
		tapServer(start, "Home");
		click(dialog(), "Stop");
		click(screen(start), "Log");

		List<String> log = texts(start.logPanel);
		// Newest first, each line opening with a yyyy-MM-dd HH:mm:ss stamp: the stop line is on
		// top and the service's creation line at the bottom.
		assertTrue(log.get(0), log.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\[Home\\] - Dynamic DNS updates stopped\\.\\.\\."));
		assertTrue(log.get(1).endsWith("[Home] - Started Dynamic DNS updates..."));
		assertTrue(log.get(log.size() - 1).endsWith("[system] - Service created..."));
		assertTrue(texts(screen(start)).contains(log.get(0)));
		TextView stopped = (TextView) find(start.logPanel, log.get(0));
		// Stop lines get their own text colour.
		assertEquals(0xFFFF0D00, stopped.getCurrentTextColor());

		// The filter matches text anywhere in a line: "Home" leaves the start and stop lines, and
		// "lock set" leaves two system lines with the Wi-Fi lock newest.
		start.filterInput.setText("Home");
		log = texts(start.logPanel);
		assertEquals(2, log.size());
		start.filterInput.setText("lock set");
		assertEquals(2, texts(start.logPanel).size());
		assertTrue(texts(start.logPanel).get(0).endsWith("[system] - Wifi lock set..."));
		start.filterInput.setText("");
		// Clearing the filter brings every line back.
		assertTrue(texts(start.logPanel).size() > 4);
	}

	@Test
	public void settingsButtonsOpenBothSettingsScreens() {
		quiet();
		viewStart start = open();
		click(screen(start), "Settings");
		assertNotNull(follow(start, viewSettings.class));
		click(screen(start), "Log email");
		assertNotNull(follow(start, viewSettingsLog.class));
	}

	@Test
	public void addressesShowTheDevicesAddresses() {
		quiet();
		viewStart start = open();
		click(screen(start), "Addresses");
		// The alert lists addresses by family, and under Robolectric the loopback IPv4 address is
		// among them.
		assertTrue(alertMessage(), alertMessage().contains("IPv4: 127.0.0.1\n"));
	}

	@Test
	public void exitStopsTheServiceAndItsWorkers() {
		quiet();
		save(home());
		viewStart start = open();
		tapServer(start, "Home");
		click(dialog(), "Start");
		// Service and updater are kept because the activity finishes and the service is destroyed
		// next.
		serviceAll service = start.service;
		DynamicDnsUpdater updater = service.workers.get(0).dynDnsUpdater;
		click(screen(start), "Exit");
		assertTrue(start.isFinishing());
		// Exit asks the system to stop serviceAll, but that does not destroy it here, so the test
		// destroys it through serviceController before checking the cleanup.
		Intent stopped = shadowOf((Application) context()).getNextStoppedService();
		assertEquals(serviceAll.class.getName(), stopped.getComponent().getClassName());
		serviceController.destroy();
		assertFalse(updater.running);
		assertTrue(service.workers.isEmpty());
		// Destroying the service releases the wake lock and clears the field.
		assertNull(service.wakeLock);
	}

	@Test
	public void rateDialogOpensTheStoreWaitsOrNeverShowsAgain() {
		// No quiet() here, so the rating dialog opens with the screen.
		viewStart start = open();
		click(dialog(), "Rate");
		Intent store = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.seldetra.dlnaserver", store.getDataString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Later closes the dialog without setting the preference, so it opens again next time.
		open();
		click(dialog(), "Later");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new PreferenceStore(context()).getBoolean("dontshowagain", false));

		open();
		click(dialog(), "Never");
		assertTrue(new PreferenceStore(context()).getBoolean("dontshowagain", false));
		// After Never, opening the screen shows no new dialog, so the latest one is still the old
		// one.
		Dialog last = ShadowDialog.getLatestDialog();
		open();
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void bootOpensTheAppAndStartsTheServersMarkedForBoot() {
		quiet();
		// Both the app-wide start-on-boot preference and the server's own flag are set; Office has
		// neither and stays stopped.
		new PreferenceStore(context()).putBoolean("startonboot", true);
		ServerConfig home = home();
		home.autoStartBoot = true;
		save(home, dydns("Office", URL, "u", "p", true));
		// The boot broadcast opens viewStart, and the test then opens that very intent to reach
		// the service.
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent opened = shadowOf((Application) context()).getNextStartedActivity();
		assertEquals(viewStart.class.getName(), opened.getComponent().getClassName());

		viewStart start = open(opened);
		assertEquals(1, start.service.workers.size());
		assertEquals("Home", start.service.workers.get(0).config.name);
		assertTrue(logHas("[system] - Device booted..."));
		List<String> texts = texts(screen(start));
		assertEquals("started", texts.get(texts.indexOf("Home") + 1));
	}

	@Test
	public void aCleanStartStartsTheServersMarkedForIt() {
		quiet();
		ServerConfig home = home();
		// Only the network autostart flag is set, and opening the screen is enough to start Home.
		home.autoStartNetwork = true;
		save(home, dydns("Office", URL, "u", "p", true));
		viewStart start = open();
		assertEquals(1, start.service.workers.size());
		assertEquals("Home", start.service.workers.get(0).config.name);
	}
}
