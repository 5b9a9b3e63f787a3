/*
 * Background service that hides the stock keyguard and brings up VoidLock whenever the screen
 * turns off. onCreate registers ScreenOnReceiver for screen on/off broadcasts, VoidReceiver for
 * the "void.is.gone" action and CallReceiver for phone state changes. ScreenOnReceiver restarts
 * this service with a "screenOff" extra, and onStart launches VoidLock only when that extra is
 * true, VoidLock.created is false and no call is active. CallReceiver attaches
 * MyPhoneStateListener, which keeps the static call flag up to date. onDestroy unregisters the
 * receivers, restores the keyguard and starts the service again when the "turnOn" preference is
 * set.
 */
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
    protected static boolean call = false;
    /**
     * Set once a notification has been posted; onStart cancels the notification only while this is
     * true.
     */
    private static boolean notifyRunning = false;
    /**
     * Created in onCreate; onStart and onDestroy both call it, so they rely on onCreate having run
     * first.
     */
    private static KeyguardManager.KeyguardLock myLock = null;
    /**
     * Shared by notify and cancel so both act on the same notification entry.
     */
    private final int ID = 11223189;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        runningService = true;
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        IntentFilter myFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        myFilter.addAction(Intent.ACTION_SCREEN_ON);
        myFilter.addAction(Intent.ACTION_SCREEN_OFF);
        this.receiver = new ScreenOnReceiver();
        registerReceiver(this.receiver, myFilter);
        this.voidReceiver = new VoidReceiver();
        IntentFilter gone_filter = new IntentFilter();
        gone_filter.addAction(GONE_INTENT);
        registerReceiver(this.voidReceiver, gone_filter);
        this.callReceiver = new CallReceiver();
        IntentFilter call_filter = new IntentFilter();
        call_filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(this.callReceiver, call_filter);
        myKeyGuard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        myLock = myKeyGuard.newKeyguardLock("VoidLock");
        // With a default of true, the stock keyguard is disabled unless the user has turned
        // "disableStock" off.
        if (this.sharedPrefs.getBoolean("disableStock", true)) {
            myLock.disableKeyguard();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Checked on every start, so changing the "notification" preference takes effect at the
        // next screen broadcast.
        if (this.sharedPrefs.getBoolean("notification", true)) {
            createNotification();
        } else if (notifyRunning) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID);
        }
        boolean screenOff = false;
        // A missing extra yields false, and any exception while reading it is logged and also
        // leaves false, so in both cases nothing is launched.
        try {
            screenOff = intent.getBooleanExtra("screenOff", false);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        // Example: screen turns off while the phone rings, so call is true and VoidLock is not
        // started over the call.
        if (screenOff && !VoidLock.created && !call) {
            // Re-enabling and then disabling re-applies the disable; after this the keyguard is
            // disabled whatever the "disableStock" preference says.
            myLock.reenableKeyguard();
            myLock.disableKeyguard();
            Log.i(TAG, "Restarted Locks for Life");
            Log.i(TAG, "LIVE");
            Intent start_void = new Intent(this, VoidLock.class);
            // Required to start an activity from a service context.
            start_void.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(start_void);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(this.receiver);
        unregisterReceiver(this.voidReceiver);
        unregisterReceiver(this.callReceiver);
        runningService = false;
        // Gives back the stock keyguard once this service stops.
        myLock.reenableKeyguard();
        // Defaults to false, so the service restarts itself only when "turnOn" has been set.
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
        // Tapping the notification opens VoidLock directly.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.status).setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.pressLaunch)).setContentIntent(pendingIntent).setOngoing(true);
        Notification notification = builder.getNotification();
        // So the entry cannot be swiped away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(ID, notification);
        notifyRunning = true;
    }

    /**
     * Ringing and off-hook both set ScreenService.call to true and idle sets it to false, so
     * onStart skips launching VoidLock for the whole call.
     */
    public static class MyPhoneStateListener extends PhoneStateListener {
        Context context;

        MyPhoneStateListener(Context c) {
            this.context = c;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i(ScreenService.TAG, "Call Ended");
                    ScreenService.call = false;
                    return;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i(ScreenService.TAG, "Call Here");
                    ScreenService.call = true;
                    return;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    ScreenService.call = true;
                    return;
                default:
                    return;
            }
        }
    }

    public static class CallReceiver extends BroadcastReceiver {
        /**
         * Static, so every CallReceiver instance reuses one listener built from the application
         * context.
         */
        private static MyPhoneStateListener phoneListener;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Created lazily on the first phone-state broadcast; until then call stays false.
            if (phoneListener == null) {
                phoneListener = new MyPhoneStateListener(context.getApplicationContext());
            }
            TelephonyManager tpm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Every PHONE_STATE broadcast listens with the same listener, so it is registered once.
            tpm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
