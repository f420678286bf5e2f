package com.tencent.gqq2010.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;

/**
 * One open file of FileSystemTool: its id, its path (the url) and the streams opened on it.
 */
public class FileConnRes {
	private int id;
	private String url;
	public FileInputStream fis;
	public FileOutputStream fos;
	private RandomAccessFile raf;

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
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public String getPath() {
		return url.substring(0, url.lastIndexOf('/') + 1);
	}

	public DataInputStream openInputStream() {
		return fis == null ? null : new DataInputStream(fis);
	}

	/**
	 * A stream that writes from byte pos of the file on, or null if the file cannot be opened.
	 */
	public DataOutputStream openOutputStream(long pos) {
		try {
			if (pos == 0 && fos != null) {
				return new DataOutputStream(fos);
			}
			if (raf == null) {
				raf = new RandomAccessFile(url, "rw");
			}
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
		} catch (IOException e) {
		}
	}

	public void delete() {
		close();
		new File(url).delete();
	}
}
