/*
 * Manages a per-user file cache on external storage, where each entry is an index file and a data
 * file, and each of those may exist as an .A or a .B copy. Subclasses pass a relative name, and
 * createFilePath turns it into a full path under the current uin's folder. The open methods pick
 * or create the .A or .B copy and return a read-write RandomAccessFile, or null on failure.
 * deleteOldFile keeps only the newer copy when both exist, and the static methods remove whole
 * cache trees. The remaining helpers pack ints, longs and length-prefixed strings into byte
 * arrays, least significant byte first.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import android.os.Environment;

import com.tencent.qzone.datamodel.QZoneCheckData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public abstract class BaseAccess {

	static final String LOG_TAG = "DataAccess";

	/**
	 * The cache root on the external storage, asked at each use.
	 */
	static String sdcardPath() {
		// The result ends with a separator, so createFilePath and the delete methods append folder
		// names to it directly.
		return Environment.getExternalStorageDirectory() + File.separator + "Tencent" + File.separator + "QQ"
				+ File.separator;
	}

	/**
	 * 文件后缀
	 */
	final static String FILE_DATA_EXT = ".data";
	final static String FILE_INDEX_EXT = ".index";

	/**
	 * 保存文件的引用时文件夹
	 */
	final static String FILE_CACHE_PATH = "Qzone" + File.separator;
	final static String OLD_FILE_CACHE_PATH = "QQzone" + File.separator;
	/**
	 * This folder holds the live data; deleteUselessFiles removes the older DataAccess and
	 * DataFileAccessNew to DataFileAccessNew5 folders beside it.
	 */
	final static String FILE_CACHE_DIR = "DataFileAccessNew6" + File.separator;

	/**
	 * Builds the path under the current user's folder. For example, with getUin() 999 and fileName
	 * "123/Blog45" the result is <external storage>/Tencent/QQ/Qzone/DataFileAccessNew6/999/123/Blog45.
	 */
	String createFilePath(String fileName) {
		// The uin is read on every call, so after a user switch the same fileName resolves into
		// the new user's folder.
		fileName = sdcardPath() + FILE_CACHE_PATH + FILE_CACHE_DIR
				+ QZoneCheckData.getInstance().getUin() + File.separator
				+ fileName;

		return fileName;
	}

	/**
	 * Returns true only when the index file and the data file each have a non-empty .A or .B copy.
	 * A zero-length file counts as missing, so an empty file left by openRandomAccessFile is not
	 * reported as cached.
	 */
	boolean fileExsit(String fileName) {
		String filePath = createFilePath(fileName);

		{
			String indexFilePath = filePath + FILE_INDEX_EXT;
			String filePath_A = indexFilePath + ".A";
			File file = new File(filePath_A);
			if (file.exists() == false || file.length() <= 0) {
				String filePath_B = indexFilePath + ".B";
				file = new File(filePath_B);
				if (file.exists() == false || file.length() <= 0) {
					return false;
				}
			}
		}
		{
			String dataFilePath = filePath + FILE_DATA_EXT;
			String filePath_A = dataFilePath + ".A";
			File file = new File(filePath_A);
			if (file.exists() == false || file.length() <= 0) {
				String filePath_B = dataFilePath + ".B";
				file = new File(filePath_B);
				if (file.exists() == false || file.length() <= 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * fileType 0 selects the index file, 1 the data file, and any other value leaves the name
	 * without an extension. An existing .A copy wins. Otherwise .B is used and, if absent, created
	 * empty together with any missing parent folders, so looking up a missing entry leaves an
	 * empty .B file behind. Any exception yields null.
	 */
	RandomAccessFile openRandomAccessFile(String fileName, int fileType,
			boolean readonly) {
		String filePath = createFilePath(fileName);
		RandomAccessFile dataFile = null;
		if (fileType == 0) {
			filePath = filePath + FILE_INDEX_EXT;
		}
		if (fileType == 1) {
			filePath = filePath + FILE_DATA_EXT;
		}
		try {
			{
				String filePath_A = filePath + ".A";
				File file = new File(filePath_A);
				if (file.exists()) {
					filePath = filePath_A;
				} else {
					String filePath_B = filePath + ".B";
					file = new File(filePath_B);
					filePath = filePath_B;
					if (file.exists() == false) {
						// If mkdirs fails, nothing is created; the "rw" open below then throws,
						// and that is caught and turned into null.
						if (file.getParentFile().exists() == false) {

							if ((file.getParentFile().mkdirs())) {
								file.createNewFile();
							}
						} else {
							file.createNewFile();
						}
					}
				}
			}
			dataFile = new RandomAccessFile(filePath, "rw");
		} catch (FileNotFoundException e) {
			dataFile = null;
		} catch (Exception e) {
			dataFile = null;
		} catch (Throwable e) {
			dataFile = null;
		}
		return dataFile;

	}

	/**
	 * Uses .A when it does not exist yet; the "rw" open creates it empty. Otherwise .B is deleted
	 * and created again, so the returned file starts empty while .A still holds the previous
	 * contents, until deleteOldFile drops the older copy.
	 */
	RandomAccessFile openNewRandomAccessFile(String fileName, int fileType) {
		String filePath = createFilePath(fileName);
		RandomAccessFile dataFile = null;
		if (fileType == 0) {
			filePath = filePath + FILE_INDEX_EXT;
		}
		if (fileType == 1) {
			filePath = filePath + FILE_DATA_EXT;
		}
		try {
			{
				String filePath_A = filePath + ".A";
				File file = new File(filePath_A);
				if (file.exists() == false) {
					filePath = filePath_A;
				} else {
					// A already exists, so the new file is written to B
					String filePath_B = filePath + ".B";
					file = new File(filePath_B);
					filePath = filePath_B;
					if (file.exists()) {
						file.delete();
					}
					if (file.exists() == false) {
						if (file.getParentFile().exists() == false) {

							if ((file.getParentFile().mkdirs())) {
								file.createNewFile();
							}
						} else {

							file.createNewFile();
						}
					}
				}
			}
			dataFile = new RandomAccessFile(filePath, "rw");
		} catch (FileNotFoundException e) {
			dataFile = null;
		} catch (Exception e) {
			dataFile = null;
		} catch (Throwable e) {
			dataFile = null;
		}
		return dataFile;

	}

	/**
	 * Any exception from close is swallowed; a null argument raises NullPointerException inside
	 * the try, and that is swallowed as well.
	 */
	void closeRandomAccessFile(RandomAccessFile dataFile) {
		try {
			dataFile.close();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Removes the cache folders of earlier layouts; DataFileAccessNew6 and the other contents of
	 * the Qzone folder are left in place.
	 */
	public static void deleteUselessFiles() {
		File file = null;
		String filePath = sdcardPath() + FILE_CACHE_PATH
				+ "DataAccess";
		file = new File(filePath);
		if (file.exists()) {
			deleteFiles(file);
		}
		filePath = sdcardPath() + FILE_CACHE_PATH
		+ "DataFileAccessNew";
file = new File(filePath);
		if (file.exists()) {
			deleteFiles(file);
		}
		filePath = sdcardPath() + FILE_CACHE_PATH
				+ "DataFileAccessNew1";
file = new File(filePath);
if (file.exists()) {
	deleteFiles(file);
}
filePath = sdcardPath() + FILE_CACHE_PATH
				+ "DataFileAccessNew2";
file = new File(filePath);
if (file.exists()) {
	deleteFiles(file);
}
filePath = sdcardPath() + FILE_CACHE_PATH
				+ "DataFileAccessNew3";
file = new File(filePath);
if (file.exists()) {
	deleteFiles(file);
}
filePath = sdcardPath() + FILE_CACHE_PATH
				+ "DataFileAccessNew4";
file = new File(filePath);
if (file.exists()) {
	deleteFiles(file);
}
filePath = sdcardPath() + FILE_CACHE_PATH
				+ "DataFileAccessNew5";
file = new File(filePath);
if (file.exists()) {
	deleteFiles(file);
}
	}

	/**
	 * Removes the whole Qzone folder, which contains DataFileAccessNew6 and so the cache of every
	 * uin, not only the current one.
	 */
	public static void deleteCache() {
		File file = null;
		String filePath = sdcardPath() + FILE_CACHE_PATH;
		file = new File(filePath);
		if (file.exists()) {
			deleteFiles(file);
		}
	}

	/**
	 * Removes the QQzone folder; none of the path-building code here writes into it.
	 */
	public static void deleteOldCache() {
		File file = null;
		String filePath = sdcardPath() + OLD_FILE_CACHE_PATH;
		file = new File(filePath);
		if (file.exists()) {
			deleteFiles(file);
		}
	}

	/**
	 * Deletes depth-first. After the children are removed, the folder itself is deleted.
	 */
	private static void deleteFiles(File file) {
		// listFiles returns null for a plain file or an unreadable folder, so such an entry is
		// deleted directly. Delete results are ignored: an entry that cannot be removed is skipped
		// silently, and its parent folder then stays because it is not empty.
		File al[] = file.listFiles();
		int file_number;

		if (al == null) {
			file.delete();
		} else {
			if (al.length == 0) {
				file.delete();
			} else {
				for (file_number = 0; file_number < al.length; file_number++) {
					deleteFiles(al[file_number]);
				}
				file.delete();
			}
		}
	}

	/**
	 * Acts only when both copies exist. The copy with the older lastModified is deleted, and on a
	 * tie .A is deleted. For example, .A at 1000 ms and .B at 2000 ms deletes .A, and
	 * openRandomAccessFile then falls back to .B.
	 */
	public void deleteOldFile(String fileName, int type) {
		String filePath = createFilePath(fileName);
		if (type == 0) {
			filePath = filePath + FILE_INDEX_EXT;
		}
		if (type == 1) {
			filePath = filePath + FILE_DATA_EXT;
		}
		String filePath_A = filePath + ".A";
		String filePath_B = filePath + ".B";
		File file_A = new File(filePath_A);
		File file_B = new File(filePath_B);
		if (file_A.exists() && file_B.exists()) {
			if (file_A.lastModified() > file_B.lastModified()) {
				file_B.delete();
			} else {
				file_A.delete();
			}
		}
	}

	/**
	 * Deletes all four copies (index and data, each .A and .B); missing ones are skipped.
	 */
	public void deleteFile(String fileName) {
		File file = null;
		String filePath = createFilePath(fileName) + FILE_INDEX_EXT;
		String filePath_A = filePath + ".A";
		file = new File(filePath_A);
		if (file.exists()) {
			file.delete();
		}

		String filePath_B = filePath + ".B";
		file = new File(filePath_B);
		if (file.exists()) {
			file.delete();
		}

		filePath = createFilePath(fileName) + FILE_DATA_EXT;
		filePath_A = filePath + ".A";
		file = new File(filePath_A);
		if (file.exists()) {
			file.delete();
		}

		filePath_B = filePath + ".B";
		file = new File(filePath_B);
		if (file.exists()) {
			file.delete();
		}

	}

	/**
	 * Writes the 8 bytes of addr least significant first and returns pos + 8. The array needs 8
	 * free bytes from pos, or ArrayIndexOutOfBoundsException is thrown. For example, 0x0102
	 * becomes 02 01 00 00 00 00 00 00.
	 */
	int reverseLongToByteArray(long addr, byte[] addrByte, int pos) {
		int position = pos;
		long temp = 0;

		temp = 0;
		temp = 0xff & addr;

		addrByte[position++] = (byte) (temp);

		temp = 0xff & (addr >> 8);
		addrByte[position++] = (byte) (temp);

		temp = 0xff & (addr >> 16);
		addrByte[position++] = (byte) (temp);

		temp = 0xff & (addr >> 24);
		addrByte[position++] = (byte) (temp);

		temp = 0xff & (addr >> 32);
		addrByte[position++] = (byte) (temp);

		temp = 0xff & (addr >> 40);
		addrByte[position++] = (byte) (temp);

		temp = 0xff & (addr >> 48);
		addrByte[position++] = (byte) (temp);

		temp = 0xff & (addr >> 56);
		addrByte[position++] = (byte) (temp);

		return position;
	}

	long reverseByteArrayToLong(byte[] addrByte, int pos) {
		int position = pos;
		long addr = 0, temp = 0;

		// The add-256 step and the mask each map the sign-extended byte to 0..255. The top byte
		// shifted by 56 restores the sign, so FF in all 8 bytes gives -1.
		temp = addrByte[position++];
		if (temp < 0)
			temp = temp + 256;
		temp = temp & 0xFF;
		addr = temp;

		temp = addrByte[position++];
		if (temp < 0)
			temp = temp + 256;
		temp = temp & 0xFF;
		addr = addr + (temp << 8);

		temp = addrByte[position++];

		if (temp < 0)
			temp = temp + 256;
		temp = temp & 0xFF;
		addr = addr + (temp << 16);

		temp = addrByte[position++];
		if (temp < 0)
			temp = temp + 256;
		temp = temp & 0xFF;
		addr = addr + (temp << 24);

		temp = addrByte[position++];
		if (temp < 0)
			temp = temp + 256;
		temp = temp & 0xFF;
		addr = addr + (temp << 32);

		temp = addrByte[position++];
		if (temp < 0)
			temp = temp + 256;
		temp = temp & 0xFF;
		addr = addr + (temp << 40);

		temp = addrByte[position++];
		if (temp < 0)
			temp = temp + 256;
		temp = temp & 0xFF;
		addr = addr + (temp << 48);

		temp = addrByte[position++];
		if (temp < 0)
			temp = temp + 256;
		temp = temp & 0xFF;
		addr = addr + (temp << 56);

		return addr;
	}

	/**
	 * Takes a long but writes only its low 4 bytes, least significant first, and returns pos + 4.
	 * Higher bits are dropped, so -1 writes FF FF FF FF and 0x100000000 writes 00 00 00 00.
	 */
	int reverseIntToByteArray(long addr, byte[] addrByte, int pos) {
		int position = pos;
		long temp = 0;

		temp = 0;
		temp = 0xff & addr;
		addrByte[position++] = (byte) (temp);

		temp = 0xff & (addr >> 8);
		addrByte[position++] = (byte) (temp);

		temp = 0xff & (addr >> 16);
		addrByte[position++] = (byte) (temp);

		temp = 0xff & (addr >> 24);
		addrByte[position++] = (byte) (temp);

		return position;
	}

	/**
	 * Reads 4 bytes, least significant first. The top byte shifted by 24 reaches the sign bit, so
	 * 00 00 00 80 gives Integer.MIN_VALUE.
	 */
	int reverseByteArrayToInt(byte[] addrByte, int pos) {
		int position = pos;
		int addr = 0, temp = 0;

		temp = addrByte[position++];
		if (temp < 0)
			temp = temp + 256;
		temp = temp & 0xFF;
		addr = temp;

		temp = addrByte[position++];
		if (temp < 0)
			temp = temp + 256;
		temp = temp & 0xFF;
		addr = addr + (temp << 8);

		temp = addrByte[position++];
		if (temp < 0)
			temp = temp + 256;
		temp = temp & 0xFF;
		addr = addr + (temp << 16);

		temp = addrByte[position++];
		if (temp < 0)
			temp = temp + 256;
		temp = temp & 0xFF;
		addr = addr + (temp << 24);

		return addr;
	}

	/**
	 * Reads a 4-byte length, then that many bytes at one char per byte. It returns no new
	 * position, so a caller continues at position + 4 + length. A negative length throws
	 * NegativeArraySizeException. Bytes 0 to 127 map back to the same chars.
	 */
	String reverseByteArrayToString(byte[] bytestr, int position) {
		int pos = position;
		int len = reverseByteArrayToInt(bytestr, pos);
		pos += 4;
		char[] temp = new char[len];
		for (int i = 0; i < len; i++) {
			temp[i] = (char) (bytestr[pos + i]);

		}
		return String.valueOf(temp);
	}

	/**
	 * Writes the length prefix, then the low 8 bits of each char, and returns the position after
	 * the last byte. Null or empty is stored as a single space, so it reads back as " ". For
	 * example, "ab" at 0 writes 02 00 00 00 61 62 and returns 6.
	 */
	int reverseStringToByteArray(String str, byte[] bytestr, int position) {
		int pos = position;
		if (str == null || str.length() == 0) {
			str = " ";
		}
		int len = str.length();
		pos = reverseIntToByteArray(len, bytestr, pos);
		char[] temp = str.toCharArray();
		for (int i = 0; i < temp.length; i++) {
			bytestr[pos++] = (byte) (temp[i]);
		}
		return pos;
	}
}
