/*
 * Provides stateless helpers for joining, comparing and slicing byte arrays and for low-byte-first
 * packing of shorts and ints, plus int settings in the shared preferences file
 * "PritanexUtilPrefs".
 */
package com.pritanex;

import android.content.Context;
import android.content.SharedPreferences;
import java.io.ByteArrayOutputStream;

class Util {

	/**
	 * An interrupt ends the sleep early and without notice.
	 */
	static void sleep(long time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e){}
	}

    /**
     * Joins the arrays in argument order, so {1,2} and {3} give {1,2,3}.
     */
    public static byte[] concat(byte[]... arrays) {
        if(arrays.length == 0) return new byte[0];

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for(int i=0;i<arrays.length;i++) {
            output.write(arrays[i], 0, arrays[i].length);
        }

        return output.toByteArray();
    }

    /**
     * Copies only the shorter length.
     */
    public static void arraycopy(int[] src, int[] dst) {
    	System.arraycopy(src, 0, dst, 0, Math.min(src.length,dst.length));
    }

    /**
     * For example, (byte)0xF0 is -16 but gives 240.
     */
    public static int unsigned(byte in) {
    	return (in&0xff);
    }

	public static boolean compareArrays(byte[] b1,byte[] b2) {
		if(b1.length==b2.length) {
			for(int i=0;i<b1.length;i++) {
				if(b1[i]!=b2[i]) {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Returns false, not an exception, when either array is shorter than offset+len.
	 */
	public static boolean compareArrays(byte[] b1,byte[] b2,int offset, int len) {
		if((b1.length>=(offset+len))&&(b2.length>=(offset+len))) {
			for(int i=offset;i<offset+len;i++) {
				if(b1[i]!=b2[i]) {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	public static byte[] subArray(byte[] buff, int offset) {
		return subArray(buff,offset,buff.length-offset);
	}

	/**
	 * Clamps len to the bytes left, so a 10-byte buffer with offset 8 and len 5 yields 2 bytes.
	 */
	public static byte[] subArray(byte[] buff, int offset, int len) {
		byte[] outBuff = new byte[Math.min(len,buff.length-offset)];
		System.arraycopy(buff,offset,outBuff,0,Math.min(len,buff.length-offset));
		return outBuff;
	}

	/**
	 * Puts the low byte first, so 0x1234 gives {0x34, 0x12}.
	 */
	public static byte[] convertShortToByteArray(short value) {
        byte[] bytes = new byte[2];
        bytes[1] = (byte)((value & 0xFF00) >> 8);
        bytes[0] = (byte)((value & 0x00FF));
        return bytes;
	}

	public static byte[] convertIntToByteArray(int value) {
        byte[] bytes = new byte[4];
        bytes[3] = (byte)((value & 0xFF000000) >> 24);
        bytes[2] = (byte)((value & 0x00FF0000) >> 16);
        bytes[1] = (byte)((value & 0x0000FF00) >> 8);
        bytes[0] = (byte)((value & 0x000000FF));

        return bytes;
	}

	public static short convertByteArrayToShort(byte[] bytes) {
        // The masks stop sign extension, so {(byte)0xFF, 0x01} gives 511, not -1.
        return (short) (((bytes[1] << 8) & 0xFF00) | ((bytes[0]) & 0x00FF));
	}

	public static int readPref(Context ctx, String pref, int defaultValue) {
		SharedPreferences prefs = ctx.getSharedPreferences("PritanexUtilPrefs",0);
    	return prefs.getInt(pref, defaultValue);
	}

	public static void writePref(Context ctx, String pref, int value) {
		SharedPreferences prefs = ctx.getSharedPreferences("PritanexUtilPrefs",0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(pref, value);
		editor.commit();
	}
}
