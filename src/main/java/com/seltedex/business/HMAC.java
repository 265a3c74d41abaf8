package com.seltedex.business;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed MD5 digest (HmacMD5) of a message, as lowercase hex. Pin numbers are stored this way,
 * keyed with the employee's flags followed by the token.
 */
public class HMAC
{
	private static final String ALGORITHM = "HmacMD5";

	public static String hmacDigest(String msg, String key) throws NoSuchAlgorithmException, InvalidKeyException
	{
		Mac mac = Mac.getInstance(ALGORITHM);
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
		byte[] digest = mac.doFinal(msg.getBytes(StandardCharsets.UTF_8));

		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
		{
			hex.append(String.format("%02x", b & 0xff));
		} //for

		return hex.toString();
	} //hmacDigest

} //HMAC
