/*
 * Lets the user view, clear and replace a key combination stored as space-separated key codes
 * under the "theKeyCombo" preference, and also acts as an exit gate. In view mode every released
 * key is appended to the new-keys field and checked against the stored combination; typing it in
 * order sets RESULT_OK and finishes. In edit mode released keys only build up a new combination,
 * which Replace saves after confirmation before switching back to view mode. onResume reloads the
 * stored combination into both the display and the array that exitConfirmation checks, and opens
 * in edit mode when none is stored.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class KeyCombination extends Activity {
	private TextView currentKey, newKey, replace, clearCurrent, clearNew, mode,
			modeMessage, title;
	private SharedPreferences sharedPrefs;
	/**
	 * True means view mode (keys are checked, edit controls disabled); false means edit mode.
	 */
	private boolean viewMode = true;
	private final String TAG = "KeyCombination";
	/**
	 * counter is the index of the next expected code in combination; pass turns false after a
	 * mismatch, and together they carry progress across key releases.
	 */
	private int counter = 0;
	private boolean pass = true;
	/**
	 * Parsed from the preference, e.g. "24 25 " becomes {"24","25"}; an empty preference gives
	 * {""}.
	 */
	private String[] combination;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_setup);

		// Display A Message If User Is Setting Up App
		if (getIntent().getBooleanExtra("show", false))
			(new AlertDialog.Builder(this)).setTitle(R.string.importantMessage)
					.setMessage(R.string.keySetup)
					.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		title = (TextView) findViewById(R.id.keyTitle);
		setSpecialText(title);

		currentKey = (TextView) findViewById(R.id.currentKeyCombo);

		newKey = (TextView) findViewById(R.id.newKeyCombo);

		clearCurrent = (TextView) findViewById(R.id.clearCurrentKeys);

		clearNew = (TextView) findViewById(R.id.clearNewKeys);

		replace = (TextView) findViewById(R.id.replaceKeys);

		mode = (TextView) findViewById(R.id.mode);

		modeMessage = (TextView) findViewById(R.id.modeExplain);

		setKeyListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showCurrentKeys();
		// With nothing stored, exitConfirmation never matches anything, so the screen opens in
		// edit mode instead.
		if (currentKey.getText().toString().equals("")) {
			viewMode = false;
		}
		showMode();
	}

	/**
	 * Marks a control as active with a light gradient shader and a white glow; setUnSpecialText
	 * reverses this with a darker shader and no shadow.
	 */
	private void setSpecialText(TextView text) {
		text.getPaint().setShader(
				new LinearGradient(0.0F, 40.0F, 0.0F, 40.0F, new int[] {
						0xFFFFFFFF, 0xFF888888 }, new float[] { 0.0F, 1.0F },
						Shader.TileMode.CLAMP));
		text.setShadowLayer(8.0F, 0.0F, 0.0F, 0xFFFFFFFF);
	}

	private void enableText(TextView text) {
		text.setEnabled(true);
		setSpecialText(text);
	}

	private void disableText(TextView text) {
		text.setEnabled(false);
		setUnSpecialText(text);
	}

	private void setUnSpecialText(TextView text) {
		text.getPaint().setShader(
				new LinearGradient(0.0F, 40.0F, 0.0F, 40.0F, new int[] {
						0xFF444444, 0xFFFFFFFF }, new float[] { 0.0F, 1.0F },
						Shader.TileMode.CLAMP));
		text.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
	}

	private void showCurrentKeys() {
		// The display and the parsed array both come from the same preference, so what is shown is
		// what exitConfirmation checks.
		currentKey.setText(sharedPrefs.getString("theKeyCombo", ""));
		combination = null;
		// String.split drops trailing empty strings, so the trailing space added by showNewKeys
		// leaves no empty last entry.
		combination = sharedPrefs.getString("theKeyCombo", "").split(" ");
	}

	private void showNewKeys(int key) {
		// Each code is followed by a space, giving text like "24 25 " that split(" ") parses
		// cleanly when saved.
		newKey.setText(newKey.getText().toString() + key + " ");
	}

	// View Mode or Where Current Combo Is Shown
	// Edit Mode Or Where Combo Is Edited
	private void showMode() {
		// View mode disables the three edit controls and shows a toast each time it is entered;
		// edit mode re-enables them.
		if (viewMode == true) {
			mode.setText(R.string.viewMode);
			modeMessage.setText(R.string.exitCondition1);
			disableText(clearCurrent);
			disableText(clearNew);
			disableText(replace);
			Toast
					.makeText(this, R.string.retypeCombo, Toast.LENGTH_SHORT)
					.show();
		} else {
			mode.setText(R.string.editMode);
			modeMessage.setText(R.string.clickToSwitch);
			enableText(clearCurrent);
			enableText(clearNew);
			enableText(replace);
		}
	}

	private void setKeyListeners() {
		clearCurrent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				(new AlertDialog.Builder(KeyCombination.this))
						.setTitle(R.string.confirmation).setMessage(
								R.string.reallyClear).setPositiveButton(
								R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Commits at once and refreshes combination, so matching
										// stops until a new combination is saved; the mode is not
										// changed here.
										sharedPrefs.edit().putString(
												"theKeyCombo", "").commit();
										showCurrentKeys();
									}
								}).setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Do Nothing So User Just Stays On
										// Current Screen
									}
								}).create().show();
			}
		});

		clearNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In view mode the field also collects keys, but clearing it is allowed only in
				// edit mode.
				if (viewMode == false) {
					newKey.setText("");
				}
			}
		});

		replace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs edit mode and at least one recorded key, so an empty combination
				// can't be stored through this button.
				if ((viewMode == false)
						&& (!newKey.getText().toString().equals(""))) {
					(new AlertDialog.Builder(KeyCombination.this))
							.setTitle(R.string.confirmation).setMessage(
									R.string.reallyReplace).setPositiveButton(
									R.string.yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											SharedPreferences.Editor editor = sharedPrefs
													.edit();
											editor
													.putString("theKeyCombo",
															newKey.getText()
																	.toString())
													.commit();
											showCurrentKeys();
											newKey.setText("");
											// Switching to view mode right after saving lets the
											// user type the new combination to leave.
											viewMode = true;
											showMode();
										}
									}).setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Do Nothing So User Just Stays On
											// Current Screen
										}
									}).create().show();
				}
			}
		});

		// The mode label and its explanation both toggle between view and edit mode.
		mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewMode = !viewMode;
				showMode();
			}
		});

		modeMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewMode = !viewMode;
				showMode();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks every key press as handled, so the activity's default handling,
		// such as Back closing it, does not run; keys are acted on when released instead.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Both modes record the released key; only view mode also checks it against the
		// combination.
		if (viewMode == false) {
			showNewKeys(event.getKeyCode());
		} else if (viewMode == true) {
			showNewKeys(event.getKeyCode());
			exitConfirmation(event.getKeyCode());
		}
		return true;
	}

	private void exitConfirmation(int keyCode) {
		// With no stored combination, the array is {""} and no key is checked.
		if (!(combination[0].equals(""))) {
			if (pass == true) {
				try {
					// Example with combination {"24","25"}: releasing 24 makes counter 1, then 25
					// makes it 2, which equals the length, so RESULT_OK is set and the activity
					// finishes. Releasing 3 instead sets pass false and counter 0.
					if (keyCode == Integer.parseInt(combination[counter])) {
						counter++;
						if (counter == combination.length) {
							setResult(RESULT_OK);
							finish();
						}
					} else {
						pass = false;
						counter = 0;
					}
				} catch (Exception e) {
					// A non-numeric entry throws NumberFormatException here, which is logged and
					// leaves counter and pass unchanged.
					Log.e(TAG, e.toString());
				}
			} else if (pass == false) {
				// See if it's the start of the combo
				if (keyCode == Integer.parseInt(combination[0])) {
					// Only the first code restarts matching. Counter is 0 on this path, so it
					// becomes 1. Example with {"24","25"}: keys 24, 3, 24, 25 go match, mismatch,
					// restart, then finish.
					pass = true;
					counter++;
					if (counter == combination.length) {
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		}

	}
}
