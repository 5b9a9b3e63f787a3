/*
 * Records whether the last screen broadcast was screen-off in a static flag, then starts
 * ScreenService with that flag as the "screenOff" extra; any other action keeps the previous flag
 * value but still starts the service.
 */
package com.galdetia.voidlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

public class ScreenOnReceiver extends BroadcastReceiver {
    private final String TAG = "ScreenOnReceiver";
    public static boolean screenOff = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(context);
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
            Log.i(TAG, "Screen Off");
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
            Log.i(TAG, "Screen On");
        }
        // Every received broadcast reaches the service, so ScreenService.onStart, not this
        // receiver, decides whether to launch VoidLock.
        Intent startServiceIntent = new Intent(context, ScreenService.class);
        startServiceIntent.putExtra("screenOff", screenOff);
        context.startService(startServiceIntent);
    }
}
