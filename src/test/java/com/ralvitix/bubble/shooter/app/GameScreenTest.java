/*
 * Tests the game screen of Crazy_Level_Selector under Robolectric. Covered here are the options
 * menu toggles, the level selector's paging and locks, skip chances bought with points, saving the
 * level on leave, custom levels sent by intent, and the back key. Every test starts from
 * GameRulesTest's defaults and opens the screen through puzzle(). It then reaches the running
 * GameView.GameThread through thread() or view(), and drives menu items through choose(), which
 * rebuilds the menu each time. Saved progress is both seeded and checked through the same
 * SharedPreferences file that the activity uses.
 */
package com.ralvitix.bubble.shooter.app;

import static com.ralvitix.bubble.shooter.app.AppScreensTest.click;
import static com.ralvitix.bubble.shooter.app.AppScreensTest.idle;
import static com.ralvitix.bubble.shooter.app.GameRulesTest.level;
import static com.ralvitix.bubble.shooter.app.GameRulesTest.played;
import static com.ralvitix.bubble.shooter.app.GameRulesTest.shoot;
import static com.ralvitix.bubble.shooter.app.GameRulesTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The game screen's jobs, through Crazy_Level_Selector as home starts it. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * This is the activity's own preferences file, so tests can seed values such as "maxlevel"
	 * before start and read "level" or "levelCustom" after a pause.
	 */
	SharedPreferences prefs = context.getSharedPreferences(Crazy_Level_Selector.PREFS_NAME, Context.MODE_PRIVATE);

	@Before
	public void defaults() {
		// Reuses GameRulesTest's setup, so static settings and saved values start from the same
		// defaults as the rules tests.
		new GameRulesTest().defaults();
	}

	/**
	 * Runs the activity through setup(), which covers create, start, resume and visible, with the
	 * "style" extra set to 1, as the home screen sends it.
	 */
	static ActivityController<Crazy_Level_Selector> puzzle() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Crazy_Level_Selector.class).putExtra("style", 1);
		return Robolectric.buildActivity(Crazy_Level_Selector.class, intent).setup();
	}

	static GameView.GameThread thread(Crazy_Level_Selector activity) {
		return ((GameView) activity.findViewById(R.id.game)).getThread();
	}

	/**
	 * Calls onCreateOptionsMenu and then onPrepareOptionsMenu, so item titles and visibility
	 * reflect the current settings. Because a new menu is built on every call, callers must call
	 * this again after any choice to see the change.
	 */
	static Menu menu(Crazy_Level_Selector activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	static void choose(Crazy_Level_Selector activity, int id) {
		// Looks the item up in a freshly prepared menu, so the activity receives the same item it
		// would get from a real tap.
		activity.onOptionsItemSelected(menu(activity).findItem(id));
		idle(0);
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void optionsMenuShowsWhatChangesEachSetting() {
		Crazy_Level_Selector activity = puzzle().get();
		GameView view = (GameView) activity.findViewById(R.id.game);
		Score.setSkipNumber(context, 2);
		Menu menu = menu(activity);
		assertEquals("Skip Chance (2)", menu.findItem(Crazy_Level_Selector.MENU_LEVEL_SKIP).getTitle());
		// shown[i] and hidden[i] are a pair. Choosing the visible item of a pair must hide it and
		// show its partner, which the loop checks one pair at a time.
		int[] shown = { Crazy_Level_Selector.MENU_COLORBLIND_MODE_ON, Crazy_Level_Selector.MENU_SOUND_OFF,
				Crazy_Level_Selector.MENU_FULLSCREEN_OFF, Crazy_Level_Selector.MENU_DONT_RUSH_ME };
		int[] hidden = { Crazy_Level_Selector.MENU_COLORBLIND_MODE_OFF, Crazy_Level_Selector.MENU_SOUND_ON,
				Crazy_Level_Selector.MENU_FULLSCREEN_ON, Crazy_Level_Selector.MENU_RUSH_ME };
		for (int i = 0; i < shown.length; i++) {
			assertTrue(menu.findItem(shown[i]).isVisible());
			assertFalse(menu.findItem(hidden[i]).isVisible());
			choose(activity, shown[i]);
			menu = menu(activity);
			assertFalse(menu.findItem(shown[i]).isVisible());
			assertTrue(menu.findItem(hidden[i]).isVisible());
		}
		// These checks show the lasting effect of the four choices: colorblind mode on, don't-rush
		// on, and the fullscreen flag cleared from the window.
		assertEquals(Crazy_Level_Selector.GAME_COLORBLIND, Crazy_Level_Selector.getMode());
		assertTrue(Crazy_Level_Selector.getDontRushMe());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		GameView.GameThread t = view.getThread();
		// Each row is cloned, because a shallow copy would share its rows with mBoard and change
		// along with the board.
		byte[][] board = Arrays.stream(t.mBoard).map(byte[]::clone).toArray(byte[][]::new);
		shoot(view, GameView.LAUNCH_X, 100);
		// No launch sound plays, since sound was switched off in the loop above. Even so, the shot
		// still changes the board.
		assertFalse(played(t, R.raw.sound_launch));
		assertFalse(Arrays.deepEquals(board, t.mBoard));
		choose(activity, Crazy_Level_Selector.MENU_NEW_GAME);
		// New game restores exactly the board that was captured before the shot.
		assertTrue(Arrays.deepEquals(board, t.mBoard));
	}

	@Test
	public void levelSelectorPagesLocksAndStartsALevel() {
		// With "maxlevel" at 20, levels up to 21 are expected to be open. For example, l5 on the
		// 17–32 page is level 21, and its flag is 1.
		prefs.edit().putInt("maxlevel", 20).commit();
		Crazy_Level_Selector activity = puzzle().get();
		choose(activity, Crazy_Level_Selector.MENU_LEVEL_SELECT);
		TextView label = (TextView) activity.findViewById(R.id.level);
		assertEquals("Level: 1 - 16", label.getText().toString());
		assertFalse(activity.mLeftButton.isEnabled());
		activity.mRightButton.performClick();
		assertEquals("Level: 17 - 32", label.getText().toString());
		// l6 on the second page, level 22, has flag -2. Clicking it opens no dialog.
		assertEquals(-2, activity.l6.flag);
		activity.l6.performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.mRightButton.performClick();
		// A second step right is the last page: the right button is disabled, l8 is -2, and l9 to
		// l16 are -1.
		assertEquals(32, activity.l1.level);
		assertEquals(-2, activity.l8.flag);
		assertEquals(-1, activity.l9.flag);
		assertEquals(-1, activity.l16.flag);
		assertFalse(activity.mRightButton.isEnabled());
		activity.mLeftButton.performClick();
		assertEquals(1, activity.l5.flag);

		activity.l5.performClick();
		assertEquals("You Selected Level 21", message());
		// The neutral button leaves the selector open and the level unchanged at index 0.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(View.VISIBLE, activity.mLevelSelector.getVisibility());
		assertEquals(0, thread(activity).getCurrentLevelIndex());
		activity.l5.performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.GONE, activity.mLevelSelector.getVisibility());
		// Level 21 is stored as the zero-based index 20.
		assertEquals(20, thread(activity).getCurrentLevelIndex());
	}

	@Test
	public void skipChancesComeFromPointsAndMoveOnOneLevel() {
		ActivityController<Crazy_Level_Selector> controller = puzzle();
		Crazy_Level_Selector activity = controller.get();
		choose(activity, Crazy_Level_Selector.MENU_LEVEL_SKIP);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry no chance yet"));

		Score.addScore(context, 16000);
		// The pause and resume let the activity pick up the new score. 16000 points give 2 skip
		// chances.
		controller.pause().resume();
		assertEquals(2, Score.getSkipNumber(context));
		choose(activity, Crazy_Level_Selector.MENU_LEVEL_SKIP);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, Score.getSkipNumber(context));
		// One chance is spent to move from index 0 to 1, and the top level reached rises to 1 with
		// it.
		assertEquals(1, thread(activity).getCurrentLevelIndex());
		assertEquals(1, activity.getMaxLevel());

		// Going back to index 0, below the top level reached, makes a skip unneeded. The skip
		// count stays at 1.
		thread(activity).startGame(0);
		choose(activity, Crazy_Level_Selector.MENU_LEVEL_SKIP);
		assertTrue(message().startsWith("No need to use chance!"));
		assertEquals(1, Score.getSkipNumber(context));
	}

	@Test
	public void leavingKeepsTheLevelForTheNextStart() {
		ActivityController<Crazy_Level_Selector> controller = puzzle();
		thread(controller.get()).startGame(3);
		// Destroying the activity saves both the current level and the top level. A new start then
		// resumes at index 3.
		controller.pause().stop().destroy();
		assertEquals(3, prefs.getInt("level", -1));
		assertEquals(3, prefs.getInt("maxlevel", -1));
		assertEquals(3, thread(puzzle().get()).getCurrentLevelIndex());
	}

	@Test
	public void customLevelsOnStartAndOnNewIntent() {
		// Two levels joined by a newline are sent as bytes in "levels". The extra "startingLevel"
		// of 1 picks the second of them.
		String levels = level("0-------") + "\n" + level("-1------");
		Intent custom = new Intent(context, Crazy_Level_Selector.class).putExtra("levels", levels.getBytes());
		ActivityController<Crazy_Level_Selector> controller = Robolectric
				.buildActivity(Crazy_Level_Selector.class, new Intent(custom).putExtra("startingLevel", 1)).setup();
		assertEquals(1, view(controller.get()).getThread().mBoard[1][0]);
		controller.pause();
		// Pausing stores the custom level index under "levelCustom", separate from "level".
		assertEquals(1, prefs.getInt("levelCustom", -1));

		ActivityController<Crazy_Level_Selector> running = puzzle();
		// A plain "style" intent leaves the screen as a GameView.
		running.newIntent(new Intent(context, Crazy_Level_Selector.class).putExtra("style", 1));
		assertTrue(running.get().findViewById(R.id.game) instanceof GameView);
		// This intent has no "startingLevel" extra. The index 1 it opens at matches the
		// "levelCustom" value saved above.
		running.newIntent(custom);
		GameView.GameThread t = view(running.get()).getThread();
		assertEquals(1, t.getCurrentLevelIndex());
		assertEquals(1, t.mBoard[1][0]);
	}

	@Test
	public void backWithNoAdFinishes() {
		Crazy_Level_Selector activity = puzzle().get();
		// The stub InterstitialAd's isLoaded() is always false, so back is expected to finish the
		// activity directly.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
