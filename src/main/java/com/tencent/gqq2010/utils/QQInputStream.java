/*
 * Wraps an InputStream from one of three sources: a byte array, a file connection ID registered
 * with FileSystemTool, or any other stream. For the first two it tracks the total length and the
 * bytes remaining in avail. Byte-array and other streams use the stream's own mark and reset. File
 * streams instead store markPos, and reset fetches the stream again from FileSystemTool and skips
 * forward to that offset. close and deleteFileResource release the file connection and set fileID
 * to -1, after which the FileSystemTool lookups return null.
 */
package com.tencent.gqq2010.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class QQInputStream {

	private int type = 0;
	public InputStream stream = null;
	/**
	 * Offset used only by the file type; reset skips this many bytes after fetching the stream
	 * again.
	 */
	public long markPos = 0;

	private int fileID = -1;
	private byte[] data;
	/**
	 * Stays -1 unless a non-null array or a file ID above 0 was given.
	 */
	private long length = -1;
	private long avail = 0;
	public static final int TYPE_BYTEARRAY = 1;
	public static final int TYPE_FILE = 2;
	public static final int TYPE_NET = 3;
	public static final int TYPE_OTHER = 4;

	public QQInputStream(InputStream is) {
		type = TYPE_OTHER;
		stream = is;
	};

	/**
	 * A null array leaves stream null and length -1.
	 */
	public QQInputStream(byte[] data) {
		type = TYPE_BYTEARRAY;
		if (data != null) {
			this.data = data;
			stream = new ByteArrayInputStream(data);
			length = data.length;
			avail = length;
		}
	}

	/**
	 * IDs of 0 or less leave stream null. The length comes from getFileSizeByID, which gives -1
	 * for an unregistered ID.
	 */
	public QQInputStream(int fileID) {
		this.fileID = fileID;
		type = TYPE_FILE;
		if (fileID > 0) {
			stream = FileSystemTool.getInputStreamByID(fileID);
			length = FileSystemTool.getFileSizeByID(fileID);
			avail = length;
		}
	}

	public long getStreamLength() {
		return ((type == TYPE_BYTEARRAY) || (type == TYPE_FILE)) ? length : -1;
	}

	public boolean canBeMarked() {
		return (type == TYPE_BYTEARRAY) || (type == TYPE_FILE) ? true : stream
				.markSupported();
	}

	/**
	 * pos is treated as an offset into the data, so for a 100-byte array mark(30) sets avail to
	 * 70. ByteArrayInputStream marks its current read position and ignores the argument, and for
	 * other types pos is passed as the read-ahead limit.
	 */
	public boolean mark(int pos) {
		if (type == TYPE_BYTEARRAY) {
			if (stream != null && stream.markSupported()) {
				stream.mark(pos);
				avail = (length - pos);
				return true;
			}

			return false;
		} else if (type == TYPE_FILE) {
			if (FileSystemTool.isIDActive(fileID)) {
				markPos = pos;
				avail = (length - pos);
				return true;
			}
			return false;
		} else {
			if (stream.markSupported()) {
				stream.mark(pos);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * The byte-array type returns its backing array itself. Other types allocate length bytes,
	 * call reset so that reading starts at the mark, and stop early when read returns 0 or -1,
	 * which leaves trailing zeros.
	 */
	public byte[] toByteArray() {
		byte[] data = null;
		if (type == TYPE_BYTEARRAY) {
			return this.data;
		} else {
			// The buffer is filled by reads until length bytes have come or the stream ends.
			data = new byte[(int) length];
			try {
				this.reset();
				int readlen = 0;
				int n;
				while (readlen < data.length
						&& (n = stream.read(data, readlen, data.length - readlen)) > 0) {
					readlen += n;
				}
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			}
			return data;
		}
	}

	/**
	 * For the file type, a null stream from the lookup makes skip throw, which is caught and gives
	 * false.
	 */
	public synchronized boolean reset() {
		if (type == TYPE_BYTEARRAY) {
			if (!stream.markSupported()) {
				return false;
			}
			try {
				stream.reset();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else if (type == TYPE_FILE) {
			QLog.v("QQ input Stream markPos is " + markPos);
			if (markPos < 0) {
				markPos = 0;
			}
			boolean ret;
			stream = FileSystemTool.getInputStreamByID(fileID);
			try {
				stream.skip(markPos);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
			return ret;
		} else {
			if (!stream.markSupported()) {
				return false;
			}
			try {
				stream.reset();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * For the file type, the registry entry is closed and removed after the stream is closed.
	 * Exceptions are swallowed.
	 */
	public synchronized void close() {
		QLog.v("QQInputStream be close()...");
		try {
			if (stream != null) {
				stream.close();
			}
			if (type == TYPE_FILE) {
				FileSystemTool.closeOpenedFileConnByID(fileID);
				fileID = -1;
				return;
			}
		} catch (Exception e) {
			return;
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
	 * The stream reference is dropped without being closed before FileSystemTool deletes the file
	 * entry.
	 */
	public void deleteFileResource() {
		if (type == TYPE_FILE) {
			stream = null;
			FileSystemTool.deleteFileByID(fileID);
			fileID = -1;
		}
	}

	/**
	 * Reads until filesize bytes are filled or the stream ends. avail is decreased by the count
	 * actually read.
	 */
	public byte[] readPart(int filesize) {
		// The buffer is always filesize long, so a stream that ends early leaves zeros at the end.
		// On an exception, null is returned and avail is left unchanged.
		byte[] temp = new byte[filesize];

		try {
			QLog.v("--QQInputStream readPart fileSize is : "+filesize);
			int off = 0;
			while (off < filesize) {
				int n = stream.read(temp, off, filesize - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			avail = avail - off;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return temp;
	}

	/**
	 * Other types have no known length and report -1.
	 */
	public long availableSize() {
		if (type == TYPE_BYTEARRAY || type == TYPE_FILE) {
			return avail;
		}
		
		return -1;
	}

	/**
	 * avail is reduced by the requested count, not by the count that skip actually reports.
	 */
	public long skip(long n) throws IOException {
		avail -= n;
		return stream.skip(n);
	}
}
