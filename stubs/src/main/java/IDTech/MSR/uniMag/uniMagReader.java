package IDTech.MSR.uniMag;

import android.content.Context;

import org.w3c.dom.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the card reader SDK's reader class. It has no hardware. Loading the configuration
 * file (res/raw/idt_unimagcfg_default.xml, root element ReaderConfig) connects the reader:
 * onReceiveMsgToConnect, then onReceiveMsgConnected. startSwipeCard() makes it wait for a swipe,
 * which the code driving it (a test or a try) hands in with the static swipe(cardData); the
 * waiting readers pass the bytes on to onReceiveMsgCardData. release() disconnects it.
 */
public class uniMagReader {

	private static final List<uniMagReader> waitingReaders = new ArrayList<uniMagReader>();

	private final uniMagReaderMsg client;
	private String xmlFileName;
	private boolean connected;

	public uniMagReader(uniMagReaderMsg client, Context context) {
		this.client = client;
	}

	/**
	 * Swipes a card through every reader waiting for one, which calls onReceiveMsgCardData with
	 * the bytes as they are (the reader's frame that com.belveza.dsiidtech.DsiIdt parses). Returns
	 * false when no reader is waiting, and the swipe is lost.
	 */
	public static boolean swipe(byte[] cardData) {
		List<uniMagReader> readers;
		synchronized (waitingReaders) {
			readers = new ArrayList<uniMagReader>(waitingReaders);
			waitingReaders.clear();
		}
		for (uniMagReader reader : readers) {
			reader.client.onReceiveMsgCardData((byte) 0, cardData);
		}
		return !readers.isEmpty();
	}

	public void setTimeoutOfSwipeCard(int seconds) {
	}

	public void setSaveLogEnable(boolean enable) {
	}

	public void registerListen() {
	}

	public void unregisterListen() {
	}

	public void setXMLFileNameWithPath(String fileName) {
		this.xmlFileName = fileName;
	}

	/**
	 * Reads the file set by setXMLFileNameWithPath. False when it is missing, unreadable or not a
	 * ReaderConfig; when it loads and connect is true, the reader connects.
	 */
	public boolean loadingConfigurationXMLFile(boolean connect) {
		if (xmlFileName == null) {
			return false;
		}
		try {
			Document config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlFileName));
			if (!"ReaderConfig".equals(config.getDocumentElement().getTagName())) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		if (connect && !connected) {
			connected = true;
			client.onReceiveMsgToConnect();
			client.onReceiveMsgConnected();
		}
		return true;
	}

	public boolean startSwipeCard() {
		if (!connected) {
			return false;
		}
		synchronized (waitingReaders) {
			if (!waitingReaders.contains(this)) {
				waitingReaders.add(this);
			}
		}
		client.onReceiveMsgToSwipeCard();
		return true;
	}

	public void stopSwipeCard() {
		synchronized (waitingReaders) {
			waitingReaders.remove(this);
		}
	}

	public void release() {
		stopSwipeCard();
		if (connected) {
			connected = false;
			client.onReceiveMsgDisconnected();
		}
	}
}
