package com.galdetia.voidlock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Home while "enableHome" is on: keeps the lock screen up while it exists, else opens the chosen
 * launcher.
 */
public class HomeSwitcher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (VoidLock.created) {
			startActivity(new Intent(this, VoidLock.class));
		} else {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			Intent launcher = new Intent(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_HOME);
			launcher.setClassName(sharedPrefs.getString("launcherPackage", ""), sharedPrefs.getString("launcherName", ""));
			launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launcher);
		}
		finish();
	}
}
