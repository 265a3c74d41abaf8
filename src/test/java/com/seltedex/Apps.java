package com.seltedex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Test and start helpers: run the app's loopers and threads until it settles, drive its screens and read what they show. */
public final class Apps {

	private Apps() {
	}

	/**
	 * Runs the main looper, and gives the app's worker threads time, until nothing more happens,
	 * no loader or other AsyncTask is running and no progress dialog is up.
	 */
	public static <T extends Activity> T settle(ActivityController<T> app) throws InterruptedException {
		for (int quiet = 0, i = 0; quiet < 10 && i < 1000; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle()
					|| ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
					|| (dialog instanceof ProgressDialog && dialog.isShowing());
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(20);
		}
		return app.get();
	}

	/** Settles the activity until done holds: the app's loaders talk to the server on worker threads. */
	public static void until(ActivityController<? extends Activity> c, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			settle(c);
			Thread.sleep(50);
		}
		assertTrue("timed out", done.getAsBoolean());
		settle(c);
	}

	/** Clicks the activity's view with this id and settles. */
	public static void click(ActivityController<? extends Activity> c, int id) throws InterruptedException {
		c.get().findViewById(id).performClick();
		settle(c);
	}

	/** Pauses and resumes the activity, as coming back to it, and settles. */
	public static void pauseResume(ActivityController<? extends Activity> c) throws InterruptedException {
		c.pause().resume();
		settle(c);
	}

	/** Answers the latest alert dialog with its positive button and settles. */
	public static void yes(ActivityController<? extends Activity> c) throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(c);
	}

	/** Types the text into the latest alert dialog's own edit field and answers it with its positive button. */
	public static void answer(ActivityController<? extends Activity> c, String text) throws InterruptedException {
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
		yes(c);
	}

	/** Builds and sets up the activity the intent starts, and settles it. */
	public static <T extends Activity> ActivityController<T> started(Class<T> type, Intent intent) throws InterruptedException {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		settle(controller);
		return controller;
	}

	/** Clicks the menu item and starts the activity it asked for. */
	public static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, int item, Class<T> type) throws InterruptedException {
		shadowOf(from.get()).clickMenuItem(item);
		return started(type, shadowOf(from.get()).getNextStartedActivity());
	}

	/** Selects the spinner's entry equal to value. */
	public static void select(Spinner spinner, Object value) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(value)) {
				spinner.setSelection(i);
			}
		}
	}

	/** The text of the view with this id under the parent. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of the activity's view with this id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts shown under the view, joined with "|". */
	public static String texts(View view) {
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView) {
			all.append(((TextView) view).getText()).append('|');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	/** One column of every row the app's provider returns for the URI. */
	public static List<String> column(Uri uri, String column) {
		List<String> rows = new ArrayList<String>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(c.getColumnIndexOrThrow(column)));
			}
		}
		return rows;
	}

	/** The bytes in upper-case hex. */
	public static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	/** The root view of the top window: the latest showing dialog, else the activity's window. */
	public static View topWindow(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return activity.getWindow().getDecorView();
	}

	/** Prints each shown text (and an edit field's hint and error) under the view, one a line. */
	public static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String line = text.getText().toString();
			if (text instanceof EditText && text.getHint() != null) {
				line += " [" + text.getHint() + "]";
			}
			if (text.getError() != null) {
				line += " (" + text.getError() + ")";
			}
			if (!line.trim().isEmpty()) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + line);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + " ");
			}
		}
	}

	/** Draws the view into a PNG file. */
	public static void screenshot(View view, File png) throws Exception {
		int width = Math.max(1, view.getWidth()), height = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
