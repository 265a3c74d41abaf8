/*
 * getSirasana builds the secret and returns the result of doEncryption, which rebuilds the same
 * secret itself. buildSecret runs DeCrunch on the fixed string and then modder on the result.
 * clarify is separate from this path.
 */
package com.dsi.client.lib;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Computes the response to a server challenge: a secret derived from an
 * obscured string is MD5-hashed and used as an RC4 key to encrypt the
 * challenge.
 */
class UrdvaDanurasana {
	private static String LOGTAG = "urdva";

	private static String obscure = "0B04DF766552AF01E3C29E1D35FD41C14F87C8209F132G42 F=B0416067B";
	static String acme = "79040A34AA9E86848E3122A8D8FC44436FACB3847976E52369CDADAEF11AB3BB67FC485E8857E11F2130B652F5DD216D34CE3DE425DF5B0D30178972A5A82C5D01F358C455FB193A16C611A527161CC3D84E7BD12F438F0C4C9B60A0DFC1BBFC9555F571639D01030EA60DD40554121C107A3D33600ABF10825288330B224F9653071D19432EE6A914EE12D0831295564440B48ADB8E42FEBFFEF18EE6C528CDD5D9298628C3E67F7DFC48050F13127D617661E034AAE3FE58D5C76D1714193E06197EFFA53B856EF3C818EF2AE0C863BBC9ED50FE228600AF522D765E64E8A773011E78ED9D76F2157055FB340D4332A94FB98DDB54A4EF113078F3EA66035C";

	/**
	 * Needs one entry per character of obscure, because DeCrunch indexes it by position in the
	 * string; a 1 drops that character.
	 */
	static byte[] CPtidbits = { 0, 1, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0,
			0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1,
			0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 1, 0, 1, 0 };

	/**
	 * The last secret built, overwritten on each buildSecret call.
	 */
	String secretChallenge;

	public String getSirasana(String serverChallenge) {
		this.buildSecret(serverChallenge);
		String srvrChallengeResponse = this.doEncryption(serverChallenge);
		return srvrChallengeResponse;
	}

	protected String buildSecret(String serverChallenge) {
		// Only the challenge length reaches DeCrunch, so every challenge of an allowed length
		// yields the same secret.
		String x = DeCrunch(obscure, CPtidbits, serverChallenge.length());
		secretChallenge = modder(x);
		Log.i(LOGTAG, "secret challenge built");
		return secretChallenge;
	}

	/**
	 * Keep every character of s whose corresponding bytemap value is not 1.
	 * 
	 * @param s
	 *            crunched string
	 * @param bytemap
	 *            marks the characters to drop
	 * @param numEls
	 *            must differ from the length of s
	 * @return the remaining characters
	 */
	String DeCrunch(String s, byte[] bytemap, int numEls) {
		// Throws only when the count equals the string length; numEls has no other use.
		if (numEls == s.length()) {
			throw new IllegalStateException("password mismatch, decrunch");
		}
		StringBuilder rv = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			// For example, s "ABC" with bytemap {0,1,0} gives "AC"; a bytemap shorter than s
			// throws ArrayIndexOutOfBoundsException.
			if (bytemap[i] != 1) {
				rv.append((char)s.charAt(i));
			}
		}
		return rv.toString();
	}

	/**
	 * Adds 2 to characters at even indexes and 1 to those at odd ones, then uppercases, so "ab"
	 * becomes "cc" and then "CC".
	 */
	public String modder(String decrunchedChallege) {
		char[] pswd = new char[decrunchedChallege.length()];
		for (int i = 0; i < decrunchedChallege.length(); i++) {
			if (i % 2 == 1) {
				pswd[i] = (char)(decrunchedChallege.charAt(i) + 1);
			} else {
				pswd[i] = (char)(decrunchedChallege.charAt(i) + 2);
			}
			// A shift that wraps a char past 0xFFFF lands on 0 and is replaced by 1.
			if(pswd[i] == 0) {
				pswd[i] = 1;
			}
		}
		String hmm = new String(pswd);
		byte[] ddd = hmm.getBytes();
		String rv = new String(ddd).toUpperCase();
		return rv;
	}

	private String doEncryption(String serverChallenge) {
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Rebuilds the secret instead of reading secretChallenge, so the method does not
			// depend on getSirasana having run first.
			String pswd = this.buildSecret(serverChallenge);
			md.update(pswd.getBytes());
			digest = md.digest();
		} catch (NoSuchAlgorithmException ex) {
			Log.i(LOGTAG, "", ex);
		}

		String encodedHexString = null;
		try {
			Cipher cipher = Cipher.getInstance("RC4");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, "RC4"));
			// The challenge must be a hex string; it is decoded to bytes before encryption, and
			// the cipher output is turned back into an uppercase string.
			byte[] testIn = Constants.hexStringToByteArray(serverChallenge);
			byte[] tmp = cipher.doFinal(testIn);
			encodedHexString = Constants.byteArrayToString(tmp).toUpperCase();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		Log.i(LOGTAG, "bytes in " + serverChallenge);
		Log.i(LOGTAG, "encoded " + encodedHexString);

		return encodedHexString;
	}

	// picks 60 characters of scrambled at positions given by running sums of the digits of e
	String clarify(String scrambled) {
		StringBuilder sb = new StringBuilder();
		// Formatting e as %12.8f and keeping the part after the point gives the eight digits
		// 71828183, which are reused cyclically through i % c.length.
		char[] c = String.format("%12.8f", Math.E).split("\\.")[1]
				.toCharArray();
		int[] v = new int[60];
		v[0] = Integer.parseInt(String.valueOf(c[0]));
		for (int i = 1; i < v.length; i++) {
			// v starts 7, 8, 16, 18 and ends at 284, so scrambled needs at least 285 characters or
			// charAt throws.
			v[i] = v[i - 1] + Integer.parseInt(String.valueOf(c[i % c.length]));
		}
		for (int i = 0; i < 60; i++) {
			sb.append(scrambled.charAt(v[i]));
		}
		return sb.toString();
	}

}
