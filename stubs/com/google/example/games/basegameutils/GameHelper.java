// Stand-in for the games sign-in helper: it keeps how many automatic sign-ins a start may try;
// the stand-in BaseGameActivity tries none.
package com.google.example.games.basegameutils;

public class GameHelper {
	private int mMaxAutoSignInAttempts = 3;

	public void setMaxAutoSignInAttempts(int max) {
		mMaxAutoSignInAttempts = max;
	}
}
