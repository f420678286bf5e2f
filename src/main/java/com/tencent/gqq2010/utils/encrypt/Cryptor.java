package com.tencent.gqq2010.utils.encrypt;

import com.tencent.gqq2010.utils.PkgTools;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Authenticated cipher over TEA with a 16-byte key. Output = nonce(8) | body | tag(8), so it is
 * 16 bytes longer than the input. The body is the input XORed with the TEA encipherment of the
 * counter blocks nonce+0, nonce+1, ... (64-bit big-endian addition); the tag is the first 8 bytes
 * of HMAC-SHA256(key, nonce | body). decrypt checks the tag before anything else and returns null
 * for a short or altered input or a missing key.
 */
public class Cryptor {
	private static final int NONCE_LEN = 8;
	private static final int TAG_LEN = 8;
	private static final SecureRandom random = new SecureRandom();

	public byte[] encrypt(byte[] plain, byte[] key) {
		if (plain == null || key == null || key.length < 16) {
			return null;
		}
		byte[] out = new byte[NONCE_LEN + plain.length + TAG_LEN];
		byte[] nonce = new byte[NONCE_LEN];
		// A fresh random nonce on every call, so the same input and key give a different output
		// each time.
		random.nextBytes(nonce);
		System.arraycopy(nonce, 0, out, 0, NONCE_LEN);
		crypt(plain, 0, plain.length, out, NONCE_LEN, nonce, key);
		// The tag covers the nonce and the body. A 5-byte input gives 21 bytes, with the body at
		// 8..12 and the tag at 13..20.
		System.arraycopy(tag(out, 0, NONCE_LEN + plain.length, key), 0, out,
				NONCE_LEN + plain.length, TAG_LEN);
		return out;
	}

	public byte[] decrypt(byte[] data, byte[] key) {
		return data == null ? null : decrypt(data, 0, data.length, key);
	}

	public byte[] decrypt(byte[] buf, int off, int len, byte[] key) {
		if (buf == null || key == null || key.length < 16 || len < NONCE_LEN + TAG_LEN
				|| off < 0 || off + len > buf.length) {
			return null;
		}
		int bodyLen = len - NONCE_LEN - TAG_LEN;
		// The tag is checked before any decryption, so an altered input never yields plain text.
		byte[] expected = tag(buf, off, NONCE_LEN + bodyLen, key);
		byte[] got = new byte[TAG_LEN];
		System.arraycopy(buf, off + NONCE_LEN + bodyLen, got, 0, TAG_LEN);
		// isEqual does not stop at the first differing byte. A null expected tag means HMAC could
		// not be computed.
		if (expected == null || !MessageDigest.isEqual(expected, got)) {
			return null;
		}
		byte[] nonce = new byte[NONCE_LEN];
		System.arraycopy(buf, off, nonce, 0, NONCE_LEN);
		byte[] plain = new byte[bodyLen];
		crypt(buf, off + NONCE_LEN, bodyLen, plain, 0, nonce, key);
		return plain;
	}

	/**
	 * XORs len bytes of src with the key stream into dst.
	 */
	private static void crypt(byte[] src, int srcOff, int len, byte[] dst, int dstOff,
			byte[] nonce, byte[] key) {
		long[] k = new long[4];
		for (int i = 0; i < 4; i++) {
			// Each 4-byte group of the key is read little-endian: bytes 0..3 give k[0].
			k[i] = PkgTools.getLittleIndianData(key, i * 4);
		}
		// The nonce is read as a big-endian 64-bit counter and goes up by one per 8-byte block,
		// wrapping past the maximum. A 20-byte body uses nonce, nonce+1 and nonce+2.
		long counter = PkgTools.getLongLongData(nonce, 0);
		long[] block = new long[2];
		byte[] stream = new byte[8];
		for (int pos = 0; pos < len; pos += 8) {
			// The high 32 bits go to block[0] and the low 32 bits to block[1].
			block[0] = counter >>> 32;
			block[1] = counter & Tea.UIFILTER;
			Tea.TeaEn(block, k, 0, block);
			PkgTools.DWord2Byte(stream, 0, block[0]);
			PkgTools.DWord2Byte(stream, 4, block[1]);
			// The last block may be partial; only len mod 8 of its stream bytes are used.
			for (int i = 0; i < 8 && pos + i < len; i++) {
				dst[dstOff + pos + i] = (byte) (src[srcOff + pos + i] ^ stream[i]);
			}
			counter++;
		}
	}

	private static byte[] tag(byte[] buf, int off, int len, byte[] key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			// Only the first 16 key bytes are used, the same bytes that make the TEA key.
			mac.init(new SecretKeySpec(key, 0, 16, "HmacSHA256"));
			mac.update(buf, off, len);
			byte[] t = new byte[TAG_LEN];
			System.arraycopy(mac.doFinal(), 0, t, 0, TAG_LEN);
			return t;
		} catch (Exception e) {
			return null;
		}
	}
}
