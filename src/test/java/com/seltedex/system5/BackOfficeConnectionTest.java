package com.seltedex.system5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backoffice.BackOfficeServer;

/** One real proxy call over HTTP to the back-office stand-in, and its licence check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackOfficeConnectionTest {

	private BackOfficeServer server;

	@Before
	public void startServer() throws Exception {
		server = new BackOfficeServer();
		server.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void whoAmIAnswersTheSessionOpenedOnTheServer() throws Exception {
		String guid = BackOfficeServer.openSession("123456");
		DSRESTConnection connection = new DSRESTConnection();
		connection.setHost("127.0.0.1");
		connection.setPort(server.getPort());
		DSProxy.TServerMethodsWeb proxy = new DSProxy.TServerMethodsWeb(connection);

		assertEquals("Terminal session for serial 123456", proxy.WhoAmI("'" + guid + "'"));
		assertEquals("Not Connected", proxy.WhoAmI("'{00000000-0000-0000-0000-000000000000}'"));
		connection.CloseSession();
	}

	@Test
	public void connectIsRefusedWithTheServersReason() {
		System5Connector connector = new System5Connector("Tablet", "tablet-1", "127.0.0.1", server.getPort(),
				"clerk", "secret", 1, 1, "123456", "POSDSN", 0);
		try {
			connector.connect(null);
			fail("Connect must not pass the licence check");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Serial number 123456 is not licensed"));
		}
		// A refused connect leaves the connector disconnected with an empty token.
		assertFalse(connector.returnConnectedStatus());
		assertEquals("", connector.getSystem5Token());
	}
}
