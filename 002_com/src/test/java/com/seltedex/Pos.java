package com.seltedex;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.seltedex.enums.GradientColors;
import com.seltedex.loader.SynchOptions;
import com.seltedex.loader.System5Loader;
import com.seltedex.system5.System5Connector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.backoffice.BackOfficeServer;

/**
 * Begins a test or try behind the licence check, as a past licensing and sign-in would have left
 * the app: the back-office stand-in on 127.0.0.1, the licence state saved in AppPreferences, a
 * session opened through the stand-in's own call and handed to the app, and the local datastore
 * already built (version 17).
 */
public final class Pos {

	/** A licence number; "056870" or "113000" would switch on checklists and inventory counts. */
	public static final String LICENSE = "123456";

	private static BackOfficeServer server;

	private Pos() {
	}

	/** The back-office stand-in, started on a free port the first time. */
	public static BackOfficeServer server() throws Exception {
		if (server == null) {
			server = new BackOfficeServer();
			server.start(0);
		}
		return server;
	}

	/** Saves the licence state and opens a session; license is LICENSE or one of notWFR()'s two values. */
	public static AppPreferences licensed(String license) throws Exception {
		WindwardApplication app = (WindwardApplication) RuntimeEnvironment.getApplication();
		freshProcess();
		AppPreferences prefs = new AppPreferences(app);
		prefs.saveServerIP("127.0.0.1");
		prefs.saveServerPort(Integer.toString(server().getPort()));
		prefs.saveServerUsername("clerk");
		prefs.saveServerPassword("secret");
		prefs.saveDeviceTerminal("1");
		prefs.saveCompanyDept("1");
		prefs.saveLicenseKey(license);
		prefs.saveS5DSN("POSDSN");
		prefs.saveFriendlyName("Tablet");
		prefs.saveDeviceSerial("tablet-1");
		prefs.saveDatabaseVersion(17);
		app.setSystem5TToken("'" + BackOfficeServer.openSession(license) + "'");
		return prefs;
	}

	/**
	 * The app keeps its session in static fields, which a new process starts without but tests
	 * in one JVM share: clears them, gives back the one field initializer (the action bar's colour)
	 * and lets the Application set the rest up again.
	 */
	public static void freshProcess() throws Exception {
		WindwardApplication app = (WindwardApplication) RuntimeEnvironment.getApplication();
		for (Field field : WindwardApplication.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
			}
		}
		app.setActionBarColor(GradientColors.Royal_Blue);
		app.onCreate();
	}

	/** Starts the app behind the licence check (LICENSE) and lets it settle on its first screen. */
	public static ActivityController<MainActivity> start() throws Exception {
		licensed(LICENSE);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Apps.settle(main);
		return main;
	}

	/**
	 * Downloads inventory, customers, users and taxes from the stand-in through the app's own
	 * loader, with the options the sync screen's Download sets.
	 */
	public static void download(Activity activity) throws Exception {
		AppPreferences prefs = new AppPreferences(activity);
		SynchOptions options = new SynchOptions();
		options.setDownloadAccounts();
		options.setDoFullAccountsDownload();
		options.setDoFullInventoryDownload();
		System5Connector connector = new System5Connector(prefs.getFriendlyName(), prefs.getDeviceSerial(),
				prefs.getServerIP(), Integer.parseInt(prefs.getServerPort()), prefs.getServerUsername(),
				prefs.getServerPassword(), Integer.parseInt(prefs.getDeviceTerminal()),
				Integer.parseInt(prefs.getCompanyDept()), prefs.getLicenseKey(), prefs.getS5DSN(),
				prefs.getDefaultClerkIdAsInteger());
		WindwardApplication app = (WindwardApplication) activity.getApplication();
		System5Connector done = new System5Loader(activity, new Handler(Looper.getMainLooper()), connector, options, app.getTaxes()).loadInBackground();
		if (done == null || done.getErroredOut()) {
			throw new AssertionError("download failed");
		}
	}
}
