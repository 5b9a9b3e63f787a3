/*
 * Toggles the lock service on or off, or answers a launcher's request for a home-screen shortcut.
 * For the CREATE_SHORTCUT action it returns an intent pointing back at this activity, with a name
 * and icon, and then finishes. Otherwise, when "turnOn" is true it asks PasswordConfirm first and,
 * only on RESULT_OK, stores false and stops ScreenService. When "turnOn" is false it stores true,
 * starts the service and finishes with no check.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class LockToggle extends Activity {

	private final String TAG = "LockToggle";
	/**
	 * Request code that onActivityResult matches to recognise the PasswordConfirm result.
	 */
	private final int CHECK = 0;
	private SharedPreferences sharedPrefs;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Get The Action To See If Shortcut Is Being Created
		String action;
		try {
			action = getIntent().getAction();
			// An intent with no action gives null here, and an empty string keeps the equals test
			// below from throwing.
			if (action == null) {
				action = "";
			}
		} catch (Exception e) {
			action = "";
		}
		Log.i(TAG, "Action " + action);

		if (action.equals("android.intent.action.CREATE_SHORTCUT")) {
			Intent shortcut = new Intent();
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(this,
					LockToggle.class));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
					.getString(R.string.app_name_toggle));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
					.fromContext(this, R.drawable.ic_launcher));
			setResult(RESULT_OK, shortcut);
			finish();
		} else {
			// A missing preference counts as on, so the first toggle asks for confirmation before
			// turning the service off.
			if (sharedPrefs.getBoolean("turnOn", true)) {
				startActivityForResult(new Intent(this, PasswordConfirm.class),
						CHECK);
			} else {
				sharedPrefs.edit().putBoolean("turnOn", true).commit();
				startService(new Intent(this, ScreenService.class));
				finish();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == CHECK){
			if(resultCode == RESULT_OK){
				sharedPrefs.edit().putBoolean("turnOn", false).commit();
				stopService(new Intent(this, ScreenService.class));
			}
			// Finishing whatever the result means a cancelled or failed check leaves the service
			// and preference as they were.
			finish();
		}
	}
}
