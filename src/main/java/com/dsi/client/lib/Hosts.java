package com.dsi.client.lib;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Keeps the configured host list and builds RStream/CmdResponse XML replies for configuring,
 * pinging and resolving hosts.
 */
public class Hosts {
	public static final String ERROR_STRING = "ErrorString";

	public static final String NO_SERVERS = "no_servers";

	private static final String LOGTAG = "hosts";

	public static int DEFAULT_PORT = 9000;
	/**
	 * maxNdx is both the insertion index and the count of hosts added by serverIpConfig.
	 */
	private int maxNdx = 0;
	List<HostInfo> hostList = new ArrayList<HostInfo>();
	private final String errorString;

	public Hosts() {
		errorString = "000000";
	}

	/**
	 * 
	 * @param token
	 * @return an xml document containing a <CmdResponse tag with
	 *         <DSIXReturnCode for errorcode <DSIXReturnCode is set to
	 *         errorstring for the final status/error,approved,000000 etc and
	 *         TextResponse which holds the number of servers read in.
	 */
	public String serverIpConfig(String token) {

		String[] names = token.split(";");

		final int min_server_cnt = 1;

		if (names.length >= min_server_cnt) {

			for (int ndx = 0; ndx < names.length; ndx++) {

				String name = names[ndx];
				HostInfo hi = HostInfo.tryHost(name);

				if (hi != null) {

					Log.d("CONFIG", hi.toString());
					// Hosts accumulate across calls and duplicates are kept. TextResponse reports
					// the running total, not the count added by this call.
					hostList.add(maxNdx++, hi);

				} else
					Log.e("CONFIG", "bad address");
			}

			Map<String, String> valMap = new HashMap<String, String>();
			valMap.put(ERROR_STRING, errorString);
			valMap.put("TextResponse", String.valueOf(maxNdx));

			return buildDocString(valMap);

		} else
			return handleError(NO_SERVERS);

	}

	private String handleError(String noServers) {
		throw new UnsupportedOperationException("Not yet implemented");

	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder("[hosts-");

		for (int ndx = 0; ndx < hostList.size(); ndx++) {
			// For example, one host produces "[hosts- 1:<host>;];".
			sb.append(String.format("%2d:%s;", ndx + 1, hostList.get(ndx)));
		}

		sb.append("];");
		return sb.toString();
	}

