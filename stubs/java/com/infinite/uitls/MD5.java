// Replacement for the outside library's MD5 helper, written from its callers:
// one shared instance that gives the hex MD5 digest of a text (UTF-8).
package com.infinite.uitls;

import java.security.MessageDigest;

public class MD5 {
	private static final MD5 INSTANCE = new MD5();

	public static MD5 getIntance() {
		return INSTANCE;
	}

	public String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
