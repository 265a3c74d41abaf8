/*
 * Parses and checks a byte record from a card reader. The record has a header with a length, an
 * encoding type, two track lengths and two flag bytes, then the cleartext tracks from index 10,
 * then the encrypted track blocks padded to 8 bytes, and a 3-byte trailer holding an LRC and a
 * checksum. checkData must run first because it fills t1ClearSz, t2ClearSz and encodingType, which
 * the track, serial and swipe-type getters read. Static helpers convert between bytes and hex
 * strings and test whether a file exists.
 */
package com.belveza.dsiidtech;

import android.util.Log;

import java.io.File;

public class DsiIdt {
    /**
     * The length field is two bytes: index 2 holds the high byte and index 1 the low byte.
     */
    private static int BIG_LEN = 2;
    private static int SMALL_LEN = 1;
    
    private static int ENCODING_TYPE_POS = 3;
    /**
     * Equals DATA_START plus END_BYTES_COUNT, the framing bytes that the length field does not
     * count.
     */
    private static int OTHER_BYTE_COUNT = 6;
    private static int DATA_START = 3;
    private static int T1_CLEAR_START = 10;
    private static int T1_DATA_LEN_POS = 5;
    private static int T2_DATA_LEN_POS = 6;
    private static int FIELD_BYTE_1_POS = 8;
    private static int FIELD_BYTE_2_POS = 9;
    
    private static int END_BYTES_COUNT = 3;
    /**
     * Offsets from the end: the LRC is at length-3 and the checksum at length-2. The last byte is
     * never checked.
     */
    private static int LRC_NEG_OFF = 3;
    private static int CHECK_SUM_NEG_OFF = 2;
    /**
     * The KSN is the 10 bytes just before the trailer. The device serial is the 10 bytes before
     * that region.
     */
    private static int KSN_LEN = 10;
    private static int DEV_SN_LEN = 10;

    /**
     * Set only by checkData, after the length, LRC and checksum checks have passed.
     */
    byte encodingType;
    public static final int UNSIGNED_MASK = 255;
    private final boolean dump;

    /**
     * Reads a signed byte as 0..255, for example (byte) 0x80, which is -128, becomes 128.
     */
    public static int toInt(byte b) {
        return UNSIGNED_MASK & b;
    }

    private final byte[] stripe;
    /**
     * Both sizes stay 0 until checkData gets past all three checks. A failed check leaves the
     * earlier values in place.
     */
    int t1ClearSz;
    private int t2ClearSz;

    public DsiIdt(byte[] stripe, boolean dump) {
        this.stripe = stripe;
        this.dump = dump;
    }

    public DsiIdt(byte[] stripe) {
        this(stripe, false);
    }

    /**
     * XOR of data[start..end), end excluded. An empty range gives 0.
     */
    public static byte computeLrc(byte[] data, int start, int end) {
        byte lrc = 0;

        for (int i = start; i < end; i++) {
            lrc ^= data[i];
        }

        return lrc;
    }

    public byte[] getStripe() {
        return stripe;
    }

