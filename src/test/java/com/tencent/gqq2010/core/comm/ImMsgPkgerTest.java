/*
 * Checks that a 37-byte session key reply (command 73) parses into a GetKeyEchoMsg carrying the
 * 16-byte key. Byte counts: header fields (1+2+2+2+2+4+1) give 14, the key adds 16, the option 6
 * and the closing byte 1, totalling 37.
 */
package com.tencent.gqq2010.core.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.gqq2010.core.comm.struct.GetKeyEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

/**
 * The session key reply (command 73) as a server sends it, read as CommEngine hands it over.
 */
public class ImMsgPkgerTest {

	@Test
	public void keyReplyWithAnOptionalFieldGivesTheKey() {
		byte[] key = new byte[16];
		Arrays.fill(key, (byte) 0x5A);
		ByteBuffer p = ByteBuffer.allocate(37);
		p.put((byte) 2).putShort((short) 37).putShort((short) 0x0100).putShort((short) 73).putShort((short) 1)
				.putInt(10001).put((byte) 0).put(key);
		// The option's own length field, 2, covers exactly the two bytes 1 and 2 that follow, so
		// the key is still found past it.
		p.put((byte) 1).put((byte) 7).putShort((short) 2).put((byte) 1).put((byte) 2); // one 2-byte option
		p.put((byte) 3);

		ImMsg msg = new ImMsgPkger().analyzePkg(p.array(), null);
		assertTrue(msg instanceof GetKeyEchoMsg);
		assertArrayEquals(key, ((GetKeyEchoMsg) msg).byteArrKey);
	}
}
