/*
 * Robolectric tests of the exit ad. Each test serves a feed file, abc.php, and ad.png from a
 * temporary folder through StubServer, starts NextActivity (which loads the ad), then checks what
 * SaveConfigId holds and what the dialog shows when back is pressed. The tests show the stored ad
 * is replaced only when the feed's count changes. They also show that tapping the ad opens its
 * store page and finishes the activity, while tapping close only finishes it.
 */
package com.cyleto.myexitadd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.StubServer;
import com.ixvetor.networkspeedmeter.NextActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ExitAddTest {

	@Rule
	public TemporaryFolder www = new TemporaryFolder();
	StubServer server;
	Application app = RuntimeEnvironment.getApplication();
	SaveConfigId store = new SaveConfigId();

	@Before
	public void startAdFeed() throws Exception {
		// The server serves only files in the temporary folder, so the image must be copied there.
		Files.copy(Paths.get("stubs/www/ad.png"), www.getRoot().toPath().resolve("ad.png"));
		server = new StubServer(www.getRoot());
		// AsyncTask work runs straight away on the calling thread, so the ad is downloaded and
		// stored before setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopAdFeed() {
		server.stop();
	}

	/** Starts NextActivity with this feed, which loads the ad, and presses back, which shows it. */
	private NextActivity startAndPressBack(String count, String pack) throws Exception {
		// Only count and package vary between tests; the image URL always fetches the same ad.png.
		Files.write(www.getRoot().toPath().resolve("abc.php"), ("{\"client\":{\"count\":\"" + count
				+ "\",\"package\":\"" + pack + "\",\"image\":\"http://ads-feed.example/ad.png\"}}").getBytes());
		NextActivity activity = Robolectric.buildActivity(NextActivity.class).setup().get();
		activity.onBackPressed();
		// Fails unless show() actually opened the dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	/** The shown dialog's ad image (0) or close image (1). */
	private ImageView dialogImage(int index) {
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// This assumes the dialog content holds one layout whose child 0 is the ad image and child
		// 1 is the close image.
		return (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}

	@Test
	public void firstLoadStoresAndShowsTheAd() throws Exception {
		startAndPressBack("1", "com.example.first");
		assertEquals(1, store.Count(app));
		assertEquals("com.example.first", store.RetreiveAdd(app).getPackagename());
		// The expected width of ad.png is 200, so this checks that the downloaded image is the one
		// shown.
		assertEquals(200, ((BitmapDrawable) dialogImage(0).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void sameCountKeepsTheStoredAdAndTappingItOpensItsStorePage() throws Exception {
		startAndPressBack("1", "com.example.first");
		// Same count, different package: the first ad stays stored, so the tap must open
		// com.example.first's page.
		NextActivity activity = startAndPressBack("1", "com.example.other");
		dialogImage(0).performClick();
		Intent storePage = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, storePage.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.first", storePage.getDataString());
		// Tapping the ad both starts the store page and finishes the activity.
		assertTrue(activity.isFinishing());
		assertEquals(1, store.Count(app));
	}

	@Test
	public void changedCountReplacesTheAdAndCloseFinishes() throws Exception {
		startAndPressBack("1", "com.example.first");
		// The count goes from 1 to 2, so the ad is replaced; the row count stays 1, which shows
		// the old row was deleted.
		NextActivity activity = startAndPressBack("2", "com.example.second");
		assertEquals(1, store.Count(app));
		assertEquals("com.example.second", store.RetreiveAdd(app).getPackagename());
		dialogImage(1).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.isFinishing());
		// Close finishes the activity without starting anything.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void missingFeedStoresNothing() {
		// With no abc.php written, the server answers 404, so nothing is stored.
		Robolectric.buildActivity(NextActivity.class).setup();
		assertEquals(0, store.Count(app));
	}
}
