/*
 * Keeps a static registry of open file connections, each a FileConnRes holding an ID, a URL built
 * from a name and a directory, and the streams opened for it. openFileConnectionEx creates the
 * file or directory if absent, opens streams for the requested mode, registers the entry and
 * returns its ID. Callers then pass that ID to the lookup methods for streams, path, URL or size,
 * and finally close or delete it, which removes the entry. IDs come from an increasing counter
 * starting at 1, and -1 means failure. The public fis and fos fields are overwritten by each open.
 */
package com.tencent.gqq2010.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class FileSystemTool {
	public static final String FILE_URL_HEAD = "file:///";
	/**
	 * Last issued ID; it is incremented before each new entry is registered, so the first ID
	 * handed out is 1.
	 */
	private static int seed = 0;
	/**
	 * Registry of FileConnRes entries; open adds to it, and close, closeAll and delete remove from
	 * it.
	 */
	private static Vector fileConnVct = new Vector(4);
	private static int id = 0;
	public static FileInputStream fis;
	public static FileOutputStream fos;
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 4;
	public static final int MAX_OPENFILE_NUM = 4;

	public static boolean isSupportFileSystem() {
		return true;
	}

	/**
	 * True only when fewer than MAX_OPENFILE_NUM entries are registered and none of them has the
	 * same URL.
	 */
	private static boolean canOpenFile(String furl) {
		if (fileConnVct.size() < MAX_OPENFILE_NUM) {
			for (int i = 0; i < fileConnVct.size(); i++) {
				FileConnRes fcr = (FileConnRes) fileConnVct.elementAt(i);
				if (fcr.getURL().equals(furl)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static int openFileConnectionEx(String name, String path, int mode,
			boolean needFileUrlHead) {
		try {
			// QLog.v only logs at verbose level, so the printed URL may not appear.
			String furl = packFileName2URL(name, path, needFileUrlHead);
			QLog.v("furl ------>"+ furl);

			File f = new File(furl);
			// When a name is given, an empty file is created; otherwise the whole path is created
			// as directories.
			if (!f.exists()) {
				if (name != null && name != "") {
					f.createNewFile();
				} else {
					f.mkdirs();
				}
			}

			// The static fis/fos field that a mode does not use is cleared, so an entry never
			// holds a stream left from an earlier call.
			if (mode == FileSystemTool.READ) {
				fis = new FileInputStream(furl);
				fos = null;
			} else if (mode == FileSystemTool.WRITE) {
				fis = null;
				// A FileOutputStream opened this way starts the file empty, dropping any earlier
				// content.
				fos = new FileOutputStream(furl);
			} else if (mode == FileSystemTool.READ_WRITE) {
				fis = new FileInputStream(furl);
				fos = new FileOutputStream(furl);				
			}
		

			// An exception in the steps above returns -1 before seed is advanced, so a failed open
			// uses up no ID.
			seed++;
			FileConnRes fcr = new FileConnRes(seed, furl, fis, fos);
			fileConnVct.addElement(fcr);
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
		return seed;
	}

	/**
	 * The entry is removed only after its delete call succeeds; if delete throws, the entry stays
	 * registered and false is returned. An ID of -1 or one not found also gives false.
	 */
	public static boolean deleteFileByID(int ID) {
		if (ID == -1) {
			return false;
		}
		for (int i = 0; i < fileConnVct.size(); i++) {
			FileConnRes fcr = (FileConnRes) fileConnVct.elementAt(i);
			if (fcr.getID() == ID) {
				try {
					fcr.delete();
					fileConnVct.removeElement(fcr);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Both name and path empty gives false; otherwise the result is the URL-based check on the
	 * packed URL.
	 */
	private static boolean canOpenFile(String name, String path,
			boolean needFileUrlHead) {
		String curUrl = packFileName2URL(name, path, needFileUrlHead);
		if (name.length() == 0 && path.length() == 0) {
			return false;
		}
		return canOpenFile(curUrl);
	}

	/**
	 * Delegates unchanged to openFileConnectionEx, so both methods behave the same.
	 */
	public static int openFileConnection(String name, String path, int mode,
			boolean needFileUrlHead) {
		return openFileConnectionEx(name, path, mode, needFileUrlHead);
	}

	/**
	 * Like the other ID lookups, this scans the registry linearly and returns null for -1 or an ID
	 * that is not registered.
	 */
	public static DataInputStream getInputStreamByID(int ID) {
		if (ID == -1) {
			return null;
		}
		for (int i = 0; i < fileConnVct.size(); i++) {
			FileConnRes fcr = (FileConnRes) fileConnVct.elementAt(i);
			if (fcr.getID() == ID) {
				return fcr.openInputStream();
			}
		}
		return null;
	}

	/**
	 * Fetches the output stream at position 0.
	 */
	public static DataOutputStream getOutputStreamByID(int ID) {
		return getOutputStreamByID(ID, 0);
	}

	public static DataOutputStream getOutputStreamByID(int ID, long pos) {
		if (ID == -1) {
			return null;
		}
		for (int i = 0; i < fileConnVct.size(); i++) {
			FileConnRes fcr = (FileConnRes) fileConnVct.elementAt(i);
			if (fcr.getID() == ID) {
				return fcr.openOutputStream(pos);
			}
		}
		return null;
	}

	public static String getFileNameByID(int ID) {
		if (ID == -1) {
			return null;
		}
		for (int i = 0; i < fileConnVct.size(); i++) {
			FileConnRes fcr = (FileConnRes) fileConnVct.elementAt(i);
			if (fcr.getID() == ID) {
				return fcr.getFileName();
			}
		}
		return null;
	}

	public static String getFilePathByID(int ID) {
		if (ID == -1) {
			return null;
		}
		for (int i = 0; i < fileConnVct.size(); i++) {
			FileConnRes fcr = (FileConnRes) fileConnVct.elementAt(i);
			if (fcr.getID() == ID) {
				return fcr.getPath();
			}
		}
		return null;
	}

	public static String getFileUrlByID(int ID) {
		if (ID == -1) {
			return null;
		}
		for (int i = 0; i < fileConnVct.size(); i++) {
			FileConnRes fcr = (FileConnRes) fileConnVct.elementAt(i);
			if (fcr.getID() == ID) {
				return fcr.getURL();
			}
		}
		return null;
	}

	/**
	 * The size comes from available() on the entry's input stream, which counts the bytes still
	 * readable from it, so it equals the file length only while that stream is unread. An
	 * IOException is printed and the result falls through to -1.
	 */
	public static long getFileSizeByID(int ID) {
		if (ID != -1) {
			for (int i = 0; i < fileConnVct.size(); i++) {
				FileConnRes fcr = (FileConnRes) fileConnVct.elementAt(i);
				if (fcr.getID() == ID) {
					try {
						QLog.v("File has " + fcr.fis.available() + " bytes");
						return fcr.fis.available();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Closes and removes only the first matching entry; an unknown ID does nothing.
	 */
	public static void closeOpenedFileConnByID(int ID) {
		for (int i = 0; i < fileConnVct.size(); i++) {
			FileConnRes fcr = (FileConnRes) fileConnVct.elementAt(i);
			if (fcr.getID() == ID) {
				fcr.close();
				fileConnVct.removeElementAt(i);
				break;
			}
		}
	}

	public static void closeAllOpenedFileConn() {
		// walk backwards so removing an element does not skip the next one
		for (int i = fileConnVct.size() - 1; i >= 0; i--) {
			FileConnRes fcr = (FileConnRes) fileConnVct.elementAt(i);
			fcr.close();
			fileConnVct.removeElementAt(i);
		}
	}

	private static String packFileName2URL(String name, String path,
			boolean needFileUrlHead) {
		String furl = path + "/" + name;
		if (!furl.startsWith(FILE_URL_HEAD)) {
			if (needFileUrlHead) {
				furl = FILE_URL_HEAD + furl;
			}
		}

		return furl;
	}

	/**
	 * Negative IDs, including the -1 failure value, are never active.
	 */
	public static boolean isIDActive(int ID) {
		if (ID < 0) {
			return false;
		}

		for (int i = 0; i < fileConnVct.size(); i++) {
			FileConnRes fcr = (FileConnRes) fileConnVct.elementAt(i);
			if (fcr.getID() == ID) {
				return true;
			}
		}
		return false;
	}
}
