package stubs.payment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the payment server that com.dsi.client.lib.EpayAuthorize talks to, on 127.0.0.1.
 * Each connection is greeted with "CONNECTED to DSI_IP" and ETX; the request that follows is
 * key=value pairs each ended by FS (0x1C), then ETX; the reply is CardProcessor's XML, then ETX,
 * and the connection closes.
 */
public class CreditSocketServer {
	private static final char ETX = 3;
	private static final char FS = 28;

	private final CardProcessor processor = new CardProcessor();
	private ServerSocket serverSocket;

	/**
	 * Port 0 takes any free port; getPort tells which.
	 */
	public void start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "CreditSocketServer");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, "CreditSocketServer-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try {
			socket.setSoTimeout(60000);
			OutputStream os = socket.getOutputStream();
			os.write(("CONNECTED to DSI_IP" + ETX).getBytes("US-ASCII"));
			os.flush();
			String request = readToEtx(socket.getInputStream());
			if (request != null) {
				os.write((processor.process(parseFields(request)) + ETX).getBytes("US-ASCII"));
				os.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/**
	 * The text before ETX, or null when the peer closes first.
	 */
	private static String readToEtx(InputStream is) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int b;
		while ((b = is.read()) != -1) {
			if (b == ETX) {
				return bytes.toString("UTF-8");
			}
			bytes.write(b);
		}
		return null;
	}

	private static Map<String, String> parseFields(String request) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : request.split(String.valueOf(FS))) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return fields;
	}
}
