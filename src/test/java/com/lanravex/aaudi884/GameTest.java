/*
 * Drives the puzzle app through Robolectric the way a user would: launcher, EULA, Home, the three
 * puzzle boards, About and the boot broadcast. Each test starts from freshProcess, so ad
 * singletons and the once-shown offers flag begin empty. Screens are built from the intent the
 * screen before started, through TestFlow.next. Clock ticks are awaited with real sleeps plus
 * main-looper idling, because the puzzle timer runs in real time. Static fields that a test
 * changes, showAdds and url, are restored in finally blocks.
 */
package com.lanravex.aaudi884;

import static com.belmetix.mobile.sdk.TestFlow.freshProcess;
import static com.belmetix.mobile.sdk.TestFlow.homeFromLauncher;
import static com.belmetix.mobile.sdk.TestFlow.next;
import static com.belmetix.mobile.sdk.TestFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetix.mobile.sdk.activities.MultiOfferActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private Application app;

	/**
	 * Each test begins as a new process, so the offers screen and ad state of an earlier test
	 * cannot leak in.
	 */
	@Before
	public void setUp() throws Exception {
		freshProcess();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * The cast throws ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launchShowsTheLoadingScreenThenTheEulaOnAFirstRun() throws Exception {
		// The launcher starts nothing on setup. The Eula intent only turns up while next idles the
		// looper, and by then the launcher is finishing.
		Activity loading = Robolectric.buildActivity(aaudi884.class).setup().get();
		assertNotNull(loading.findViewById(R.id.mainContainer));
		assertNull(shadowOf(app).getNextStartedActivity());
		next(Eula.class);
		assertTrue(loading.isFinishing());
	}

	@Test
	public void eulaShowsTheNamedLicenceAndAcceptingOpensHomeForGood() throws Exception {
		Robolectric.buildActivity(aaudi884.class).setup();
		Activity eula = next(Eula.class);
		String licence = text(eula, R.id.eula_text);
		assertTrue(licence.contains("Tile Puzzle is licensed"));
		assertFalse(licence.contains("{PRODUCT_NAME}") || licence.contains("{COMPANY_NAME}"));

		eula.findViewById(R.id.start).performClick();
		next(Home.class);
		assertTrue(eula.isFinishing());
		// Accepting writes a file whose first line is true. A second launch reads it and goes
		// straight to Home.
		BufferedReader marker = new BufferedReader(new InputStreamReader(app.openFileInput(Eula.acceptFileName)));
		assertEquals("true", marker.readLine());

		// Clearing the started-activity queue first means next can see only the second launch's
		// intent.
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildActivity(aaudi884.class).setup();
		next(Home.class);
	}

	@Test
	public void homeOpensEachLevelAboutAndTheOffersOncePerProcess() throws Exception {
		// The log is cleared first, so the notification request can only come from this Home.
		ShadowLog.clear();
		Activity home = homeFromLauncher();
		assertEquals("Tile Puzzle", text(home, R.id.title));
		assertEquals(View.VISIBLE, home.findViewById(R.id.advertising_rectangle_view).getVisibility());
		assertTrue(leadboltLog().contains("notification ad requested for section YOUR_NOTIFICATION_SECTION_ID"));
		// Home starts the multi-offer screen on its first showing. The second Home built below
		// starts nothing, because the flag that freshProcess reset is now set.
		assertEquals(MultiOfferActivity.class.getName(),
			shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		int[] levels = { R.id.level_easy, R.id.level_medium, R.id.level_hard };
		String[] names = { "EASY", "MEDIUM", "HARD" };
		// Intents are read straight from the queue and never built, so no puzzle screen runs here.
		for (int i = 0; i < levels.length; i++) {
			home.findViewById(levels[i]).performClick();
			Intent puzzle = shadowOf(app).getNextStartedActivity();
			assertEquals(PuzzleView.class.getName(), puzzle.getComponent().getClassName());
			assertEquals(names[i], puzzle.getStringExtra("level"));
		}
		home.findViewById(R.id.about).performClick();
		assertEquals(About.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Robolectric.buildActivity(Home.class).setup();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bannerFollowsTheAdCode() throws Exception {
		Activity home = homeFromLauncher();
		View banner = home.findViewById(R.id.advertising_rectangle_view);
		// Rows run in order on one banner. Code 0 hides it and code 2 shows it. Code 7 passes its
		// row only because code 2 already showed the banner; the hide-then-set step after the
		// loop, still with code 7, shows that such codes leave the visibility untouched.
		int[][] codeThenVisibility = { { 0, View.GONE }, { 2, View.VISIBLE }, { 7, View.VISIBLE } };
		try {
			for (int[] row : codeThenVisibility) {
				BaseActivity.showAdds = row[0];
				((BaseActivity) home).setBanner(R.id.advertising_rectangle_view);
				assertEquals("code " + row[0], row[1], banner.getVisibility());
			}
			banner.setVisibility(View.GONE);
			((BaseActivity) home).setBanner(R.id.advertising_rectangle_view);
			assertEquals("other codes leave it", View.GONE, banner.getVisibility());
		} finally {
			// showAdds is static, so it goes back to 1 even when an assertion fails.
			BaseActivity.showAdds = 1;
		}
	}

	/** The tiles as shown, row by row. */
	private static List<ImageView> tiles(Activity puzzle) {
		// Rows are the container's children and tiles are each row's children, so list index
		// equals board position.
		List<ImageView> tiles = new ArrayList<ImageView>();
		LinearLayout container = (LinearLayout) puzzle.findViewById(R.id.puzzle_container);
		for (int row = 0; row < container.getChildCount(); row++) {
			ViewGroup cells = (ViewGroup) container.getChildAt(row);
			for (int i = 0; i < cells.getChildCount(); i++) tiles.add((ImageView) cells.getChildAt(i));
		}
		return tiles;
	}

	private static List<Integer> order(Activity puzzle) {
		List<Integer> order = new ArrayList<Integer>();
		// Each tile's tag is an Integer, and equal tag lists mean the same arrangement.
		for (ImageView tile : tiles(puzzle)) order.add((Integer) tile.getTag());
		return order;
	}

	private Activity puzzleAt(Activity home, int level) throws Exception {
		home.findViewById(level).performClick();
		return next(PuzzleView.class);
	}

	private static void back(Activity activity) {
		// Only the ACTION_DOWN of the back key is sent, and that is enough for the tests'
		// isFinishing checks.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void eachLevelCutsThePictureIntoDistinctShuffledTiles() throws Exception {
		Activity home = homeFromLauncher();
		int[] levels = { R.id.level_easy, R.id.level_medium, R.id.level_hard };
		// Boards of 3×3, 4×4 and 5×5.
		int[] counts = { 9, 16, 25 };
		for (int i = 0; i < levels.length; i++) {
			Activity puzzle = puzzleAt(home, levels[i]);
			List<ImageView> tiles = tiles(puzzle);
			assertEquals(counts[i], tiles.size());
			assertEquals(counts[i], new HashSet<Integer>(order(puzzle)).size());
			HashSet<Integer> looks = new HashSet<Integer>();
			for (ImageView tile : tiles) {
				// Pixel (10, 10) must differ between every pair of tiles for the count to match,
				// and each tile bitmap must be at least 11 pixels on each side.
				looks.add(((BitmapDrawable) tile.getDrawable()).getBitmap().getPixel(10, 10));
			}
			assertEquals("every tile looks different", counts[i], looks.size());
			// Backing out leaves the same Home to open the next level from.
			back(puzzle);
			assertTrue(puzzle.isFinishing());
		}
	}

	@Test
	public void tapsMarkSwapAndCountUntilTheSolvedOrderWins() throws Exception {
		Activity puzzle = puzzleAt(homeFromLauncher(), R.id.level_easy);
		List<ImageView> tiles = tiles(puzzle);
		List<Integer> before = order(puzzle);
		// Two taps on one tile mark and then unmark it, with no swap and no move counted.
		tiles.get(0).performClick();
		tiles.get(0).performClick();
		assertEquals("the same tile twice only unmarks", before, order(puzzle));
		assertEquals("0", text(puzzle, R.id.txt_moves));

		// A marked tile followed by another tile swaps their tags and counts one move.
		tiles.get(0).performClick();
		tiles.get(1).performClick();
		assertEquals(before.get(1), order(puzzle).get(0));
		assertEquals(before.get(0), order(puzzle).get(1));
		assertEquals("1", text(puzzle, R.id.txt_moves));

		String clock = text(puzzle, R.id.txt_time);
		until(() -> !text(puzzle, R.id.txt_time).equals(clock));

		// Tapping solves the board like a selection sort. For each position, the tile whose tag
		// equals that position is swapped in; for example, if tag 0 sits at index 4, taps on 0 and
		// 4 bring it home. Earlier positions are already settled, so after the last swap the tags
		// read 0 to 8, the winning order.
		for (int position = 0; position < tiles.size(); position++) {
			int home = order(puzzle).indexOf(position);
			if (home != position) {
				tiles.get(position).performClick();
				tiles.get(home).performClick();
			}
		}
		AlertDialog win = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(win.isShowing());
		assertEquals(puzzle.getString(R.string.win_game), shadowOf(win).getMessage().toString());
		String stopped = text(puzzle, R.id.txt_time);
		// After 1.3 s of real time and an idle, an unchanged time shows the clock stopped at the
		// win.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the clock stops", stopped, text(puzzle, R.id.txt_time));

		// The back image finishes the puzzle as the back key does.
		puzzle.findViewById(R.id.img_back).performClick();
		assertTrue(puzzle.isFinishing());
	}

	@Test
	public void rotationKeepsOrderMovesAndUsesTheRotatedBackground() throws Exception {
		Activity home = homeFromLauncher();
		home.findViewById(R.id.level_medium).performClick();
		// The puzzle is built through a controller kept by the test, so the configuration change
		// below acts on it.
		Intent intent = shadowOf(app).getNextStartedActivity();
		ActivityController<PuzzleView> controller = Robolectric.buildActivity(PuzzleView.class, intent).setup();
		List<ImageView> tiles = tiles(controller.get());
		// Tiles 2 and 5 swap for one move, and tile 0 is left marked when the rotation comes.
		tiles.get(2).performClick();
		tiles.get(5).performClick();
		tiles.get(0).performClick();
		List<Integer> order = order(controller.get());

		RuntimeEnvironment.setQualifiers("+land");
		// After the configuration change, controller.get() returns the activity the test then
		// treats as the rotated one.
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		Activity rotated = controller.get();
		assertEquals(order, order(rotated));
		assertEquals("1", text(rotated, R.id.txt_moves));
		tiles(rotated).get(1).performClick();
		// The mark from before the rotation is not kept: tapping tile 1 only marks it, so order
		// and moves stay as they were.
		assertEquals("a mark on the old board swaps nothing", order, order(rotated));
		assertEquals("1", text(rotated, R.id.txt_moves));
		// Comparing the corner pixel with both drawables shows which background is in use, which
		// needs the two images to differ at (0, 0).
		int shown = ((BitmapDrawable) rotated.findViewById(R.id.mainContainer).getBackground()).getBitmap().getPixel(0, 0);
		int landscape = ((BitmapDrawable) rotated.getResources().getDrawable(R.drawable.background_rotated)).getBitmap().getPixel(0, 0);
		int portrait = ((BitmapDrawable) rotated.getResources().getDrawable(R.drawable.background)).getBitmap().getPixel(0, 0);
		assertEquals(landscape, shown);
		assertNotEquals(portrait, shown);
		back(rotated);
	}

	@Test
	public void theClockRunsOnAfterHomeStopsOnBackAndARestartedProcessDealsAnew() throws Exception {
		homeFromLauncher().findViewById(R.id.level_easy).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		ActivityController<PuzzleView> controller = Robolectric.buildActivity(PuzzleView.class, intent).setup();
		Activity puzzle = controller.get();
		Bundle saved = new Bundle();
		// Pausing, saving and stopping, then restarting, is a trip to the home screen and back;
		// the saved bundle is reused below.
		controller.pause().saveInstanceState(saved).stop();
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		String clock = text(puzzle, R.id.txt_time);
		until(() -> !text(puzzle, R.id.txt_time).equals(clock));

		back(puzzle);
		shadowOf(Looper.getMainLooper()).idle();
		String closed = text(puzzle, R.id.txt_time);
		// Backing out must stop the clock, checked the same way as after a win.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the clock of a closed puzzle stops", closed, text(puzzle, R.id.txt_time));

		// Clearing the static userImages, as a new process would start without it, makes the
		// puzzle restored from the bundle rebuild its tiles. The check asks only that the 3×3
		// board still holds nine distinct tags.
		ReflectionHelpers.setStaticField(PuzzleView.class, "userImages", null);
		Activity restored = Robolectric.buildActivity(PuzzleView.class, intent).setup(saved).get();
		assertEquals(9, new HashSet<Integer>(order(restored)).size());
		back(restored);
	}

	@Test
	public void aMarkLeftWhenThePuzzleClosesDoesNotCarryIntoTheNext() throws Exception {
		Activity home = homeFromLauncher();
		Activity first = puzzleAt(home, R.id.level_easy);
		// The first puzzle closes with tile 0 still marked. In the second puzzle a single tap on
		// tile 4 must swap nothing and count no move.
		tiles(first).get(0).performClick();
		back(first);

		Activity second = puzzleAt(home, R.id.level_easy);
		List<Integer> before = order(second);
		tiles(second).get(4).performClick();
		assertEquals(before, order(second));
		assertEquals("0", text(second, R.id.txt_moves));
		back(second);
	}

	@Test
	public void aboutShowsTheSettingsSharesAndOpensTheWebsite() throws Exception {
		Activity home = homeFromLauncher();
		home.findViewById(R.id.about).performClick();
		Activity about = next(About.class);
		assertEquals("Tile Puzzle", text(about, R.id.title));
		assertEquals("Swap the tiles until the picture is whole again.", text(about, R.id.description));
		assertEquals("Lanravex Games", text(about, R.id.createdBy));

		about.findViewById(R.id.about_tell_a_friend).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		// The share chooser wraps a plain-text send of the recommend string.
		assertEquals(about.getString(R.string.recommend), share.getStringExtra(Intent.EXTRA_TEXT));

		about.findViewById(R.id.about_url).performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.lanravex.example/tilepuzzle", browser.getDataString());

		String url = BaseActivity.url;
		try {
			// With an empty url the About screen hides its link. The static url is restored
			// afterwards even if the assertion fails.
			BaseActivity.url = "";
			Activity noSite = Robolectric.buildActivity(About.class).setup().get();
			assertEquals(View.GONE, noSite.findViewById(R.id.about_url).getVisibility());
		} finally {
			BaseActivity.url = url;
		}
	}

	@Test
	public void bootRequestsTheNotificationAd() {
		ShadowLog.clear();
		// The broadcast is limited to the app's own package. Idling the looper lets the receiver
		// run before the log is read.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(leadboltLog().contains("notification ad requested for section YOUR_NOTIFICATION_SECTION_ID"));
	}

	/** The Leadbolt stand-in's lines: a Home of an earlier test may add its 30 s icon ad among them. */
	private static List<String> leadboltLog() {
		// Only the message text is kept, so tests use contains instead of comparing whole lists.
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Leadbolt")) lines.add(item.msg);
		return lines;
	}
}
