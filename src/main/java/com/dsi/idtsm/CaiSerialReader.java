/*
 * Drives a card reader on a serial port through the SerialCom device API. initReader opens and
 * configures the port, writes a fixed handshake frame and expects a single 0x06 reply. readCard
 * reopens the same port, collects one message and closes it. Both calls use readData, which fills
 * the shared dataBuf and returns a trimmed copy. The deviceInitialized flag set by initReader
 * decides whether readData gives up waiting for first bytes, and readCard relies on the serialCom
 * that initReader creates, so initReader has to run first.
 */
package com.dsi.idtsm;

import jp.co.casio.caios.framework.device.SerialCom;

public class CaiSerialReader {

    /**
     * Stays null until initReader runs, and readCard dereferences it without checking.
     */
    SerialCom serialCom;
    /**
     * MAX_READ sets the chunk size of a single port read, and MAX_DATA caps a whole message; bytes
     * past that cap are dropped.
     */
    private static final int MAX_READ = 1024;
    private static final int MAX_DATA = 2048;
    /**
     * Polls of 500 ms, 20 s in all, that readData waits for the handshake reply before initReader
     * gives up.
     */
    private static final int MAX_INIT_WAITS = 40;
    /**
     * Shared by every readData call, which writes from index 0 each time.
     */
    byte[] dataBuf = new byte[MAX_DATA];

    /**
     * The reader's acknowledgement of this frame is a lone 0x06 byte, as initReader checks.
     */
    private static final byte[] initString = new byte[]{0x02, 0x53, 0x13, 0x01, 0x32, 0x03, 0x72};
    
    /**
     * Set only after a valid acknowledgement; once true, readData waits without limit for a swipe.
     */
    boolean deviceInitialized = false;
    public static final String RS232_ENC_BLOCK = "ENC_BLOCK";
    public static final String RS232_KSN = "KSN";
    
    // for debugging
    protected static String getSerialStatus(SerialCom serialCom) {
    	// Fills six status bytes and renders the return code, each byte, and the code's low byte.
    	byte[] status = new byte [6];
    	int rvStatus = serialCom.getStatus(status);
    	StringBuilder sb = new StringBuilder("Status " + rvStatus);
        for (int i = 0; i < status.length; i++){
        	sb.append(String.format(" - %d: %02X ", i, status[i]));
        }
        sb.append(String.format(" %02x", (byte) (rvStatus & 0xff)));
    	return sb.toString();    	
    }
    public boolean isInit(){
    	return serialCom != null && deviceInitialized;
    }
    private static String byteArrayToString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
    public boolean initReader () {
    	boolean ok = false;
    	System.out.println("initialize");

    	serialCom = new SerialCom();
    	// Failures at each step are only logged and make initReader return false, so isInit stays
    	// false.
    	int rvOpen = serialCom.open(1, 1,"localhost");
    	if (rvOpen != 0){
			System.out.println("failure on open: " + rvOpen);
    	}
    	else {
    		boolean rvConnect = serialCom.connectCom(3, 8, 0, 0, 0);
    		if (!rvConnect){
    			System.out.println("failure on open: " + rvConnect);
    			}
    		else{
    			serialCom.setControl(9);
    			System.out.println("sending: " +  byteArrayToString (initString));
    			int writeRv = serialCom.writeData(initString, initString.length);
    			System.out.println(String.format("writeStatus: dec %d hex %02x", writeRv, writeRv & 0xffffffff));
    			// With deviceInitialized still false, readData gives up after 40 empty polls and
    			// returns an empty array, which counts as an init failure.
    			byte[] response = readData(dataBuf);
    			if(response.length == 1 && response[0] == 0x06){
        			System.out.println("init ok");
        			deviceInitialized = true;
        			ok = true;
    			}
    			else {
        			System.out.println("init failure");
        			
    			}
    		}
    	}
    	return ok;
    }
    protected void sleeper(int millis){
        try {
            // On interruption the flag is restored, so readData's loop check exits on its next
            // pass.
            Thread.sleep(millis);
            System.out.println("wait for swipe");
         } catch (InterruptedException e) {
            System.out.println("interrupted exception");
            e.printStackTrace();
            Thread.currentThread().interrupt();
         }    	
    }
    public byte[] readCard() {
    	// The open, connect and close results are only logged, never checked.
    	int rvOpen = serialCom.open(1, 1,null);
		boolean rvConnect = serialCom.connectCom(3, 8, 0, 0, 0);
		serialCom.setControl(9);

		System.out.println(getSerialStatus(serialCom));
		// After a successful init this waits until data arrives or the thread is interrupted.
		byte[] scan =  readData(dataBuf);
    	int rvClose = serialCom.close();
    	System.out.println(getSerialStatus(serialCom));
		System.out.println(String.format("2: open: %d, connect %s, close %d", rvOpen, rvConnect, rvClose));
		
    	return scan;
	}
	/**
	 * Polls every 500 ms until the first non-empty read, or MAX_INIT_WAITS polls while the reader
	 * is not yet initialized; after that, a read of 0 bytes ends the message.
	 */
	private byte[] readData(byte[] dataBuf){
        boolean started = false;
 		int pos = 0;
 		int loopCount = 0;
 		byte[] readBuf = new byte[CaiSerialReader.MAX_READ]; 
 		while (true) {
 		   // An interrupt ends the loop early, returning whatever was collected so far.
 		   if (Thread.currentThread().isInterrupted()) break;
 		   loopCount++;
 			System.out.println(String.format("top of read loop %d, started: %s", loopCount, started));
 			int bytesRead = serialCom.readData(readBuf);
 			if (!started && bytesRead <= 0) {
 				if (!deviceInitialized && loopCount > MAX_INIT_WAITS) break;
 				sleeper(500);
 				System.out.println("wait for start");
 				continue;
 			}
 			if (!started) {
 				started = true;
 				System.out.println("starting data");
 			}
 			// Once data has started, any read of zero or fewer bytes ends the message.
 			if (bytesRead <= 0){
 				System.out.println("end data");
 				break;
 			}
 			// Clamped so that bytes beyond dataBuf's capacity are dropped instead of overflowing.
 			int toCopy = Math.min(bytesRead, dataBuf.length - pos);
 			System.arraycopy(readBuf, 0, dataBuf, pos, toCopy);
 			pos = pos + toCopy;
 			StringBuilder sb = new StringBuilder();
 			if (started) sb.append("read " + bytesRead);
 			for (int j = 0; j < bytesRead; j++ ) {
 				System.out.println(String.format(sb.toString() + " - bytes:%d: val: %02X ", bytesRead, readBuf[j]));
 			}
 			if (pos >= dataBuf.length) {
 				System.out.println("buffer full");
 				break;
 			}
 			sleeper(10);
 		}
        System.out.println(String.format("Exiting card reader total read %d", pos));
        // The result holds exactly pos bytes, for example 179 after reading 179 or an empty array
        // when nothing arrived.
        byte[] scan = new byte[pos];
		System.arraycopy(dataBuf, 0, scan, 0, pos);
        return scan;
    }

}
