/*
 * Robolectric tests of the game rules, run through Crazy_Level_Selector on level text built here
 * and passed in through the "levels" extra. Touches go through the view in board units, frames are
 * stepped by calling updateGame directly, and sounds are checked through the SoundPool shadow.
 * Static settings and the score are reset before each test, since they would otherwise carry over
 * from one test to the next.
 */
package com.ralvitix.bubble.shooter.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The game as Crazy_Level_Selector runs it, on custom levels made here. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	/**
	 * One empty row: eight cells, with '-' for empty.
	 */
	static final String EMPTY_ROW = "--------";

	/** A level text: the given top rows, the rest empty. */
	static String level(String... rows) {
		// Pads to 96 characters, 12 rows of 8, filled row by row: level("01------") puts colour 0
		// in column 0 and colour 1 in column 1 of the top row.
		StringBuilder level = new StringBuilder(String.join("", rows));
		while (level.length() < 96) {
			level.append(EMPTY_ROW);
		}
		return level.toString();
	}

	static ActivityController<Crazy_Level_Selector> start(String levels) {
		// All levels go in one byte text, one level per line.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Crazy_Level_Selector.class)
				.putExtra("levels", levels.getBytes());
		return Robolectric.buildActivity(Crazy_Level_Selector.class, intent).setup();
	}

	static GameView view(android.app.Activity activity) {
		// The GameView is the activity's only content view.
		return (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A touch at a point given in board units. */
	static void touch(GameView view, int action, float x, float y) {
		GameView.GameThread t = view.getThread();
		// Applies the same scale and offset that the thread undoes, so x and y arrive as board
		// units.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * t.mScale + t.mOffsetX, y * t.mScale + t.mOffsetY, 0));
	}

	static void tap(GameView view) {
		// Touches the top middle; on a won or lost board, the lift moves on.
		touch(view, MotionEvent.ACTION_DOWN, GameView.LAUNCH_X, 0);
		touch(view, MotionEvent.ACTION_UP, GameView.LAUNCH_X, 0);
	}

	static void fly(GameView.GameThread t) {
		// Steps frames until the bubble sticks; 500 frames of 8 units is far more than any flight
		// here needs.
		for (int i = 0; i < 500 && t.mFlying; i++) {
			t.updateGame();
		}
	}

	/** Aims at (x, y), shoots, and lets the bubble fly until it sticks. */
	static void shoot(GameView view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		// Fails if the lift didn't launch, for example while another bubble is flying.
		assertTrue(view.getThread().mFlying);
		fly(view.getThread());
	}

	static boolean played(GameView.GameThread t, int rawId) {
		return shadowOf(t.mSoundPool).wasResourcePlayed(rawId);
	}

	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void defaults() {
		// These settings and the score are static and would otherwise carry over from an earlier
		// test.
		Crazy_Level_Selector.setDontRushMe(false);
		Crazy_Level_Selector.setSoundOn(true);
		Crazy_Level_Selector.setMode(Crazy_Level_Selector.GAME_NORMAL);
		Score.setScore(context, 0);
	}

	@Test
	public void playsALevelToTheNext() throws Exception {
		// In a fresh process, points added before the total is read still add to the stored one.
		Score.setScore(context, 100);
		java.lang.reflect.Field notLoaded = Score.class.getDeclaredField("Score");
		notLoaded.setAccessible(true);
		notLoaded.set(null, -1);
		Score.addScore(context, 30);
		Score.submit(context);
		assertEquals(130, context.getSharedPreferences("score_settings", Context.MODE_PRIVATE).getInt("score", 0));
		Score.setScore(context, 0);

		// Two colour-0 bubbles sit at columns 3 and 4. Shot straight up from x = 136, the bubble
		// touches (3, 0) at y = 40, sticks in (4, 1) and pops all three for 30 points, clearing
		// the board.
		Crazy_Level_Selector activity = start(level("---00---") + "\n" + level("1-------")).get();
		GameView view = view(activity);
		GameView.GameThread t = view.getThread();
		assertEquals(0, t.mCurrent);
		shoot(view, GameView.LAUNCH_X, 100);
		assertEquals(GameView.GameThread.STATE_WON, t.mState);
		assertEquals(30, Score.getScore(context));
		assertTrue(played(t, R.raw.sound_destroy) && played(t, R.raw.sound_won));
		// The lift on the won board starts level 1, whose top-left bubble is colour 1, and raises
		// the highest level reached to 1.
		tap(view);
		assertEquals(1, t.getCurrentLevelIndex());
		assertEquals(GameView.GameThread.STATE_PLAYING, t.mState);
		assertEquals(1, t.mBoard[0][0]);
		assertEquals(1, activity.getMaxLevel());
	}

	@Test
	public void bouncesOffTheSideWall() {
		GameView view = view(start(level("-------0")).get());
		GameView.GameThread t = view.getThread();
		// A lift to the left of the launcher aims at the left wall; frames run until the bounce
		// flips the step.
		touch(view, MotionEvent.ACTION_UP, 0, GameView.LAUNCH_Y - 60);
		assertTrue(t.mFlyDX < 0);
		for (int i = 0; i < 100 && t.mFlyDX < 0; i++) {
			t.updateGame();
		}
		assertTrue(t.mFlyDX > 0 && t.mFlyX >= GameView.BUBBLE / 2);
		assertTrue(played(t, R.raw.sound_rebound));
	}

	@Test
	public void sticksInTheNearestFreeCellAndThreePop() {
		// After the first shot, (3, 0) and (4, 1) hold colour 0: two bubbles, so it only sticks.
		// The second shot lands in (3, 2) below them and pops all three.
		GameView view = view(start(level("---0----")).get());
		GameView.GameThread t = view.getThread();
		shoot(view, GameView.LAUNCH_X, 100);
		assertEquals(0, t.mBoard[4][1]);
		assertEquals(0, t.mBoard[3][0]);
		assertTrue(played(t, R.raw.sound_stick));
		assertEquals(0, Score.getScore(context));
		shoot(view, GameView.LAUNCH_X, 100);
		assertEquals(-1, t.mBoard[3][0]);
		assertEquals(-1, t.mBoard[4][1]);
		assertEquals(30, Score.getScore(context));
		assertEquals(GameView.GameThread.STATE_WON, t.mState);
	}

	@Test
	public void bubblesLeftHangingFall() {
		// After the pop nothing hangs from the ceiling: (5, 1) had hung from (4, 0) and (0, 3)
		// from nothing, so both fall, scoring 3 * 10 + 2 * 20.
		GameView view = view(start(level("---00---", "-----1--", EMPTY_ROW, "1-------")).get());
		GameView.GameThread t = view.getThread();
		t.mCurrent = 0;
		shoot(view, GameView.LAUNCH_X, 100);
		assertEquals(-1, t.mBoard[5][1]);
		assertEquals(-1, t.mBoard[0][3]);
		assertEquals(3 * 10 + 2 * 20, Score.getScore(context));
	}

	@Test
	public void launcherTakesColoursFromTheBoard() {
		// Only colour 2 is on the board, so both launcher bubbles are 2.
		GameView view = view(start(level("-------2")).get());
		GameView.GameThread t = view.getThread();
		assertEquals(2, t.mCurrent);
		assertEquals(2, t.mNext);
		t.mCurrent = 6;
		t.mNext = 7;
		// The colour-6 shot sticks under the ceiling at (3, 0). Colour 7 then moves up but is not
		// on the board, so it is replaced by 2 or 6, while the new next was picked at launch, when
		// only 2 was there.
		shoot(view, GameView.LAUNCH_X, 100);
		assertTrue(t.mCurrent == 2 || t.mCurrent == 6);
		assertEquals(2, t.mNext);
	}

	@Test
	public void ceilingComesDownAndTheLevelIsLost() {
		GameView view = view(start(level("0-------")).get());
		GameView.GameThread t = view.getThread();
		t.mCurrent = 1;
		// The eighth shot lowers the ceiling; the lowest bubble, in row 0, is then drawn in row 1,
		// far from losing.
		t.mShots = 7;
		shoot(view, GameView.LAUNCH_X, 100);
		assertEquals(1, t.mDrops);
		assertTrue(played(t, R.raw.sound_newroot));
		assertEquals(GameView.GameThread.STATE_PLAYING, t.mState);

		// Every cell is filled with colours 0 to 5, so the colour-7 shot finds its only free cell
		// in the losing row, at (3, 12).
		char[] full = new char[96];
		for (int i = 0; i < 96; i++) {
			full[i] = (char) ('0' + i % 6);
		}
		view = view(start(new String(full)).get());
		t = view.getThread();
		t.mCurrent = 7;
		shoot(view, GameView.LAUNCH_X, 100);
		assertEquals(GameView.GameThread.STATE_LOST, t.mState);
		assertEquals(7, t.mBoard[3][12]);
		assertTrue(played(t, R.raw.sound_lost));
		// Tapping the lost board restarts the level, which empties the losing row.
		tap(view);
		assertEquals(GameView.GameThread.STATE_PLAYING, t.mState);
		assertEquals(-1, t.mBoard[3][12]);
	}

	@Test
	public void heldBubbleIsLaunchedOnlyWhenRushed() {
		GameView.GameThread t = view(start(level("0-------")).get()).getThread();
		// 240 updates reach the hurry sound without shooting; 360 shoot the bubble.
		for (int i = 0; i < GameView.HURRY_FRAMES; i++) {
			t.updateGame();
		}
		assertTrue(played(t, R.raw.sound_hurry));
		assertFalse(t.mFlying);
		for (int i = GameView.HURRY_FRAMES; i < GameView.LAUNCH_FRAMES; i++) {
			t.updateGame();
		}
		assertTrue(t.mFlying);

		// With dontRushMe on, 360 updates neither shoot nor warn.
		Crazy_Level_Selector.setDontRushMe(true);
		t = view(start(level("0-------")).get()).getThread();
		for (int i = 0; i < GameView.LAUNCH_FRAMES; i++) {
			t.updateGame();
		}
		assertFalse(t.mFlying);
		assertFalse(played(t, R.raw.sound_hurry));
	}

	@Test
	public void recreatedScreenGoesOnWithTheSameGame() {
		ActivityController<Crazy_Level_Selector> controller = start(level("0-------") + "\n" + level("01234567"));
		GameView view = view(controller.get());
		GameView.GameThread t = view.getThread();
		// On level 1, whose top row holds all eight colours, colour 7 sticks at (4, 1) without a
		// pop as the eighth shot, so the ceiling comes down once.
		t.startGame(1);
		t.mCurrent = 7;
		t.mShots = 7;
		shoot(view, GameView.LAUNCH_X, 100);
		byte[][] board = t.mBoard;
		int next = t.mNext;
		// Recreating the activity must carry the level, board, next colour, drops and shot count
		// over to a new thread.
		controller.recreate();
		GameView.GameThread restored = view(controller.get()).getThread();
		assertTrue(restored != t);
		assertEquals(1, restored.getCurrentLevelIndex());
		assertTrue(Arrays.deepEquals(board, restored.mBoard));
		assertEquals(next, restored.mNext);
		assertEquals(1, restored.mDrops);
		assertEquals(8, restored.mShots);
	}

	@Test
	public void levelManagerReadsCustomSets() {
		String first = level("01------");
		// The line that isn't a level is skipped, a "\r\n" line end is accepted, and the trailing
		// newline adds no level; starting level 5 is beyond the two levels and becomes 0.
		LevelManager levels = new LevelManager(("not a level\n" + first + "\r\n" + level("2-------") + "\n").getBytes(), 5);
		assertEquals(2, levels.getLevelCount());
		assertEquals(0, levels.getLevelIndex());
		// getLevel returns [column][row]: column 0 holds colour 0 at the top and is empty below,
		// over 12 rows.
		assertArrayEquals(new byte[] { 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 }, levels.getLevel(0)[0]);
		assertEquals(1, levels.getLevel(0)[1][0]);
		assertEquals(2, levels.getLevel(1)[0][0]);
		// Two steps from the first of two levels wrap back to the first.
		levels.goToNextLevel();
		levels.goToNextLevel();
		assertEquals(0, levels.getLevelIndex());
		// The built-in style 1 set holds 40 levels and keeps a valid starting index.
		assertEquals(40, new LevelManager(1, 39).getLevelCount());
		assertEquals(39, new LevelManager(1, 39).getLevelIndex());
	}
}
