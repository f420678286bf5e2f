package com.tencent.gqq2010.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Stores string lists as one BLOB: a count, then each string in modified UTF-8.
 */
public class Tools {

	public static byte[] vectorString2byteArray(List<?> list) {
		String[] strings = new String[list.size()];
		for (int i = 0; i < strings.length; i++) {
			// Every element must be a String, or the cast throws. Null elements are allowed.
			strings[i] = (String) list.get(i);
		}
		return stringArray2byteArray(strings);
	}

	public static byte[] stringArray2byteArray(String[] strings) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			dos.writeInt(strings.length);
			for (int i = 0; i < strings.length; i++) {
				// Null is stored as "", so it reads back as "".
				dos.writeUTF(strings[i] == null ? "" : strings[i]);
			}
			dos.flush();
		} catch (IOException e) {
			// cannot happen on a byte array
		}
		return bos.toByteArray();
	}

	/**
	 * An empty array for null or damaged data.
	 */
	public static String[] byteArray2StringArray(byte[] data) {
		if (data == null) {
			return new String[0];
		}
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		try {
			// The count comes first. A negative count throws and, like a stream that ends early,
			// yields the empty array.
			String[] strings = new String[dis.readInt()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = dis.readUTF();
			}
			return strings;
		} catch (Exception e) {
			return new String[0];
		}
	}
}