	/**
	 * Reads only the keys DSIXReturnCode, CmdStatus, TextResponse and IpAddress. On a serializer
	 * error it throws a RuntimeException.
	 */
	private static String buildXml(Map<String, String> valueMap) {

		// create a new serializer
		// create a new tag
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(os, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startTag(null, "RStream");
			serializer.startTag(null, "CmdResponse");

			serializer.startTag(null, "ResponseOrigin");
			serializer.text("Client");
			serializer.endTag(null, "ResponseOrigin");

			serializer.startTag(null, "DSIXReturnCode");
			serializer.text(valueMap.get("DSIXReturnCode"));
			serializer.endTag(null, "DSIXReturnCode");

			serializer.startTag(null, "CmdStatus");
			serializer.text(valueMap.get("CmdStatus"));
			serializer.endTag(null, "CmdStatus");

			serializer.startTag(null, "TextResponse");
			serializer.text(valueMap.get("TextResponse"));
			serializer.endTag(null, "TextResponse");

			serializer.startTag(null, "IpAddress");
			serializer.text(valueMap.get("IpAddress"));
			serializer.endTag(null, "IpAddress");

			serializer.endTag(null, "CmdResponse");
			serializer.endTag(null, "RStream");

			serializer.endDocument();
			serializer.flush();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return os.toString();
	}

	private static Map<String, String> withXmlKeys(Map<String, String> valMap) {
		String code = valMap.get(ERROR_STRING);
		valMap.put("DSIXReturnCode", code);
		valMap.put("CmdStatus", "000000".equals(code) ? "Success" : "Error");
		if (valMap.get("IpAddress") == null)
			valMap.put("IpAddress", "");
		return valMap;
	}

	/**
	 * Requires ERROR_STRING in the map. CmdStatus is derived from it: "000000" gives Success and
	 * any other code gives Error.
	 */
	private String buildDocString(Map<String, String> valueMap) {

		// create a new serializer
		// create a new tag
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "RStream");
			serializer.startTag("", "CmdResponse");

			serializer.startTag("", "ResponseOrigin");
			serializer.text("Client");
			serializer.endTag("", "ResponseOrigin");

			serializer.startTag("", "DSIXReturnCode");
			serializer.text(valueMap.get(ERROR_STRING));
			serializer.endTag("", "DSIXReturnCode");

			serializer.startTag("", "CmdStatus");
			String status = valueMap.get(ERROR_STRING).equals("000000") ? "Success"
					: "Error";
			serializer.text(status);
			serializer.endTag("", "CmdStatus");

			serializer.startTag("", "TextResponse");
			serializer.text(valueMap.get("TextResponse"));
			serializer.endTag("", "TextResponse");

			serializer.endTag("", "CmdResponse");
			serializer.endTag("", "RStream");

			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Always "000000", so getCmdStatus always returns Success.
	 */
	String getErrorString() {
		return "000000";
	}

	String getCmdStatus() {

		return getErrorString().equals("000000") ? "Success" : "Error";
	}

	/**
	 * 
	 * @param strPort
	 *            A string representing the port number the client expects the
	 *            reader to response on.
	 * @return true if the port is within the range of 5000 - 32000
	 */
	protected boolean portOk(String strPort) {

		boolean ok = false;
		try {
			int port = Integer.parseInt(strPort);
			ok = 5000 <= port && port <= 32000;

		} catch (NumberFormatException e) {

		}

		return ok;
	}

	/**
	 * Counts as reachable only if the peer sends at least one byte. The read waits until a byte
	 * arrives, the peer closes or the connect time (Constants) passes; a close or a wait with no
	 * data gives false.
	 */
	public static boolean connectServerOk(InetAddress inetAddress, int port) {
		boolean rv = false;
		Socket os = null;
		InputStream is = null;
		try {
			os = new Socket(inetAddress, port);
			os.setSoTimeout(Constants.getConnectTime() * 1000);

			is = os.getInputStream();
			rv = (-1 != is.read());

		} catch (ConnectException ce) {
			// Refused and timed-out connections are logged without a stack trace. Other connect
			// errors include it.
			if ((-1 != ce.getMessage().indexOf("Connection refused"))
					|| (-1 != ce.getMessage().indexOf("Connection timed out")))
				Log.e(LOGTAG, "unable to connect " + ce.getMessage());
			else
				Log.e(LOGTAG, "unable to connect", ce);
		} catch (IOException ie) {
			Log.e(LOGTAG, "unable to connect", ie);
		} finally {
			// Streams are closed only when the socket was connected.
			if (os != null && os.isConnected()) {
				try {
					is.close();
					os.close();
				} catch (IOException ex) {
					Log.e(LOGTAG, "unexpected exception close os", ex);
				}
			}
		}
		return rv;
	}

	/**
	 * @param ipAddressString
	 *            A string representing an ip address in format 4 octets 0-255
	 *            separated by decimal points e.g.10.10.10.10 representing a
	 *            valid ip address.
	 * @return An object of type InetAddress suitable for opening a socket to
	 *         the address.
	 */
	public static InetAddress getInetFromString(String ipAddressString) {
		byte[] bytes = null;

		// No range check is done here. Each octet keeps only its low 8 bits, so "300" is stored as
		// 44. A non-numeric octet throws NumberFormatException, and anything other than four parts
		// returns null.
		String[] bytesArray = ipAddressString.split("\\.");

		// check length of ip address
		if (bytesArray.length == 4) {

			// traverse ip address string and store address bytes
			// byte is signed...
			bytes = new byte[4];
			for (int i = 0; i < bytesArray.length; i++) {

				String value = bytesArray[i];
				bytes[i] = (byte) Integer.parseInt(value);
			}
		} else {
			Log.e(LOGTAG, "bad address " + ipAddressString);
		}

		InetAddress address = null;
		try {
			if (bytes != null) {
				address = InetAddress.getByAddress(bytes);
			}
		} catch (UnknownHostException ex) {
			Log.e(LOGTAG, "", ex);
		}

		return address;
	}

	/**
	 * 
	 * @param ipAddressString
	 *            A string representing an ip address.
	 * @return true if the string represents a properly formatted ipv4 ip
	 *         address.
	 */
	public static boolean isValidIPv4(String ipAddressString) {
		boolean allOctetsOk = true;
		String[] bytesArray = ipAddressString.split("\\.");

		// check length of ip address
		if (bytesArray.length != 4)
			return false;

		// traverse ip address string and check each octet
		for (int i = 0; i < bytesArray.length; i++) {
			String byteString = bytesArray[i];
			try {
				int value = Integer.parseInt(byteString);
				allOctetsOk = 0 <= value && value <= 255;
			} catch (NumberFormatException e) {
				allOctetsOk = false;
			}
			if (!allOctetsOk) {
				break;
			}
		}

		return allOctetsOk;

	}

	/**
	 * An empty name skips the lookup. A failed or skipped lookup reports code 003008 with address
	 * 0.0.0.0. getByName may block on DNS.
	 */
	public static String getIpAddressFromHostName(String domainName) {
		Map<String, String> valMap = new HashMap<String, String>();
		InetAddress ia = null;
		boolean rv = false;

		if (!domainName.isEmpty()) {
			try {
				ia = InetAddress.getByName(domainName);

			} catch (UnknownHostException e) {
				ia = null;
			}
		}

		rv = ia != null;

		if (!rv) {
			valMap.put("CmdStatus", "Error");
			valMap.put("TextResponse", "");
			valMap.put("DSIXReturnCode", "003008");
			valMap.put("IpAddress", "0.0.0.0");

		} else {

			String strIpAddr = getStringAddressFromInetAddr(ia);
			valMap.put("CmdStatus", "Success");
			valMap.put("TextResponse", "");
			valMap.put("DSIXReturnCode", "");
			valMap.put("IpAddress", strIpAddr);
		}

		return buildXml(valMap);

	}

	/**
	 * 
	 * @param strPort
	 *            A string representing a port number. The number must represent
	 *            a value in the range of 5000 <= port <= 32000.
	 * @param address
	 *            A string representing an ip address in 1.1.1.1 notation with
	 *            the four octets each in the range of 0 <= octet <= 255
	 * 
	 * @return A string representing an xml formatted document.
	 */

	public String pingServer(String address, String strPort) {
		Map<String, String> valMap = new HashMap<String, String>();
		InetAddress ipAddr;
		boolean rv = false;

		if (strPort.length() == 0) {
			// An empty port falls back to 9000, the same value as DEFAULT_PORT.
			strPort = "9000";
		}
		if (checkIpInfo(address, valMap, strPort)) {

			ipAddr = getInetFromString(address);

			if (ipAddr == null) {

				valMap.put("ErrorString", "003008");
				valMap.put("TextResponse", String.valueOf("Invalid Ip address"));

			} else {

				rv = connectServerOk(ipAddr, Integer.parseInt(strPort));
				if (!rv) {
					valMap.put("TextResponse", String.valueOf("0" + " "
							+ "server(s) Active"));
					valMap.put("ErrorString", errorString.valueOf("003006"));

				} else {
					valMap.put("TextResponse", String.format("%d server(s) Active", 1));
					valMap.put("ErrorString", errorString.valueOf("000000"));
				}
			}
		}

		return buildXml(withXmlKeys(valMap));

	}

	/**
	 * The address is checked before the port, so when both are bad only the address error is
	 * recorded.
	 */
	protected boolean checkIpInfo(String address,
			Map<String, String> valMap, String strPort) {
		boolean rv;
		if (!isValidIPv4(address)) {
			valMap.put("ErrorString", "003008");
			valMap.put("TextResponse", String.valueOf("Invalid Ip address"));
			rv = false;
		} else {

			if (!portOk(strPort)) {
				valMap.put("ErrorString", "003008");
				valMap.put("TextResponse",
						String.valueOf("Invalid Port Number"));
				rv = false;
			} else {
				rv = true;
			}
		}
		return rv;
	}

	/**
	 * Writes a string formatted address from a reference to an InetAddress.
	 */
	protected static String getStringAddressFromInetAddr(
			InetAddress ipAddr) {
		byte bytes[] = ipAddr.getAddress();

		// Masking with 0xFF turns signed bytes back into 0..255, e.g. byte -64 prints as 192. Only
		// the first four bytes are formatted.
		String strIpAddr = String.format("%d.%d.%d.%d",
				(((int) bytes[0]) & 0xFF), (((int) bytes[1]) & 0xFF),
				(((int) bytes[2]) & 0xFF), (((int) bytes[3]) & 0xFF));
		return strIpAddr;
	}

	/**
	 * @param strPort
	 *            A string representing the desired port to ping the reader on.
	 */

	public String pingStoredServerList(String strPort) {
		// Hosts are tried one after another on the same port. Status stays 000000 even when no
		// host answers.
		int cnt = 0;

		if (strPort.length() == 0) {
			strPort = "9000";
		}
		Map<String, String> valMap = new HashMap<String, String>();
		if (portOk(strPort)) {

			int port = Integer.parseInt(strPort);
			// for each host address in hostList

			for (HostInfo hostInfo : hostList) {
				Log.d(LOGTAG, String.format("%s, %d", hostInfo.nameGiven, port));
				if (connectServerOk(hostInfo.inetAddress, port))
					++cnt;
			}

			valMap.put("ErrorString", errorString.valueOf("000000"));
			valMap.put("TextResponse", String.format("%d Server(s) Active", cnt));

		} else {
			// Error String

			valMap.put("ErrorString", errorString.valueOf("003008"));
			valMap.put("TextResponse", "Bad port specified");
		}

		return buildXml(withXmlKeys(valMap));
	}

	public List<HostInfo> getHostList() {
		return hostList;
	}

}
