package com.belmetix.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import adserver.AdServer;

import com.belmetix.mobile.utilities.PackageHelper;
import com.lanravex.aaudi884.BaseActivity;
import com.lanravex.aaudi884.Eula;
import com.lanravex.aaudi884.Home;
import com.lanravex.aaudi884.R;
import com.lanravex.aaudi884.aaudi884;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Joins screens as the app does: each is built from the intent that the one before started, and
 * timers and background loads are waited for in real time.
 */
public class TestFlow {

	/** A new process: no ad manager yet, and the multi-offer screen not yet shown. */
	public static AdServer freshProcess() throws IOException {
		// A new process would have none of these statics set, so each is reset here. Without this,
		// a manager or the shown-offers flag from an earlier test would carry into the next test.
		AdManager.instance = null;
		ReflectionHelpers.setStaticField(PackageHelper.class, "instance", null);
		// If this stays true, Home skips starting the multi-offer screen, so tests that expect it
		// would fail.
		BaseActivity.advertisementsShowed = false;
		AdServer server = AdServer.start();
		// Drops requests recorded by earlier tests, so only this test's requests are counted.
		server.clear();
		return server;
	}

	/** Points the lead and stats reports at the stand-in. */
	public static AdManager managerReportingTo(AdServer server) {
		AdManager manager = AdManager.getAdManagerInstance();
		manager.setLeadUrlString("http://localhost:" + AdServer.PORT + "/bpost");
		manager.setStatsUrlString("http://localhost:" + AdServer.PORT + "/stats");
		return manager;
	}

	/**
	 * Polls at most 100 times, 50 ms apart, which is 5 s. Real sleep lets background threads
	 * finish, and idle() runs what they posted to the main thread. A condition already true costs
	 * no wait.
	 */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 100 && !met; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			met = condition.getAsBoolean();
		}
		assertTrue("waited 5 s in vain", met);
	}

	/**
	 * Advances the paused main looper's clock without real waiting. Only tasks due within the
	 * given time run.
	 */
	public static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static List<String> requestsStartingWith(AdServer server, String prefix) {
		List<String> found = new ArrayList<String>();
		for (String request : server.requests()) {
			if (request.startsWith(prefix)) found.add(request);
		}
		return found;
	}

	/** Waits for the next activity that the app starts and builds it from that intent. */
	public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
		// The lambda can only capture effectively final locals, so the intent is passed out
		// through a one-element array.
		final Intent[] started = new Intent[1];
		// Each call consumes one queued intent, so the first activity started must be of the
		// expected type. An earlier unread start makes the assertion below fail.
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	public static void completeRegistration() {
		IAdManager manager = AdManager.getInstance();
		manager.setRegistrationData("first_name", "Ann");
		manager.setRegistrationData("last_name", "Lee");
		manager.setRegistrationData("email", "ann@example.com");
		manager.setRegistrationData("zip", "12345");
	}

	/** The launcher, then the EULA accepted with its own button: Home as the user first sees it. */
	public static Activity homeFromLauncher() throws Exception {
		// The launcher starts the EULA later, not during setup, so next() waits for it. This only
		// reaches the EULA while no acceptance file exists.
		Robolectric.buildActivity(aaudi884.class).setup();
		Activity eula = next(Eula.class);
		eula.findViewById(R.id.start).performClick();
		return next(Home.class);
	}
}
