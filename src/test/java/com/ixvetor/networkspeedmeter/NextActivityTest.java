package com.ixvetor.networkspeedmeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.cyleto.myexitadd.SaveConfigId;
import com.example.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** The app's start, with the promo server and ad feed of stubs/www. */
@RunWith(RobolectricTestRunner.class)
public class NextActivityTest {

	/** Starts the app; returns its switch, after checking the services started in that order. */
	private CheckBox start(Class<?>... services) {
		// setup() takes the activity through create, start and resume, so everything onCreate does
		// has run.
		NextActivity activity = Robolectric.buildActivity(NextActivity.class).setup().get();
		for (Class<?> service : services) {
			// getNextStartedService returns the services in the order they were started, so a
			// wrong order fails this check.
			assertEquals(service.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		}
		// Fails if any service was started beyond those expected.
		assertNull(shadowOf(activity).getNextStartedService());
		return activity.findViewById(R.id.speedmeter);
	}

	@Test
	public void startsTheServicesAndShowsTheSavedSwitch() throws Exception {
		StubServer server = new StubServer(new File("stubs/www"));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			// The switch defaults to on, so both services start, TimeService first.
			CheckBox speedmeter = start(TimeService.class, Servicedown.class);
			assertTrue(speedmeter.isChecked());
			assertEquals("com.example.speedbooster", new SaveConfigId().RetreiveAdd(speedmeter.getContext()).getPackagename());
			// The checkbox listener saves false, so the next start starts only TimeService and
			// shows the box unchecked.
			speedmeter.setChecked(false);
			assertFalse(start(TimeService.class).isChecked());
		} finally {
			server.stop();
		}
	}
}
