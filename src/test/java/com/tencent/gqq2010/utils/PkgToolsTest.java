/*
 * Checks PkgTools' conversions: text to and from UTF-16 big-endian, including a slice taken from a
 * larger buffer. It also covers unsigned big-endian 16-, 32- and 64-bit values at an offset, and
 * IP address and port text.
 */
package com.tencent.gqq2010.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PkgToolsTest {

	@Test
	public void textIsUtf16BigEndian() {
		byte[] b = PkgTools.Unicode2Byte("[图片]");
		assertArrayEquals(new byte[] { 0x00, 0x5B, 0x56, (byte) 0xFE, 0x72, 0x47, 0x00, 0x5D }, b);
		assertEquals("[图片]", PkgTools.byte2Unicode(b));
		byte[] framed = new byte[b.length + 3];
		System.arraycopy(b, 0, framed, 2, b.length);
		// b sits at index 2 of framed, so offset 4 skips its first character and length 4 takes
		// the next two.
		assertEquals("图片", PkgTools.byte2Unicode(framed, 4, 4));
	}

	@Test
	public void dwordsAreUnsignedBigEndian() {
		byte[] b = new byte[8];
		PkgTools.DWord2Byte(b, 1, 0xFFFFFFFEL);
		assertArrayEquals(new byte[] { 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE, 0, 0, 0 }, b);
		// 0xFFFFFFFE comes back as the positive long 4294967294, so no sign extension is applied.
		assertEquals(4294967294L, PkgTools.getLongData(b, 1));
		PkgTools.Word2Byte(b, 5, (short) 0x0608);
		assertEquals(0x0608, PkgTools.getShortData(b, 5));
		assertEquals(0x0102030405060708L, PkgTools.getLongLongData(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 0));
	}

	@Test
	public void addressAndPortText() {
		byte[] b = { 127, 0, 0, 1, (byte) 0xC3, 0x50 };
		long ip = PkgTools.getLongData(b, 0);
		assertEquals("127.0.0.1", PkgTools.int2IP(ip));
		// int2IPNet gives the same four bytes in reverse order.
		assertEquals("1.0.0.127", PkgTools.int2IPNet(ip));
		// 0xC350 is read as the unsigned 50000.
		assertEquals("50000", PkgTools.short2Port(new byte[] { b[4], b[5] }));
	}
}
