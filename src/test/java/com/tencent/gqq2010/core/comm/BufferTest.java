/*
 * Tests Buffer with packets built by the helper below: each one starts with byte 2, carries its
 * total length from offset 1 and ends with byte 3. The first test feeds one stream in 700-byte
 * chunks through a buffer smaller than one of its packets. The second checks that an incomplete
 * packet is kept and that a packet with a bad length field is dropped together with the buffered
 * data.
 */
package com.tencent.gqq2010.core.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tencent.gqq2010.utils.PkgTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Frames packets through Buffer as CommEngine.readImPacksFromBuffer does: whole packets out, a
 * partial one waiting.
 */
public class BufferTest {

	private static byte[] packet(int len, int fill) {
		byte[] p = new byte[len];
		Arrays.fill(p, (byte) fill);
		p[0] = 2;
		PkgTools.Word2Byte(p, 1, (short) len);
		p[len - 1] = 3;
		return p;
	}

	/**
	 * A null result becomes an empty list, so callers can always add or count it.
	 */
	private static List<byte[]> frame(Buffer buffer) {
		byte[][] packs = new CommEngine(null, null).readImPacksFromBuffer(buffer);
		return packs == null ? new ArrayList<byte[]>() : Arrays.asList(packs);
	}

	@Test
	public void splitsStreamIntoPacketsAcrossChunksAndGrowth() {
		byte[] a = packet(20, 0x11);
		byte[] b = packet(3000, 0x22);
		byte[] c = packet(15, 0x33);
		byte[] stream = new byte[a.length + b.length + c.length];
		System.arraycopy(a, 0, stream, 0, a.length);
		System.arraycopy(b, 0, stream, a.length, b.length);
		System.arraycopy(c, 0, stream, a.length + b.length, c.length);

		Buffer buffer = new Buffer(1024);
		List<byte[]> got = new ArrayList<byte[]>();
		// The 3035 bytes go in as chunks of 700, 700, 700, 700 and 235. The 3000-byte packet
		// forces the 1024-byte buffer to grow, and it comes out only after the fifth chunk,
		// together with the 15-byte one.
		for (int pos = 0; pos < stream.length; pos += 700) {
			int n = Math.min(700, stream.length - pos);
			byte[] chunk = new byte[n];
			System.arraycopy(stream, pos, chunk, 0, n);
			buffer.append(chunk, n);
			got.addAll(frame(buffer));
		}
		assertEquals(3, got.size());
		assertArrayEquals(a, got.get(0));
		assertArrayEquals(b, got.get(1));
		assertArrayEquals(c, got.get(2));
		assertEquals(0, buffer.getValidDataSize());
	}

	@Test
	public void partialPacketWaitsAndBadLengthFlushes() {
		Buffer buffer = new Buffer(16);
		byte[] p = packet(40, 0x44);
		// These 30 of the packet's 40 bytes already exceed the buffer's 16-byte starting size.
		buffer.append(p, 30);
		assertEquals(0, frame(buffer).size());
		assertEquals(30, buffer.getValidDataSize());
		byte[] rest = new byte[10];
		System.arraycopy(p, 30, rest, 0, 10);
		buffer.append(rest, 10);
		assertArrayEquals(p, frame(buffer).get(0));

		buffer.append(new byte[] { 2, 0, 1, 9, 9 }, 5);
		assertEquals(0, frame(buffer).size());
		assertEquals(0, buffer.getValidDataSize());
	}
}
