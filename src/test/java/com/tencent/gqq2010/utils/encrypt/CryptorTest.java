/*
 * Checks that Cryptor.decrypt undoes Cryptor.encrypt with the same key for several plaintext
 * lengths. It also covers decrypting a body that sits inside a larger packet. Damaged, shortened,
 * wrong-key and null input each make decrypt return null.
 */
package com.tencent.gqq2010.utils.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class CryptorTest {
	private static final byte[] KEY = "0123456789abcdef".getBytes();
	private final Cryptor cryptor = new Cryptor();

	@Test
	public void roundTripWholeAndFromPacketBody() {
		byte[] plain = new byte[1000];
		for (int i = 0; i < plain.length; i++) {
			plain[i] = (byte) (i * 7);
		}
		// The lengths include 0 and lengths around 8, as well as a long input.
		for (int len : new int[] { 0, 1, 8, 13, 1000 }) {
			byte[] p = Arrays.copyOf(plain, len);
			byte[] enc = cryptor.encrypt(p, KEY);
			// For inputs of at least 8 bytes, the ciphertext from offset 8 on must not match the
			// plaintext.
			assertFalse(len >= 8 && Arrays.equals(p, Arrays.copyOfRange(enc, 8, 8 + len)));
			assertArrayEquals(p, cryptor.decrypt(enc, KEY));
		}
		// as ImMsgPkger decrypts: 14 header bytes, the body, then ETX
		byte[] enc = cryptor.encrypt(plain, KEY);
		// 14 header bytes plus the body plus one trailing byte, so the body length passed is
		// pkg.length - 15.
		byte[] pkg = new byte[14 + enc.length + 1];
		System.arraycopy(enc, 0, pkg, 14, enc.length);
		pkg[pkg.length - 1] = 3;
		assertArrayEquals(plain, cryptor.decrypt(pkg, 14, pkg.length - 15, KEY));
	}

	@Test
	public void refusesDamagedTruncatedOrWrongKeyInput() {
		byte[] enc = cryptor.encrypt("hello, buddy".getBytes(), KEY);
		// Flipping one bit of any single byte must make decrypt fail, so every position is
		// checked.
		for (int i = 0; i < enc.length; i++) {
			byte[] bad = enc.clone();
			bad[i] ^= 0x01;
			assertNull("byte " + i, cryptor.decrypt(bad, KEY));
		}
		assertNull(cryptor.decrypt(Arrays.copyOf(enc, enc.length - 1), KEY));
		assertNull(cryptor.decrypt(new byte[15], KEY));
		assertNull(cryptor.decrypt(enc, "fedcba9876543210".getBytes()));
		// A null key or null data gives null rather than an exception.
		assertNull(cryptor.decrypt(enc, null));
		assertNull(cryptor.decrypt(null, KEY));
	}
}
