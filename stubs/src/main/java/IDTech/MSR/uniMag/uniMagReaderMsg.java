package IDTech.MSR.uniMag;

/**
 * Stand-in for the card reader SDK's callback interface: the calls uniMagReader makes to its
 * client (com.dsi.client.lib.Shuttle).
 */
public interface uniMagReaderMsg {

	boolean getUserGrant(int type, String message);

	void onReceiveMsgAutoConfigProgress(int percent);

	void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData);

	void onReceiveMsgCommandResult(int commandID, byte[] result);

	void onReceiveMsgConnected();

	void onReceiveMsgDisconnected();

	void onReceiveMsgFailureInfo(int index, String message);

	void onReceiveMsgSDCardDFailed(String message);

	void onReceiveMsgTimeout(String message);

	void onReceiveMsgToConnect();

	void onReceiveMsgToSwipeCard();
}
