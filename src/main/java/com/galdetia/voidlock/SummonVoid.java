/*
 * Entry activity that either opens the lock screen, locks the device through device admin, or
 * sends the user to Setup. onCreate redirects to Setup unless the needSetup flag is true. When
 * turnOn is set, onResume starts VoidLock. Otherwise VoidAdmin must be an active device
 * administrator: onResume requests that if it is missing, waits for the answer, and calls lockNow
 * once it is granted. The activity finishes on every path except the admin request.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

public class SummonVoid extends Activity {
	private final String TAG = "SummonVoid";
	private final int REQUEST_ENABLE = 0;
	private SharedPreferences sharedPrefs;
	private DevicePolicyManager mDPM;
	private ComponentName mAdminName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.start_void);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing flag reads as false, so a fresh install goes to Setup, which writes true on
		// exit.
		if(!sharedPrefs.getBoolean("needSetup", false)) {
			startActivity(new Intent(this,Setup.class));
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(sharedPrefs.getBoolean("turnOn", false)) {
			Log.i(TAG, "Summon the Void");
			startActivity(new Intent(this, VoidLock.class));
		} else {
			// The admin check runs again on each resume, so returning from the grant screen comes
			// back through this branch.
			mDPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
			mAdminName = new ComponentName(this, VoidAdmin.class);
			if(!mDPM.isAdminActive(mAdminName)) {
				Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);
				intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
								getResources().getString(R.string.requiredLock));
				startActivityForResult(intent, REQUEST_ENABLE);
				// Stays open for the answer; onResume locks once it is granted
				return;
			} else { mDPM.lockNow(); Log.i(TAG,"Admin Locked Screen"); }
		}
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a refusal finishes here; RESULT_OK just logs and leaves the lock to the resume
		// path.
		if(requestCode == REQUEST_ENABLE) {
			if(resultCode == Activity.RESULT_OK) {
				Log.i(TAG, "Device Admin Now");
			} else {
				Log.i(TAG, "Failed To Be Device Admin");
				finish();
			}
		}
	}
	
	private void runAnimation() {
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.curtain_top_bottom);
		animation.reset();
		RelativeLayout background = (RelativeLayout) findViewById(R.id.beginVoid);
		background.clearAnimation();
		background.startAnimation(animation);
	}
	
	/**
	 * mAdminName names this receiver; its callbacks only defer to the base class, so its role is
	 * to identify the app to DevicePolicyManager.
	 */
	public static class VoidAdmin extends DeviceAdminReceiver {
		@Override
		public void onEnabled(Context context, Intent intent) {
			super.onEnabled(context,intent);
		}
		@Override
		public void onDisabled(Context context, Intent intent) {
			super.onDisabled(context, intent);
		}
	}
}
