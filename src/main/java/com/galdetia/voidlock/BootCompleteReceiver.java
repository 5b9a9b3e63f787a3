/*
 * Launches the VoidLock activity when a broadcast arrives, but only if the "turnOn" and
 * "startBoot" preferences are both true; each defaults to false when unset.
 */
package com.galdetia.voidlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class BootCompleteReceiver extends BroadcastReceiver
{
	private final String TAG = "BootCompleteReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i(TAG,"Received on BootUp");

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		if(sharedPrefs.getBoolean("turnOn", false))
		{
			if(sharedPrefs.getBoolean("startBoot",false))
			{
				Intent voidIntent = new Intent(context, VoidLock.class);
				// Starting an activity from a receiver's non-activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
				voidIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(voidIntent);
			}
		}

	}
}
