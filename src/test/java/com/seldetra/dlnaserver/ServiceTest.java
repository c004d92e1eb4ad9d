/*
 * Tests serviceAll, the background service behind the main screen. It uses broadcasts of the kind
 * the server threads send, a GreenMail SMTPS server on port 3465, the two settings screens, and
 * the shadows for power, Wi-Fi and connectivity. The log tests check the log's size limit and
 * order. They also check automatic emailing: a full log is sent and cleared, while a failed send
 * is logged and the log trimmed. The settings tests check which values are refused or saved on
 * back, and the move of saved servers to external storage. The last tests check the locks the
 * service holds until it is destroyed, and that a server tied to a Wi-Fi network runs only while
 * the device is on that network.
 */
package com.seldetra.dlnaserver;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.seldetra.dlnaserver.AppHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;

import com.icegreen.greenmail.util.DummySSLSocketFactory;

import java.io.File;
import java.security.Security;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The background service: its log, the email of the log, the settings, the locks and Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // GreenMail's SMTPS server needs the JDK's TLS
public class ServiceTest {
	static {
		// GreenMail's certificate is its own: let the mail client take it
		Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
	}

	/**
	 * A non-privileged port for the SMTPS server; mailSettings and the log email screen point the
	 * app at it.
	 */
	static final int SMTPS = 3465;
	MailServer mail;
	PreferenceStore prefs;

	@Before
	public void setUp() throws Exception {
		prefs = new PreferenceStore(context());
		prefs.putBoolean("dontshowagain", true);
		mail = new MailServer(SMTPS, "log@example.org", "logger", "pw");
	}

	@After
	public void tearDown() throws Exception {
		mail.stop();
	}

	/**
	 * Mimics a DLNA server thread's update broadcast, whose action is the package name from
	 * resources plus "update"; the service logs data_message under server_name, as in "[Media] -
	 * message 119".
	 */
	static void broadcast(String server, String message) {
		Intent update = new Intent(context().getString(R.string.package_name) + "update");
		update.putExtra("time", System.currentTimeMillis());
		update.putExtra("from", "ClassThreadDLNA");
		update.putExtra("server_uniqueid", server);
		update.putExtra("server_name", server);
		update.putExtra("server_type", "dlna1");
		update.putExtra("connection_ip", "");
		update.putExtra("data_type", "update");
		update.putExtra("data_message", message);
		context().sendBroadcast(update);
	}

	@Test
	public void theLogKeepsTheNewestEntriesUpToItsLimit() throws Exception {
		// 100 is the smallest limit the settings screen accepts.
		prefs.putInt("maxlogitems", 100);
		open();
		// 120 messages overflow the limit by 20, so the earliest entries drop off, the service's
		// own start lines among them.
		for (int i = 0; i < 120; i++)
			broadcast("Media", "message " + i);
		idle();
		List<String> log = log();
		assertEquals(100, log.size());
		// Message 119 is on top and message 20, the hundredth newest, at the bottom; messages 0 to
		// 19 are gone.
		assertTrue(log.get(0).endsWith("[Media] - message 119"));
		assertTrue(log.get(99).endsWith("[Media] - message 20"));
		// Autosend is off, so a full log sends nothing.
		assertEquals(0, mail.count());
	}

	void mailSettings(int port) {
		prefs.putString("mail_host", "localhost");
		prefs.putInt("mail_port", port);
		prefs.putString("mail_username", "logger");
		prefs.putString("mail_password", "pw");
		prefs.putString("mail_to", "log@example.org");
	}

	@Test
	public void aFullLogIsEmailedAndClearedWithAutosend() throws Exception {
		prefs.putInt("maxlogitems", 100);
		prefs.putBoolean("mail_autosend", true);
		mailSettings(SMTPS);
		open();
		// 97 messages plus the three lines the service logs on its own fill the log to exactly 100
		// without sending it.
		for (int i = 0; i < 97; i++)
			broadcast("Media", "message " + i);
		idle();
		assertEquals(100, log().size());
		assertEquals(0, mail.count());

		// The 98th message makes 101 entries, one over the limit: the whole log is emailed newest
		// first and replaced by one line saying so.
		broadcast("Media", "message 97");
		idle();
		assertEquals(1, mail.count());
		assertEquals("DLNA Server - LOG", mail.message(0)[0]);
		String body = mail.message(0)[2].trim();
		// 101 lines: the 98 messages and the service's three.
		assertEquals(101, body.split("\r?\n").length);
		assertTrue(body.split("\r?\n")[0].endsWith("[Media] - message 97"));
		assertTrue(body.endsWith("[system] - Service created..."));
		assertEquals(1, log().size());
		assertTrue(log().get(0).endsWith("[mail] - The log has been emailed..."));

		// a send that fails is logged and the log is trimmed
		mailSettings(1);
		// Nothing accepts mail on port 1, so the next overflow fails: 1 + 100 entries reach 101,
		// the error is logged on top, and the log is cut back to 100 rather than cleared.
		for (int i = 0; i < 100; i++)
			broadcast("Media", "again " + i);
		idle();
		assertEquals(1, mail.count());
		assertEquals(100, log().size());
		assertTrue(log().get(0), log().get(0).contains("[mail] - Email log error: "));
		assertTrue(log().get(1).endsWith("[Media] - again 99"));
	}

