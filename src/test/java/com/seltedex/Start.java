package com.seltedex;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.backoffice.BackOfficeServer;

/**
 * README's start command: starts the back-office stand-in on 127.0.0.1, points the app's server
 * setting at it, starts the manifest's launcher activity under Robolectric, lets the looper run,
 * prints what the top window shows and writes a PNG of it to target/start.png.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		BackOfficeServer server = new BackOfficeServer();
		server.start(0);
		try {
			AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
			prefs.saveServerIP("127.0.0.1");
			prefs.saveServerPort(Integer.toString(server.getPort()));
			ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
			Activity shown = Apps.settle(app);
			View top = Apps.topWindow(shown);
			System.out.println("=== " + shown.getClass().getSimpleName() + " shows:");
			Apps.print(top, "");
			File png = new File("target/start.png");
			Apps.screenshot(top, png);
			System.out.println("=== screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
