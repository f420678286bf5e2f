package com.tencent.gqq2010.net;

import java.io.UnsupportedEncodingException;

/**
 * Static helpers for URL strings.
 */
public class URI {
	private static final String UNRESERVED = "-_.~";

	/**
	 * The host of a URL with or without a scheme: the text after "//" up to the first ':', '/'
	 * or '?'.
	 */
	public static String getHost(String url) {
		if (url == null) {
			return null;
		}
		int start = url.indexOf("//");
		start = start < 0 ? 0 : start + 2;
		int end = start;
		while (end < url.length() && ":/?".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		return url.substring(start, end);
	}

	/**
	 * True when the host of the URL is a dotted IPv4 address.
	 */
	public static boolean isIpAddress(String url) {
		// The -1 limit keeps empty parts, so "1.2.3." has four parts and fails on the empty last
		// one.
		String[] parts = getHost(url).split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (!parts[i].matches("\\d{1,3}") || Integer.parseInt(parts[i]) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Percent-encodes the UTF-8 bytes of s but letters, digits and "-_.~". The callers escape
	 * the URL delimiters too (escapeReserved).
	 */
	public static String escapeString(String s, boolean escapeReserved) {
		byte[] b;
		try {
			b = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			b = s.getBytes();
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// The mask turns bytes above 0x7F into 128..255, so "é" (UTF-8 C3 A9) becomes
			// "%C3%A9".
			char c = (char) (b[i] & 0xFF);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| UNRESERVED.indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append('%').append("0123456789ABCDEF".charAt(c >> 4))
						.append("0123456789ABCDEF".charAt(c & 0x0F));
			}
		}
		return sb.toString();
	}
}
