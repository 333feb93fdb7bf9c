// Replacement for the outside library's SignUtil, written from its callers:
// the shared key the clients send (as its MD5) and the sign over the parameters put so far:
// MD5 of "key=value&key=value..." in insertion order, a null value written as empty.
package com.infinite.uitls;

import java.util.Map;

public class SignUtil {
	public static final String STR_KEY = "driver-service-key";

	public static String getSign(Map<String, Object> parameters) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> p : parameters.entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(p.getKey()).append('=')
					.append(p.getValue() == null ? "" : String.valueOf(p.getValue()));
		}
		return MD5.getIntance().getMD5ofStr(text.toString());
	}
}
