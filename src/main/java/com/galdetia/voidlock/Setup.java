/*
 * Runs first-time configuration as a chain of sub-screens, or restores settings from a backup
 * instead. onCreate offers the restore when a saved settings file exists on external storage, then
 * wires the four menu items. Each sub-screen is started for a result, and when it returns
 * RESULT_OK, onActivityResult enables the next item: gesture leads to keys, keys to brightness,
 * and brightness to exit. The exit item writes the preference flag, starts ScreenService and the
 * main activity. The restore runs in an AsyncTask that replaces the default preferences file.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Setup extends Activity {
	private final String TAG = "Setup";
	/**
	 * Request codes are passed to startActivityForResult and matched in onActivityResult, so each
	 * must be distinct for a result to reach the right step.
	 */
	private final int SET_GESTURE = 1, SET_KEYS = 2, FIND_BRIGHTNESS = 3, FINISH = 0;
	private TextView gesture, keys, brightness, exit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_menu);
		
		// doInBackground reads this same path, and the restore is only offered if the file exists
		// when the activity is created.
		File backupFile = new File(Environment.getExternalStorageDirectory()
									.toString() + "/.VoidLock/Backup/savedSettings");
		if(backupFile.exists()) {
			new AlertDialog.Builder(this).setTitle(R.string.backupFound).setMessage(R.string.backupFoundInfo)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Storage is checked again at click time because it can be unmounted while the
					// dialog is open; if it is not mounted, the click does nothing.
					String externalState = Environment.getExternalStorageState();
					if(externalState.equals(Environment.MEDIA_MOUNTED)){
						new ImportSettingsTask().execute(new String[] {});
					}
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			}).create().show();
		}
		
		gesture = (TextView)findViewById(R.id.setGesture);
		keys = (TextView)findViewById(R.id.setKeys);
		brightness = (TextView)findViewById(R.id.findBrightness);
		exit = (TextView)findViewById(R.id.exit);
		
		// Devices at API level 14 or newer get an extra notice, which can appear in the same
		// onCreate as the backup dialog.
		if(Build.VERSION.SDK_INT >= 14) {
			new AlertDialog.Builder(this).setTitle(R.string.importantMessage).setMessage(R.string.icsUser)
			.setPositiveButton(R.string.okay,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { }
			}).create().show();
		}
		
		setClicks();
	}
	
	private void setClicks() {
		gesture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Setup.this, GestureBuilder.class);
				// GestureBuilder gets both the setup and show extras, while the key screen below
				// only gets show.
				intent.putExtra("setup", true);
				intent.putExtra("show", true);
				startActivityForResult(intent, SET_GESTURE);
			}
		});
		keys.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Setup.this, KeyCombination.class);
				intent.putExtra("show", true);
				startActivityForResult(intent, SET_KEYS);
			}
		});
		brightness.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Setup.this, FindBrightness.class), FIND_BRIGHTNESS);
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks setup as completed
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Setup.this);
				// commit writes the flag synchronously before ScreenService starts, so readers
				// such as SummonVoid see true from here on.
				sharedPrefs.edit().putBoolean("needSetup", true).commit();
				startService(new Intent(Setup.this, ScreenService.class));
				startActivity(new Intent(Setup.this, VoidLockActivity.class));
				// RESULT_OK goes back to whatever started Setup for a result, and finish closes
				// the menu now that VoidLockActivity has been launched.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	/**
	 * Turns a menu item on and makes its text white; this is how each completed step opens the
	 * next one.
	 */
	private void enableAndWhite(TextView text) {
		text.setTextColor(Color.WHITE);
		text.setEnabled(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the next item unchanged, so the user has to
		// repeat that step.
		switch (requestCode) {
			case SET_GESTURE:	if(resultCode == RESULT_OK) {
							enableAndWhite(keys);
							// Logs true or false for whether the gestures file exists on external
							// storage; the value does not change the flow.
							Log.i(TAG, "Gesture File Created - " + (new File(Environment.getExternalStorageDirectory().toString() 
										+ "/.VoidLock/Gestures/gestures")).exists());
							new AlertDialog.Builder(this).setTitle(R.string.importantMessage).setMessage(R.string.powerMessage)
							.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {}
							}).create().show();
						}
						break;
			case SET_KEYS:	if(resultCode == RESULT_OK) {
							enableAndWhite(brightness);
						}
						break;
			case FIND_BRIGHTNESS:	if(resultCode == RESULT_OK) {
							enableAndWhite(exit);
						}
						break;
			// Request code 0 also closes Setup with RESULT_OK.
			case FINISH:	if(resultCode == RESULT_OK) {
							setResult(RESULT_OK);
							finish();
						}
						break;
		}
	}
	
	/**
	 * onPreExecute shows a progress dialog, doInBackground copies the backup off the UI thread,
	 * and onPostExecute hides the dialog and reports the outcome.
	 */
	private class ImportSettingsTask extends AsyncTask<String, Void, Boolean> {
		private final ProgressDialog dialog = new ProgressDialog(Setup.this);
		
		@Override
		protected void onPreExecute() {
			// A throwaway TextView turns the string resource into text for the progress dialog.
			TextView text = new TextView(Setup.this);
			text.setText(R.string.restoring);
			dialog.setMessage(text.getText());
			dialog.show();
		}
		
		// Copies the saved backup over the app's default shared preferences file
		@Override
		protected Boolean doInBackground(String... args) {
			File backupFile = new File(Environment.getExternalStorageDirectory().toString() 
					+ "/.VoidLock/Backup/savedSettings");
			// The app's private shared_prefs folder is created if absent, for example on a fresh
			// install that has not saved any settings yet.
			File baseDir = new File(getApplicationInfo().dataDir + "/shared_prefs/");
			Boolean copied = false;
			if(!baseDir.exists()) { baseDir.mkdirs(); }
			// The name is the package name plus _preferences, which is the file
			// getDefaultSharedPreferences uses, so the copy replaces the settings read elsewhere
			// in the app.
			File prefsFile = new File(baseDir,"com.galdetia.voidlock_preferences.xml");
			try {
				prefsFile.createNewFile();
				copyFile(backupFile, prefsFile);
				// copied only becomes true if createNewFile and copyFile both finish without an
				// IOException; a missing backup makes FileInputStream fail, so false is returned.
				copied = true;
			} catch(IOException e) {
				Log.e(TAG, e.toString());
			}
			return copied;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// On success Setup closes, skipping the manual steps.
			if(success) {
				Toast.makeText(Setup.this, R.string.restoreSuccess, Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(Setup.this, R.string.restoreFailed, Toast.LENGTH_LONG).show();
			}
		}
		
		private void copyFile(File src,File dst) throws IOException {
			try { 
				// transferFrom writes from position 0 for the full source size, and wrapping any
				// exception as IOException lets the catch in doInBackground see every failure.
				FileChannel inChannel = new FileInputStream(src).getChannel();
				FileChannel outChannel = new FileOutputStream(dst).getChannel();
				outChannel.transferFrom(inChannel, 0, inChannel.size());
				inChannel.close();
				outChannel.close();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				throw new IOException(e);
			}
		}
	}
}
