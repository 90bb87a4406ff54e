package com.belmetix.mobile.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import adserver.AdServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric as a phone would, from the launcher (or from
 * -Dactivity=), with the ad-server stand-in on localhost, and follows the taps of -Dtaps (or of
 * standard input, one per line, with -Dtaps=-). After the launch and after each tap it prints the
 * top screen's texts and saves it as target/screens/NN-Name.png. -Dbroadcast= sends a broadcast
 * instead. It sits in the SDK's package to point the ad manager's lead and stats urls at the
 * stand-in. Its name keeps it out of the test command: mvn test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/**
	 * A screen on the stack, with the screen that started it for a result, if any, and the
	 * orientation that it was last laid out for.
	 */
	private static class Screen {
		/**
		 * Kept from setup on, so the lifecycle can be driven and the current activity read even
		 * after a recreation.
		 */
		ActivityController<? extends Activity> controller;
		Screen caller;
		/**
		 * Compared with the current orientation when the screen comes back to the top, to replay a
		 * rotation it missed.
		 */
		int orientation;

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	private AdServer server;
	/**
	 * Numbers the screenshots 00, 01 and so on.
	 */
	private int shot = 0;
	/**
	 * Counts of server requests and log lines already printed, so each report prints only new
	 * ones.
	 */
	private int seenRequests = 0;
	private int seenLeadbolt = 0;
	/**
	 * Compared by reference, so the same toast is not printed twice.
	 */
	private CharSequence lastToast;

	@Test
	public void run() throws Exception {
		server = AdServer.start();
		Application app = RuntimeEnvironment.getApplication();
		startAdManager(app);
		String broadcast = System.getProperty("broadcast");
		// A broadcast run starts no activity. It waits, reports what was sent and ends.
		if (broadcast != null) {
			System.out.println("broadcast: " + broadcast);
			app.sendBroadcast(new Intent(broadcast));
			settle();
			reports();
			return;
		}
		Intent start = new Intent(Intent.ACTION_MAIN);
		// The host app's launcher activity, unless -Dactivity names another.
		start.setClassName(app, System.getProperty("activity", "com.lanravex.aaudi884.aaudi884"));
		push(start, null);
		// Runs whatever the first screen posted for now, before the first print.
		shadowOf(Looper.getMainLooper()).idle();
		show("launch");
		// Noted so that a screen opened by a timer during settle gets its own print.
		Activity first = top();
		settle();
		// The stack may be empty here if the first screen finished.
		if (stack.isEmpty() || top() != first) show("its timer");
		String taps = System.getProperty("taps", "");
		if (taps.equals("-")) {
			BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
			// One tap per line. Reading stops at the end of input or once the app has closed.
			for (String tap = input.readLine(); tap != null && !stack.isEmpty(); tap = input.readLine()) step(tap.trim());
		} else {
			// An empty -Dtaps gives one empty tap, which step skips.
			for (String tap : taps.split(",")) {
				if (!stack.isEmpty()) step(tap.trim());
			}
		}
	}

	/** As a host app does at its start: the ad manager, its urls, then the SDK settings given. */
	private void startAdManager(Application app) {
		IAdManager manager = AdManagerFactory.createInstance(app);
		TestFlow.managerReportingTo(server);
		String interval = System.getProperty("registrationInterval");
		// Each setting applies only when its property is given. Otherwise the stored or default
		// value stays.
		if (interval != null) manager.setRegistrationInterval(Integer.parseInt(interval));
		String required = System.getProperty("registrationRequired");
		if (required != null) manager.setRegistrationRequired(Boolean.parseBoolean(required));
		String mode = System.getProperty("registrationMode");
		// The name must match a RegistrationMode constant exactly, or valueOf throws.
		if (mode != null) manager.setRegistrationMode(IAdManager.RegistrationMode.valueOf(mode));
	}

	private void step(String tap) throws Exception {
		// Blank entries, such as from ",," or an empty line, do nothing.
		if (tap.length() == 0) return;
		tap(tap);
		settle();
		show(tap);
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	private void push(Intent intent, Screen caller) throws Exception {
		// An intent without a component would leave the app, so it is printed, not followed.
		if (intent.getComponent() == null) {
			System.out.println("  -> intent for another app, not followed: " + describe(intent));
			return;
		}
		if (!stack.isEmpty()) {
			// The screen below loses focus and stops first, as on a device when another screen
			// covers it.
			stack.get(stack.size() - 1).controller.windowFocusChanged(false).pause().stop();
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Screen screen = new Screen();
		screen.caller = caller;
		stack.add(screen);
		// setup runs the activity through create, start, resume and visible. Focus then marks it
		// as the top window.
		screen.controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
		// Records the orientation the screen was laid out for.
		screen.orientation = orientation();
	}

	private static String describe(Intent intent) {
		// A chooser intent wraps the real one, whose action and text are shown too.
		Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "");
		if (inner != null) {
			text += " [" + inner.getAction() + " text=" + inner.getStringExtra(Intent.EXTRA_TEXT) + "]";
		}
		return text;
	}

	/** Waits for timers and background loads (real time, and the same on the looper's clock). */
	private void settle() throws Exception {
		// Eight rounds of 200 ms give 1.6 s of real time and of looper time. Delayed posts within
		// that fire, and background threads get time to answer.
		for (int i = 0; i < 8; i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// Screens started or finished in this round are handled first, so the page loads below
			// belong to the current top.
			follow();
			// Only the top activity's views are searched, so a dialog's web view is not reached.
			finishPageLoads(top() == null ? null : top().getWindow().getDecorView());
		}
	}

	/** Robolectric's web view loads nothing: each page it is given counts as loaded at once. */
	private static void finishPageLoads(View view) {
		if (view instanceof WebView) {
			WebView web = (WebView) view;
			String url = shadowOf(web).getLastLoadedUrl();
			// The url is kept in the view's tag, so each page is reported finished once rather
			// than every round.
			if (url != null && !url.equals(web.getTag())) {
				web.setTag(url);
				System.out.println("  web view loads " + url);
				web.getWebViewClient().onPageFinished(web, url);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) finishPageLoads(((ViewGroup) view).getChildAt(i));
		}
	}

	/** Builds each activity started since, and pops each finished one, handing its result back. */
	private void follow() throws Exception {
		boolean changed = true;
		// Repeats until a pass changes nothing, since a pop can let the screen below start another
		// and a new screen can finish at once.
		while (changed && !stack.isEmpty()) {
			changed = false;
			Screen current = stack.get(stack.size() - 1);
			ShadowActivity.IntentForResult started = shadowOf(current.activity()).getNextStartedActivityForResult();
			if (started != null) {
				// A negative request code means a plain start, so the new screen has no caller to
				// answer.
				push(started.intent, started.requestCode >= 0 ? current : null);
				changed = true;
				continue;
			}
			// Any screen may finish, not only the top. The search runs top down, pops one screen
			// per pass and starts over.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Screen screen = stack.get(i);
				if (screen.activity().isFinishing()) {
					boolean wasTop = i == stack.size() - 1;
					// Driven through to destroy before its result is handed back.
					screen.controller.pause().stop().destroy();
					stack.remove(i);
					// Only a caller still on the stack gets the result.
					if (screen.caller != null && stack.contains(screen.caller)) {
						ShadowActivity finished = shadowOf(screen.activity());
						shadowOf(screen.caller.activity()).receiveResult(
							new Intent(screen.activity().getIntent()), finished.getResultCode(), finished.getResultIntent());
					}
					if (wasTop && !stack.isEmpty()) {
						Screen below = stack.get(stack.size() - 1);
						// Only when the top went: the screen below comes back through restart and
						// resume.
						below.controller.restart().resume();
						// A rotation that happened while it was covered is applied now.
						if (below.orientation != orientation()) rotated(below);
						below.controller.windowFocusChanged(true);
					}
					changed = true;
					break;
				}
			}
		}
	}

	private static int orientation() {
		// Read from the app's resources, which setQualifiers changes.
		return RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation;
	}

	/**
	 * The screen turned: a configuration change, so an activity that does not handle it is
	 * recreated from its saved state. A screen below the top gets it when it comes back.
	 */
	private static void rotated(Screen screen) {
		Activity before = screen.activity();
		// Recreates the activity unless it declares that it handles the change, so the controller
		// may now hold a new one.
		screen.controller.configurationChange();
		// A recreated activity has to be made visible again before it draws or takes touches.
		if (screen.activity() != before) screen.controller.visible();
		screen.orientation = orientation();
	}

	private static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog counts only while it still shows.
		return (dialog != null && dialog.isShowing()) ? dialog : null;
	}

	private void tap(String tap) throws Exception {
		System.out.println("tap: " + tap);
		Activity activity = top();
		Dialog dialog = dialog();
		// Taps go to the dialog when one shows, as it covers the activity.
		View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		if (tap.equals("back")) {
			// Down then up, the pair a hardware key sends.
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (dialog != null) dialog.dispatchKeyEvent(key); else activity.dispatchKeyEvent(key);
			}
			return;
		}
		if (tap.equals("rotate")) {
			// Flips between landscape and portrait. Only the top screen turns now, and the others
			// turn when they return.
			RuntimeEnvironment.setQualifiers(orientation() == Configuration.ORIENTATION_LANDSCAPE ? "+port" : "+land");
			rotated(stack.get(stack.size() - 1));
			return;
		}
		if (tap.startsWith("@")) {
			// @x:y are screenshot coordinates. The dialog's offset in the shot is subtracted.
			String[] at = tap.substring(1).split(":");
			float[] origin = origin(activity, dialog);
			touch(dialog, activity, Float.parseFloat(at[0]) - origin[0], Float.parseFloat(at[1]) - origin[1]);
			return;
		}
		// hint=value fills the field with that hint. A leading = does not count as a fill.
		int equals = tap.indexOf('=');
		if (equals > 0) {
			EditText field = (EditText) find(root, tap.substring(0, equals), true);
			field.setText(tap.substring(equals + 1));
			return;
		}
		View view = null;
		// A resource id name is tried first, then shown text.
		int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
		if (id != 0) view = root.findViewById(id);
		if (view == null) view = find(root, tap, false);
		// A hidden view is not tapped, since a user could not reach it.
		if (view == null || !view.isShown()) {
			System.out.println("  nothing shown to tap is " + tap);
			return;
		}
		touch(dialog, activity, view);
	}

	/** Touches the middle of the view, scrolled into sight. */
	private void touch(Dialog dialog, Activity activity, View view) {
		// Scrolls the view into sight, immediately, so that the location read below reflects the
		// scroll.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		// Lets any posted scroll and layout run before the location is read.
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		// Window coordinates, which the window's touch dispatch expects.
		view.getLocationInWindow(at);
		touch(dialog, activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	/**
	 * Gives a touch, down then up, at x,y of the top window (the dialog's, if one shows), so that
	 * it reaches the view there or the nearest one around it that takes touches.
	 */
	private void touch(Dialog dialog, Activity activity, float x, float y) {
		// Both events share one down time, as parts of one gesture.
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, x, y, 0);
			if (dialog != null) dialog.dispatchTouchEvent(event); else activity.dispatchTouchEvent(event);
			// The events come from a pool, so each is returned once dispatched.
			event.recycle();
		}
	}

	/** The first shown text view whose text (or, for fields, hint) is the given one. */
	private static View find(View view, String text, boolean hint) {
		// A view that is not visible is skipped together with its children.
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView) {
			CharSequence shown = hint ? ((TextView) view).getHint() : ((TextView) view).getText();
			// Compared after trimming, so spaces around a label do not matter.
			if (shown != null && shown.toString().trim().equals(text)) return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text, hint);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof EditText) {
			// Fields print as hint=text, the same form a tap uses to fill them.
			out.add(((EditText) view).getHint() + "=" + ((EditText) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString().replace('\n', ' ');
			// Newlines are flattened and texts cut at 90 characters, keeping one line per view.
			out.add(text.length() > 90 ? text.substring(0, 90) + "..." : text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
		}
	}

	private void show(String step) throws Exception {
		if (stack.isEmpty()) {
			System.out.println("== the app has closed");
			return;
		}
		Activity activity = top();
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + name + " (after " + step + ")");
		List<String> out = new ArrayList<String>();
		texts(activity.getWindow().getDecorView(), out);
		for (String text : out) System.out.println("   " + text);
		Dialog dialog = dialog();
		if (dialog != null) {
			out.clear();
			texts(dialog.getWindow().getDecorView(), out);
			System.out.println("   dialog: " + String.join(" | ", out));
		}
		reports();
		// Two-digit step number, then the activity name, e.g. 03-RegistrationActivity.png.
		save(activity, dialog, String.format("%02d-%s.png", shot++, name));
	}

	/** What the app did beside the screen since the last step: a toast, and the stand-ins' requests. */
	private void reports() {
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		// Compared by reference, so only a new toast prints, even when its text matches the last
		// one.
		if (toast != null && toast != lastToast) System.out.println("   toast: " + toast);
		lastToast = toast;
		List<String> requests = server.requests();
		// Only requests after those already printed.
		for (String request : requests.subList(seenRequests, requests.size())) {
			System.out.println("   stand-in got: GET " + request);
		}
		seenRequests = requests.size();
		// Log lines under this tag are printed the same way, only the new ones.
		List<ShadowLog.LogItem> leadbolt = ShadowLog.getLogsForTag("Leadbolt");
		for (ShadowLog.LogItem line : leadbolt.subList(seenLeadbolt, leadbolt.size())) {
			System.out.println("   Leadbolt: " + line.msg);
		}
		seenLeadbolt = leadbolt.size();
	}

	/** Where the dialog's window, if one shows, stands on the screenshot: in the middle. */
	private static float[] origin(Activity activity, Dialog dialog) {
		// No dialog, no offset.
		if (dialog == null) return new float[2];
		View screen = activity.getWindow().getDecorView(), box = dialog.getWindow().getDecorView();
		// A dialog is taken to sit centred. A 1080 x 1920 screen and a 900 x 600 box give an
		// origin of 90, 660.
		return new float[] { (screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f };
	}

	private static void save(Activity activity, Dialog dialog, String file) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// At least 1 x 1, since createBitmap refuses a zero size, as before the first layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
			Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Ends running state animations, so drawables are drawn in their final state.
		screen.jumpDrawablesToCurrentState();
		screen.draw(canvas);
		if (dialog != null) {
			View box = dialog.getWindow().getDecorView();
			// Dims the screen behind the dialog, alpha 120 of 255, as a window's dim would.
			canvas.drawColor(Color.argb(120, 0, 0, 0));
			float[] origin = origin(activity, dialog);
			// Shifts the canvas so the dialog is drawn where origin places it.
			canvas.translate(origin[0], origin[1]);
			box.jumpDrawablesToCurrentState();
			box.draw(canvas);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved target/screens/" + file);
	}
}
