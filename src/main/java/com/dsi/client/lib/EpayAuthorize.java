package com.dsi.client.lib;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Sends the transaction held by an EpayData to the payment server and stores the outcome on it:
 * the server's reply XML with status SUCCESS, or an error CmdResponse with status FAILURE.
 *
 * The servers are the IpAddress entry of the request (one or more names or addresses separated by
 * ';'), tried in order on port Constants.portOverride, or Hosts.DEFAULT_PORT while that is -1.
 * On connect the server greets with CONNECTED to DSI_IP and ETX. The request then goes out as
 * BuildTransaction's key=value pairs ended by FS, with ETX after the last, and the reply is read up
 * to its ETX by ReadSocket. Until the request is written the next server is tried; after that the
 * transaction is never sent again.
 */
class EpayAuthorize extends AsyncTask<EpayData, Void, String> {
	private static final String LOGTAG = "EpayAuthorize";
	private static final String FAILURE = "FAILURE";

	@Override
	protected String doInBackground(EpayData... epayDataArgs) {
		EpayData epayData = epayDataArgs[0];
		Map<String, String> requestMap = epayData.getRequestMap();
		Response response = new Response();
		String reply = null;

		Hosts hosts = new Hosts();
		String ipAddress = requestMap.get(Constants.IP_ADDR);
		if (ipAddress != null) {
			hosts.serverIpConfig(ipAddress);
		}
		int port = Constants.getPortOverride() != -1 ? Constants.getPortOverride() : Hosts.DEFAULT_PORT;

		for (HostInfo hostInfo : hosts.getHostList()) {
			Socket socket = connect(hostInfo, port);
			if (socket == null) {
				continue;
			}
			boolean sent = greetAndSend(socket, requestMap, response);
			if (sent) {
				reply = readReply(socket, response);
			}
			close(socket);
			if (sent) {
				break;
			}
		}

		if (reply != null) {
			epayData.setResponse(reply);
			epayData.setStatus(Constants.SUCCESS);
		} else {
			if (response.errCode == null) {
				response.setErrCode(ErrCodes.CONNECTS_ALLFAILED);
			}
			Log.d(LOGTAG, "failed: " + response.errCode.getDesc());
			epayData.setResponse(response.getXmlResponse(requestMap.get(TranResponse.TRACE)));
			epayData.setStatus(FAILURE);
		}
		return epayData.getStatus();
	}

	private static Socket connect(HostInfo hostInfo, int port) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(hostInfo.inetAddress, port), Constants.getConnectTime() * 1000);
			return socket;
		} catch (IOException e) {
			Log.e(LOGTAG, "unable to connect " + hostInfo + ":" + port + " " + e.getMessage());
			close(socket);
			return null;
		}
	}

	/**
	 * True once the request is written. A greeting other than CONNECTED to DSI_IP leaves
	 * LOGIN_FAILED on the response.
	 */
	private static boolean greetAndSend(Socket socket, Map<String, String> requestMap, Response response) {
		StringBuilder greeting = new StringBuilder();
		if (!ReadSocket.readSocket(secondsFromNow(Constants.getConnectTime()), socket, greeting, new Response())) {
			Log.e(LOGTAG, "no greeting: " + greeting);
			return false;
		}
		if (!greeting.toString().contains(Constants.CONNECT_OK)) {
			Log.e(LOGTAG, "greeting: " + greeting);
			response.setErrCode(ErrCodes.LOGIN_FAILED);
			return false;
		}
		try {
			OutputStream os = socket.getOutputStream();
			os.write((BuildTransaction.buildStringTransaction(requestMap) + Constants.ETX).getBytes("UTF-8"));
			os.flush();
			return true;
		} catch (IOException e) {
			Log.e(LOGTAG, "unable to send " + e.getMessage());
			return false;
		}
	}

	/**
	 * The reply text, or null with the error code left on the response.
	 */
	private static String readReply(Socket socket, Response response) {
		StringBuilder sb = new StringBuilder();
		if (!ReadSocket.readSocket(secondsFromNow(Constants.responseTime), socket, sb, response)) {
			if (response.errCode == null) {
				response.setErrCode(ErrCodes.BAD_SERVERMSG);
			}
			return null;
		}
		try {
			response.setServerDoc(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(sb.toString()))));
		} catch (Exception e) {
			Log.e(LOGTAG, "bad reply: " + sb);
			response.setErrCode(ErrCodes.BAD_SERVERMSG);
			return null;
		}
		return sb.toString();
	}

	private static Date secondsFromNow(int seconds) {
		return new Date(System.currentTimeMillis() + seconds * 1000L);
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(LOGTAG, "close", e);
		}
	}
}
