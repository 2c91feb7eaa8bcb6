/*
 * Robolectric tests that walk the app's screens through their real flows. They cover the splash's
 * permission handling and its 3-second wait, the home screen's buttons and back, the exit dialog,
 * and the arcade screen's style and saved level. Time moves on by idling the main looper, and
 * started intents and dialogs are read from Robolectric's shadows.
 */
package com.ralvitix.bubble.shooter.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Start, home, exit screen and arcade, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
	/**
	 * The one permission the splash asks for.
	 */
	static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	static void idle(long millis) {
		// Runs the main-looper tasks due within the given time, moving the fake clock on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void click(int button) {
		// Presses a button on the last dialog shown, then runs whatever the press posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(0);
	}

	static String started(android.app.Activity activity) {
		// Class name of the next started activity; it fails on null if none was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The README's start: with the permission granted, the splash reaches home. */
	@Test
	public void grantedStartReachesHome() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// One millisecond short of 3 seconds nothing has started; at 3000 ms home starts and the
		// splash finishes.
		idle(2999);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		idle(1);
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(Crazy_Home_Activity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		Crazy_Home_Activity screen = Robolectric.buildActivity(Crazy_Home_Activity.class, home).setup().get();
		// Only reports the labels of the home buttons; nothing is asserted about them.
		System.out.println("Home screen reached: " + screen.puzzle.getText() + " / " + screen.arcade.getText()
				+ " / " + screen.leaderboard.getText());
	}

	@Test
	public void startAsksForThePermissionAndAGrantStarts() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With the permission not granted, the splash requests it on start.
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		assertEquals(STORAGE, request.requestedPermissions[0]);
		splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		idle(3000);
		assertEquals(Crazy_Home_Activity.class.getName(), started(splash));
	}

	@Test
	public void refusalShowsRationaleOrSettingsToast() {
		// With a rationale to show, a denial brings up a dialog: its positive button asks again,
		// and its negative one closes the splash.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
		int[] denied = { PackageManager.PERMISSION_DENIED };
		splash.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, denied);
		click(AlertDialog.BUTTON_POSITIVE);
		// A new request object means the permission was asked for again.
		assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
		splash.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, denied);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());

		// Without a rationale, a denial only shows a toast, and even 10 seconds later nothing has
		// started and the splash stays.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
		SplashActivity other = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Clears anything the new splash started during setup, so the later check sees only what
		// follows the denial.
		shadowOf(other).clearNextStartedActivities();
		other.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, denied);
		assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
		idle(10000);
		assertNull(shadowOf(other).peekNextStartedActivity());
		assertFalse(other.isFinishing());
	}

	@Test
	public void homeButtonsAndBack() {
		Crazy_Home_Activity home = Robolectric.buildActivity(Crazy_Home_Activity.class).setup().get();
		// Runs the tasks posted during setup before any button is pressed.
		idle(0);
		home.puzzle.performClick();
		ShadowActivity.IntentForResult puzzle = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Crazy_Level_Selector.class.getName(), puzzle.intent.getComponent().getClassName());
		// Puzzle opens the selector with style 1 and request code 100; arcade opens its own screen
		// with request code 101.
		assertEquals(1, puzzle.intent.getIntExtra("style", 0));
		assertEquals(100, puzzle.requestCode);
		home.arcade.performClick();
		ShadowActivity.IntentForResult arcade = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Crazy_Arcade_Activity.class.getName(), arcade.intent.getComponent().getClassName());
		assertEquals(101, arcade.requestCode);

		shadowOf(home).clearNextStartedActivities();
		// The first leaderboard press starts nothing; after the looper runs, a second press opens
		// the leaderboards with request code 2.
		home.leaderboard.performClick();
		assertNull(shadowOf(home).peekNextStartedActivity());
		idle(0);
		home.leaderboard.performClick();
		ShadowActivity.IntentForResult boards = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Games.LeaderboardsApi.ACTION_SHOW_LEADERBOARDS, boards.intent.getAction());
		assertEquals(2, boards.requestCode);

		// Back hands over to the exit screen and closes home.
		home.onBackPressed();
		assertEquals(Crazy_Back_Activity.class.getName(), started(home));
		assertTrue(home.isFinishing());
	}

	@Test
	public void exitScreenYesLeavesNoGoesHome() {
		Crazy_Back_Activity yes = Robolectric.buildActivity(Crazy_Back_Activity.class).setup().get();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(yes.isFinishing());
		assertNull(shadowOf(yes).peekNextStartedActivity());
		Crazy_Back_Activity no = Robolectric.buildActivity(Crazy_Back_Activity.class).setup().get();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Crazy_Home_Activity.class.getName(), started(no));
		assertTrue(no.isFinishing());
	}

	@Test
	public void arcadePlaysSeason2AndKeepsItsOwnLevel() {
		Context context = RuntimeEnvironment.getApplication();
		// The stored arcade level, 2, is where the arcade starts.
		context.getSharedPreferences(Crazy_Level_Selector.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt("level-acarde", 2).commit();
		ActivityController<Crazy_Arcade_Activity> controller = Robolectric.buildActivity(Crazy_Arcade_Activity.class).setup();
		Crazy_Arcade_Activity arcade = controller.get();
		assertEquals(GameStyle.SEASON2, GameStyle.mCurrentStyle);
		GameView.GameThread thread = ((GameView) arcade.findViewById(R.id.game)).getThread();
		assertEquals(2, thread.getCurrentLevelIndex());
		// Pausing the screen stores the new level under the arcade's key and leaves the puzzle key
		// unwritten.
		thread.startGame(5);
		controller.pause();
		android.content.SharedPreferences sp = context.getSharedPreferences(Crazy_Level_Selector.PREFS_NAME, Context.MODE_PRIVATE);
		assertEquals(5, sp.getInt("level-acarde", -1));
		assertFalse(sp.contains("level"));
	}
}
