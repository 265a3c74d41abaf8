/*
 * Wraps escaped parameters in a SOAP 1.1 envelope and posts it with HttpURLConnection. The XML
 * reply is parsed into a DOM, and the text of the first <method>Result element in the service
 * namespace is returned. CreditTransaction sends a started event before the call and an ended
 * event after it, and in between either a finished event with the result or a
 * finished-with-exception event. Connect, host and URL-scheme failures are rethrown with readable
 * messages. Any reply other than HTTP 200 becomes an IOException carrying the SOAP faultstring.
 */
package com.nortenix.wsdl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Client for the credit web service: each call posts a SOAP 1.1 request to the service url and
 * reports its progress to the events given.
 */
public class ws {
	/**
	 * The body element's namespace, the SOAPAction prefix and the namespace used to find the
	 * result element all come from this one constant.
	 */
	private static final String NAMESPACE = "http://www.mercurypay.com";

	private final IWsdl2CodeEvents eventHandler;
	private final String url;
	private final int timeOut;

	public ws(IWsdl2CodeEvents eventHandler, String url, int timeOutInSeconds) {
		this.eventHandler = eventHandler;
		this.url = url;
		// The value is stored in milliseconds, so 30 seconds becomes 30000. It is used for both
		// the connect timeout and the read timeout. HttpURLConnection treats 0 as no timeout and
		// rejects a negative value.
		this.timeOut = timeOutInSeconds * 1000;
	}

	/**
	 * Returns the CreditTransactionResult text, or null when the reply has none. A failed call
	 * goes to Wsdl2CodeFinishedWithException with a message that names its kind ("failed to
	 * connect to", "timed out", "Unable to resolve host" or "Protocol not found") and returns "",
	 * which the caller reads as an error and so tries its other address.
	 */
	public String CreditTransaction(String tran, String pw) {
		String result = null;
		eventHandler.Wsdl2CodeStartedRequest();
		try {
			// Both values are escaped before they go into the body, so "a<b" is sent as "a&lt;b"
			// and a null becomes an empty element.
			result = call("CreditTransaction", "<tran>" + escape(tran) + "</tran><pw>" + escape(pw) + "</pw>");
			// A null result means the reply had no result element; no finished event is sent in
			// that case.
			if (result != null) {
				eventHandler.Wsdl2CodeFinished("CreditTransaction", result);
			}
		} catch (Exception e) {
			eventHandler.Wsdl2CodeFinishedWithException(e);
			result = "";
		}
		// The ended event runs after success and after failure, because the catch takes every
		// Exception.
		eventHandler.Wsdl2CodeEndedRequest();
		return result;
	}

	private String call(String methodName, String parameters) throws Exception {
		URL serviceUrl;
		try {
			serviceUrl = new URL(url);
		} catch (MalformedURLException e) {
			// The URL constructor reports a missing scheme with a message starting "no protocol".
			// That case is rethrown so the message starts "Protocol not found:", e.g. "host/svc"
			// becomes "Protocol not found: host/svc".
			if (e.getMessage() != null && e.getMessage().startsWith("no protocol")) {
				throw new MalformedURLException("Protocol not found: " + url);
			}
			throw e;
		}
		// Parameters go into the body unescaped here, so callers must escape them first, as
		// CreditTransaction does.
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + methodName + " xmlns=\"" + NAMESPACE + "\">" + parameters + "</" + methodName + ">"
				+ "</soap:Body></soap:Envelope>";
		byte[] body = envelope.getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) serviceUrl.openConnection();
		try {
			connection.setConnectTimeout(timeOut);
			connection.setReadTimeout(timeOut);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + "/" + methodName + "\"");
			// The body's UTF-8 byte count becomes the Content-Length, and the body is streamed
			// without buffering. This must be set before getOutputStream.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream os = connection.getOutputStream();
			os.write(body);
			os.close();

			int code = connection.getResponseCode();
			// Status codes from 400 up are read from the error stream. That stream can be null,
			// which gives "HTTP <code>".
			InputStream is = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (is == null) {
				throw new IOException("HTTP " + code);
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document reply = factory.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(readAll(is))));
			// Any status other than 200 is a failure. If the body has no faultstring, the message
			// is "HTTP 500" or whatever the code is.
			if (code != HttpURLConnection.HTTP_OK) {
				NodeList fault = reply.getElementsByTagName("faultstring");
				throw new IOException(fault.getLength() > 0 ? fault.item(0).getTextContent() : "HTTP " + code);
			}
			NodeList results = reply.getElementsByTagNameNS(NAMESPACE, methodName + "Result");
			return results.getLength() > 0 ? results.item(0).getTextContent() : null;
		} catch (ConnectException e) {
			throw new ConnectException("failed to connect to " + serviceUrl.getHost() + " (port " + port(serviceUrl) + "): " + e.getMessage());
		} catch (UnknownHostException e) {
			throw new UnknownHostException("Unable to resolve host \"" + serviceUrl.getHost() + "\": No address associated with hostname");
		} finally {
			// Runs on every path, including the rethrown exceptions.
			connection.disconnect();
		}
	}

	private static int port(URL serviceUrl) {
		// getPort gives -1 when the URL names no port, so the protocol default is used instead: 80
		// for http, 443 for https.
		return serviceUrl.getPort() != -1 ? serviceUrl.getPort() : serviceUrl.getDefaultPort();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		is.close();
		return bytes.toByteArray();
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		// "&" is replaced first so the entities added for "<" and ">" are not escaped again:
		// "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
