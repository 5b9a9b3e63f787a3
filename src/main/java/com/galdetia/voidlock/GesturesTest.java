/*
 * Loads the shared gesture library and, for each gesture drawn on the overlay, shows the name and
 * score of the best prediction, or a no-gestures message when recognition returns nothing. Tapping
 * the shown target score opens a number dialog whose value is stored as "targetScore", the
 * threshold VoidLock compares scores against, and the overlay orientation comes from
 * "gOrientation".
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Shows the best match and score of a drawn gesture, and sets the score a gesture must pass
 * ("targetScore").
 */
public class GesturesTest extends Activity {

	private SharedPreferences sharedPrefs;
	private GestureLibrary gestureLib;
	private TextView score, detScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gestures_test);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		gestureLib = GestureLibraries.fromFile(Environment
				.getExternalStorageDirectory().toString()
				+ "/.VoidLock/Gestures/gestures");
		gestureLib.load();

		score = (TextView) findViewById(R.id.score);
		detScore = (TextView) findViewById(R.id.detScore);
		// Falls back to 2 when no target has been saved, the same default VoidLock uses.
		detScore.setText(String.valueOf(sharedPrefs.getInt("targetScore", 2)));

		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures_overlay);
		// The default 0 is GestureOverlayView.ORIENTATION_HORIZONTAL, used until GestureViewer
		// stores a choice.
		gestures.setOrientation(sharedPrefs.getInt("gOrientation", 0));
		gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
			public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
				// Predictions come back best first, so index 0 is the top match, shown for example
				// as "Unlock: 5.2".
				ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
				if (predictions.size() > 0)
					score.setText(predictions.get(0).name + ": " + predictions.get(0).score);
				else
					score.setText(R.string.noGestures);
			}
		});

		detScore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeTarget();
			}
		});
	}

	private void changeTarget() {
		final EditText value = new EditText(this);
		// Number input limits the keyboard to digits, but empty text can still reach parseInt.
		value.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(this)
		.setTitle(R.string.changeValue)
		.setView(value)
		.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Empty or too-large input throws NumberFormatException, leaving the stored
					// value and the shown text unchanged.
					int target = Integer.parseInt(value.getText().toString());
					sharedPrefs.edit().putInt("targetScore", target).commit();
					detScore.setText(String.valueOf(target));
				} catch (NumberFormatException e) {
					Toast.makeText(GesturesTest.this, R.string.invalidValues, Toast.LENGTH_SHORT).show();
				}
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			// Cancel does nothing beyond the dialog's own dismissal.
			public void onClick(DialogInterface dialog, int which) {}
		})
		.create()
		.show();
	}
}
