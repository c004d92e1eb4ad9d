/*
 * Exercises dynamic DNS updaters end to end against a local DnsProvider on port 8245, which
 * records each accepted update as "hostname ip"; some tests also run a VendorApi on port 80. Saved
 * updaters are started from the main screen. Each test then runs one UpdateTimerTask by hand
 * instead of waiting for its timer, and reads the result from the log. The editor tests open the
 * Add DyDNS screen, wait for its provider spinner, and then drive its fields, the Test and Help
 * buttons, the provider choice and saving on back.
 */
package com.seldetra.dlnaserver;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.seldetra.dlnaserver.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Adapter;

import example.web.DnsProvider;
import example.web.VendorApi;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/** Dynamic DNS updaters against the provider and vendor stand-ins, and their editor. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDnsTest {
	/**
	 * %hostname% and %ip% are filled in for each update, as the logged URL in the first test shows
	 * with home.example.org and 192.168.1.23.
	 */
	static final String URL = "http://localhost:8245/nic/update?hostname=%hostname%&myip=%ip%";
	DnsProvider provider;
	VendorApi vendor;

	@Before
	public void setUp() throws Exception {
		// Keeps the rating dialog from opening over the main screen, so the dialog a tap opens is
		// the server's own.
		new PreferenceStore(context()).putBoolean("dontshowagain", true);
		// Accepts only user and secret; the Away updater's wrong password is answered with
		// badauth.
		provider = new DnsProvider(8245, "user", "secret");
	}

	@After
	public void tearDown() {
		provider.stop();
		// Only tests that start a vendor set this field, and one of them stops it early and nulls
		// it.
		if (vendor != null)
			vendor.stop();
	}

	/**
	 * Makes the Wi-Fi manager report this address, which updaters with the local-address flag put
	 * into %ip%.
	 */
	static void connectWifi(String address) throws Exception {
		WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(address));
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Starts the saved updater from the main screen and runs one update, as its timer does. */
	static void startAndUpdate(viewStart start, String name) {
		tapServer(start, name);
		click(dialog(), "Start");
		// The start line is already in the log once Start is clicked, so no wait is needed here.
		assertTrue(logHas("[" + name + "] - Started Dynamic DNS updates..."));
		// Only the worker whose config name matches runs an update, and its task's run() is called
		// directly rather than through a timer.
		for (ServerController worker : start.service.workers)
			if (worker.config.name.equals(name))
				new UpdateTimerTask(worker.dynDnsUpdater).run();
	}

	@Test
	public void updatesWithTheLocalAddress() throws Exception {
		connectWifi("192.168.1.23");
		save(dydns("Home", URL, "user", "secret", true));
		viewStart start = open();
		startAndUpdate(start, "Home");
		// The provider answers good with the address it recorded; the result arrives later, hence
		// the wait.
		waitFor("the update", () -> logHas("[Home] - Done - Code: 200 - Message: OK - Data: good 192.168.1.23"));
		assertTrue(logHas("[Home] - Updating to URL: http://localhost:8245/nic/update?hostname=home.example.org&myip=192.168.1.23..."));
		assertEquals(Arrays.asList("home.example.org 192.168.1.23"), provider.updates);
	}

	@Test
	public void updatesWithThePublicAddressAndReportsBadCredentials() throws Exception {
		vendor = new VendorApi(80);
		save(dydns("Home", URL, "user", "secret", false), dydns("Away", URL, "user", "wrong", false));
		viewStart start = open();
		startAndUpdate(start, "Home");
		waitFor("the update", () -> logHas("[Home] - Done - Code: 200 - Message: OK - Data: good 127.0.0.1"));
		assertEquals(Arrays.asList("home.example.org 127.0.0.1"), provider.updates);

		startAndUpdate(start, "Away");
		waitFor("the refusal", () -> logHas("[Away] - Done - Code: 200 - Message: OK - Data: badauth"));
		// The refused update leaves the provider's list at its one earlier entry.
		assertEquals(1, provider.updates.size());
	}

	static viewServerDyDNS addUpdater(viewStart start) {
		click(screen(start), "Add DyDNS");
		viewServerDyDNS editor = follow(start, viewServerDyDNS.class);
		// The spinner shows only once the provider list is loaded, so the editor is returned only
		// when its choices are ready.
		waitFor("the provider list", () -> editor.predefinedSpinner.getVisibility() == View.VISIBLE);
		return editor;
	}

	static String[] choices(viewServerDyDNS editor) {
		// Reads the names the spinner offers, in order, straight from its adapter.
		Adapter adapter = editor.predefinedSpinner.getAdapter();
		String[] names = new String[adapter.getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = (String) adapter.getItem(i);
		return names;
	}

	static void pick(viewServerDyDNS editor, int position) {
		// Lays the editor out before and after the selection and then idles; HostShadows.Spinner
		// makes the listener fire after layout, and that is when it fills the URL field.
		screen(editor);
		editor.predefinedSpinner.setSelection(position);
		screen(editor);
		idle();
	}

	@Test
	public void testDialogShowsTheUpdatesLines() throws Exception {
		connectWifi("192.168.1.24");
		viewServerDyDNS editor = addUpdater(open());
		editor.nameField.setText("Home");
		editor.urlField.setText(URL);
		editor.hostnameField.setText("home.example.org");
		editor.usernameField.setText("user");
		editor.passwordField.setText("secret");
		editor.localIpCheck.setChecked(true);
		click(screen(editor), "Test");
		// The Test button writes its own lines, tagged TEST and the name, into the editor's log
		// view rather than the service log.
		waitFor("the test's lines", () -> editor.logView.getText().toString().contains("[TEST Home] - Done - Code: 200 - Message: OK - Data: good 192.168.1.24"));
		assertTrue(editor.logView.getText().toString().contains("[TEST Home] - Starting update..."));
		assertEquals(Arrays.asList("home.example.org 192.168.1.24"), provider.updates);
	}

	@Test
	public void providerListComesFromTheVendorOrTheEditorsOwnList() throws Exception {
		// Each array is one provider, name then URL: the placeholder entry, then Local provider
		// pointing at the local DnsProvider URL.
		vendor = new VendorApi(80, new String[] { "--Select predefined--", "custom" }, new String[] { "Local provider", URL });
		viewStart start = open();
		viewServerDyDNS editor = addUpdater(start);
		assertEquals(Arrays.asList("--Select predefined--", "Local provider"), Arrays.asList(choices(editor)));
		pick(editor, 1);
		assertEquals(URL, editor.urlField.getText().toString());
		click(screen(editor), "Help");
		// The help text lists every placeholder the URL may contain, one per line.
		assertTrue(alertMessage().contains("%hostname%\n%username%\n%password%\n%name%\n%ip%\n%devicemodel%\n%device%"));

		// With no vendor answering, the editor falls back to its own list of 16 entries, where
		// position 14 is No-IP.
		vendor.stop();
		vendor = null;
		editor = addUpdater(start);
		String[] own = choices(editor);
		assertEquals(16, own.length);
		assertEquals("No-IP", own[14]);
		pick(editor, 14);
		assertEquals("https://dynupdate.no-ip.com/nic/update?hostname=%hostname%&myip=%ip%", editor.urlField.getText().toString());
	}

	@Test
	public void editorRefusesWhatCantBeSavedAndSavesTheRest() {
		// Saved first, so that the third case collides with its name.
		save(dydns("Office", URL, "u", "p", true));
		viewServerDyDNS editor = addUpdater(open());
		// Each row is URL, name, interval and the alert expected; "office" collides with the saved
		// "Office", so the name check ignores case, and "mail" is refused although no server has
		// that name.
		String[][] cases = {
				{ "", "Home", "1", "You need to fill in an URL manually or select one from the predefined list." },
				{ URL, "", "1", "You need to fill in a name for the server." },
				{ URL, "office", "1", "The name for the server is already in use or not allowed." },
				{ URL, "mail", "1", "The name for the server is already in use or not allowed." },
				{ URL, "Home", "0", "The timeout needs to be at least one minute." } };
		for (String[] c : cases) {
			editor.urlField.setText(c[0]);
			editor.nameField.setText(c[1]);
			editor.intervalField.setText(c[2]);
			// Back asks whether to save; the positive answer runs the checks, which show the alert
			// instead of closing the screen.
			editor.onBackPressed();
			answer(BUTTON_POSITIVE);
			assertEquals(c[3], alertMessage());
		}
		// None of the refused cases added a server.
		assertEquals(1, DlnaUtils.loadSettings(context()).servers.size());

		// Only the interval was wrong in the last case, so fixing it lets the save go through.
		editor.intervalField.setText("15");
		editor.onBackPressed();
		answer(BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		// The new updater is appended after Office, at index 1.
		ServerConfig saved = DlnaUtils.loadSettings(context()).servers.get(1);
		assertEquals("Home", saved.name);
		assertEquals("dydns1", saved.type);
		// The interval field is stored in the saved config's retries field.
		assertEquals(15, saved.retries);
		assertEquals(URL, saved.updateUrl);
	}
}
