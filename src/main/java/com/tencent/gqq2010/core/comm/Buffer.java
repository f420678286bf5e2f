package com.tencent.gqq2010.core.comm;

/**
 * Growable byte queue for data received from the IM socket: bytes are appended at the end and
 * taken from the front.
 */
public class Buffer {
	private byte[] data;
	private int start = 0;
	private int size = 0;

	public Buffer(int initialCapacity) {
		data = new byte[Math.max(initialCapacity, 16)];
	}

	public synchronized void append(byte[] src, int len) {
		// If the tail lacks room, the live bytes move to the front. A new array is made only when
		// size + len exceeds the capacity, and it is at least twice the old capacity. Example:
		// capacity 16, start 10, size 4, len 5 gives 19 > 16 but 9 ≤ 16, so the data moves within
		// the same array; System.arraycopy handles the overlapping range.
		if (start + size + len > data.length) {
			byte[] grown = data;
			if (size + len > data.length) {
				grown = new byte[Math.max(data.length * 2, size + len)];
			}
			System.arraycopy(data, start, grown, 0, size);
			data = grown;
			start = 0;
		}
		System.arraycopy(src, 0, data, start + size, len);
		size += len;
	}

	public synchronized int getValidDataSize() {
		return size;
	}

	/**
	 * Copies len bytes from offset without removing them.
	 */
	public synchronized byte[] read(int offset, int len) {
		// offset + len must stay within getValidDataSize(). Bytes past the valid data are stale.
		byte[] out = new byte[len];
		System.arraycopy(data, start + offset, out, 0, len);
		return out;
	}

	/**
	 * Removes and returns the first len bytes.
	 */
	public synchronized byte[] readOut(int len) {
		byte[] out = read(0, len);
		start += len;
		size -= len;
		// Once the buffer is empty, start goes back to 0, so the next append starts at the front
		// and needs no move.
		if (size == 0) {
			start = 0;
		}
		return out;
	}
}
