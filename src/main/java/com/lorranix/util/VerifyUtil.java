/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters. A missing
 * algorithm or charset is rethrown as IllegalStateException.
 */
package com.lorranix.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密校验
 */
public class VerifyUtil {

	/** 字符串的MD5值(32位小写十六进制) */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// The & 0xff turns the signed byte into 0..255, so byte -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
