package com.solnolor.abridgebaron;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: does the Android host's part that Robolectric leaves out. It creates the
 * NetworkProtocol service that the app starts, hands it the start intent, and binds it for every
 * screen; it opens the screens that the app starts; it lets the main looper's time run.
 */
public final class Host {

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates and starts the service as Android would for this start intent, and binds it. */
	public static NetworkProtocol startService(Intent intent) {
		NetworkProtocol service = Robolectric.buildService(NetworkProtocol.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), NetworkProtocol.class), service.onBind(intent));
		return service;
	}

	private static NetworkProtocol running;

	/**
	 * Starts the service that the app asked for last (Robolectric also records each bind as a start);
	 * one that already runs in this app gets the intent, as on Android.
	 */
	public static NetworkProtocol startedService() {
		Intent last = null;
		for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
			last = next;
		}
		if (running != null && running.getApplication() == app()) {
			running.onStartCommand(last, 0, 1);
			return running;
		}
		return running = startService(last);
	}

	/** Opens the screen that the app started next, which must be of the given class. */
	public static <T extends Activity> T opened(Class<T> screen) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		idle(0);
		return controller.get();
	}

	/** Runs the main looper for the given time, and everything that is due by then. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
