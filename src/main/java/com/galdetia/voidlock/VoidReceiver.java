package com.galdetia.voidlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VoidReceiver extends BroadcastReceiver {
	private final String TAG = "VoidReceiver";
	private Context context = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if(intent.getAction().equals("void.is.gone")) {
			Log.i(TAG, "Activate Gone Intent");
			Intent homeIntent = new Intent(this.context,VoidLock.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(homeIntent);
			Log.i(TAG, "Void Returned");
		}
	}
}
