/*
 * Parses a framed card-swipe message from a serial reader into a map of strings, and supplies
 * SHA-1, hex, LRC and additive checksum helpers. parseScan checks the STX/ETX framing and the
 * header lengths, rounds track lengths up to multiples of 8 for the encrypted blocks, and verifies
 * the LRC and checksum. It then walks the payload in order: masked track 1, masked track 2, both
 * encrypted blocks, an optional track-1 hash, the track-2 hash and the KSN. Problems go under the
 * "STATUS" key instead of being thrown, and a later failing check overwrites an earlier status.
 */
package com.dsi.idtsm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class CaiRs232Read {

	static public String TOT_SZ = "totalSize";
	static public String T1_SZ = "t1Size";
	static public String T1_ENC_SZ = "t1EncSize";
	static public String T2_SZ = "t2Size";
	static public String T2_ENC_SZ = "t2EncSize";
	static public String T3_SZ = "t3Size";
	static public int BIT_HAS_T1 = 3;
	static public int BIT_HAS_T2 = 4;
	static public int BIT_HAS_T3 = 5;
	static public int POS_LOW_TOT_SZ = 1;
	static public int POS_HI_TOT_SZ = 2;
	static public int POS_TYPE = 3;
	static public int POS_TRACK_INFO = 4;
	static public int POS_T1_LEN = 5;
	static public int POS_T2_LEN = 6;
	static public int POS_T3_LEN = 7;
	static public int POS_T1_MASKED = 8;
	/**
	 * Negative offsets are added to scan.length: for a 100-byte scan the LRC is at 97, the
	 * checksum at 98 and the ETX at 99, and 97 is also the exclusive end of the verified range.
	 */
	static public int NEG_POS_LRC = -3;
	static public int NEG_POS_END_DATA = -3;
	static public int NEG_POS_CS = -2;
	static public int NEG_POS_ETX = -1;
	
	/**
	 * Matches the 20-byte length of a SHA-1 digest.
	 */
	static public int HASH_SZ = 20;
	
	static public int KSN_SZ = 10;
	
    /**
     * Logs the text, then hashes its bytes in the platform default charset.
     */
    static byte[] getSha1(String cleartext) {
        System.out.println();
        System.out.println("SHA1(\"" + cleartext + "\") =");
        return getSha1(cleartext.getBytes());
    }
    
    /**
     * Returns null when the SHA1 algorithm is unavailable, so callers must handle null.
     */
    static byte[] getSha1(byte[] inBytes){
    	byte[] hashedBlock = null;
    	try {
    		MessageDigest md = MessageDigest.getInstance("SHA1");
    		md.update(inBytes);
    		hashedBlock = md.digest();
    		System.out.println("   " + byteArrayToString(hashedBlock));

    	} catch (NoSuchAlgorithmException e) {
    		e.printStackTrace();
    	}
    	return hashedBlock;
    }

    /**
     * Gives two uppercase hex digits per byte, so {0x0A, (byte)0xFF} becomes "0AFF".
     */
    public static String byteArrayToString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
	public static Map<String, String>parseScan(byte[] scan){
		Map<String, String> rv = new HashMap<>();
		// Header indexes 1 to 7 must exist, so a shorter input returns a map holding only STATUS.
		if (scan.length < POS_T1_MASKED) {
			rv.put("STATUS", "Length Error");
			return rv;
		}
		// A bad STX or ETX only records a status, and parsing continues.
		if (scan[0] != 0X02){
			rv.put("STATUS",  "STX missing");
		}
		if (scan[ scan.length - 1] != 0X03){
			rv.put("STATUS",  "ETX missing");
		}
		// The total size is little-endian and masked to stop sign extension, so byte 1 = 0x2C and
		// byte 2 = 0x01 give 300.
		int totalSz = ((scan[POS_HI_TOT_SZ] & 0xff) * 256 ) + (scan[POS_LOW_TOT_SZ] & 0xff);
		rv.put(TOT_SZ, String.valueOf(totalSz));
		int t1Sz = (scan[POS_T1_LEN] & 0xff);
		// Rounds up to a multiple of 8: 37 gives 40, while 40 and 0 stay as they are.
		int remT1 = t1Sz % 8;
		int t1EncSz;
		if (remT1 == 0){
			t1EncSz = t1Sz;
		}
		else {
			t1EncSz = (((t1Sz / 8) + 1) * 8);
		}
		rv.put("t1 Rem", String.valueOf(remT1));
		rv.put(T1_ENC_SZ, String.valueOf(t1EncSz));
		int t2Sz = (scan[POS_T2_LEN] & 0xff);		
		// A zero track-2 length stops parsing here, leaving ENC_BLOCK mapped to null and skipping
		// T1_SZ, the LRC and checksum checks, and all extraction.
		if (t2Sz == 0) {
			rv.put("ENC_BLOCK",  null);
		}
	 	else {
			int remT2 = t2Sz % 8;
			int t2EncSz;
			if(remT2 == 0) {
				t2EncSz = t2Sz;
			}
			else{
				t2EncSz = (((t2Sz / 8) + 1) * 8);					
			}
			rv.put("t2 Rem", String.valueOf(remT2));
			rv.put(T2_ENC_SZ, String.valueOf(t2EncSz));
			rv.put(T1_SZ, String.valueOf(t1Sz));
			rv.put(T2_SZ, String.valueOf(t2Sz));
			int t3Sz = (scan[POS_T3_LEN] & 0xff);
			rv.put(T3_SZ, String.valueOf(t3Sz));
			// verify lrc
			{
				byte lrc = scan[scan.length + NEG_POS_LRC];
				// The LRC is the XOR of every byte from index 3 up to, but not including, the
				// stored LRC byte.
				byte computedLrc = computeLrc(scan, 3, scan.length + NEG_POS_END_DATA);
				System.out.println(String.format("computed lrc: %02x", computedLrc & 0xff));
				if (lrc != computedLrc){
					rv.put("STATUS", "LRC Error");
				}
				else System.out.println("lrc ok");
			}
			//verify check sum
			{
				byte checkSum = scan[scan.length + NEG_POS_CS];
				// The checksum covers the same range as the LRC, summed modulo 256.
				byte computedCheckSum = computeCheckSum(scan, 3, scan.length + NEG_POS_END_DATA);
				System.out.println(String.format("computed check sum: %02x", computedCheckSum & 0xff));
				if(checkSum != computedCheckSum) {
					rv.put("STATUS", "Checksum Error");					
				}
				else System.out.println("checksum ok");
			}
			{
				// Sums the byte count every later field needs, so the arraycopy calls below cannot
				// run past the array. For t1 = 37, t2 = 20 and a track-1 hash present:
				// 8+37+20+40+24+20+20+10 = 179.
				int dataEnd = POS_T1_MASKED + t1Sz + t2Sz + t1EncSz + t2EncSz
						+ (hasBit(BIT_HAS_T1, scan[POS_TRACK_INFO]) ? HASH_SZ : 0) + HASH_SZ + KSN_SZ;
				if (dataEnd > scan.length) {
					rv.put("STATUS", "Length Error");
					return rv;
				}
			}
			// extract masked data
			{
				byte[] t1masked = new byte[t1Sz];
				System.arraycopy(scan, POS_T1_MASKED, t1masked, 0, t1Sz);
				// The masked tracks are decoded with the platform default charset.
				rv.put("T1 masked", new String(t1masked));
			}
			{
				byte[] t2masked = new byte[t2Sz];				
				System.arraycopy(scan, POS_T1_MASKED + t1Sz, t2masked, 0, t2Sz);
				rv.put("T2 masked", new String(t2masked));
			}
			// extract encrypted blocks
			int posT1Enc = POS_T1_MASKED + t1Sz + t2Sz;
			{
				byte[] t1EncBlock = new byte[t1EncSz];
				System.arraycopy(scan, posT1Enc, t1EncBlock, 0, t1EncSz);
				rv.put("t1 Enc Block", byteArrayToString(t1EncBlock));
			}
			byte[] t2EncBlock = new byte[t2EncSz];
			// The track-2 encrypted block directly follows the padded track-1 block.
			int posT2Enc = posT1Enc + t1EncSz;
			System.arraycopy(scan, posT2Enc, t2EncBlock, 0, t2EncSz);
			rv.put("ENC_BLOCK", byteArrayToString(t2EncBlock));
			// positions of hash
			byte trackInfo = scan[POS_TRACK_INFO];
			int posT1Hash = posT2Enc + t2EncSz;
			// Bit 3 of the track-info byte at index 4 marks a track-1 hash; without it, the
			// track-2 hash starts where the track-1 hash would have.
			boolean hasT1 = hasBit(BIT_HAS_T1, trackInfo);
			if (hasT1) {
				rv.put("t1hash pos", String.valueOf(posT1Hash));
				byte[] t1hash = new byte[HASH_SZ];				
				System.arraycopy(scan, posT1Hash, t1hash, 0, HASH_SZ);
				rv.put("t1hash", byteArrayToString(t1hash));
			}
			else {
				rv.put("t1hash", "no t1");
			}
			int posT2Hash = posT1Hash + (hasT1 ? HASH_SZ : 0);
			rv.put("t2hash pos", String.valueOf(posT2Hash));
			byte[] t2hash = new byte[HASH_SZ];				
			System.arraycopy(scan, posT2Hash, t2hash, 0, HASH_SZ);
			rv.put("t2hash", byteArrayToString(t2hash));
			//get ksn
				int posKsn = posT2Hash + HASH_SZ;
				rv.put("ksn pos", String.valueOf(posKsn));
				byte[] ksn = new byte[KSN_SZ];
				System.arraycopy(scan, posKsn, ksn, 0, KSN_SZ);				
				rv.put("KSN", byteArrayToString(ksn));
		}
		return rv;
	}
	/**
	 * XOR over the half-open range [start, end).
	 */
	public static byte computeLrc(byte[] data, int start, int end) {
		byte lrc = 0;
		for (int i = start; i < end; i++) {
			lrc ^= data[i];
		}
		return lrc;
	}
	static byte computeCheckSum(byte[] data, int start, int end) {
		byte cs = 0;
		for (int i = start; i < end; i++){
			// Masking keeps the running sum to one byte, so 0xF0 + 0x20 = 0x110 becomes 0x10.
			cs = (byte) ((cs & 0xff) + (data[i] & 0xff) & 0xff);
		}
		System.out.println(String.format("computed checksum: %02x", cs & 0xff));
		return cs;
	}
	static boolean hasBit(int bit, byte flag) {
		// For bit 3 the mask is 0x08, so a flag of 0x38 gives true and 0x30 gives false.
		byte mask = (byte)(1 << bit);
		return((mask & flag) == mask);
	}
}
