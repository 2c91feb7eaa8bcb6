/*
 * Runs the home screen: a banner ad, plus puzzle, arcade and leaderboard buttons. The puzzle and
 * arcade buttons each show their own interstitial when one is loaded, and otherwise start their
 * target screen at once. When an interstitial is closed, its onAdClosed starts that same screen
 * and reloads both interstitials, so the player reaches the screen on either path. The leaderboard
 * button signs in if needed and then opens all leaderboards. Back opens Crazy_Back_Activity and
 * finishes this activity.
 */
package com.ralvitix.bubble.shooter.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.lang.reflect.Field;

public class Crazy_Home_Activity extends BaseGameActivity {
	/**
	 * Filled by get_sdk; it stays 0 if the reflective lookup fails.
	 */
	private int sdk_version = 0;
	Button puzzle;
	Button arcade;
	Button leaderboard;

	boolean isSubmitScore = false;

	ProgressDialog mInitDialog = null;
	boolean beforeSubmitFirst = true;

	public static final int HANDLER_SUBMIT_SCORE = 100000;
	private static final int WHAT_DISMISS_LOADING_VIEW = 1;
	private static final int WHAT_SHOW_FEATURE_SCREEN = 2;

	/**
	 * Static reference to the most recently created home activity, assigned at the end of
	 * onCreate.
	 */
	static Context mContext;

	InterstitialAd mInterstitialAd;
	InterstitialAd mInterstitialAd1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before AdmobLoad and initUI look up views in it; without it
		// findViewById returns null and the first call on a view throws.
		setContentView(R.layout.crazy_home_activity);
		AdmobLoad();
		initUI();
		get_sdk();
		getGameHelper().setMaxAutoSignInAttempts(0);
		mContext = this;

	}

	/**
	 * Both interstitials use the same ad unit id. Each one gates one button, and its close
	 * listener carries out that button's navigation.
	 */
	private void AdmobLoad() {

		AdView mAdView = findViewById(R.id.google_ad_banner);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Intrestilal Add
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.google_full_id));
		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				// Mirrors the puzzle button's direct path in initUI, including the "style" extra
				// SEASON1 and request code 100; change both together.
				Intent intent_beginnger = new Intent(Intent.ACTION_VIEW);
				intent_beginnger.setClassName(
						"com.ralvitix.bubble.shooter.app",
						"com.ralvitix.bubble.shooter.app.Crazy_Level_Selector");
				Bundle begBundle = new Bundle();
				begBundle.putInt("style", GameStyle.SEASON1);
				intent_beginnger.putExtras(begBundle);
				startActivityForResult(intent_beginnger, 100);
				// Reloads both interstitials after a close so that the next tap can find one
				// loaded again.
				requestIntrestial();
			}

			// Nothing is retried on failure; while isLoaded stays false, the buttons navigate
			// directly.
			@Override
			public void onAdFailedToLoad(int errorCode) {

			}

			@Override
			public void onAdLoaded() {

			}

		});
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		// Arcade
		mInterstitialAd1 = new InterstitialAd(this);
		mInterstitialAd1.setAdUnitId(getString(R.string.google_full_id));
		mInterstitialAd1.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				Intent intent_beginnger = new Intent(Intent.ACTION_VIEW);
				intent_beginnger.setClassName(
						"com.ralvitix.bubble.shooter.app",
						"com.ralvitix.bubble.shooter.app.Crazy_Arcade_Activity");
				// Request code 101 marks arcade launches, 100 marks the level selector and 2 marks
				// the leaderboards.
				startActivityForResult(intent_beginnger, 101);
				requestIntrestial();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

			}

			@Override
			public void onAdLoaded() {

			}
		});
		mInterstitialAd1.loadAd(new AdRequest.Builder().build());
	}

	protected void requestIntrestial() {

		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		mInterstitialAd1.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Reads Build.VERSION.SDK_INT through reflection and logs it at error level; any exception is
	 * swallowed, which leaves sdk_version at 0.
	 */
	private void get_sdk() {
		try {
			Field field = Build.VERSION.class
					.getField("SDK_INT");
			sdk_version = field.getInt(new Build.VERSION());
			Log.e("V", "V is: " + sdk_version);
		} catch (Exception e) {
			// Do nothing
		}
	}

	private void initUI() {
		puzzle = findViewById(R.id.puzzle);
		arcade = findViewById(R.id.arcade);
		puzzle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the ad is ready, show it and let onAdClosed navigate; otherwise navigate now
				// without an ad.
				if (mInterstitialAd.isLoaded())
					mInterstitialAd.show();
				else {
					Intent intent_beginnger = new Intent(Intent.ACTION_VIEW);
					intent_beginnger.setClassName(
							"com.ralvitix.bubble.shooter.app",
							"com.ralvitix.bubble.shooter.app.Crazy_Level_Selector");
					Bundle begBundle = new Bundle();
					begBundle.putInt("style", GameStyle.SEASON1);
					intent_beginnger.putExtras(begBundle);
					startActivityForResult(intent_beginnger, 100);
				}
			}
		});
		arcade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mInterstitialAd1.isLoaded())
					mInterstitialAd1.show();
				else {
					Intent intent_beginnger = new Intent(Intent.ACTION_VIEW);
					intent_beginnger.setClassName(
							"com.ralvitix.bubble.shooter.app",
							"com.ralvitix.bubble.shooter.app.Crazy_Arcade_Activity");

					startActivityForResult(intent_beginnger, 101);
				}

			}
		});

		leaderboard = findViewById(R.id.leaderboard);
		leaderboard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionLeaderBoard();
			}
		});
	}

	/**
	 * The two checks are separate, so the leaderboards open in this call only if isSignedIn is
	 * already true after beginUserInitiatedSignIn returns; otherwise a later tap opens them.
	 */
	private void actionLeaderBoard() {
		if (!isSignedIn()) {
			beginUserInitiatedSignIn();
		}
		if (isSignedIn()) {
			startActivityForResult(Games.Leaderboards
					.getAllLeaderboardsIntent(getApiClient()), 2);
		}
	}

	/**
	 * Sign-in results change nothing on this screen.
	 */
	@Override
	public void onSignInFailed() {

	}

	@Override
	public void onSignInSucceeded() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onBackPressed() {
		// After super.onBackPressed, the activity still starts Crazy_Back_Activity and then
		// finishes.
		super.onBackPressed();
		startActivity(new Intent(Crazy_Home_Activity.this,
				Crazy_Back_Activity.class));
		finish();
	}
}
