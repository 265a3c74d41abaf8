package com.seltedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test and start helpers: run the app's loopers and threads until it settles, and read what it shows. */
public final class Apps {

	private Apps() {
	}

	/**
	 * Runs the main looper, and gives the app's worker threads time, until nothing more happens
	 * and no progress dialog is up.
	 */
	public static <T extends Activity> T settle(ActivityController<T> app) throws InterruptedException {
		for (int quiet = 0, i = 0; quiet < 10 && i < 1000; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle()
					|| (dialog instanceof ProgressDialog && dialog.isShowing());
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(20);
		}
		return app.get();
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
