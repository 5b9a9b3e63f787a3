package com.galdetia.voidlock;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Keeps the receivers registered and launches VoidLock when the screen turns off, unless a call is
 * active or VoidLock already exists.
 */
public class ScreenService extends Service {
    public static final String GONE_INTENT = "void.is.gone";
    private static final String TAG = "ScreenService";
    protected static KeyguardManager myKeyGuard;
    private BroadcastReceiver callReceiver;
    private Notification notification;
    private BroadcastReceiver receiver;
    private SharedPreferences sharedPrefs;
    private BroadcastReceiver voidReceiver;
    protected static boolean runningService = false;
    /**
     * True while a call rings or is off-hook. Only MyPhoneStateListener sets it.
     */
    protected static boolean call = false;
    private static boolean notifyRunning = false;
    private static KeyguardManager.KeyguardLock myLock = null;
    private final int ID = 11223189;

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        runningService = true;
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        IntentFilter myFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        myFilter.addAction("android.intent.action.SCREEN_ON");
        myFilter.addAction("android.intent.action.SCREEN_OFF");
        this.receiver = new ScreenOnReceiver();
        registerReceiver(this.receiver, myFilter);
        this.voidReceiver = new VoidReceiver();
        IntentFilter gone_filter = new IntentFilter();
        gone_filter.addAction(GONE_INTENT);
        registerReceiver(this.voidReceiver, gone_filter);
        this.callReceiver = new CallReceiver();
        IntentFilter call_filter = new IntentFilter();
        call_filter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(this.callReceiver, call_filter);
        myKeyGuard = (KeyguardManager) getSystemService("keyguard");
        myLock = myKeyGuard.newKeyguardLock("VoidLock");
        // The stock keyguard stays disabled unless the "disableStock" preference is explicitly
        // false.
        if (this.sharedPrefs.getBoolean("disableStock", true)) {
            myLock.disableKeyguard();
        }
    }

    @Override // android.app.Service
    public void onStart(Intent intent, int startId) {
        // This preference is read on every start, so toggling it takes effect without restarting
        // the service.
        if (this.sharedPrefs.getBoolean("notification", true)) {
            createNotification();
        } else if (notifyRunning) {
            ((NotificationManager) getSystemService("notification")).cancel(ID);
        }
        boolean screenOff = false;
        // A null intent throws here and leaves screenOff false, so nothing is launched.
        try {
            screenOff = intent.getBooleanExtra("screenOff", false);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        if (screenOff && !VoidLock.created && !call) {
            // Cycles the keyguard lock so it is disabled again before VoidLock starts.
            myLock.reenableKeyguard();
            myLock.disableKeyguard();
            Log.i(TAG, "Restarted Locks for Life");
            Log.i(TAG, "LIVE");
            Intent start_void = new Intent(this, VoidLock.class);
            // FLAG_ACTIVITY_NEW_TASK, required to start an activity from a service context.
            start_void.addFlags(268435456);
            startActivity(start_void);
        }
    }

    @Override // android.app.Service
    public void onDestroy() {
        unregisterReceiver(this.receiver);
        unregisterReceiver(this.voidReceiver);
        unregisterReceiver(this.callReceiver);
        runningService = false;
        // Restores the stock keyguard whenever the service stops.
        myLock.reenableKeyguard();
        // With "turnOn" set, stopping the service starts it again straight away.
        if (this.sharedPrefs.getBoolean("turnOn", false)) {
            Log.i(TAG, "Restart VoidService");
            Intent intent = new Intent(this, ScreenService.class);
            startService(intent);
        }
        Log.i(TAG, "Forced Stopped VoidService");
        super.onDestroy();
    }

    private void createNotification() {
        Intent notificationIntent = new Intent(this, VoidLock.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.status).setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.pressLaunch)).setContentIntent(pendingIntent).setOngoing(true);
        Notification notification = builder.getNotification();
        // Ongoing plus no-clear, so the entry cannot be swiped away.
        notification.flags |= 34;
        NotificationManager nm = (NotificationManager) getSystemService("notification");
        nm.notify(11223189, notification);
        notifyRunning = true;
    }

    public static class MyPhoneStateListener extends PhoneStateListener {
        Context context;

        MyPhoneStateListener(Context c) {
            this.context = c;
        }

        @Override // android.telephony.PhoneStateListener
        public void onCallStateChanged(int state, String incomingNumber) {
            // 0 is idle, 1 is ringing, 2 is off-hook.
            switch (state) {
                case 0:
                    Log.i(ScreenService.TAG, "Call Ended");
                    ScreenService.call = false;
                    return;
                case 1:
                    Log.i(ScreenService.TAG, "Call Here");
                    ScreenService.call = true;
                    return;
                case 2:
                    ScreenService.call = true;
                    return;
                default:
                    return;
            }
        }
    }

    public static class CallReceiver extends BroadcastReceiver {
        private static MyPhoneStateListener phoneListener;

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if (phoneListener == null) {
                phoneListener = new MyPhoneStateListener(context.getApplicationContext());
            }
            TelephonyManager tpm = (TelephonyManager) context.getSystemService("phone");
            // 32 listens for call-state changes. Every PHONE_STATE broadcast listens with the same
            // listener, so it is registered once.
            tpm.listen(phoneListener, 32);
        }
    }
}
