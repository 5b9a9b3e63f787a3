/*
 * Runs the app's main settings screen, a preference list whose click listeners start or stop
 * ScreenService, open setup screens and copy the preferences file to and from external storage.
 * Several screens open only after PasswordConfirm returns: each listener starts it with its own
 * request code, and onActivityResult picks the follow-up screen when the result is RESULT_OK. A
 * background thread fills two matching launcher lists that the launcher picker and the home toggle
 * read later. Backup and restore run as AsyncTasks that show a progress dialog, copy the XML file
 * on a worker thread and report the outcome with a toast.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class VoidLockActivity extends PreferenceActivity {
    
	//Debug
	private final String TAG = "VoidLockActivity";
    
	/**
	 * Request codes for startActivityForResult. They must all differ because onActivityResult
	 * switches on them. CHECK guards turning the lock off, ACCOUNT follows the email account
	 * screen, and the others follow a password check before a screen opens.
	 */
	private final int CHECK = 0;
   	private final int RESTRICT = 111;
   	private final int GLIBRARY = 222;
   	private final int GTEST = 333;
   	private final int KCONFIGURE = 444;
   	private final int ACCOUNT = 555;
   	private final int GLIMPSE_TEXT = 666;
   	
   	/**
   	 * Default shared preferences, the same store that the preference screen writes its checkbox
   	 * values into.
   	 */
   	private SharedPreferences sharedPrefs;
   	private CheckBoxPreference lock;
   	private PreferenceScreen essentials;
   	private Preference keyLockSetup, gestureLockSetup, gestureTest, minBrightness,
   	minBrightness2, minBrightness3, testShot, uninstallInfo, tips, emailMe,
   	emailAccount, selectLauncher, benefits, disadvantages, glimpseText, restore, backup;
   	private CheckBoxPreference wifi, data, enableMugShot, notification, disableStock, enableHome;
   	
   	/**
   	 * Parallel lists written by loadLauncherList on a worker thread: entry x of launcherList is
   	 * the label of entry x of namePackage. Both stay null until the first load finishes.
   	 */
   	private ArrayList<NameAndPackage> namePackage;
   	private String[] launcherList;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefs=PreferenceManager.getDefaultSharedPreferences(this);
        // If "needSetup" is false or missing, the Setup activity starts and this one is finished.
        // Because the flag defaults to false, a fresh install is sent to setup. The rest of
        // onCreate still runs here, since finish() does not leave the method.
        if(!sharedPrefs.getBoolean("needSetup", false)) {
        	startActivity(new Intent(this, Setup.class));
        	finish();
        }
        // The keys passed to findPreference below must match R.xml.main. A key that is not found
        // gives null, and the first listener call on that field in setClickListeners would then
        // throw.
        addPreferencesFromResource(R.xml.main);
        
        lock=(CheckBoxPreference)findPreference("turnOn");
        essentials=(PreferenceScreen)findPreference("essentials");
        keyLockSetup=findPreference("keysConfig");
        gestureLockSetup=findPreference("gestureLibrary");
        gestureTest=findPreference("gestureTest");
        minBrightness=findPreference("minBrightness");
        minBrightness2=findPreference("minBrightness2");
        minBrightness3=findPreference("minBrightness3");
        wifi=(CheckBoxPreference)findPreference("permissionWifi");
        data=(CheckBoxPreference)findPreference("permissionData");
        testShot=findPreference("testShot");
        uninstallInfo=findPreference("uninstallInfo");
        tips=findPreference("tips");
        emailMe=findPreference("emailMe");
        notification=(CheckBoxPreference)findPreference("notification");
        disableStock=(CheckBoxPreference)findPreference("disableStock");
        emailAccount=findPreference("emailAccount");
        enableMugShot=(CheckBoxPreference)findPreference("enableCamera");
        enableHome=(CheckBoxPreference)findPreference("enableHome");
        selectLauncher=findPreference("selectLauncher");
        benefits=findPreference("benefits");
        disadvantages=findPreference("disadvantages");
        glimpseText=findPreference("glimpseText");
        backup=findPreference("backup");
        restore=findPreference("restore");
        	
        // Runs after every field is assigned, because each listener set there dereferences its
        // field.
        setClickListeners();
        
        // Shows a reminder each time the screen is created while the "startBoot" box is unchecked.
        CheckBoxPreference boot=(CheckBoxPreference)findPreference("startBoot");
        if(!boot.isChecked())
        	Toast.makeText(this, R.string.bootConfirm, Toast.LENGTH_LONG).show();
        
        // Runs in the background, so launcherList may still be null if the launcher picker is
        // opened right away.
        loadLauncherList();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void setClickListeners() {
		// The click listener runs after the checkbox has toggled, so isChecked gives the new
		// state. Checking starts ScreenService. Unchecking is undone at once, and the box is
		// cleared only in onActivityResult CHECK, after a "yes" answer and a RESULT_OK from
		// PasswordConfirm.
		lock.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent startService=new Intent(VoidLockActivity.this, ScreenService.class);
		        if(lock.isChecked()) {
		        	Log.i(TAG, "Start VoidService");
			//Start the lock service
		        	startService(startService);
		        } else {
		        	// Keeps the lock shown as on while the question and password are pending. A
		        	// "no" answer or a failed password leaves both the box and the service
		        	// unchanged.
		        	lock.setChecked(true);
		        	new AlertDialog.Builder(VoidLockActivity.this)
		        	.setTitle(R.string.disableVoidLock)
		        	.setMessage(R.string.disableVoidLockExplain)
		        	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int which) {
		        		    startActivityForResult(new Intent(VoidLockActivity.this, PasswordConfirm.class), CHECK);
		        		}
		        	})
		        	.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					})
					.create()
					.show();
		        }
		        return true;
			}
		});
		
		// Gesture setup, gesture test and key setup below all follow one pattern: PasswordConfirm
		// opens with a distinct request code, and the target screen opens only in
		// onActivityResult.
		gestureLockSetup.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivityForResult(new Intent(VoidLockActivity.this, PasswordConfirm.class), GLIBRARY);
				return true;
			}
		});
		
		gestureTest.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivityForResult(new Intent(VoidLockActivity.this, PasswordConfirm.class), GTEST);
				return true;
			}
		});
		
		keyLockSetup.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivityForResult(new Intent(VoidLockActivity.this, PasswordConfirm.class), KCONFIGURE);
				return true;
			}
		});
		
		minBrightness.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(VoidLockActivity.this, FindBrightness.class));
				return true;
			}
		});
		
		minBrightness2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Stores the current system brightness as "minScreenBright". If the setting is
				// missing, the exception is logged and nothing is saved or shown. The toast reads
				// the setting a second time rather than reusing the stored value.
				SharedPreferences sharedPrefs=PreferenceManager.getDefaultSharedPreferences(VoidLockActivity.this);
		        Editor editor=sharedPrefs.edit();
		        try {
					editor.putInt("minScreenBright", Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS))
					.commit();
					Toast.makeText(VoidLockActivity.this, getResources().getString(R.string.brightnessLevelSet)+" "+Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS), Toast.LENGTH_SHORT)
					.show();
				} catch (SettingNotFoundException e) {
					Log.e(TAG, e.toString());
				}
				return true;
			}
		});
		
		minBrightness3.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(VoidLockActivity.this, FindBrightness2.class));
				return true;
			}
		});

		testShot.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				takeAPic();
				return true;
			}
		});
		
		// Opening the essentials sub-screen starts a password check with the "targetPlace" extra.
		// In onActivityResult, RESTRICT finishes the whole activity unless the result is
		// RESULT_OK.
		essentials.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent confirmIntent=new Intent(VoidLockActivity.this, PasswordConfirm.class);
				confirmIntent.putExtra("targetPlace", "nowhere");
				startActivityForResult(confirmIntent, RESTRICT);
				return true;
			}
		});

		// While the lock is on, any tap on data forces wifi off and data back on, so data cannot
		// be unchecked. With the lock off, both boxes toggle freely.
		data.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				if(lock.isChecked()) {
					wifi.setChecked(false);
					data.setChecked(true);
				}
				return true;
			}
		});
		
		// Message-only dialog. AlertDialog buttons dismiss their dialog by default, so the shown
		// dialog closes when "okay" is pressed. The tips, benefits and disadvantages dialogs below
		// work the same way.
		uninstallInfo.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				final AlertDialog.Builder builder=new AlertDialog.Builder(VoidLockActivity.this);
				builder.setTitle(R.string.uninstallTitle)
				.setMessage(R.string.uninstallInfo)
				.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				})
				.create()
				.show();
				return true;
			}
		});
		
		tips.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				final AlertDialog.Builder builder=new AlertDialog.Builder(VoidLockActivity.this);
				builder.setTitle(R.string.tips)
				.setMessage(R.string.tipsInfo)
				.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				})
				.create()
				.show();
				return true;
			}
		});
		
		emailMe.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Opens a chooser for any app that handles plain-text ACTION_SEND, with the
				// recipient and subject prefilled.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@app.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Void Lock: ");
				VoidLockActivity.this.startActivity(Intent.createChooser(emailIntent, "Send E-Mail:"));
				return true;
			}
		});
		
		notification.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Sends a start intent to ScreenService on every click, whether the box ends up
				// checked or unchecked.
				startService(new Intent(VoidLockActivity.this, ScreenService.class));
				return true;
			}
		});
		
		disableStock.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Toast.makeText(VoidLockActivity.this, R.string.onOffVoidLock, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		
		enableMugShot.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Turning the mug shot on without a stored email username or password opens
				// EmailAccount for a result. In onActivityResult, ACCOUNT unchecks the box again
				// unless that screen returns RESULT_OK.
				if(enableMugShot.isChecked() && (sharedPrefs.getString("emailUsername", "").equals("") || sharedPrefs.getString("emailPassword", "").equals("")))
					startActivityForResult(new Intent(VoidLockActivity.this, EmailAccount.class), ACCOUNT);
				return true;
			}
		});
		
		emailAccount.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(VoidLockActivity.this, EmailAccount.class));
				return true;
			}
		});
		
		enableHome.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Checking enables the HomeSwitcher component and starts a launcher reload. If no
				// launcher is stored yet, entry 0 of namePackage is saved. That list comes from
				// the last load that finished, not from the reload just started, and it must be
				// non-empty.
				if(enableHome.isChecked()) {
					getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), HomeSwitcher.class.getName()), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
					loadLauncherList();
					Toast.makeText(VoidLockActivity.this, R.string.voidLockDefault, Toast.LENGTH_LONG).show();
					if(sharedPrefs.getString("launcherPackage", "").equals("")) {
						Editor editor=sharedPrefs.edit();
				        editor.putString("launcherPackage", namePackage.get(0).packageName)
				        .putString("launcherName", namePackage.get(0).name)
				        .commit();
					}
				} else {
					// Clearing this package's preferred activities drops any default home choice
					// that points at it. The component is then disabled, so it no longer answers
					// home intents.
					getPackageManager().clearPackagePreferredActivities(getPackageName());
					getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), HomeSwitcher.class.getName()), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
					loadLauncherList();
					
				}
				return true;
			}
		});
		
		selectLauncher.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				final AlertDialog.Builder builder=new AlertDialog.Builder(VoidLockActivity.this);
				// Items come from launcherList, so the tapped index "which" picks the same
				// position in namePackage. Both lists are built in one loop order.
				builder.setTitle(R.string.selectLauncher)
				.setItems(launcherList, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Editor editor=sharedPrefs.edit();
				        editor.putString("launcherPackage", namePackage.get(which).packageName)
				        .putString("launcherName", namePackage.get(which).name)
				        .commit();
						builder.create().dismiss();
					}
				})
				.create()
				.show();
				return true;
			}
		});
		
		benefits.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				final AlertDialog.Builder builder=new AlertDialog.Builder(VoidLockActivity.this);
				builder.setTitle(R.string.benefits)
				.setMessage(R.string.homeBenefits)
				.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				})
				.create()
				.show();
				return true;
			}
		});
		
		disadvantages.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				final AlertDialog.Builder builder=new AlertDialog.Builder(VoidLockActivity.this);
				builder.setTitle(R.string.disadvantage)
				.setMessage(R.string.homeDisadvantage)
				.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				})
				.create()
				.show();
				return true;
			}
		});
		
		glimpseText.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivityForResult(new Intent(VoidLockActivity.this, PasswordConfirm.class), GLIMPSE_TEXT);
				return true;
			}
		});
		
		backup.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// If a backup file already exists, the user is asked before it is overwritten. In
				// both branches the export runs only when external storage is mounted; otherwise
				// the click does nothing.
				if((new File(Environment.getExternalStorageDirectory().toString()+"/.VoidLock/Backup/savedSettings")).exists()) {
					new AlertDialog.Builder(VoidLockActivity.this)
					.setTitle(R.string.replaceTitle)
					.setMessage(R.string.replaceInfo)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
								new ExportSettingsTask().execute();
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					})
					.create()
					.show();
				} else if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					new ExportSettingsTask().execute();
				return true;
			}
		});
		
		restore.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Restore needs an existing backup file. It asks for confirmation, then imports
				// only if storage is mounted; a missing file just shows a toast.
				if((new File(Environment.getExternalStorageDirectory().toString()+"/.VoidLock/Backup/savedSettings")).exists()) {
					new AlertDialog.Builder(VoidLockActivity.this)
					.setTitle(R.string.replaceTitle)
					.setMessage(R.string.replaceInfo)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
								new ImportSettingsTask().execute();
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					})
					.create()
					.show();
				} else
					Toast.makeText(VoidLockActivity.this, R.string.backupNotFound, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}
	
	/**
	 * Queries every activity that handles the HOME intent and skips those in this app's own
	 * package, so HomeSwitcher never lists itself. Each entry keeps the app label for display, the
	 * activity class name and the package name.
	 */
	private void loadLauncherList() {
		Thread t=new Thread() {
			public void run() {
				Intent intent=new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				List<ResolveInfo> launcherList=getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				
				// Built aside and handed over whole, so the screen never reads a list still being filled
				ArrayList<NameAndPackage> namePackage=new ArrayList<NameAndPackage>();
				for(int x=0; x<launcherList.size(); x++) {
					if(!(launcherList.get(x).activityInfo.applicationInfo.packageName.equals(getPackageName())))
						namePackage.add(new NameAndPackage(getPackageManager().getApplicationLabel(launcherList.get(x).activityInfo.applicationInfo).toString(), launcherList.get(x).activityInfo.name, launcherList.get(x).activityInfo.applicationInfo.packageName));
				}
				
				// Display labels in the same order as namePackage, as the picker dialog expects.
				String[] names=new String[namePackage.size()];
				for(int x=0; x<namePackage.size(); x++)
					names[x]=namePackage.get(x).showingName;
				VoidLockActivity.this.namePackage=namePackage;
				VoidLockActivity.this.launcherList=names;
			}
		};
		t.start();
	}
	
    private void takeAPic() {
    	Intent intent=new Intent(this, TakePic.class);
    	startActivity(intent);
    }
    
    /**
     * Runs when a screen started for a result returns. Each branch acts only on its own request
     * code, and most act only on RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent;
		switch(requestCode) {
		case CHECK:
			if(resultCode==Activity.RESULT_OK) {
				// The checkbox and the service are turned off together, only after the password is
				// confirmed.
				lock.setChecked(false);
				intent = new Intent(VoidLockActivity.this, ScreenService.class);
		        stopService(intent);
		        Log.i(TAG, "Stopped VoidService");
			}
			break;
		case RESTRICT:
			// A cancelled or failed password check closes this settings screen entirely, not only
			// the essentials sub-screen.
			if(resultCode!=Activity.RESULT_OK)
				finish();
			break;
		case GLIBRARY:
			if(resultCode==Activity.RESULT_OK)
				startActivity(new Intent(VoidLockActivity.this, GestureViewer.class));
			break;
		case GTEST:
			if(resultCode==Activity.RESULT_OK)
				startActivity(new Intent(VoidLockActivity.this, GesturesTest.class));
			break;
		case KCONFIGURE:
			if(resultCode==Activity.RESULT_OK)
				startActivity(new Intent(VoidLockActivity.this, KeyCombination.class));
			break;
		case ACCOUNT:
			if(resultCode!=Activity.RESULT_OK)
				enableMugShot.setChecked(false);
			break;
		case GLIMPSE_TEXT:
			if(resultCode==Activity.RESULT_OK)
				startActivity(new Intent(VoidLockActivity.this, GlimpseTextList.class));
			break;
		}
	}
    
	/**
	 * Copies the backup file over the app's default preferences XML, then reports success or
	 * failure on the UI thread.
	 */
	private class ImportSettingsTask extends AsyncTask<String, Void, Boolean> {
    	
    	/**
    	 * Created with the task, so each execution needs a new task instance, as AsyncTask
    	 * requires anyway.
    	 */
    	private final ProgressDialog dialog=new ProgressDialog(VoidLockActivity.this);
    	
    	protected void onPreExecute() {
    		// The TextView serves only to resolve the string resource into text for the progress
    		// message.
    		TextView text=new TextView(VoidLockActivity.this);
    		text.setText(R.string.restoring);
            dialog.setMessage(text.getText());
            dialog.show();
    	}
    	
    	protected Boolean doInBackground(final String... args) {
    		File src=new File(Environment.getExternalStorageDirectory().toString()+"/.VoidLock/Backup/savedSettings");
            // The target name is the package name plus "_preferences", the file name used by the
            // default shared preferences. The directory is created if absent.
            File dst=new File(getApplicationInfo().dataDir + "/shared_prefs/");
            if(!dst.exists())
            	dst.mkdirs();
            File xmlfile=new File(dst, "com.galdetia.voidlock_preferences.xml");
            
            try {
				// createNewFile returns false when the file exists, but the copy overwrites it
				// anyway because FileOutputStream truncates on open.
				xmlfile.createNewFile();
				copyFile(src, xmlfile);
				// Asked for again, the framework reloads the changed file into the preferences in use
				PreferenceManager.getDefaultSharedPreferences(VoidLockActivity.this);
			} catch(IOException e) {
				Log.e(TAG, e.toString());
				return false;
			}
            return true;
    	}
    	
    	/**
    	 * Copies the whole source in one transferFrom call of inChannel.size() bytes. Any
    	 * exception, including a missing source, is logged and rethrown as IOException, which
    	 * doInBackground turns into false.
    	 */
    	private void copyFile(File src, File dst) throws IOException {
            try {
                FileChannel inChannel=new FileInputStream(src).getChannel();
                FileChannel outChannel=new FileOutputStream(dst).getChannel();
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                inChannel.close();
                outChannel.close();
            } catch(Exception e) {
            	Log.e(TAG, e.toString());
            	throw new IOException(e);
            }
    	}
    	
    	/**
    	 * Runs on the UI thread after doInBackground. It closes the progress dialog if it is still
    	 * up, then shows a success or failure toast.
    	 */
    	protected void onPostExecute(final Boolean success) {
            if(dialog.isShowing())
                dialog.dismiss();
            if(success)
                Toast.makeText(VoidLockActivity.this, R.string.restoreSuccess, Toast.LENGTH_LONG)
                .show();
            else
                Toast.makeText(VoidLockActivity.this, R.string.restoreFailed, Toast.LENGTH_LONG)
                .show();
    	}
    }
	
	/**
	 * The reverse of the import: it copies the live preferences XML to external storage as
	 * "savedSettings", creating the backup directory first.
	 */
	private class ExportSettingsTask extends AsyncTask<String, Void, Boolean> {
		
		private final ProgressDialog dialog=new ProgressDialog(VoidLockActivity.this);
		
		protected void onPreExecute() {
			dialog.setMessage(getResources().getString(R.string.backuping));
			dialog.show();
		}
		
		protected Boolean doInBackground(final String... args) {
			// If the preferences file has never been written, opening it throws, and the task
			// reports a backup failure.
			File src=new File(getApplicationInfo().dataDir + "/shared_prefs/com.galdetia.voidlock_preferences.xml");
			File dst=new File(Environment.getExternalStorageDirectory().toString()+"/.VoidLock/Backup/");
			if(!dst.exists())
				dst.mkdirs();
			File xmlfile=new File(dst, "savedSettings");
			
			try {
				xmlfile.createNewFile();
				copyFile(src, xmlfile);
			} catch(IOException e) {
				Log.e(TAG, e.toString());
				return false;
			}
			return true;
		}
		
		/**
		 * Same copy as the import task. Exceptions are logged and rethrown as IOException so the
		 * caller returns false.
		 */
		private void copyFile(File src, File dst) throws IOException {
			try {
			    FileChannel inChannel=new FileInputStream(src).getChannel();
			    FileChannel outChannel=new FileOutputStream(dst).getChannel();
			    outChannel.transferFrom(inChannel, 0, inChannel.size());
			    inChannel.close();
			    outChannel.close();
			} catch(Exception e) {
				Log.e(TAG, e.toString());
				throw new IOException(e);
			}
		}
		
		/**
		 * Closes the progress dialog and reports the outcome on the UI thread.
		 */
		protected void onPostExecute(final Boolean success) {
			if(dialog.isShowing())
				dialog.dismiss();
			if(success)
				Toast.makeText(VoidLockActivity.this, R.string.backupSuccess, Toast.LENGTH_LONG)
				.show();
			else
				Toast.makeText(VoidLockActivity.this, R.string.backupFailed, Toast.LENGTH_LONG)
				.show();
		}
	}
	
	/**
	 * One home launcher entry. showingName is the label shown in the picker and stored as
	 * "launcherName". name is the activity class name, and packageName is stored as
	 * "launcherPackage".
	 */
	class NameAndPackage {
		
		private String showingName;
		private String name;
		private String packageName;
		
		public NameAndPackage(final String showingName, final String name, final String packageName) {
			this.showingName=showingName;
			this.name=name;
			this.packageName=packageName;
		}
	}
}
