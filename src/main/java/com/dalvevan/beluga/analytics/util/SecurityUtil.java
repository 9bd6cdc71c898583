/*
 * Turns a non-empty string into the lowercase hex of the MD5 digest of its UTF-8 bytes. md5String
 * encodes the text with md5Bytes, hashes it with md5Digest and formats it with toHex; a failure at
 * any step gives null rather than an exception.
 */
package com.dalvevan.beluga.analytics.util;

import android.text.TextUtils;

import com.dalvevan.beluga.util.LogHelper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecurityUtil {
	public static String md5String(String message) {
		LogHelper.d("SecurityUtil", "md5String : " + message);
		String result = null;
		// Null or empty input skips hashing and returns null.
		if (!TextUtils.isEmpty(message)) {
			result = toHex(md5Bytes(message));
		}
		return result;
	}

	private static String toHex(byte[] binaryData) {
		if (binaryData != null) {
			StringBuilder builder = new StringBuilder();
			for (byte b : binaryData) {
				// %02x pads each byte to two digits and prints negative bytes unsigned, so -1
				// gives "ff" and a 16-byte digest gives 32 characters.
				builder.append(String.format("%02x", b));
			}
			return builder.toString();
		}

		return null;
	}

	private static byte[] md5Digest(byte[] binaryData) {
		byte[] result = null;
		if (binaryData != null) {
			MessageDigest messageDigest = null;
			try {
				messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.update(binaryData);
				result = messageDigest.digest();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * get md5 bytes array
	 */
	private static byte[] md5Bytes(String text) {
		byte[] result = null;
		try {
			byte[] binaryData = text.getBytes("utf-8");
			result = md5Digest(binaryData);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}
}
