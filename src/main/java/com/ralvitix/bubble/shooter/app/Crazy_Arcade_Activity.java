/*
 * Opens the level selector's game in the SEASON2 style.
 */
package com.ralvitix.bubble.shooter.app;

import android.os.Bundle;

/**
 * The game screen in arcade style: a Crazy_Level_Selector that starts with style SEASON2, so that
 * it keeps its own level under "level-acarde".
 */
public class Crazy_Arcade_Activity extends Crazy_Level_Selector {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the style is already in the intent when the selector reads
		// it.
		getIntent().putExtra("style", GameStyle.SEASON2);
		super.onCreate(savedInstanceState);
	}
}
