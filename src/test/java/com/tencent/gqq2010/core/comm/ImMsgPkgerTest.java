/*
 * Builds two server replies byte by byte and checks what ImMsgPkger makes of them: a command-73
 * reply yields a GetKeyEchoMsg carrying its 16-byte key, and a custom-face body for two users
 * fills a CustomFaceItem with both users' image types and hashes in order.
 */
package com.tencent.gqq2010.core.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.gqq2010.core.comm.struct.CustomFaceItem;
import com.tencent.gqq2010.core.comm.struct.GetKeyEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

/**
 * Replies as a server sends them, read as CommEngine hands them over: the session key (command 73)
 * and the custom face addresses (command 130, its decrypted body).
 */
public class ImMsgPkgerTest {

	@Test
	public void keyReplyWithAnOptionalFieldGivesTheKey() {
		byte[] key = new byte[16];
		Arrays.fill(key, (byte) 0x5A);
		// The header is 1+2+2+2+2+4+1 bytes, the key adds 16, the option block adds 6 and the last
		// byte adds 1, for 37 in total, which matches the length written as the second field.
		ByteBuffer p = ByteBuffer.allocate(37);
		p.put((byte) 2).putShort((short) 37).putShort((short) 0x0100).putShort((short) 73).putShort((short) 1)
				.putInt(10001).put((byte) 0).put(key);
		p.put((byte) 1).put((byte) 7).putShort((short) 2).put((byte) 1).put((byte) 2); // one 2-byte option
		p.put((byte) 3);

		ImMsg msg = new ImMsgPkger().analyzePkg(p.array(), null);
		assertTrue(msg instanceof GetKeyEchoMsg);
		assertArrayEquals(key, ((GetKeyEchoMsg) msg).byteArrKey);
	}

	@Test
	public void customFaceReplyForTwoUsersKeepsTheImagesOfBoth() {
		// 9 leading bytes, 19 bytes per user for two users and a 14-byte tail give the 61 bytes
		// allocated.
		ByteBuffer p = ByteBuffer.allocate(61);
		p.putShort((short) 6).put((byte) 1).putInt(0).put((byte) 0).put((byte) 2);
		p.putInt(10002).putInt(1).putShort((short) 1).put((byte) 3).put((byte) 2).put("h1".getBytes()).putInt(0).put((byte) 0);
		p.putInt(10003).putInt(1).putShort((short) 1).put((byte) 0).put((byte) 2).put("h2".getBytes()).putInt(0).put((byte) 0);
		p.putShort((short) 0).putInt(0x7F000001).putInt(0).putInt(0);

		CustomFaceItem item = new CustomFaceItem();
		assertTrue(new ImMsgPkger().analyzeGetCustomFaceUrl(item, p.array()));
		// The first user's block carries image type 3 and the second user's block carries 0, so
		// index 0 must hold the first user's value.
		assertEquals(3, item.cImageType[0]); // the first user's image goes with dwUinBodyArr[0]
		assertArrayEquals(new String[] { "h1", "h2" }, item.cstrHashArr);
	}
}
