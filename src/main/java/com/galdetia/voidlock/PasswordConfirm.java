/*
 * Asks the user to prove who they are, either by drawing the gesture named "Unlock" or by
 * releasing keys in the stored combination; either way, success sets RESULT_OK and finishes. The
 * back view sets RESULT_CANCELED instead. onCreate loads the combination from "theKeyCombo" and
 * the gesture library from a file on external storage, and sets the overlay orientation from
 * "gOrientation". Key matching carries counter and pass across releases, restarting only on the
 * first code after a mismatch.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class PasswordConfirm extends Activity {

	private SharedPreferences sharedPrefs;
	private final String TAG = "PasswordConfirm";
	private boolean pass = true;
	private int counter = 0;
	private String[] combination;
	private GestureLibrary gestureLib;
	private TextView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_confirm);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// For example, "24 25 " becomes {"24","25"} because split drops the trailing empty string;
		// an empty preference gives {""}.
		combination = sharedPrefs.getString("theKeyCombo", "").split(" ");
		// Load Gesture Library
		gestureLib = GestureLibraries.fromFile(Environment
				.getExternalStorageDirectory().toString()
				+ "/.VoidLock/Gestures/gestures");
		// A load failure is only logged; the screen stays open and key matching does not use the
		// library.
		if (!gestureLib.load()) {
			Log.e(TAG, "Unable to Load Gestures");
		}

		// Instantiate and Set Settings for Gesture View
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures_overlay);
		// Defaults to 0, which is GestureOverlayView.ORIENTATION_HORIZONTAL, when the preference
		// is missing.
		gestures.setOrientation(sharedPrefs.getInt("gOrientation", 0));
		gestures.addOnGesturePerformedListener(gestureListener);

		back = (TextView) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fail();
			}
		});
	}

	private GestureOverlayView.OnGesturePerformedListener gestureListener = new GestureOverlayView.OnGesturePerformedListener() {
		public void onGesturePerformed(GestureOverlayView overlay,
				Gesture gesture) {
			ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
			Log.i(TAG, "In " + predictions.size());
			// Only the best prediction counts, and it must be the unlock gesture
			if (predictions.size() > 0) {
				Prediction prediction = predictions.get(0);
				Log.i(TAG, "Score is " + prediction.score);
				// The score must be strictly greater than targetScore, which defaults to 2: a
				// score of 2.0 fails and 2.5 passes.
				if (prediction.score > sharedPrefs.getInt("targetScore", 2)
						&& (prediction.name.equals("Unlock"))) {
					correct();
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key press, so default handling such as Back closing the
		// activity does not run; matching happens on release.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		exitConfirmation(event.getKeyCode());
		return true;
	}

	private void exitConfirmation(int keyCode) {
		if (pass == true) {
			try {
				// Example with {"24","25"}: releasing 24 then 25 brings counter to 2, the length,
				// and calls correct. Any other code resets counter to 0 and sets pass false. A
				// non-numeric entry is caught and logged.
				if (keyCode == Integer.parseInt(combination[counter])) {
					counter++;
					if (counter == combination.length) {
						correct();
					}
				} else {
					pass = false;
					counter = 0;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		} else if (pass == false) {
			// See if it's the start of the combo
			if (keyCode == Integer.parseInt(combination[0])) {
				// Counter is 0 here, so a matching first code makes it 1, or completes a
				// single-code combination at once.
				pass = true;
				counter++;
				if (counter == combination.length) {
					correct();
				}
			}
		}
	}

	/**
	 * This is reached from either a recognised gesture or a completed key sequence.
	 */
	private void correct() {
		setResult(RESULT_OK);
		finish();
	}

	private void fail() {
		// LockToggle acts only on RESULT_OK, so cancelling here leaves the lock setting unchanged.
		setResult(RESULT_CANCELED);
		finish();
	}
}
