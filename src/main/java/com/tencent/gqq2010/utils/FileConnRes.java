package com.tencent.gqq2010.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.List;

/**
 * One open file of FileSystemTool: its id, its path (the url) and the streams opened on it.
 */
public class FileConnRes {
	private int id;
	private String url;
	public FileInputStream fis;
	public FileOutputStream fos;
	private RandomAccessFile raf;
	/**
	 * Streams returned by openInputStream; close() closes them.
	 */
	private final List<FileInputStream> opened = new ArrayList<FileInputStream>();

	public FileConnRes(int id, String url, FileInputStream fis, FileOutputStream fos) {
		this.id = id;
		this.url = url;
		this.fis = fis;
		this.fos = fos;
	}

	public int getID() {
		return id;
	}

	public String getURL() {
		return url;
	}

	public String getFileName() {
		// Takes the text after the last '/'. A url without '/' is its own file name, and getPath
		// then gives "".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public String getPath() {
		return url.substring(0, url.lastIndexOf('/') + 1);
	}

	/**
	 * A new stream from the file's start on each call (one read through is not read again), or
	 * null for a file opened for writing only.
	 */
	public DataInputStream openInputStream() {
		// fis is only checked as a sign that the file was opened for reading; each call opens its
		// own stream on url.
		if (fis == null) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(url);
			opened.add(in);
			return new DataInputStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A stream that writes from byte pos of the file on, or null if the file cannot be opened.
	 */
	public DataOutputStream openOutputStream(long pos) {
		try {
			// At position 0 the stream given at construction is reused. Any other position, or no
			// such stream, goes through one RandomAccessFile that later calls share.
			if (pos == 0 && fos != null) {
				return new DataOutputStream(fos);
			}
			if (raf == null) {
				raf = new RandomAccessFile(url, "rw");
			}
			// The channel writes at the shared file pointer, so this seek also moves where streams
			// returned earlier write.
			raf.seek(pos);
			return new DataOutputStream(Channels.newOutputStream(raf.getChannel()));
		} catch (IOException e) {
			return null;
		}
	}

	public void close() {
		try {
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
			if (raf != null) {
				raf.close();
			}
			for (FileInputStream in : opened) {
				in.close();
			}
			opened.clear();
		} catch (IOException e) {
		}
	}

	public void delete() {
		close();
		// Closes first so no stream of this object still holds the file.
		new File(url).delete();
	}
}
