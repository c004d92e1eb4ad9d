/*
 * Test helper that plays the device: it creates serviceAll with Robolectric and registers its
 * binder so viewStart's bindService connects, opens activities the app starts, drains the paused
 * main looper and polls for work done on other threads. Tests drive the app through its views:
 * text views are found by their text, clicks climb to the clickable parent, list rows are tapped
 * after a forced layout, and dialogs are answered by button. Servers are prepared by building
 * ServerConfig objects and saving them before opening the screen. serviceController is static and
 * replaced on every open.
 */
package com.seldetra.dlnaserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does for the tests what the phone does for the app: it creates serviceAll when viewStart binds
 * it, opens the activities that the app starts, and runs the main thread's queue.
 */
final class AppHost {
	static ServiceController<serviceAll> serviceController;

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens viewStart as the launcher does (or as an intent with extras asks), with its service. */
	static viewStart open(Intent intent) {
		// The service is created before the activity so its binder exists when onCreate calls
		// bindService; Robolectric hands this binder to the connection for that component name.
		serviceController = Robolectric.buildService(serviceAll.class).create();
		shadowOf((android.app.Application) context()).setComponentNameAndServiceForBindService(
				new ComponentName(context(), serviceAll.class), serviceController.get().onBind(null));
		// setup() runs create, start and resume; the idle afterwards delivers the posted
		// onServiceConnected.
		viewStart activity = Robolectric.buildActivity(viewStart.class, intent).setup().get();
		idle();
		return activity;
	}

	static viewStart open() {
		return open(new Intent(context(), viewStart.class));
	}

	/** Opens the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checks both that some activity was started and that it is of the expected class, by
		// comparing class names.
		assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		// Runs every task queued on the main looper now, which includes service connections,
		// posted view updates and dialog work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 20 ms for up to 15 seconds of real time, idling the main looper each round
		// so work posted from background threads runs; on timeout the message carries the
		// service's log lines, or "-" with no service.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what + "; log: " + (DataAccess.getInstance().service == null ? "-" : log()), System.currentTimeMillis() < end);
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
	}

	static ServerConfig dlna(String name, int port, File... roots) {
		ArrayList<SharedRoot> options = new ArrayList<SharedRoot>();
		for (File root : roots)
			options.add(new SharedRoot(DlnaUtils.generateRandomId(), root.getPath()));
		// Builds an inactive DLNA server with one SharedRoot per given folder, each with a random
		// id.
		return new ServerConfig(DlnaUtils.generateRandomId(), name, "dlna1", false, "", port, true, false, false, options, false, false, true, false);
	}

	static ServerConfig dydns(String name, String url, String username, String password, boolean localIp) {
		return new ServerConfig(DlnaUtils.generateRandomId(), name, "dydns1", false, "", "home.example.org", url, 0, username, password, 1, localIp, true, false, false, false, true, false);
	}

	static void save(ServerConfig... servers) {
		ServerList list = new ServerList();
		list.servers.addAll(Arrays.asList(servers));
		DlnaUtils.saveSettings(context(), list);
	}

	/** Lays the screen out as a 480x800 display would, so lists make their rows. */
	static View layout(View root) {
		// Views are not laid out on their own here; without measure and layout a ListView has no
		// child rows, so getChildAt would find nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return root;
	}

	static View screen(Activity activity) {
		return layout(activity.getWindow().getDecorView());
	}

	static View dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("a dialog shows", dialog != null && dialog.isShowing());
		return dialog.getWindow().getDecorView();
	}

	static AlertDialog alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("an alert shows", dialog != null && dialog.isShowing());
		return dialog;
	}

	static String alertMessage() {
		return shadowOf(alert()).getMessage().toString();
	}

	/** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert that shows. */
	static void answer(int button) {
		alert().getButton(button).performClick();
		idle();
	}

	/** The texts of the shown text views below root, in screen order. */
	static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Hidden or gone views are skipped along with their children, so the texts of inactive
		// tabs stay out; empty texts are skipped too.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/**
	 * Depth-first search returning the first text view whose whole text equals text; unlike
	 * collect, it also looks into hidden views.
	 */
	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static void click(View root, String text) {
		View view = find(root, text);
		assertTrue("no view shows \"" + text + "\" in " + texts(root), view != null);
		// a tab's label sits inside the view that takes the click
		while (!view.hasOnClickListeners() && view.getParent() instanceof View)
			view = (View) view.getParent();
		view.performClick();
		idle();
	}

	/** Taps the list row that shows the given server name. */
	static void tapServer(Activity activity, String name) {
		ListView list = DataAccess.getInstance().serverListView;
		screen(activity);
		for (int i = 0; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), name) != null) {
				// The row index is passed as both position and id; the listener in viewStart reads
				// only the position.
				list.performItemClick(list.getChildAt(i), i, i);
				idle();
				return;
			}
		throw new AssertionError("no row for " + name + " in " + texts(list));
	}

	static List<String> log() {
		// Needs a connected service, since it reads the log view through DataAccess.
		return texts(DataAccess.getInstance().service.logView);
	}

	static boolean logHas(String part) {
		// Matches on a part of any line, so a message embedded in a longer log line counts.
		for (String line : log())
			if (line.contains(part))
				return true;
		return false;
	}
}
