/*
 * Wraps an OutputStream that is a ByteArrayOutputStream, another stream, or the output stream of a
 * FileSystemTool connection opened by path or given by ID. For the file type it keeps the
 * connection ID, so reset can fetch the stream again, close can release the registry entry and
 * deleteFileResource can remove the file. getdata returns the buffered bytes only for the
 * byte-array type.
 */
package com.tencent.gqq2010.utils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class QQOutputStream {
	public OutputStream os;
	private int type = 0;
	private int fileID = -1;

	public static final int TYPE_BYTEARRAY = 1;
	public static final int TYPE_FILE = 2;
	public static final int TYPE_NET = 3;
	public static final int TYPE_OTHER = 4;

	public QQOutputStream(OutputStream os) {
		type = TYPE_OTHER;
		this.os = os;
	}

	public QQOutputStream(ByteArrayOutputStream baos) {
		os = baos;
		type = TYPE_BYTEARRAY;
	}

	/**
	 * Both branches open with READ_WRITE, and openFileConnection delegates to
	 * openFileConnectionEx, so bNeedCreate does not change the result. A failed open returns -1
	 * and leaves os null.
	 */
	public QQOutputStream(String name, String path, boolean bNeedCreate,
			boolean needFileUrlHead) {
		type = TYPE_FILE;
		if (bNeedCreate) {
			fileID = FileSystemTool.openFileConnectionEx(name, path,
					FileSystemTool.READ_WRITE, needFileUrlHead);
		} else {
			fileID = FileSystemTool.openFileConnection(name, path,
					FileSystemTool.READ_WRITE, needFileUrlHead);
		}

		if (fileID > 0) {
			os = FileSystemTool.getOutputStreamByID(fileID);
		} else {
			os = null;
		}
	}

	/**
	 * IDs of 0 or less leave os null.
	 */
	public QQOutputStream(int fileID) {
		this.type = TYPE_FILE;
		this.fileID = fileID;

		if (fileID > 0) {
			os = FileSystemTool.getOutputStreamByID(fileID);
		} else {
			os = null;
		}
	}

	public int getStreamType() {
		return type;
	}

	public String getFilePath() {
		if (type == TYPE_FILE) {
			return FileSystemTool.getFilePathByID(fileID);
		}
		return null;
	}

	/**
	 * The file type gets a new stream at position 0 from FileSystemTool, and the byte-array type
	 * discards its buffered bytes. Other types are left as they are.
	 */
	public synchronized void reset() {
		if (type == TYPE_FILE) {
			os = FileSystemTool.getOutputStreamByID(fileID);
		} else if (type == TYPE_BYTEARRAY) {
			((ByteArrayOutputStream) os).reset();
		}
	}

	/**
	 * Any exception from closing is ignored, and fileID is then not cleared.
	 */
	public synchronized void close() {
		try {
			if (os != null) {
				os.close();
			}
			if (type == TYPE_FILE) {
				FileSystemTool.closeOpenedFileConnByID(fileID);
				fileID = -1;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * ByteArrayOutputStream.toByteArray returns a copy; types other than byte array get null.
	 */
	public byte[] getdata() {
		if (type == TYPE_BYTEARRAY) {
			return ((ByteArrayOutputStream) os).toByteArray();
		}
		return null;
	}

	public void deleteFileResource() {
		if (type == TYPE_FILE) {
			os = null;
			FileSystemTool.deleteFileByID(fileID);
			fileID = -1;
		}
	}
}
