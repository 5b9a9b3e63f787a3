/*
 * Lists the .txt files in a fixed folder on external storage and lets the user open, create or
 * delete them. Each time the screen resumes, createList rescans the folder and rebuilds nameFiles
 * and the adapter, so files saved in the editor appear on return. Tapping a row starts
 * GlimpseTextEditor with the file name as the "filename" extra, while the "new" view starts it
 * with no extra. A long-press menu deletes a file, removing it from the list first and then from
 * disk.
 */
package com.galdetia.voidlock;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class GlimpseTextList extends ListActivity {

	private ArrayList<String> nameFiles;
	private ArrayAdapter<String> adapter;
	private TextView createNew;
	private static final int MENU_ID_REMOVE = 0;
	private final String TAG = "GlimpseTextList";
	/**
	 * Computed once, when the class is initialized, from the external storage root plus a fixed
	 * hidden subfolder.
	 */
	protected static final String PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/.VoidLock/Glimpse/Text";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glimpse_textlist);
		createNew = (TextView) findViewById(R.id.newGesture);
		createNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GlimpseTextList.this,
						GlimpseTextEditor.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here rather than in onCreate means files added or removed while another
		// screen was on top are reflected.
		createList();
	}

	private void createList() {
		File dir = new File(PATH);
		// Creates the folder and any missing parents on first run; the result is ignored, so a
		// failure shows up only as listFiles returning null.
		dir.mkdirs();
		File[] files = dir.listFiles(new txtFilter());
		// listFiles returns null when the directory can't be read
		if (files == null) files = new File[0];
		nameFiles = new ArrayList<String>(files.length);
		for (int x = 0; x < files.length; x++) {
			nameFiles.add(files[x].getName());
		}
		// The adapter holds this same list, so adapter.remove in deleteText also shrinks nameFiles
		// and row positions stay aligned with it.
		adapter = new ArrayAdapter<String>(this, R.layout.list_row, nameFiles);
		setListAdapter(adapter);
		registerForContextMenu(getListView());

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, GlimpseTextEditor.class);
		// The position indexes nameFiles directly, which works because the adapter shows that same
		// list in the same order.
		intent.putExtra("filename", nameFiles.get(position));
		startActivity(intent);
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(((TextView) info.targetView).getText());
		menu.add(0, MENU_ID_REMOVE, 0, R.string.delete);
	}

	public boolean onContextItemSelected(MenuItem item) {
		boolean result;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The row's position picks the name before the switch, so the log and the delete use the
		// same file.
		String filename = nameFiles.get(menuInfo.position);
		Log.i(TAG, filename);
		switch (item.getItemId()) {
		case MENU_ID_REMOVE:
			deleteText(filename);
			result = true;
			break;

		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	private void deleteText(String filename) {
		// Removing from the adapter first updates the list at once even if the delete then fails;
		// the toast appears only when delete returns true.
		adapter.remove(filename);
		File file = new File(PATH, filename);
		if (file.delete()) {
			Toast.makeText(this, R.string.deleteSuccessful, Toast.LENGTH_SHORT)
					.show();
		}
	}

	static class txtFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			// The match is case-sensitive, so "notes.TXT" is left out.
			return name.endsWith(".txt");
		}
	}

}
