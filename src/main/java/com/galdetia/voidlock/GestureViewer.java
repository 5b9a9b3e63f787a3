/*
 * Shows each entry of the gesture library file on external storage as a sorted list, with a
 * thumbnail of the entry's first gesture on each row. The library is reloaded in onResume, so
 * entries saved by GestureBuilder appear once that screen closes. Each reload replaces gestureLib
 * and adapter, and the context-menu handlers use both. A long press opens a one-item menu whose
 * delete removes the entry, saves the file and drops the row. Two buttons store the overlay
 * orientation under "gOrientation", which GesturesTest and VoidLock read.
 */
package com.galdetia.voidlock;

import android.app.ListActivity;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the gestures of the library with a thumbnail; a long press deletes one.
 */
public class GestureViewer extends ListActivity {

	/**
	 * Item id checked in onContextItemSelected; any other id is passed to the superclass.
	 */
	private static final int MENU_ID_REMOVE = 0;
	private GestureLibrary gestureLib;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gestures_list);

		// GestureBuilder is started without waiting for a result; its new entry shows because
		// onResume rebuilds the list.
		findViewById(R.id.newGesture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(GestureViewer.this, GestureBuilder.class));
			}
		});
		findViewById(R.id.vertical).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveOrientation(GestureOverlayView.ORIENTATION_VERTICAL);
			}
		});
		findViewById(R.id.horizontal).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveOrientation(GestureOverlayView.ORIENTATION_HORIZONTAL);
			}
		});
		// Without this registration a long press opens no context menu, so no entry could be
		// deleted.
		registerForContextMenu(getListView());
	}

	private void saveOrientation(int orientation) {
		// commit() writes synchronously, so a screen opened right after already reads the new
		// value.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("gOrientation", orientation).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here rather than in onCreate picks up entries saved while another screen was
		// in front.
		createList();
	}

	private void createList() {
		// Same path that VoidLock and GesturesTest load, so all three work on one library file.
		gestureLib = GestureLibraries.fromFile(Environment
				.getExternalStorageDirectory().toString()
				+ "/.VoidLock/Gestures/gestures");
		gestureLib.load();
		ArrayList<String> names = new ArrayList<String>(gestureLib.getGestureEntries());
		// Sorting by name gives a stable row order; for example "Settings,WiFi" comes before
		// "Unlock".
		Collections.sort(names);
		// Read once per rebuild and captured by getView, so each thumbnail is size by size pixels
		// with an inset margin, drawn in the gold color resource.
		final int size = getResources().getDimensionPixelSize(R.dimen.gesture_thumbnail_size);
		final int inset = getResources().getDimensionPixelSize(R.dimen.gesture_thumbnail_inset);
		final int color = getResources().getColor(R.color.gold);
		adapter = new ArrayAdapter<String>(this, R.layout.gestures_item, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				// Only the first gesture stored under a name is drawn, even when the entry holds
				// several.
				BitmapDrawable thumbnail = new BitmapDrawable(getResources(), gestureLib
						.getGestures(getItem(position)).get(0).toBitmap(size, size, inset, color));
				// Places the thumbnail left of the name text at the bitmap's own size.
				row.setCompoundDrawablesWithIntrinsicBounds(thumbnail, null, null, null);
				return row;
			}
		};
		setListAdapter(adapter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The long-pressed position selects the row's name, which becomes the menu title.
		menu.setHeaderTitle(adapter.getItem(info.position));
		menu.add(0, MENU_ID_REMOVE, 0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() != MENU_ID_REMOVE)
			return super.onContextItemSelected(item);
		// The menu info carries the long-pressed position, which the adapter maps back to the
		// entry name.
		String name = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		gestureLib.removeEntry(name);
		// save() writes the file so the deletion survives the next load; removing the name from
		// the adapter then updates the list without reloading.
		gestureLib.save();
		adapter.remove(name);
		return true;
	}
}