    /**
     * Validates length, LRC and checksum of the stripe and reads the track sizes
     * and encoding type from its header.
     */
    public boolean checkData() {
        // Example: [1]=0x2A and [2]=0x01 give 256+42=298, which only matches a 304-byte stripe.
        int compLen = stripe[BIG_LEN] * 256 + (stripe[SMALL_LEN] & UNSIGNED_MASK);
        int actualLen = stripe.length - OTHER_BYTE_COUNT;
        if (compLen != actualLen) {
            System.out.println(String.format("Length error! Length from Data: 0x%04X\r\nCalculated Length: 0x%04X %d",
                    actualLen,
                    compLen,
                    compLen)
            );

            return false;
        }
        if (dump) {
            System.out.println(String.format("Length OK! Length from Data: 0x%04X Calculated Length: 0x%04X (%d)",
                    actualLen,
                    compLen,
                    compLen)
            );
        }

        // The LRC covers everything between the 3 header bytes and the 3 trailer bytes.
        byte lrc = computeLrc(stripe, DATA_START, stripe.length - END_BYTES_COUNT);
        byte lrcByte = stripe[stripe.length - LRC_NEG_OFF];
        if (lrc != lrcByte) {
            System.out.println(String.format("LRC Error! from Data: 0x%04X calculated LRC: 0x%04X", lrcByte, lrc));

            return false;
        }
        if (dump) {
            System.out.println(String.format("LRC OK! from Data: 0x%04X calculated LRC: 0x%04X", lrcByte, lrc));
        }

        // Byte-wise sum over the same range, wrapping modulo 256 through the byte cast.
        byte computedCheckSum = 0;
        byte actualCheckSum = stripe[stripe.length - CHECK_SUM_NEG_OFF];
        for (int i = DATA_START; i < stripe.length - END_BYTES_COUNT; i++) {
            computedCheckSum = (byte) (stripe[i] + computedCheckSum);
        }
        if (actualCheckSum != computedCheckSum) {
            System.out.println(String.format(
                            "CheckSum Error! from Data: 0x%04X calculated CheckSum: %04X",
                            actualCheckSum,
                            computedCheckSum
                    )
            );
            return false;
        }
        if (dump) {
            System.out.println(String.format("CheckSum OK! from Data: 0x%04X calculated CheckSum: %04X",
                    actualCheckSum,
                    computedCheckSum)
            );
        }

        t1ClearSz = toInt(stripe[T1_DATA_LEN_POS]);
        t2ClearSz = toInt(stripe[T2_DATA_LEN_POS]);

        encodingType = stripe[ENCODING_TYPE_POS];

        if (dump) {
            System.out.println(String.format("t1Clear size:%d t2 clear size:%d", t1ClearSz, t2ClearSz));
        }

        // Returns true only if every check passed and the encoding type is at least 0x80. A
        // well-formed record with a lower type returns false.
        return isShuffleSwipe();
    }

    public boolean isShuffleSwipe() {
        return toInt(encodingType) >= toInt((byte) 0x80);
    }

    public boolean isISO_TDES() {
        // isTDES always returns true, so this is true exactly when the encoding type equals 0x80.
        return isTDES() && toInt(encodingType) == 0x80;
    }

    public String getKeySn() {
        int totLen = stripe.length;
        String ksnStr = bytesToHex(stripe, totLen - END_BYTES_COUNT - KSN_LEN, KSN_LEN);
        System.out.println("ksn:" + ksnStr);
        return ksnStr;
    }

    String getDevSn() {
        int totLen = stripe.length;
        int startSn;

        startSn = totLen - END_BYTES_COUNT - DEV_SN_LEN;
        // For type 0x80 the serial sits before the KSN. For a 100-byte stripe the KSN is at 87..96
        // and the serial at 77..86. Otherwise the serial is read from 87..96.
        startSn -= isISO_TDES() ? KSN_LEN : 0;

        String devSnStr = bytesToHex(stripe, startSn, DEV_SN_LEN);
        System.out.println("dev Sn:" + devSnStr);
        return devSnStr;
    }

    public String getT1Clear() {
        // Reads the length byte directly instead of the field, so it works without checkData.
        int t1ClearSz = stripe[T1_DATA_LEN_POS] % 255;
        // Decodes the bytes with the platform default charset.
        String rv = new String(stripe, T1_CLEAR_START, t1ClearSz);
        System.out.println(rv);
        return rv;
    }

    public String getT2Clear() {
        // Track 2 cleartext follows track 1 cleartext, so both sizes must come from checkData.
        int t2ClearStart = T1_CLEAR_START + t1ClearSz;
        String rv = new String(stripe, t2ClearStart, t2ClearSz);

        System.out.println(rv);
        return rv;
    }



    public byte[] getT1Encrypted() {
        if (!isT1EncryptedPresent()) {
            return new byte[0];
        }

        // The encrypted blocks follow both cleartext tracks. The local size below shadows the
        // field and is rounded up to a multiple of 8: 37 becomes (37/8+1)*8 = 40, while 40 stays
        // 40.
        int t1EncStart = T1_CLEAR_START + t1ClearSz + t2ClearSz;
        // encrypted data is padded to a multiple of 8 bytes
        int t1ClearSz = this.t1ClearSz % 8 == 0
                ? this.t1ClearSz
                : ((this.t1ClearSz / 8) + 1) * 8;

        System.out.println("encrypted t1 start: " + t1EncStart);
        System.out.println("encrypted t1 sz: " + t1ClearSz);

        return byteCopy(stripe, t1EncStart, t1ClearSz);
    }

