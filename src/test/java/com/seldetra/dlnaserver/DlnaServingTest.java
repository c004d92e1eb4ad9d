/*
 * Drives the main screen to start DLNA servers, then checks what each one publishes in the shared
 * ContentTree.contentMap and what it serves over real HTTP requests to localhost. The first test
 * builds a small shared folder and saves two servers. It starts both from their dialogs and waits
 * on the log until both listen. It then inspects the entries under the "My-Media_" prefix and
 * fetches two files by their item ids. Finally it stops each server and checks that its entries
 * and port are released while the other server's remain. The second test holds the server's port
 * with its own socket so that the start fails.
 */
package com.seldetra.dlnaserver;

import static com.seldetra.dlnaserver.AppHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wireme.mediaserver.ContentNode;
import com.wireme.mediaserver.ContentTree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.TextItem;

/** DLNA servers started from the main screen build their tree and serve their files on their port. */
@RunWith(RobolectricTestRunner.class)
public class DlnaServingTest {
	/**
	 * A fresh folder for each test, deleted afterwards; the shared roots are built inside it so
	 * every test starts from known files.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	/** The items whose ids start with prefix, by file title. */
	static Map<String, ContentNode> items(String prefix) {
		// Keyed by title, so two items with the same file name under one prefix would leave only
		// the last one scanned.
		Map<String, ContentNode> items = new HashMap<String, ContentNode>();
		// Scans the whole static map, which every running server shares, and keeps only item nodes
		// whose id begins with the prefix.
		for (Map.Entry<String, ContentNode> entry : ContentTree.contentMap.entrySet())
			if (entry.getKey().startsWith(prefix) && entry.getValue().isItem())
				items.put(entry.getValue().getItem().getTitle(), entry.getValue());
		return items;
	}

	static HttpURLConnection get(int port, String id) throws Exception {
		// Opening the connection sends nothing yet; the request goes out when the caller first
		// asks for the response code, content type or stream.
		return (HttpURLConnection) new URL("http://localhost:" + port + "/" + id).openConnection();
	}

	@Test
	public void servesEachFileByItsIdOnTheSavedPortUntilStopped() throws Exception {
		// Shared holds two files at its top and one in a subfolder, so the tree has to reach into
		// Pictures to find all three items.
		File root = folder.newFolder("Shared");
		Files.write(new File(root, "notes.txt").toPath(), "hello notes".getBytes());
		Files.write(new File(root, "song.mp3").toPath(), new byte[] { 1, 2, 3, 4 });
		File pictures = new File(root, "Pictures");
		pictures.mkdir();
		Files.write(new File(pictures, "photo.jpg").toPath(), new byte[] { 9, 8, 7 });
		// Other's root has been removed since it was saved: it serves an empty folder
		save(dlna("My Media", 8321, root), dlna("Other", 8322, new File(folder.getRoot(), "Removed")));
		viewStart activity = open();

		// Each server is started the same way, by tapping its row and choosing Start in the dialog
		// that opens.
		for (String name : new String[] { "My Media", "Other" }) {
			tapServer(activity, name);
			click(dialog(), "Start");
		}
		// The servers start on their own threads, so the test polls the log until two listening
		// lines appear instead of asserting at once.
		waitFor("both servers listen", () -> log().stream().filter(l -> l.contains("Listening for connections...")).count() == 2);
		assertTrue(texts(screen(activity)).contains("started - 1 root - port 8321"));

		// This prefix matches My Media's nodes only; Other's nodes use "Other_" and are checked
		// after My Media stops.
		Map<String, ContentNode> items = items("My-Media_");
		assertEquals(3, items.size());
		assertTrue(items.get("notes.txt").getItem() instanceof TextItem);
		assertTrue(items.get("song.mp3").getItem() instanceof MusicTrack);
		assertTrue(items.get("photo.jpg").getItem() instanceof ImageItem);
		assertEquals("http://0.0.0.0:8321/" + items.get("photo.jpg").getId(), items.get("photo.jpg").getItem().getResources().get(0).getValue());
		assertTrue(ContentTree.contentMap.containsKey("My-Media_2"));

		HttpURLConnection connection = get(8321, items.get("notes.txt").getId());
		assertEquals(200, connection.getResponseCode());
		// The type follows the file: text/plain for the .txt here, image/jpeg for the .jpg next.
		assertEquals("text/plain", connection.getContentType());
		try (InputStream in = connection.getInputStream()) {
			assertArrayEquals("hello notes".getBytes(), in.readAllBytes());
		}
		connection = get(8321, items.get("photo.jpg").getId());
		assertEquals("image/jpeg", connection.getContentType());
		try (InputStream in = connection.getInputStream()) {
			assertArrayEquals(new byte[] { 9, 8, 7 }, in.readAllBytes());
		}
		// An id that names no item gets a 404 rather than a closed connection.
		assertEquals(404, get(8321, "My-Media_text-item-999").getResponseCode());
		// The log line naming the file and client address may arrive after the response body, so
		// it is awaited.
		waitFor("the request in the log", () -> logHas("[My Media] - 127.0.0.1 - Sending \"photo.jpg\"..."));

		tapServer(activity, "My Media");
		click(dialog(), "Stop");
		assertTrue(texts(screen(activity)).contains("stopped - 1 root - port 8321"));
		// Stopping frees the port at once and removes only this server's entries from the shared
		// map.
		assertTrue(DlnaUtils.isPortAvailable(8321));
		assertTrue(items("My-Media_").isEmpty());
		assertFalse(ContentTree.contentMap.containsKey("My-Media_1"));
		assertTrue(ContentTree.contentMap.containsKey("Other_1"));
		// The one worker left is the still running Other.
		assertEquals(1, DataAccess.getInstance().service.workers.size());
		// A refused connection shows nothing listens on 8321 any more; any response at all reaches
		// the AssertionError, which the catch does not swallow.
		try {
			get(8321, items.get("notes.txt").getId()).getResponseCode();
			throw new AssertionError("still serving");
		} catch (java.net.ConnectException expected) {
		}

		tapServer(activity, "Other");
		click(dialog(), "Stop");
		// Stopping the second server clears its entries as well.
		assertFalse(ContentTree.contentMap.containsKey("Other_1"));
	}

	@Test
	public void aTakenPortStopsTheServerWithAnError() throws Exception {
		save(dlna("Busy", 8323, folder.newFolder("Busy")));
		viewStart activity = open();
		// The socket holds port 8323 while the server tries to start, and is closed only once the
		// error is in the log.
		try (ServerSocket taken = new ServerSocket(8323)) {
			tapServer(activity, "Busy");
			click(dialog(), "Start");
			waitFor("the error", () -> logHas("[Busy] - Couldn't start server"));
		}
		// Joins the failed server's thread and then idles, so nothing it posts can arrive after
		// the checks below.
		activity.service.workers.get(0).dlnaServer.serverThread.join();
		idle();
		assertFalse(logHas("[Busy] - Listening for connections..."));
		// A server that never listened leaves no tree entries behind.
		assertTrue(items("Busy_").isEmpty());
	}
}
