/*
 * Control runs from surfaceCreated, which opens a camera on the preview surface and takes one
 * picture, to the JPEG callback, to save, which writes a time-stamped file and, when both e-mail
 * username and password preferences are non-empty, hands it to MailTask. The activity finishes
 * after save or after any camera failure, and surfaceDestroyed releases the camera. MailTask holds
 * the application context and the preferences, so the SMTP send and its result toast can still
 * complete after the activity is gone.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Takes one picture with the front camera (else the first), saves it under /.VoidLock/MugShots/
 * and mails it to the saved e-mail account.
 */
public class TakePic extends Activity implements SurfaceHolder.Callback {

	private static final String TAG = "TakePic";
	/**
	 * Set in surfaceCreated and released in surfaceDestroyed; null whenever no camera is held.
	 */
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera is opened only from surfaceCreated, because the preview needs the surface
		// holder to exist.
		setContentView(R.layout.takepic);
		((SurfaceView) findViewById(R.id.cameraSurface)).getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int id = 0;
		// Stops at the first front-facing camera; with none, id stays 0. With a back camera at 0
		// and a front one at 1, id becomes 1.
		for (int x = 0; x < Camera.getNumberOfCameras(); x++) {
			Camera.getCameraInfo(x, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				id = x;
				break;
			}
		}
		try {
			camera = Camera.open(id);
			// The preview must be running on the surface before takePicture is called.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// The arguments are the shutter, raw and JPEG callbacks; only the JPEG one is set, so
			// data holds JPEG bytes.
			camera.takePicture(null, null, new Camera.PictureCallback() {
				public void onPictureTaken(byte[] data, Camera c) {
					save(data);
				}
			});
		} catch (Exception e) {
			// Any failure to open or drive the camera ends the screen without a picture.
			Log.e(TAG, e.toString());
			finish();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Releasing frees the camera for later runs and other apps.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	private void save(byte[] data) {
		File dir = new File(Environment.getExternalStorageDirectory().toString() + "/.VoidLock/MugShots");
		dir.mkdirs();
		// Named by local time to the second; two pictures in the same second get one name and the
		// later overwrites the earlier.
		File picture = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(picture);
			out.write(data);
			out.close();
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Mail is attempted only when both values are non-empty; otherwise the picture is just
			// saved.
			if (!sharedPrefs.getString("emailUsername", "").equals("") && !sharedPrefs.getString("emailPassword", "").equals("")) {
				Toast.makeText(this, R.string.emailWait, Toast.LENGTH_SHORT).show();
				// The application context outlives this activity, which finishes just below while
				// the mail is still being sent.
				new MailTask(getApplicationContext(), sharedPrefs).execute(picture);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		// Reached on success and on failure alike.
		finish();
	}

	/**
	 * Runs the SMTP send off the main thread and reports success back on it.
	 */
	private static class MailTask extends AsyncTask<File, Void, Boolean> {

		private final Context context;
		private final SharedPreferences sharedPrefs;

		MailTask(Context context, SharedPreferences sharedPrefs) {
			this.context = context;
			this.sharedPrefs = sharedPrefs;
		}

		@Override
		protected Boolean doInBackground(File... picture) {
			final String username = sharedPrefs.getString("emailUsername", "");
			final String password = sharedPrefs.getString("emailPassword", "");
			Properties props = new Properties();
			// Host and port fall back to defaults when not stored; authentication and STARTTLS are
			// always switched on.
			props.put("mail.smtp.host", sharedPrefs.getString("smtpHost", "smtp.gmail.com"));
			props.put("mail.smtp.port", sharedPrefs.getString("smtpPort", "587"));
			props.put("mail.smtp.auth", "true");
			props.put("mail.smtp.starttls.enable", "true");
			// The Authenticator answers the server's login request with the stored username and
			// password.
			Session session = Session.getInstance(props, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(username, password);
				}
			});
			try {
				MimeMessage message = new MimeMessage(session);
				// The same account is both sender and recipient, so the account mails the picture
				// to itself.
				message.setFrom(new InternetAddress(username));
				message.setRecipient(Message.RecipientType.TO, new InternetAddress(username));
				message.setSubject(context.getString(R.string.mugShot));
				MimeBodyPart attachment = new MimeBodyPart();
				// Only the first file passed to execute is attached.
				attachment.attachFile(picture[0], "image/jpeg", null);
				MimeMultipart content = new MimeMultipart();
				content.addBodyPart(attachment);
				message.setContent(content);
				Transport.send(message);
				return true;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			// Failures were only logged in doInBackground, so they show no toast.
			if (sent)
				Toast.makeText(context, R.string.mailSent, Toast.LENGTH_SHORT).show();
		}
	}
}
