/*
 * Lets the user edit an email username and password kept in the default preferences under
 * "emailUsername" and "emailPassword". The fields are prefilled from those keys, or left empty
 * when unset. setKeys wires the buttons only after the views are found, so the listeners can use
 * them.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class EmailAccount extends Activity
{
	private EditText username, password;
	private final String TAG = "EmailAccount";
	private TextView okay, cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_account);

		username = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		okay = (TextView) findViewById(R.id.okay);
		cancel = (TextView) findViewById(R.id.cancel);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(EmailAccount.this);

		username.setText(sharedPrefs.getString("emailUsername", ""));
		password.setText(sharedPrefs.getString("emailPassword", ""));

		setKeys();

	}

	private void setKeys()
	{
		okay.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The username is checked before the password, so when both are empty only the
				// missing-username toast appears and nothing is saved.
				if(!username.getText().toString().equals(""))
				{
					if(!password.getText().toString().equals(""))
					{
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(EmailAccount.this);
						Editor ed = sharedPrefs.edit();
						ed.putString("emailUsername", username.getText().toString());
						// Both strings sit in one editor, so the single commit writes them
						// together; RESULT_OK then tells the caller they were saved.
						ed.putString("emailPassword", password.getText().toString()).commit();

						setResult(RESULT_OK);
						finish();
					}
					else
					{
						Toast.makeText(EmailAccount.this, R.string.missingPassword, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(EmailAccount.this, R.string.missingUsername, Toast.LENGTH_SHORT).show();
				}
			}

		});

		cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Closes without setResult, so the caller gets the default cancelled result and
				// the stored values stay as they were.
				finish();
			}

		});
	}
}
