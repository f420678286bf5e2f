package com.tencent.gqq2010.utils.encrypt;

import com.tencent.gqq2010.utils.PkgTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests; strings are hashed as UTF-8, and toMD5 gives the digest as hex.
 */
public class MD5 {

	/**
	 * Gives the 16-byte digest as hex text, through PkgTools.toHexStr.
	 */
	public static String toMD5(String s) {
		return PkgTools.toHexStr(toMD5Byte(s));
	}

	public static byte[] toMD5Byte(String s) {
		try {
			return toMD5Byte(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this fallback to the default charset is
			// not reached in practice.
			return toMD5Byte(s.getBytes());
		}
	}

	public static byte[] toMD5Byte(byte[] data) {
		MessageDigest md = newDigest();
		return md.digest(data);
	}

	/**
	 * Hashes the next len bytes of in, or fewer if the stream ends first.
	 */
	public static byte[] toMD5Byte(InputStream in, long len) throws IOException {
		MessageDigest md = newDigest();
		byte[] buf = new byte[8192];
		int n;
		// The cast is safe because the count is capped at 8192. The loop stops when the stream
		// ends, when read returns 0, or when len is used up.
		while (len > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, len))) > 0) {
			md.update(buf, 0, n);
			len -= n;
		}
		return md.digest();
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so the checked exception is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}
