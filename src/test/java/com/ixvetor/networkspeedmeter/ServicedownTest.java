/*
 * Robolectric tests of the Servicedown speed meter. Each test sets up a connected shadow Wi-Fi
 * network, creates the service and lets its meter thread post a first reading. The tests set the
 * ShadowTrafficStats totals, wait for the thread's next post to the main looper and run it, then
 * read notification 0. The expected texts show each reading is the change in received bytes since
 * the last one, in Kb/s or Mb/s. Turning the switch off or losing the network cancels the
 * notification and stops the service.
 */
package com.ixvetor.networkspeedmeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServicedownTest {

	Application app = RuntimeEnvironment.getApplication();
	NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	Servicedown service;

	@Before
	public void connectWifiAndStart() throws Exception {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set so that the custom view's line reads "Type : WIFI".
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		service = Robolectric.buildService(Servicedown.class).create().get();
		// The first reading's total of 10 × 1024 bytes shows as 10.0Kb/s.
		nextReading(10 * 1024);
	}

	@After
	public void stopMeterThread() {
		// Ends the meter thread so it does not keep posting after the test.
		service.onDestroy();
	}

	/** Sets the traffic so far, then waits for the meter's next one-second reading and runs it. */
	private void nextReading(int totalRxBytes) throws InterruptedException {
		ShadowTrafficStats.setTotalRxBytes(totalRxBytes);
		ShadowTrafficStats.setTotalTxBytes(0);
		// Waits at most 500 × 10 ms = 5 s for the thread to post something; idle() then runs that
		// post on the main looper.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void notificationShowsTheSpeedAndConnection() throws Exception {
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("Network Speed Meter", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("10.0Kb/s", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(NextActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// From 10 × 1024 to 60 × 1024 bytes is a rise of 50 × 1024, which the next assertion
		// expects as 50.0Kb/s.
		nextReading(60 * 1024);
		n = shadowOf(nm).getNotification(0);
		assertEquals("50.0Kb/s", n.extras.getString(Notification.EXTRA_TEXT));
		// The small icon is the drawable for 50, the one Ids.kb[50] holds.
		assertEquals(R.drawable.kb50, n.getSmallIcon().getResId());
		// apply inflates the custom RemoteViews so its texts can be read.
		View custom = n.contentView.apply(app, null);
		assertEquals("Network Speed Meter", text(custom, R.id.title));
		assertEquals("Download : 50.0 Kb/s", text(custom, R.id.text));
		assertEquals("Type : WIFI", text(custom, R.id.Conn));

		// A rise of 3 × 1024 × 1024 bytes is shown in the larger unit, as 3.0Mb/s.
		nextReading(60 * 1024 + 3 * 1024 * 1024);
		assertEquals("3.0Mb/s", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void destroyEndsTheMeterThread() throws Exception {
		service.onDestroy();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Picks the threads whose classes are nested in Servicedown and waits up to 3 s for
			// each of them to end.
			if (t.getClass().getEnclosingClass() == Servicedown.class) {
				t.join(3000);
				assertFalse(t.isAlive());
			}
		}
	}

	@Test
	public void switchOffCancelsAndStops() throws Exception {
		// Once false is saved, the next reading cancels the notification and the service stops
		// itself.
		new SaveSettingsPreference(app).saveChecked(false);
		nextReading(20 * 1024);
		assertNull(shadowOf(nm).getNotification(0));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void noConnectionCancelsAndStops() throws Exception {
		// With no active network, the next reading has the same effect as turning the switch off.
		shadowOf(cm).setActiveNetworkInfo(null);
		nextReading(20 * 1024);
		assertNull(shadowOf(nm).getNotification(0));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
