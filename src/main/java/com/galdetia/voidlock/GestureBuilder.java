/*
 * Lets the user draw a gesture and bind it to an action, then adds it to a gesture library file
 * under the external storage directory. The overlay listener keeps the last finished stroke in
 * mGesture and enables the add button. The title click listeners open pick dialogs that set
 * choice, the shown labels and selectedApp or selectedText. addGesture builds the entry name from
 * those values and saves. Two background threads started in onCreate fill the app list and the
 * text panel names. When the "setup" extra is true, the hidden-action, app and settings pickers
 * get no click listeners.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("deprecation")
public class GestureBuilder extends Activity {

	private final String TAG = "GestureBuilder";
	// Kind of gesture being added
	private int choice = 0;
	private TextView gestureType, gestureCommand, unlock, apps, settings, add;
	/**
	 * Sorted by label on a background thread; appList holds the same labels at the same indices,
	 * so a dialog index picks the matching package here.
	 */
	private ArrayList<NameAndPackage> namePackage;
	private String[] appList, textNames, settingsChoice, hiddenChoice;
	/**
	 * selectedApp is a package name, used only for choice 1; selectedText is a text panel file
	 * name, used only for choice 31.
	 */
	private String selectedApp, selectedText;
	private Gesture mGesture;
	private SharedPreferences sharedPrefs;
	private boolean setup = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_builder);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Read before setButtonListeners runs, since that method checks it to decide which pickers
		// get listeners.
		setup = getIntent().getBooleanExtra("setup", false);
		if (getIntent().getBooleanExtra("show", false)) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.importantMessage)
			.setMessage(R.string.gestureRestriction)
			.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			})
			.create()
			.show();
		}
		
		gestureType = (TextView) findViewById(R.id.gestureType);
		gestureCommand = (TextView) findViewById(R.id.gestureCommand);
		unlock = (TextView) findViewById(R.id.unlock);
		apps = (TextView) findViewById(R.id.applications);
		settings = (TextView) findViewById(R.id.settings);
		add = (TextView) findViewById(R.id.addGesture);
		
		setSpecialText(gestureType);
		
		// Set text
		gestureType.setText(R.string.unlock);
		// Unlock is the default type and carries no command, so the command line stays hidden
		// until another type is picked.
		gestureCommand.setVisibility(TextView.GONE);
		setSpecialText(gestureCommand);
		setSpecialText(unlock);
		setSpecialText(add);
		setPassiveTitleStyle(apps);
		setPassiveTitleStyle(settings);
		// Loaded from the same arrays the dialogs list, so a dialog's "which" index gives the
		// label to store in gestureCommand.
		settingsChoice = getResources().getStringArray(R.array.settingsNames);
		hiddenChoice = getResources().getStringArray(R.array.hiddenNames);
		
		GestureOverlayView overlay =  (GestureOverlayView) findViewById(R.id.gestures_overlay);
		overlay.addOnGestureListener(new GesturesProcessor());
		
		setButtonListeners();
		initializeAppList();
		initializeTextList();
	
	}
	
	/**
	 * Active look for the selected title: a white-to-gray gradient with a white glow of radius 8.
	 */
	private void setSpecialText(TextView  title) {
		title.getPaint().setShader(new LinearGradient(0, 40, 0, 40,
        		new int[] {0xffffffff,Color.GRAY}, 
        		new float[] {0, 1}, Shader.TileMode.CLAMP));
        
        title.setShadowLayer(8, 0, 0, 0xFFFFFFFF);
	}
	
	/**
	 * Inactive look: a dark-to-white gradient, and a zero-radius transparent shadow that removes
	 * any earlier glow.
	 */
	private void setPassiveTitleStyle(TextView title) {
		title.getPaint().setShader(new LinearGradient(0, 40, 0, 40,
        		new int[] {0xff444444,0xffffffff}, 
        		new float[] {0, 1}, Shader.TileMode.CLAMP));
        
        title.setShadowLayer(0, 0, 0, 0x00000000);
	}
	
	private void setButtonListeners() {
		unlock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSpecialText(unlock);
				setPassiveTitleStyle(apps);
				setPassiveTitleStyle(settings);
				choice = 0;
				gestureType.setText(R.string.unlock);
				gestureCommand.setVisibility(TextView.GONE);
			}
		});
		
		// Opens the hidden-action list; each pick sets choice 3 and shows the picked label as the
		// command.
		if (!setup) { gestureType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(GestureBuilder.this);
				final AlertDialog.Builder innerBuilder = new AlertDialog.Builder(GestureBuilder.this);
				builder.setTitle(R.string.invisible)
				.setItems(R.array.hiddenNames, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setPassiveTitleStyle(settings);
						setPassiveTitleStyle(apps);
						setPassiveTitleStyle(unlock);
						choice = 3;
						gestureCommand.setText(hiddenChoice[which]);
						gestureType.setText(R.string.invisible);
						gestureCommand.setVisibility(TextView.VISIBLE);
						// Item 1 also needs a text panel, so a second dialog is opened to pick
						// one.
						if (which == 1) {
							if (textNames.length == 0) {
								new AlertDialog.Builder(GestureBuilder.this)
								.setTitle(R.string.noTextPanels)
								.setMessage(R.string.noTextPanelsMessage)
								.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) { startActivity(new Intent(GestureBuilder.this, GlimpseTextEditor.class)); }
								})
								.create()
								.show();
								// Falls back to a plain unlock right away rather than when OK is
								// pressed, so no text-less item-1 gesture can be saved.
								gestureType.setText(R.string.unlock);
								gestureCommand.setVisibility(TextView.GONE);
								choice = 0;
							} else {
								innerBuilder.setTitle(R.string.textPanels)
								.setItems(textNames, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										setPassiveTitleStyle(settings);
										setPassiveTitleStyle(apps);
										setPassiveTitleStyle(unlock);
										// Replaces choice 3 so addGesture appends the picked panel
										// name after the hidden-action label.
										choice = 31;
										selectedText = textNames[which];
										innerBuilder.create().dismiss();
									}
								})
								.create()
								.show();
							}
						}
						builder.create().dismiss();
					}
				})
				.create()
				.show();
			}
		}); }
		
		if (!setup) { apps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// appList is null until the loader thread allocates it, and its slots stay null
				// until the thread finishes sorting and copies labels in, so slot 0 tells whether
				// the list is ready.
				if (appList == null || appList[0] == null) { 
					Toast.makeText(GestureBuilder.this, R.string.stillInit, Toast.LENGTH_SHORT).show();
				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(GestureBuilder.this);
					builder.setTitle(R.string.applications)
					.setItems(appList, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setSpecialText(apps);
							setPassiveTitleStyle(unlock);
							setPassiveTitleStyle(settings);
							choice = 1;
							// Valid because appList was filled from namePackage after sorting, in
							// the same order.
							selectedApp = namePackage.get(which).packageName;
							gestureCommand.setText(namePackage.get(which).name);
							gestureType.setText(R.string.applications);
							gestureCommand.setVisibility(TextView.VISIBLE);
							builder.create().dismiss();
						}
					})
					.create()
					.show();
				}
			}
		}); }
		
		if (!setup) { settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(GestureBuilder.this);
				builder.setTitle(R.string.settings)
				.setItems(R.array.settingsNames, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setSpecialText(settings);
						setPassiveTitleStyle(apps);
						setPassiveTitleStyle(unlock);
						choice = 2;
						gestureCommand.setText(settingsChoice[which]);
						gestureType.setText(R.string.settings);
						gestureCommand.setVisibility(TextView.VISIBLE);
						builder.create().dismiss();
					}
				})
				.create()
				.show();
			}
		}); }
		
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addGesture();
			}
		});
		
		// The testing list is offered only when a testing.djs file exists in the .VoidLock folder;
		// returning true consumes the long press so no click follows.
		add.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				File testing = new File(Environment.getExternalStorageDirectory().toString() + "/.VoidLock/testing.djs");
				if(testing.exists()) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(GestureBuilder.this);
					builder.setTitle(R.string.testing)
					.setItems(R.array.testingNames, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setPassiveTitleStyle(settings);
							setPassiveTitleStyle(apps);
							setPassiveTitleStyle(unlock);
							choice = 9;
							gestureCommand.setText(getResources().getStringArray(R.array.testingNames)[which]);
							gestureType.setText(R.string.testing);
							gestureCommand.setVisibility(TextView.VISIBLE);
							builder.create().dismiss();
						}
					})
					.create()
					.show();
				}
				return true;
			}
		});
	}

	/**
	 * Stores the gesture under a comma-joined name made of the shown type label and its command,
	 * for example choice 1 gives "<applications label>,<package name>" and choice 31 gives
	 * "<type>,<command>,<panel file name>". With no drawn gesture, or a failed save, the result is
	 * RESULT_CANCELED; the activity finishes in every case.
	 */
	public void addGesture() {
		if (mGesture != null) {
			GestureLibrary store = GestureLibraries.fromFile(Environment.getExternalStorageDirectory().toString() + "/.VoidLock/Gestures/gestures");
			// Loading first keeps the existing gestures, since save writes the whole library back
			// to the file.
			store.load();
			
			// The name uses the displayed text, so it depends on the label strings of the current
			// resources.
			if (choice == 0) store.addGesture(gestureType.getText().toString(), mGesture);
			else if (choice == 1) store.addGesture(gestureType.getText().toString() + "," + selectedApp, mGesture);
			else if (choice == 2) store.addGesture(gestureType.getText().toString() + "," + gestureCommand.getText().toString(), mGesture);
			else if (choice == 3) store.addGesture(gestureType.getText().toString() + "," + gestureCommand.getText().toString(), mGesture);
			else if (choice == 31) store.addGesture(gestureType.getText().toString() + "," + gestureCommand.getText().toString() + "," + selectedText, mGesture);
			else if (choice == 9) store.addGesture(gestureType.getText().toString() + "," + gestureCommand.getText().toString(), mGesture);
			
			if (store.save()) {
				setResult(RESULT_OK);
				Toast.makeText(this, R.string.gestureSaved, Toast.LENGTH_LONG).show();
			} else {
				setResult(RESULT_CANCELED);
			}
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	private class GesturesProcessor implements GestureOverlayView.OnGestureListener {
	
		/**
		 * Clears the previous stroke and blocks the add button while drawing, so an unfinished
		 * stroke can't be saved.
		 */
		public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
			add.setEnabled(false);
			mGesture = null;
		}
	
		public void onGesture(GestureOverlayView overlay, MotionEvent event) {
		}
	
		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
			// The finished stroke becomes the one addGesture will store.
			mGesture = overlay.getGesture();
			add.setEnabled(true);
		}
	
		public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
		}
		
	}
	
	/**
	 * Queries every launcher activity, pairs each app label with its package name, sorts the pairs
	 * by label ignoring case, then copies the labels into appList.
	 */
	private void initializeAppList() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				List<ResolveInfo> packageList = getPackageManager().queryIntentActivities(mainIntent, 0);
				namePackage = new ArrayList<NameAndPackage>();
				// Allocated before the loop, so other threads can see an array whose slots are
				// still null; the app picker checks slot 0 for this.
				appList = new String[packageList.size()];
				int x;
				for (x = 0; x < packageList.size(); x++) {
					namePackage.add(new NameAndPackage(
							getPackageManager().getApplicationLabel(packageList.get(x).activityInfo.applicationInfo).toString(),
							packageList.get(x).activityInfo.applicationInfo.packageName));
				}  		 

				// Sorting happens before appList is filled, so appList follows the sorted order
				// and not the query order.
				Collections.sort(namePackage, new Comparator<NameAndPackage>(){
				    public int compare(NameAndPackage lhs,
		            		NameAndPackage rhs) {
						return lhs.name.compareToIgnoreCase(rhs.name);
					};
		            });
		
		        for (x = 0; x < packageList.size(); x++) {
		        	appList[x] = namePackage.get(x).name;
		        }
			}
		};
	    thread.start();
	}
	
	/**
	 * Lists the text panel files accepted by GlimpseTextList.txtFilter in GlimpseTextList.PATH and
	 * keeps their file names in textNames; the folder is created first if it doesn't exist.
	 */
	private void initializeTextList() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				File textPanels = new File(GlimpseTextList.PATH);
		        textPanels.mkdirs();
		        FilenameFilter filter = new GlimpseTextList.txtFilter();
		        File[] listArray = textPanels.listFiles(filter);
		        // listFiles returns null when the directory can't be read
		        if (listArray == null) listArray = new File[0];
				textNames = new String[listArray.length];
		        for (int x = 0; x < listArray.length; x++) {
		        	textNames[x] = listArray[x].getName();
		        }
			}
		};
		thread.start();
	}
	
	/**
	 * Pairs an app label with its package name; the outer class reads both fields directly.
	 */
	class NameAndPackage {

		private String name;
		private String packageName;
		
		public NameAndPackage(String n, String p) {
			name = n;
			packageName = p;
		}
		
	}
	
}
