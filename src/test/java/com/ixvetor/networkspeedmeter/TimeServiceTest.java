/*
 * Robolectric tests of TimeService's first promo fetch. Each test serves a copy of stubs/www,
 * sometimes with one file changed or removed, creates the service and waits for its first timer
 * task to finish. It then reads the promo table through DBhelper. The tests show a full fetch
 * stores one row and a large icon is stored at a width of 300. A mainswitch.php of "off" or a
 * missing details.php stores nothing.
 */
package com.ixvetor.networkspeedmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.BitmapFactory;

import com.example.StubServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {

	@Rule
	public TemporaryFolder www = new TemporaryFolder();
	/**
	 * Opens the same promo.db that the service writes to; closeStore closes it after each test.
	 */
	DBhelper store = new DBhelper(RuntimeEnvironment.getApplication());
	Cursor rows;

	@After
	public void closeStore() {
		// rows is set only by fetch, so every test must call fetch.
		rows.close();
		store.close();
	}

	/** stubs/www's promo files in a folder of the test's own, with one file changed (null body: removed). */
	private File promoFilesWith(String name, String body) throws Exception {
		for (File file : new File("stubs/www").listFiles()) {
			Files.copy(file.toPath(), new File(www.getRoot(), file.getName()).toPath());
		}
		File changed = new File(www.getRoot(), name);
		// The old copy is deleted so that a null body leaves the file absent, and the server
		// answers 404 for it.
		changed.delete();
		if (body != null) {
			Files.write(changed.toPath(), body.getBytes("UTF-8"));
		}
		return www.getRoot();
	}

	/** Creates TimeService as the app starts it, against a promo server on folder, and waits for its first fetch to end. */
	private Cursor fetch(File folder) throws Exception {
		StubServer server = new StubServer(folder);
		try {
			TimeService service = Robolectric.buildService(TimeService.class).create().get();
			// Reads the service's private Timer so the test can queue a task behind the fetch.
			Timer timer = ReflectionHelpers.getField(service, "mTimer");
			final CountDownLatch done = new CountDownLatch(1);
			// A Timer runs its tasks one at a time on one thread, so this task, which is due later
			// than the service's first fetch, runs only after that fetch has ended.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					done.countDown();
				}
			}, 0);
			// Fails if the fetch has not ended within 20 s.
			assertTrue(done.await(20, TimeUnit.SECONDS));
			// Cancelling the Timer stops any later fetch from adding rows before the query.
			timer.cancel();
		} finally {
			server.stop();
		}
		// The columns are read by position below: 0 icon, 1 name, 2 description, 3 link, 4
		// install.
		return rows = store.getReadableDatabase().query(
				DBhelper.TABLE, new String[] {"icon", "name", "description", "link", "install"},
				null, null, null, null, null);
	}

	@Test
	public void switchOnStoresThePromo() throws Exception {
		Cursor c = fetch(new File("stubs/www"));
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertTrue(c.getBlob(0).length > 0);
		assertEquals("Speed Booster", c.getString(1));
		assertEquals("Frees memory and speeds up your phone", c.getString(2));
		assertEquals("com.example.speedbooster", c.getString(3));
		assertEquals("on", c.getString(4));
	}

	@Test
	public void largeIconIsStoredScaledDown() throws Exception {
		File folder = promoFilesWith("icon.png", null);
		Files.copy(new File("src/test/resources/large-icon.png").toPath(), new File(folder, "icon.png").toPath());
		Cursor c = fetch(folder);
		c.moveToFirst();
		byte[] icon = c.getBlob(0);
		// A 300 width shows the large icon was scaled down before it was stored.
		assertEquals(300, BitmapFactory.decodeByteArray(icon, 0, icon.length).getWidth());
	}

	@Test
	public void switchOffStoresNothing() throws Exception {
		// "off" in mainswitch.php means no row is stored.
		assertEquals(0, fetch(promoFilesWith("mainswitch.php", "off")).getCount());
	}

	@Test
	public void missingDetailsStoreNothing() throws Exception {
		// Without details.php, the server answers 404 and nothing is stored.
		assertEquals(0, fetch(promoFilesWith("details.php", null)).getCount());
	}
}
