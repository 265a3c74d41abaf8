/*
 * Serves SOAP 1.1 over HTTP on the loopback address. serve answers non-POST requests with 405 and
 * any SOAPAction other than CreditTransaction with a fault. Otherwise it takes the first tran
 * element's text, flattens that transaction XML to leaf tag -> text, and returns CardProcessor's
 * reply escaped inside CreditTransactionResult. A tran that does not parse reaches CardProcessor
 * as an empty map, which it answers with INVALID TRANCODE.
 */
package stubs.payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the credit web service that com.nortenix.wsdl.ws calls: SOAP 1.1 over HTTP on
 * 127.0.0.1 at /ws/ws.asmx. A CreditTransaction(tran, pw) POST has its tran XML flattened to leaf
 * tag -> text and decided by CardProcessor; the reply XML comes back as CreditTransactionResult.
 * The app's payment address setting is then http://127.0.0.1:PORT/ws/ws.asmx.
 */
public class CreditWebServiceServer {
	private static final String NAMESPACE = "http://www.mercurypay.com";
	public static final String PATH = "/ws/ws.asmx";

	private final CardProcessor processor = new CardProcessor();
	private HttpServer server;

	/**
	 * Port 0 takes any free port; getPort tells which.
	 */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestHeaders().getFirst("SOAPAction");
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "");
			return;
		}
		if (action == null || !action.replace("\"", "").equals(NAMESPACE + "/CreditTransaction")) {
			send(exchange, 500, fault("Server did not recognize the value of HTTP Header SOAPAction: " + action));
			return;
		}
		String tran;
		try {
			Document envelope = parse(exchange.getRequestBody().readAllBytes());
			NodeList trans = envelope.getElementsByTagNameNS(NAMESPACE, "tran");
			if (trans.getLength() == 0) {
				send(exchange, 500, fault("Server was unable to read request: no tran."));
				return;
			}
			tran = trans.item(0).getTextContent();
		} catch (Exception e) {
			send(exchange, 500, fault("Server was unable to read request. " + e.getMessage()));
			return;
		}
		String result = processor.process(fields(tran));
		send(exchange, 200, envelope("<CreditTransactionResponse xmlns=\"" + NAMESPACE + "\"><CreditTransactionResult>"
				+ escape(result) + "</CreditTransactionResult></CreditTransactionResponse>"));
	}

	/**
	 * Leaf element name -> text of the transaction XML; empty when it does not parse.
	 */
	private static Map<String, String> fields(String tran) {
		Map<String, String> fields = new HashMap<String, String>();
		try {
			NodeList all = parse(tran.getBytes("UTF-8")).getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				if (e.getElementsByTagName("*").getLength() == 0) {
					fields.put(e.getTagName(), e.getTextContent());
				}
			}
		} catch (Exception e) {
			fields.clear();
		}
		return fields;
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static String fault(String text) {
		return envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(text)
				+ "</faultstring></soap:Fault>");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
