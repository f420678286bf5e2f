/*
 * Reads and writes a big-endian binary header: a total-length int, a mode byte, a version int, a
 * length-prefixed sign, then a length-prefixed UTF-8 content string. read parses one from a byte
 * range, checking the declared lengths against the bytes left; getBytes recomputes allLen and
 * writes the fields in the same order. setSign supplies the sign bytes that getBytes writes.
 */
package com.tencent.qphone.base.util;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

class PackageHead{
	static final int len_Length = 4, packMode_Length = 1, version_Length = 4, 
			SignLen_Length = 4, contentFieldLength = 4;
	
	int allLen, SignLen;
	private byte packMode;
	int version;
	private String sign;
	private byte[] signBytes;
	int signBytesFieldLength;
	String content;
	
	
	
	public PackageHead() {
		signBytesFieldLength = 0;
		packMode = 0;
		// -1 marks a header whose length has not yet been read or computed.
		allLen = -1;
	}
	
	public static PackageHead read(byte[] data, int off, int len) {
		PackageHead head = new PackageHead();
		// Reading starts at off and cannot pass off+len; any field that runs past that throws
		// BufferUnderflowException.
		ByteBuffer buffer = ByteBuffer.wrap(data, off, len);
		head.allLen = buffer.getInt();
		head.packMode = buffer.get();
		head.version = buffer.getInt();
		
		head.signBytesFieldLength = buffer.getInt();
		// Checked before allocating, so a negative or oversized declared length never becomes an
		// array; e.g. a declared 50 with 10 bytes left throws.
		if(head.signBytesFieldLength < 0 || head.signBytesFieldLength > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		head.signBytes = new byte[head.signBytesFieldLength];
		buffer.get(head.signBytes);
		// The sign is decoded with the platform default charset, unlike content, which is UTF-8.
		head.sign = new String(head.signBytes);
		
		int contentLength = buffer.getInt();
		// A zero or negative length leaves content null.
		if(contentLength > 0) {
			if(contentLength > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] contentBytes = new byte[contentLength];
			buffer.get(contentBytes);			
			try {
				head.content = new String(contentBytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return head;
	}
	
	public int getAllLen() {
		return allLen;
	}
	
	public byte[] getBytes() {
		byte[] contentBytes = null;
		try {
			if(content != null)
				contentBytes = content.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if(contentBytes == null)
			allLen  = len_Length + packMode_Length + version_Length + signBytesFieldLength + contentFieldLength;
		else 
			allLen  = len_Length + packMode_Length + version_Length + signBytesFieldLength + contentFieldLength + contentBytes.length;
		
		ByteBuffer buffer = ByteBuffer.allocate(allLen);
		
		buffer.putInt(allLen);
		buffer.put(packMode);
		buffer.putInt(version);
		buffer.putInt(signBytesFieldLength);
		buffer.put(signBytes);

		// Null content is written as length 0, which read turns back into null content.
		buffer.putInt(contentBytes == null ? 0 : contentBytes.length);
		if(contentBytes != null)
			buffer.put(contentBytes);
		
		((Buffer) buffer).flip();
		// After flip the buffer reads from position 0, so the array receives everything written.
		byte[] data = new byte[allLen];
		buffer.get(data);
		return data;
	}

	public String getContent() {
		return content;
	}
	
	public byte getPackMode() {
		return packMode;
	}

	public String getSign() {
		return sign;
	}
	
	public int getVersion() {
		return version;
	}
	
	public void setContent(String content) {
		this.content = content;
	}

	public void setPackMode(byte packMode) {
		this.packMode = packMode;
	}

	public void setSign(String sign) {
		this.sign = sign;
		// The length field holds the byte count in the default charset, not the character count.
		signBytes = sign.getBytes();
		signBytesFieldLength = signBytes.length;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	@Override
	public String toString() {
		return "PackageHead packMode:" + packMode + " allLen:" + allLen + " version:" + version + " sign:" + sign +" " + content;
		
	}
}