    public byte[] getT2Encrypted() {
        if (!isT2EncryptedPresent()) {
            return new byte[0];
        }

        int t1EncStart = T1_CLEAR_START + t1ClearSz + t2ClearSz;
        int t1EncSz = t1ClearSz % 8 == 0 ? t1ClearSz : ((t1ClearSz / 8) + 1) * 8;
        int t2ClearSz = this.t2ClearSz % 8 == 0
                ? this.t2ClearSz
                : ((this.t2ClearSz / 8) + 1) * 8;

        // Example: t1ClearSz 37 and t2ClearSz 20 give t1EncStart 67 and t1EncSz 40. The track 2
        // block then starts at 107 with size 24.
        int t2EncStart = t1EncStart + t1EncSz;

        System.out.println("encrypted t2 start: " + t2EncStart);
        System.out.println("encrypted t2 sz: " + t2ClearSz);

        return byteCopy(stripe, t2EncStart, t2ClearSz);
    }

    public static String bytesToHex(byte[] data) {
        return bytesToHex(data, 0, data.length);
    }

    /**
     * Writes two uppercase hex digits per byte, so {0x0A, 0xFF} gives "0AFF". It returns null when
     * len is 0 or less, including for an empty array.
     */
    public static String bytesToHex(byte[] data, int start, int len) {
        String fix;
        if (len > 0) {
            StringBuilder hexString = new StringBuilder();

            for (int i = start; i < start + len; i++) {
                fix = Integer.toHexString(data[i] & 255);
                if (fix.length() == 1) {
                    fix = "0" + fix;
                }
                hexString.append(fix);
            }
            fix = hexString.toString();
            return fix.toUpperCase();
        } else {
            return null;
        }
    }

    /**
     * Returns null for an odd length. A non-hex pair makes Integer.parseInt throw
     * NumberFormatException. "0AFF" gives {0x0A, (byte) 0xFF}.
     */
    public static byte[] bytesFromHexString(String strHexData) {
        byte[] bytes;

        if (1 == strHexData.length() % 2) {
            bytes = null;
        } else {
            bytes = new byte[strHexData.length() / 2];
            for (int i = 0; i < strHexData.length() / 2; i++) {
                bytes[i] = (byte) (Integer.parseInt(strHexData.substring(i * 2, (i + 1) * 2), 16));
            }
        }
        return bytes;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if start+len goes past the end of data.
     */
    public static byte[] byteCopy(byte[] data, int start, int len) {
        byte[] rv = new byte[len];

        for (int i = 0; i < len; i++) {
            rv[i] = data[start + i];
        }

        return rv;
    }

    private boolean isTDES() {
        return true;
    }

    /**
     * Checks the raw length byte, so it does not depend on checkData.
     */
    public boolean isT1Present() {
        return stripe[T1_DATA_LEN_POS] != 0;
    }

    public boolean isT2Present() {
        return stripe[T2_DATA_LEN_POS] != 0;
    }

    /**
     * Bit 0 flags track 1 and bit 1 flags track 2. Index 8 holds the decoded flags and index 9 the
     * encrypted flags.
     */
    public boolean isT1DecodedPresent() {
        return (stripe[FIELD_BYTE_1_POS] & 0x01) != 0;
    }

    public boolean isT2DecodedPresent() {
        return (stripe[FIELD_BYTE_1_POS] & 0x02) != 0;
    }

    public boolean isT1EncryptedPresent() {
        return (stripe[FIELD_BYTE_2_POS] & 0x01) != 0;
    }

    public boolean isT2EncryptedPresent() {
        return (stripe[FIELD_BYTE_2_POS] & 0x02) != 0;
    }

    public int getT2ClearSz() {
        return t2ClearSz;
    }

    /**
     * A null path gives false.
     */
    public static boolean isFileExist(String path) {
        Log.d("T_UTIL", "isFileExist");
        boolean rv = true;

        if (null == path) {
            rv = false;
        } else {
            if (!new File(path).exists()) {
                rv = false;
            }
        }

        Log.d("TRACE", "isFileExist: " + rv);

        return rv;

    }
}
