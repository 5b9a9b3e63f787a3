/*
 * Reopens the VoidLock activity when ScreenService broadcasts its gone action; any other action is
 * ignored.
 */
package com.galdetia.voidlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VoidReceiver extends BroadcastReceiver {
	private final String TAG = "VoidReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ScreenService.GONE_INTENT)) {
			Log.i(TAG, "Activate Gone Intent");
			Intent homeIntent = new Intent(context,VoidLock.class);
			// A receiver's context is not an activity, so a new task flag is needed to start one
			// from here.
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(homeIntent);
			Log.i(TAG, "Void Returned");
		}
	}
}
