package com.telvatra.resizephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telvatra.resizephoto.utils.PhotoHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Drives the app as a user does: from the manifest's launcher, on real PNG files. */
final class App {
	static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;

	/** A real PNG of w x h, its quarters red, green (top), blue, yellow (bottom). */
	static File png(int w, int h) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		int[] colours = { RED, GREEN, BLUE, YELLOW };
		for (int i = 0; i < 4; i++) {
			paint.setColor(colours[i]);
			canvas.drawRect(i % 2 * w / 2, i / 2 * h / 2, (i % 2 + 1) * w / 2, (i / 2 + 1) * h / 2, paint);
		}
		File file = File.createTempFile("photo", ".png", context().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher activity of the manifest, started as Android starts it. */
	static PhotoPicker start() throws Exception {
		PhotoHolder.photo = null;
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return (PhotoPicker) Robolectric.buildActivity(type, launch).setup().get();
	}

	/** Starts the app and picks the given image by tapping the photo. */
	static PhotoPicker startWith(File png) throws Exception {
		PhotoPicker picker = start();
		picker.findViewById(R.id.picker_photo).performClick();
		Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
		shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		finishTasks();
		return picker;
	}

	/** Waits for the AsyncTasks started so far, then runs their onPostExecute on the main looper. */
	static void finishTasks() throws Exception {
		background();
		idle();
	}

	/** Waits for the background work of the AsyncTasks started so far. */
	static void background() throws Exception {
		FutureTask<Void> after = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(20, TimeUnit.SECONDS);
	}

	/** Runs what the main looper has due, layout passes included. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view, then starts the activity that the tap started. */
	static <T extends Activity> T tapAndOpen(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Taps Save or Share, checks the progress dialog and the toast, and returns the one PNG written. */
	static File save(Activity activity, int button) throws Exception {
		activity.findViewById(button).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		finishTasks();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("File Saved", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Resized Photo").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
		return saved[0];
	}

	/** Taps Save or Share where the folder can't be made: the failure is told, and nothing is offered. */
	static void saveFails(Activity activity, int button) throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(new File(context().getCacheDir(), "missing/storage").toPath());
		shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(button).performClick();
		finishTasks();
		assertEquals("Error , File Not Saved", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The file that the share chooser's ACTION_SEND offers. */
	static File shared(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", stream.getScheme());
		return new File(stream.getPath());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static Bitmap decode(File file) throws Exception {
		try (FileInputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	private App() {
	}
}
