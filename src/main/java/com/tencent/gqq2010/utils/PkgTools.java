package com.tencent.gqq2010.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Static helpers for packing and reading packets. Words and dwords on the wire are big-endian;
 * the little-endian pair serves Tea. Text on the IM wire is UTF-16BE, config text is UTF-8.
 */
public class PkgTools {
	public static final String APN_TYPE_CTWAP = "ctwap";

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static void Word2Byte(byte[] b, int off, short v) {
		// For example, 0x1234 gives 12 34.
		b[off] = (byte) (v >> 8);
		b[off + 1] = (byte) v;
	}

	/**
	 * Writes the low 32 bits of v.
	 */
	public static void DWord2Byte(byte[] b, int off, long v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	public static short getShortData(byte[] b, int off) {
		// The result is signed: FF FE gives -2. short2Port masks it with 0xFFFF to get 65534.
		return (short) (((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF));
	}

	/**
	 * Reads an unsigned 32-bit value.
	 */
	public static long getLongData(byte[] b, int off) {
		// Only the top byte is widened to long before its shift. Shifted as an int, a top byte of
		// 0x80 or more would go negative. For example, 80 00 00 01 gives 2147483649.
		return ((long) (b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16)
				| ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
	}

	public static long getLongLongData(byte[] b, int off) {
		// Both halves are unsigned, so the OR mixes no sign bits. The result is negative when the
		// first byte is 0x80 or more.
		return (getLongData(b, off) << 32) | getLongData(b, off + 4);
	}

	public static long getLittleIndianData(byte[] b, int off) {
		// For example, 01 02 03 04 gives 0x04030201.
		return ((long) (b[off + 3] & 0xFF) << 24) | ((b[off + 2] & 0xFF) << 16)
				| ((b[off + 1] & 0xFF) << 8) | (b[off] & 0xFF);
	}

	public static void littleIndianDw2Byte(byte[] b, int off, long v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	/**
	 * Copies src[0..len) to dst[dstOff..].
	 */
	public static void copyData(byte[] dst, int dstOff, byte[] src, int len) {
		System.arraycopy(src, 0, dst, dstOff, len);
	}

	public static void copyData(byte[] dst, int dstOff, byte[] src, int srcOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}

	/**
	 * Copies src[srcOff..srcOff+len) to dst[0..len).
	 */
	public static void getBytesData(byte[] src, int srcOff, byte[] dst, int len) {
		System.arraycopy(src, srcOff, dst, 0, len);
	}

	public static String byte2Unicode(byte[] b) {
		// A null array gives "".
		return b == null ? "" : byte2Unicode(b, 0, b.length);
	}

	/**
	 * Decodes UTF-16BE; an odd trailing byte is ignored.
	 */
	public static String byte2Unicode(byte[] b, int off, int len) {
		char[] c = new char[len / 2];
		for (int i = 0; i < c.length; i++) {
			c[i] = (char) (((b[off + 2 * i] & 0xFF) << 8) | (b[off + 2 * i + 1] & 0xFF));
		}
		return new String(c);
	}

	public static byte[] Unicode2Byte(String s) {
		if (s == null) {
			// A null string gives an empty array. Each char takes two bytes, high byte first, so
			// 'A' gives 00 41.
			return new byte[0];
		}
		byte[] b = new byte[s.length() * 2];
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			b[2 * i] = (byte) (c >> 8);
			b[2 * i + 1] = (byte) c;
		}
		return b;
	}

	public static String getUTFString(byte[] b, int off, int len) {
		return utf8Byte2String(b, off, len);
	}

	public static String utf8Byte2String(byte[] b, int off, int len) {
		try {
			return new String(b, off, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(b, off, len);
		}
	}

	public static byte[] convertUnicode2UTF8Byte(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	public static String toHexStr(byte[] b) {
		if (b == null) {
			return "";
		}
		char[] c = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			// The shift copies the sign bit, and the mask keeps only the high nibble, so byte -1
			// gives "FF".
			c[2 * i] = HEX[(b[i] >> 4) & 0x0F];
			c[2 * i + 1] = HEX[b[i] & 0x0F];
		}
		return new String(c);
	}

	public static byte[] hexToBytes(String s) {
		// An odd last character is dropped; a pair that is not hex makes parseInt throw.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/**
	 * True when the first len bytes of a and b are equal.
	 */
	public static boolean memcmp(byte[] a, byte[] b, int len) {
		// Returns false rather than throwing when an array is null or shorter than len. With len 0
		// and both arrays present, the result is true.
		if (a == null || b == null || a.length < len || b.length < len) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The address as read by getLongData: the high byte is the first part.
	 */
	public static String int2IP(long ip) {
		return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
				+ (ip & 0xFF);
	}

	/**
	 * The address in the other byte order: the low byte is the first part.
	 */
	public static String int2IPNet(long ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ ((ip >> 24) & 0xFF);
	}

	/**
	 * A big-endian port of two bytes as decimal text.
	 */
	public static String short2Port(byte[] port) {
		return String.valueOf(getShortData(port, 0) & 0xFFFF);
	}

	/**
	 * Replaces every occurrence of oldStr found at or after from.
	 */
	public static String replace(String s, int from, String oldStr, String newStr) {
		// Text before from is copied unchanged. oldStr must not be empty, or the loop never
		// advances.
		StringBuffer sb = new StringBuffer(s.substring(0, from));
		int pos = from;
		int idx;
		while ((idx = s.indexOf(oldStr, pos)) >= 0) {
			sb.append(s, pos, idx).append(newStr);
			// Scanning resumes after the match, so inserted text is not searched again:
			// replace("aa", "a", "aa") gives "aaaa".
			pos = idx + oldStr.length();
		}
		return sb.append(s.substring(pos)).toString();
	}

	public static String replace(String s, String oldStr, String newStr) {
		return replace(s, 0, oldStr, newStr);
	}

	/**
	 * Splits on the literal separator; empty parts are kept.
	 */
	public static String[] split(String s, String sep) {
		Vector<String> parts = new Vector<String>();
		int pos = 0;
		int idx;
		// For example, "a,,b" split on "," gives "a", "", "b", and "" gives one empty part. sep
		// must not be empty.
		while ((idx = s.indexOf(sep, pos)) >= 0) {
			parts.addElement(s.substring(pos, idx));
			pos = idx + sep.length();
		}
		parts.addElement(s.substring(pos));
		return parts.toArray(new String[parts.size()]);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		// Two nulls count as equal.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/**
	 * Encodes text for a CGI parameter (UTF-8, form encoding).
	 */
	public static String Encodecgi(String s) {
		try {
			// Form encoding turns a space into "+", not "%20".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Removes line breaks, for names shown on one line.
	 */
	public static String deleteReturn(String s) {
		return s == null ? null : s.replace("\r", "").replace("\n", "");
	}

	/**
	 * Text for display: null becomes "", and "\r\n" or "\r" become "\n".
	 */
	public static String dealString(String s) {
		// "\r\n" is replaced first, so it becomes one "\n" rather than two.
		return s == null ? "" : s.replace("\r\n", "\n").replace('\r', '\n');
	}

	/**
	 * The lower-case APN name of the active mobile connection (e.g. APN_TYPE_CTWAP), or "".
	 */
	public static String getApnType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Gives "" when there is no active network or it reports no extra info.
		if (info == null || info.getExtraInfo() == null) {
			return "";
		}
		return info.getExtraInfo().toLowerCase();
	}
}
