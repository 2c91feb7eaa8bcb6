/*
 * Shows a yes-or-no dialog as soon as it opens: Yes closes this screen, and No starts the home
 * screen and then closes this one.
 */
package com.ralvitix.bubble.shooter.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * The exit screen that home opens on back: Yes leaves the game, No opens home again.
 */
public class Crazy_Back_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Not cancelable, so back or a tap outside can't dismiss it, and one of the two buttons
		// must be pressed.
		new AlertDialog.Builder(this).setMessage("Do you want to leave the game?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Crazy_Back_Activity.this, Crazy_Home_Activity.class));
						finish();
					}
				}).show();
	}
}
