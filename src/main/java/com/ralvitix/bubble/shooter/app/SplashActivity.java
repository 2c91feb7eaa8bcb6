/*
 * Shows a full-screen splash, then opens the home screen. Loading starts at once below API 23;
 * otherwise it waits until storage write permission is held, possibly through the permission
 * result callback. StartScreen loads an interstitial and races three paths to home: closing the
 * ad, 3 seconds after a failed load, and a 10-second timer. ADmob_Watch lets only the first of
 * these paths run. A denied permission shows a rationale dialog whose OK asks again and whose
 * Cancel finishes, or a settings toast when no rationale is due.
 */
package com.ralvitix.bubble.shooter.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends Activity {
	private static final int REQUEST_ID_STORAGE_PERMISSIONS = 102;
	private InterstitialAd mInterstitialAd;
	/**
	 * True while a path to home is pending. Each path clears it before starting home, and
	 * onDestroy clears it too.
	 */
	boolean ADmob_Watch = false;

	protected void onCreate(Bundle savedInstanceState) {
		// The feature request must come before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		// Below API 23 permissions are granted at install, so no runtime request is needed.
		if (Build.VERSION.SDK_INT < 23) {
			StartScreen();
		} else if (checkAndRequestStoragePermissions()) {
			StartScreen();
		}
	}

	private void StartScreen() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.google_full_id));
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		ADmob_Watch = true;
		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {

				if (ADmob_Watch) {
					Intent homeIntent = new Intent(SplashActivity.this,
							Crazy_Home_Activity.class);
					ADmob_Watch = false;

					SplashActivity.this.startActivity(homeIntent);
					SplashActivity.this.finish();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

				(new Handler()).postDelayed(new Runnable() {
					public void run() {
						if (ADmob_Watch) {
							Intent homeIntent = new Intent(SplashActivity.this,
									Crazy_Home_Activity.class);
							ADmob_Watch = false;
							SplashActivity.this.startActivity(homeIntent);
							SplashActivity.this.finish();
						}
					}
				}, 3000L);
			}

			@Override
			public void onAdLoaded() {
				// An ad that finishes loading after another path has already opened home is not
				// shown.
				if ((mInterstitialAd.isLoaded()) && (ADmob_Watch)) {
					mInterstitialAd.show();
				}
			}
		});
		(new Handler()).postDelayed(new Runnable() {
			// Fires 10 seconds after StartScreen, whatever the ad is doing. An ad shown at 4 s and
			// still open at 10 s is left behind as home opens, and its later close finds the flag
			// already cleared.
			public void run() {
				if (ADmob_Watch) {
					Intent homeIntent = new Intent(SplashActivity.this,
							Crazy_Home_Activity.class);
					ADmob_Watch = false;
					SplashActivity.this.startActivity(homeIntent);
					SplashActivity.this.finish();
				}
			}
		}, 10000L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash (back) clears the flag, so no pending path opens home afterwards.
		ADmob_Watch = false;
	}

	/**
	 * Returns true when the permission is already granted. Otherwise it requests it and returns
	 * false, and the answer arrives in onRequestPermissionsResult.
	 */
	public boolean checkAndRequestStoragePermissions() {
		int wrt = ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		List<String> listPermissionsNeeded = new ArrayList<String>();
		if (wrt != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat
					.requestPermissions(
							this,
							listPermissionsNeeded
									.toArray(new String[listPermissionsNeeded
											.size()]),
							REQUEST_ID_STORAGE_PERMISSIONS);
			return false;
		}
		return true;
	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument.
	 */
	private void showDialogOK(String message,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", okListener).create().show();


	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {

			case REQUEST_ID_STORAGE_PERMISSIONS: {
				Map<String, Integer> storagePerms = new HashMap<String, Integer>();
				// Defaulted to granted, so a result that omits this permission counts as a grant.
				storagePerms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

				// Empty results, as when the request is interrupted, do nothing, and the splash
				// stays.
				if (grantResults.length > 0) {
					for (int i = 0; i < permissions.length; i++) {
						storagePerms.put(permissions[i], grantResults[i]);
					}
					if (storagePerms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						StartScreen();
						Toast.makeText(this, "Please wait App Start...", Toast.LENGTH_LONG).show();
					} else {

						// A rationale is due after a plain denial. Once the user has blocked
						// further prompts, only the toast appears and the splash stays.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							showDialogOK("Storage Permission required for this app", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
												case DialogInterface.BUTTON_POSITIVE:
													// Asks again; the answer re-enters this method.
													checkAndRequestStoragePermissions();
													break;
												case DialogInterface.BUTTON_NEGATIVE:
													System.gc();
													finish();
													break;
											}
										}
									});
						}

						else {
							Toast.makeText(this, "Go to settings and enable permissions",
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
		}
	}


}
