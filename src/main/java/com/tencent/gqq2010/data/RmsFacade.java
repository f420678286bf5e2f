package com.tencent.gqq2010.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RmsFacade
{
	private static int rms_seed = 0;
	private RmsFacade() { }

	public static int getSeed()
	{
		// Cycles 0 to 199; the counter itself can overflow after about two billion calls, yielding
		// negative values.
		return rms_seed++ % 200;
	}

	public static void writeUCS2(String str, OutputStream os)
			throws IOException
	{
		DataOutputStream dos = new DataOutputStream(os);
		byte[] b = encodeUCS2(str);
		// Length prefix is the byte count, two per char; it is read back as an unsigned value.
		dos.writeShort(b.length);
		dos.write(b);
	}

	public static String readUCS2(InputStream is)
			throws IOException
	{
		DataInputStream dis = new DataInputStream(is);
		// The length is read unsigned, matching the byte count written by writeUCS2.
		int len = dis.readUnsignedShort();
		byte[] b = new byte[len];
		dis.readFully(b);
		char[] c = decodeUCS2(b, 0, b.length);
		return new String(c);
	}

	/**
	* 把字符串的字符转成UCS2 ( 2 bytes 双字节Unicode )
	*
	* @param s
	*            字符串
	* @return UCS2 byte array
	*/
	public static byte[] encodeUCS2(String s)
	{
		int i;
		char[] tmpc = s.toCharArray();

		byte[] tmpb = new byte[tmpc.length * 2];
		for (i = 0; i < tmpc.length; i++)
		{
			// High byte first, for example 'A' (0x0041) becomes 0x00, 0x41.
			tmpb[i * 2] = (byte) (tmpc[i] >>> 8 &0xff);
			tmpb[i * 2 + 1] = (byte) (tmpc[i] &0xff);
		}
		return tmpb;
	}

	public static char[] decodeUCS2(byte[] b, int offset, int length) {
		// An odd length drops the last byte.
		char[] tmpc = new char[length/2];

		for(int i=0; i<tmpc.length; i++) {
		    // The low byte is masked to stop sign extension; the high byte is cut to 16 bits by
		    // the char cast.
		    tmpc[i] = (char)(b[i*2+offset] << 8 | b[i*2+offset+1]&0XFF); 
		} 
		return tmpc;
	}

}
