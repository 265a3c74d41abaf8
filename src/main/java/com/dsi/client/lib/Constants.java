/*
 * Holds shared protocol strings, control characters and tunable connection settings as static
 * members, plus helpers that convert byte arrays to and from uppercase hex text. The settings are
 * process-wide static state, so a change made through a setter applies to every later reader.
 */
package com.dsi.client.lib;

public class Constants {
	// Application Constants
	
	public static final String START_PHRASE="Password ?";
	
	public static final String LOGIN_OK="Login Verified";
	public static final String CONNECT_OK="CONNECTED to DSI_IP";
	public static final String FAILED_NOTOK="Failed";
	public static final String  DSIX_RET_CODE="DSIXReturnCode";
	public static final String  CMD_STATUS="CmdStatus";	
	public static final String  IP_ADDR="IpAddress";	
	public static final String  TEXT_RESPONSE="TextResponse";
	public static final String  RESP_ORIGIN="ResponseOrigin";
	public static final String  MS_BLOB="MsBlob";	
	public static final String  CHALLENGE="ServerChallenge";	
	
	public static String SUCCESS="SUCCESS";
	
	public static final char STX = (char)2;
	public static final char ETX = (char)3;
	public static final char DC1 = (char)17;
	public static final char DC2 = (char)18;
	public static final char RS = (char)30;
	public static final char US = (char)31;		
	public static final char FS = (char)28;

    /**
     * These three values are static and non-final, so the setters below change them for all
     * callers; until a setter runs, the listed defaults apply.
     */
    protected static int	connectTime=10;  //default
    /**
     * There is no getter for this value, so it is read directly by code in the same package or by
     * subclasses.
     */
    protected static int responseTime=300; // default
    protected static int portOverride=-1; // default
    
    
    public static int getConnectTime() {
		return connectTime;
	}

	public static void setConnectTime(int connecTime) {
		connectTime = connecTime;
	}
	public static void setResponseTime(int timeout){
		responseTime = timeout;
	}

    
    public static int getPortOverride() {
		return portOverride;
	}

	public static void setPortOverride(int portOverride) {
		Constants.portOverride = portOverride;
	}


    /**
     * Writes each byte as two uppercase hex digits, so the result is twice the array's length; for
     * example, {0x0A, (byte)0xFF} gives "0AFF".
     */
    public static String byteArrayToString(byte[] ba) {
      StringBuilder hex = new StringBuilder(ba.length * 2);
      for (byte b : ba) {
        hex.append(String.format("%02X", b));
      }
      return hex.toString();
    }
    
    /**
     * Expects an even-length string of hex digits: an odd length makes charAt(i+1) throw on the
     * last pair. Each pair becomes one byte, so "1F" gives (1<<4)+15 = 31.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }        
    
}