	@Test
	public void logEmailScreenSendsTheLogOrShowsTheError() throws Exception {
		viewStart start = open();
		// A known line to look for in the mailed text.
		broadcast("Media", "Listening for connections...");
		idle();
		click(screen(start), "Log email");
		viewSettingsLog settings = follow(start, viewSettingsLog.class);
		settings.mailHost.setText("localhost");
		settings.mailPort.setText(String.valueOf(SMTPS));
		settings.mailUser.setText("logger");
		settings.mailPassword.setText("pw");
		settings.mailTo.setText("log@example.org");
		// Sends with the values typed on the screen, not saved ones, and reports the result in an
		// alert.
		click(screen(settings), "Send using above");
		assertEquals("The log has been emailed!", alertMessage());
		String[] sent = mail.message(0);
		assertEquals("DLNA Server - LOG", sent[0]);
		assertEquals("log@example.org", sent[1]);
		assertTrue(sent[2].contains("[Media] - Listening for connections..."));

		// A wrong port gives an alert carrying the error, and the mail count stays at one.
		settings.mailPort.setText("1");
		click(screen(settings), "Send using above");
		assertTrue(alertMessage(), alertMessage().startsWith("The log couldn't be emailed, please check all the settings. Error: "));
		assertEquals(1, mail.count());
	}

