package com.belravel.common.android.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short strings for storage. AES in CBC mode, with the key taken from the SHA-256 hash
 * of the given key string and a random IV in front of the cipher text; the result is written in
 * lowercase hex. decode undoes encode when it gets the same key.
 */
public class SimpleCrypto
{
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(String key, String clear) throws GeneralSecurityException
	{
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(clear.getBytes(UTF8));

		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return toHex(out);
	}

	/**
	 * Throws GeneralSecurityException for a wrong key or text that encode did not give, and
	 * IllegalArgumentException for text that is not hex.
	 */
	public static String decode(String key, String encoded) throws GeneralSecurityException
	{
		byte[] data = fromHex(encoded);
		if (data.length <= IV_LENGTH)
			throw new GeneralSecurityException("Encoded value too short");

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
	}

	private static SecretKeySpec secretKey(String key) throws GeneralSecurityException
	{
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
		return new SecretKeySpec(hash, "AES");
	}

	private static String toHex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
		{
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex)
	{
		if (hex.length() % 2 != 0)
			throw new IllegalArgumentException("Odd length hex string");

		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++)
		{
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("Not a hex string");
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
