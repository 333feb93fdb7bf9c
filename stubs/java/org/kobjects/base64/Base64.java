// Replacement for the outside Base64 library (org.kobjects.base64), written from its callers:
// encodes bytes (photos, files) as standard Base64 text with padding.
package org.kobjects.base64;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