	@Test
	public void logEmailScreenSharesTheLogAndSavesItsSettingsOnBack() {
		// reopened on its own, with no service bound, it reports that it can't share
		viewSettingsLog alone = Robolectric.buildActivity(viewSettingsLog.class).setup().get();
		click(screen(alone), "Send using Android email");
		assertTrue(alertMessage().startsWith("An error occured while sending the log: "));
		// A failed share starts no chooser.
		assertNull(shadowOf(alone).getNextStartedActivity());

		viewStart start = open();
		click(screen(start), "Log email");
		viewSettingsLog settings = follow(start, viewSettingsLog.class);
		settings.mailTo.setText("me@example.org");
		click(screen(settings), "Send using Android email");
		// Sharing goes through a chooser wrapping an ACTION_SEND of type message/rfc822, with the
		// typed recipient, the subject and the log as text.
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("message/rfc822", share.getType());
		assertArrayEquals(new String[] { "me@example.org" }, share.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("DLNA Server - LOG", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("[system] - Service created..."));

		settings.mailHost.setText("mail.example.org");
		settings.mailPort.setText("587");
		settings.mailUser.setText("me");
		settings.mailPassword.setText("pw");
		settings.autoSend.setChecked(true);
		// Back with a positive answer saves every field to the preferences and closes the screen.
		settings.onBackPressed();
		answer(BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
		assertEquals("mail.example.org", prefs.getString("mail_host", ""));
		// The port is stored as an int, not as the typed text.
		assertEquals(587, prefs.getInt("mail_port", 0));
		assertEquals("me", prefs.getString("mail_username", ""));
		assertEquals("pw", prefs.getString("mail_password", ""));
		assertEquals("me@example.org", prefs.getString("mail_to", ""));
		assertTrue(prefs.getBoolean("mail_autosend", false));
	}

	@Test
	public void settingsRefuseABadLogSizeAndMoveTheServersToTheSdcard() {
		// With no sdcard mounted, turning on saving to it is refused and the preference stays off.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		save(MainScreenTest.home());
		viewStart start = open();
		click(screen(start), "Settings");
		viewSettings settings = follow(start, viewSettings.class);
		settings.saveToSdCheck.setChecked(true);
		settings.onBackPressed();
		answer(BUTTON_POSITIVE);
		assertEquals("We couldn't find an available sdcard, please try again later.", alertMessage());
		assertFalse(prefs.getBoolean("savesettingstosd", false));
		// The box is cleared and storage mounted again, so the next case fails only on the log
		// size.
		settings.saveToSdCheck.setChecked(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		settings.maxLogItems.setText("50");
		settings.onBackPressed();
		answer(BUTTON_POSITIVE);
		assertEquals("Please enter a value between 100-1000000 for the maximum amount of log items.", alertMessage());
		// 50 is below the minimum, and the read still returns 500, the default the test passes.
		assertEquals(500, prefs.getInt("maxlogitems", 500));

		// All three changes are valid now and are saved together.
		settings.maxLogItems.setText("2000");
		settings.wifiLockCheck.setChecked(false);
		settings.saveToSdCheck.setChecked(true);
		settings.onBackPressed();
		answer(BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
		assertEquals(2000, prefs.getInt("maxlogitems", 500));
		assertFalse(prefs.getBoolean("keepwifilock", true));
		assertTrue(prefs.getBoolean("savesettingstosd", false));
		// Saving to the sdcard writes DLNAServer/DataAllFiles on external storage, and loading
		// from there still finds Home.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DLNAServer/DataAllFiles").exists());
		assertEquals("Home", DlnaUtils.loadSettings(context()).servers.get(0).name);
		assertTrue(texts(screen(start)).contains("Home"));
	}

	@Test
	public void theServiceHoldsTheLocksTheSettingsAskForUntilItEnds() {
		// Asks for a full wake lock instead of a partial one.
		prefs.putBoolean("keepdevicealivefull", true);
		viewStart start = open();
		serviceAll service = start.service;
		assertTrue(service.wakeLock.isHeld());
		// WakeLock has no getter for its flags, so the private mFlags field is read by reflection.
		assertEquals(PowerManager.FULL_WAKE_LOCK, (int) ReflectionHelpers.<Integer>getField(service.wakeLock, "mFlags"));
		// keepwifilock is unset here, yet the Wi-Fi lock is held, so the service takes it when the
		// preference is absent.
		assertTrue(service.wifiLock.isHeld());
		PowerManager.WakeLock wakeLock = service.wakeLock;
		WifiManager.WifiLock wifiLock = service.wifiLock;
		// Destroying the service releases both locks.
		serviceController.destroy();
		assertFalse(wakeLock.isHeld());
		assertFalse(wifiLock.isHeld());

		prefs.putBoolean("keepdevicealivefull", false);
		prefs.putBoolean("keepwifilock", false);
		// A fresh open creates a new service, which reads the changed preferences.
		service = open().service;
		assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.<Integer>getField(service.wakeLock, "mFlags"));
		// With keepwifilock off, no Wi-Fi lock is made at all.
		assertEquals(null, service.wifiLock);
	}

	static void wifi(boolean connected) {
		// Sets what the connectivity shadow reports for Wi-Fi, sends the same state as a
		// connectivity change broadcast, then idles before returning so the service has acted on
		// it.
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
		context().sendBroadcast(change);
		idle();
	}

	@Test
	public void aServerRunsWhileWifiIsOnItsNetwork() {
		// The device reports HomeNet, whose BSSID is the network Home is tied to.
		WifiInfo connection = ShadowWifiInfo.newInstance();
		shadowOf(connection).setSSID("HomeNet");
		shadowOf(connection).setBSSID("00:11:22:33:44:55");
		shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connection);
		ServerConfig home = MainScreenTest.home();
		home.wifiTrigger = true;
		home.wifiNetwork = "00:11:22:33:44:55";
		save(home, dydns("Office", MainScreenTest.URL, "u", "p", true));
		viewStart start = open();
		// Nothing starts until a connectivity broadcast arrives, even though the device already
		// reports the network.
		assertTrue(start.service.workers.isEmpty());

		wifi(true);
		assertEquals(1, start.service.workers.size());
		assertEquals("Home", start.service.workers.get(0).config.name);
		// The SSID is quoted as WifiInfo returns it, hence getSSID() rather than a literal.
		assertTrue(logHas("[wifi] - Wifi connected to network \"" + connection.getSSID() + "\" (00:11:22:33:44:55)..."));
		DynamicDnsUpdater updater = start.service.workers.get(0).dynDnsUpdater;

		// on another network it stops, and on its own it starts again
		WifiInfo other = ShadowWifiInfo.newInstance();
		// A connected Wi-Fi with another BSSID stops Home; reconnecting to the saved one starts it
		// again.
		shadowOf(other).setSSID("OtherNet");
		shadowOf(other).setBSSID("66:77:88:99:aa:bb");
		shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(other);
		wifi(true);
		assertTrue(start.service.workers.isEmpty());
		assertFalse(updater.running);
		shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connection);
		wifi(true);
		assertEquals(1, start.service.workers.size());
		// The restarted worker comes with a new updater, so the handle is taken again.
		updater = start.service.workers.get(0).dynDnsUpdater;

		// Losing Wi-Fi stops the server, logs the loss and shows stopped on its row.
		wifi(false);
		assertTrue(start.service.workers.isEmpty());
		assertFalse(updater.running);
		assertTrue(logHas("[wifi] - Wifi connection was lost..."));
		List<String> texts = texts(screen(start));
		assertEquals("stopped", texts.get(texts.indexOf("Home") + 1));
	}
}
