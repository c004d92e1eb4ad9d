package com.seldetra.dlnaserver;

import static com.seldetra.dlnaserver.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import example.web.DnsProvider;
import example.web.VendorApi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the README runs it: viewStart opens with a DLNA server and a dynamic DNS
 * server saved, binds the running service and lists both; it prints the screen's texts and writes
 * its picture to target/viewStart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	VendorApi vendor;
	DnsProvider provider;

	@After
	public void tearDown() {
		vendor.stop();
		provider.stop();
	}

	@Test
	public void opensWithTheSavedServers() throws Exception {
		vendor = new VendorApi(80, new String[] { "Local provider", "http://localhost:8245/nic/update?hostname=%hostname%&myip=%ip%" });
		provider = new DnsProvider(8245, "user", "secret");
		new PreferenceStore(context()).putBoolean("dontshowagain", true);
		// The update URL and user/secret match the DnsProvider above, so an update sent for this
		// entry would get 'good <ip>' rather than 'badauth'.
		save(dlna("Media", 8311, folder.newFolder("Music")), dydns("Home", "http://localhost:8245/nic/update?hostname=%hostname%&myip=%ip%", "user", "secret", false));

		viewStart activity = open();

		assertSame(DataAccess.getInstance().service, activity.service);
		assertTrue(activity.service.running);
		View screen = screen(activity);
		List<String> texts = texts(screen);
		System.out.println("viewStart shows: " + texts);
		// indexOf gives -1 for a missing name, so get(0) would check the first text instead of
		// failing on the index.
		int media = texts.indexOf("Media");
		int home = texts.indexOf("Home");
		assertEquals("stopped", texts.get(home + 1));
		// The one root is the Music folder passed to dlna(), and 8311 is the port given there.
		assertEquals("stopped - 1 root - port 8311", texts.get(media + 1));

		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		File png = new File("target/viewStart.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}
}
