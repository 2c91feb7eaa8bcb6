// Stand-in for the games sign-in base activity. No sign-in service is reached: a sign-in asked for
// by beginUserInitiatedSignIn succeeds later on the main looper, then calls onSignInSucceeded.
// Nothing signs in automatically.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
	private final GameHelper mHelper = new GameHelper();
	private GoogleApiClient mApiClient;

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();

	public GameHelper getGameHelper() {
		return mHelper;
	}

	public boolean isSignedIn() {
		return mApiClient != null;
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	public void beginUserInitiatedSignIn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!isSignedIn()) {
					mApiClient = new GoogleApiClient();
					onSignInSucceeded();
				}
			}
		});
	}
}
