/*
 * Keeps the score and the skip counters in the "score_settings" shared preferences, mirrored in
 * static fields. The score is loaded once and then served from memory; addScore changes only
 * memory until submit or setScore writes it. The skip getters re-read preferences on each call.
 * updateSkipNumber converts score above rising thresholds into earned skips.
 */
package com.ralvitix.bubble.shooter.app;

import android.content.Context;

public class Score {
	private static final String settingFile="score_settings";
	private static Integer AlreadySkipNumber = null;
	private static Integer Score = null;
	private static Integer SkipNumber = null;
	private static Integer SkipScore = null;

	static {
		// -1 marks the score as not yet loaded, so the first getScore call reads preferences.
		Score = -1;
		SkipNumber = 0;
		SkipScore = 0;
		AlreadySkipNumber = 0;
	}

	/**
	 * Score needed for the next skip, given the skips already earned: 5000, 10000, 50000, 200000,
	 * 300000, 500000, then 1000000 from the sixth on.
	 */
	public static int getMaxScore(int askipnumber) {
		return (askipnumber == 0) ? 5000
				: (askipnumber == 1) ? 10000
						: (askipnumber == 2) ? 50000
							: (askipnumber == 3) ? 200000
								: (askipnumber == 4) ? 300000
									: (askipnumber == 5) ? 500000
										: 1000000;
	}

	public static void updateSkipNumber(Context context) {
		int skipscore = getSkipScore(context);
		int score = getScore(context);
		int skipnumber = getSkipNumber(context);
		int alreadyskipnumber = getAlreadySkipNumber(context);
		// The comparison is strictly greater. With score 16000 and nothing earned, 16000 - 0 >
		// 5000 earns one skip (skipscore 5000), 11000 > 10000 earns a second (15000), and 1000 >
		// 50000 stops the loop.
		while (score - skipscore > getMaxScore(alreadyskipnumber)) {
			skipscore += getMaxScore(alreadyskipnumber);
			skipnumber++;
			alreadyskipnumber = alreadyskipnumber + 1;
			// Each earned skip commits all three counters and re-reads them. The score comes from
			// the cache, so points added with addScore but not yet submitted still count.
			setAlreadySkipNumber(context, alreadyskipnumber);
			setSkipScore(context, skipscore);
			setSkipNumber(context, skipnumber);
			skipscore = getSkipScore(context);
			score = getScore(context);
			skipnumber = getSkipNumber(context);
			alreadyskipnumber = getAlreadySkipNumber(context);
		}
	}

	public static int getAlreadySkipNumber(Context context) {
		AlreadySkipNumber = context.getSharedPreferences(settingFile,
				Context.MODE_PRIVATE).getInt("alreadyskipnumber", 0);
		return AlreadySkipNumber;
	}

	public static void setAlreadySkipNumber(Context context,
			int alreadyskipnumber) {
		AlreadySkipNumber = alreadyskipnumber;
		// commit writes synchronously on the calling thread.
		context.getSharedPreferences(settingFile, Context.MODE_PRIVATE)
				.edit().putInt("alreadyskipnumber", AlreadySkipNumber).commit();
	}

	public static int getSkipNumber(Context context) {
		SkipNumber = context.getSharedPreferences(settingFile,
				Context.MODE_PRIVATE).getInt("skipnumber", 0);
		return SkipNumber;
	}

	public static void setSkipNumber(Context context, int skipnumber) {
		SkipNumber = skipnumber;
		context.getSharedPreferences(settingFile, Context.MODE_PRIVATE)
				.edit().putInt("skipnumber", SkipNumber).commit();
	}

	public static int getSkipScore(Context context) {
		SkipScore = context.getSharedPreferences(settingFile,
				Context.MODE_PRIVATE).getInt("skipscore", 0);
		return SkipScore;
	}

	public static void setSkipScore(Context context, int skipscore) {
		SkipScore = skipscore;
		context.getSharedPreferences(settingFile, Context.MODE_PRIVATE)
				.edit().putInt("skipscore", SkipScore).commit();

	}

	public static int getScore(Context context) {
		// After the first load the cache wins, so preference changes made outside setScore are not
		// seen.
		if (Score == -1)
			Score = context.getSharedPreferences(settingFile,
					Context.MODE_PRIVATE).getInt("score", 0);
		return Score;
	}

	public static void setScore(Context context, int score) {
		Score = score;
		context.getSharedPreferences(settingFile, Context.MODE_PRIVATE)
				.edit().putInt("score", Score).commit();
	}

	/**
	 * Writes the cached total. Call it after getScore or addScore has loaded the score; otherwise
	 * the -1 marker is what gets stored.
	 */
	public static void submit(Context context) {
		context.getSharedPreferences(settingFile, Context.MODE_PRIVATE)
				.edit().putInt("score", Score).commit();
	}

	/**
	 * Changes memory only, reading the stored total first if not yet loaded. submit() writes the
	 * total to preferences.
	 */
	public static void addScore(Context context, int score) {
		Score = getScore(context) + score;
	}
}
