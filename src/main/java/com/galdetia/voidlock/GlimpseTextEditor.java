/*
 * Edits the text of a glimpse panel kept as a UTF-8 file under GlimpseTextList.PATH. With a
 * "filename" extra the file's text is loaded and okay overwrites that same file; without one, okay
 * first asks for a name, rejects an empty or existing name with a toast, and saves to the name
 * plus ".txt". The activity finishes after every save attempt, and the static read is also used by
 * VoidLock to show a panel.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a new text panel, or edits the one named by the extra "filename", in GlimpseTextList.PATH.
 */
public class GlimpseTextEditor extends Activity {

	private static final String TAG = "GlimpseTextEditor";
	private EditText textEntry;
	private String filename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glimpse_text);
		textEntry = (EditText) findViewById(R.id.textEntry);
		// Null means a new panel; okay checks the same field to choose between saving at once and
		// asking for a name.
		filename = getIntent().getStringExtra("filename");
		if (filename != null)
			textEntry.setText(read(new File(GlimpseTextList.PATH, filename)));

		findViewById(R.id.okay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (filename != null) {
					save(filename);
				} else {
					askName();
				}
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void askName() {
		final EditText name = new EditText(this);
		new AlertDialog.Builder(this)
		.setTitle(R.string.enterName)
		.setView(name)
		.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String entered = name.getText().toString();
				// Both rejections close the dialog but keep the editor open, so pressing okay
				// again asks anew.
				if (entered.equals("")) {
					Toast.makeText(GlimpseTextEditor.this, R.string.enterNameFirst, Toast.LENGTH_SHORT).show();
				} else if (new File(GlimpseTextList.PATH, entered + ".txt").exists()) {
					Toast.makeText(GlimpseTextEditor.this, R.string.nameExists, Toast.LENGTH_SHORT).show();
				} else {
					save(entered + ".txt");
				}
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		})
		.create()
		.show();
	}

	private void save(String name) {
		// Creates the folder on first save; if it cannot be created, the write below throws and is
		// only logged.
		new File(GlimpseTextList.PATH).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(GlimpseTextList.PATH, name));
			out.write(textEntry.getText().toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		// Runs even after a failed write, so the editor closes either way.
		finish();
	}

	/** The text of a panel, or "" when it can't be read. */
	static String read(File file) {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			// The buffer is sized to the file length; readFully throws if fewer bytes arrive,
			// which leads to the "" fallback.
			byte[] text = new byte[(int) file.length()];
			in.readFully(text);
			in.close();
			return new String(text, "UTF-8");
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return "";
		}
	}
}
