/*
 * Season codes, used as the "style" extra, and a mutable current style.
 */
package com.ralvitix.bubble.shooter.app;

public class GameStyle {
	public static final int SEASON1 = 1;
	public static final int SEASON2 = 2;
	public static int mCurrentStyle=SEASON1;
}
