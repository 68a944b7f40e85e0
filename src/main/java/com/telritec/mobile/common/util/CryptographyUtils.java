package com.telritec.mobile.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Util class for hashes. Text is hashed as its UTF-8 bytes.
 */
public class CryptographyUtils {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * SHA-1 of a text, as lowercase hexadecimal (40 characters), fit for a file name or a URL
	 * parameter
	 *
	 * @param text the text to hash
	 * @return the hexadecimal hash, e.g. "a9993e364706816aba3e25717850c26c9cd0d89d" for "abc"
	 * @throws UnsupportedEncodingException if UTF-8 is not supported
	 * @throws NoSuchAlgorithmException if SHA-1 is not available
	 */
	public static String sha1ToString(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] hash = digest("SHA-1", text);
		char[] hex = new char[hash.length * 2];
		for (int i = 0; i < hash.length; i++) {
			hex[i * 2] = HEX_DIGITS[(hash[i] >> 4) & 0x0F];
			hex[i * 2 + 1] = HEX_DIGITS[hash[i] & 0x0F];
		}
		return new String(hex);
	}

	/**
	 * SHA-256 of a text
	 *
	 * @param text the text to hash
	 * @return the 32 bytes of the hash
	 * @throws UnsupportedEncodingException if UTF-8 is not supported
	 * @throws NoSuchAlgorithmException if SHA-256 is not available
	 */
	public static byte[] sha256(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		return digest("SHA-256", text);
	}

	private static byte[] digest(String algorithm, String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
	}
}
