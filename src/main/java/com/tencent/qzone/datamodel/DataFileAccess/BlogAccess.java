/*
 * Caches one serialized BlogInfo per blog in the data file of a BaseAccess entry named by owner
 * uin and blog id, under the current user's folder. saveData encodes the object with UniAttribute
 * and writes it through openRandomAccessFile; getData reads the whole data file back and decodes
 * it. Both catch exceptions from reading, writing and coding, and report them as null or false.
 * Both delete every copy of the entry when the file cannot be opened. The singleton also holds an
 * IndexClass that getData refreshes from the last blog read.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.BlogInfo;

import com.tencent.q1.jce.wup.UniAttribute;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BlogAccess extends BaseAccess {

	/**
	 * 文件名
	 */
	final String FILE_NAME = "Blog";
	final int INDEX_LENGTH = 20;

	/**
	 * Holds the fields of one index record. setDataToByteBuffer writes them in declaration order,
	 * least significant byte first, and getDataFromBuffer reads them back in the same order.
	 */
	class IndexClass {
		int mStart = -1;
		int mLength = -1;
		int mPubDate = -1;
		long mUin = -1;
		int mBlogId = -1;

		public int getDataFromBuffer(byte[] indexBuffer, int pos) {
			int curPos = pos;
			mStart = reverseByteArrayToInt(indexBuffer, curPos);
			curPos += 4;
			mLength = reverseByteArrayToInt(indexBuffer, curPos);
			curPos += 4;
			mPubDate = reverseByteArrayToInt(indexBuffer, curPos);
			curPos += 4;
			mUin = reverseByteArrayToLong(indexBuffer, curPos);
			curPos += 4;
			mBlogId = reverseByteArrayToInt(indexBuffer, curPos);
			curPos += 4;

			return curPos;
		}

		public void setData(int start, int len, int pubDate, long uin,
				int bolgId) {
			mStart = start;
			mLength = len;
			mPubDate = pubDate;
			mUin = uin;
			mBlogId = bolgId;
		}

		public int setDataToByteBuffer(byte[] data, int pos) {
			int curPos = pos;
			curPos = reverseIntToByteArray(mStart, data, curPos);
			curPos = reverseIntToByteArray(mLength, data, curPos);
			curPos = reverseIntToByteArray(mPubDate, data, curPos);
			curPos = reverseLongToByteArray(mUin, data, curPos);
			curPos = reverseIntToByteArray(mBlogId, data, curPos);
			return curPos;
		}

	}

	/**
	 * Shared through the singleton; getData overwrites it, with start and length 0, after each
	 * successful decode.
	 */
	IndexClass indexC = new IndexClass();

	static BlogAccess mThis = null;

	/**
	 * Created on the first call and reused by every later call.
	 */
	static public BlogAccess getInstance() {
		if (mThis == null) {
			mThis = new BlogAccess();
		}
		return mThis;
	}

	public boolean cacheExsit(int BlogId, long uin) {
		// For example, uin 123 and BlogId 45 give "123/Blog45"; the result is true only when both
		// the index copies and the data copies pass the non-empty check.
		String fileName = String.valueOf(uin) + File.separator + FILE_NAME
				+ BlogId;
		return super.fileExsit(fileName);
	}

	public BlogInfo getData(int BlogId, long uin) {
		BlogInfo blogInfo = null;
		String fileName = String.valueOf(uin) + File.separator + FILE_NAME
				+ BlogId;
		// Type 1 selects the data file. If neither copy exists, an empty .B is created here, and
		// the length check below then leaves the result null.
		RandomAccessFile dataFile = openRandomAccessFile(fileName, 1, true);

		try {

			if (dataFile == null) {

				// When the file cannot be opened, all index and data copies of this entry are
				// deleted.
				deleteFile(fileName);
			} else {

				int dataLen = (int) dataFile.length();
				int len = 0;
				// An empty file counts as no data.
				if (dataLen > 0) {
					byte[] dataBuffer = new byte[dataLen];

					len = dataFile.read(dataBuffer);
					// A short read is not retried; the partial buffer is discarded and the result
					// stays null.
					if (len != dataLen) {
						blogInfo = null;
					} else {
						blogInfo = ByteBufferToblogInfo(dataBuffer);
						if (blogInfo != null) {
							indexC.setData(0, 0, blogInfo.pubdate,
									blogInfo.uin, blogInfo.blogid);
						}
					}
				}

			}

		} catch (IOException e) {
		} catch (Exception e) {
		} catch (Throwable e) {
		}

		// Closing after the try means the file is also closed when decoding throws.
		if (dataFile != null) {
			closeRandomAccessFile(dataFile);
		}

		return blogInfo;
	}

	public boolean saveData(BlogInfo blogInfo) {

		boolean ret = false;
		if (blogInfo == null) {
			ret = false;
		} else {

			String fileName = String.valueOf(blogInfo.uin) + File.separator
					+ FILE_NAME + blogInfo.blogid;
			RandomAccessFile dataFile = openRandomAccessFile(fileName, 1, false);

			try {
				if (dataFile == null) {
					deleteFile(fileName);
				} else {

					// The encoded bytes are written from offset 0 of the opened copy.
					byte[] dataBuffer = BlogInfoToByteBuffer(blogInfo);
					if (dataBuffer == null || dataBuffer.length <= 0) {
						ret = false;
					} else {
						dataFile.write(dataBuffer);
						// ret becomes true only after write returns, so any exception leaves it
						// false.
						ret = true;
					}

				}

			} catch (IOException e) {
			} catch (Exception e) {
			} catch (Throwable e) {
			}

			if (dataFile != null) {
				closeRandomAccessFile(dataFile);
			}

		}

		return ret;
	}

	private byte[] BlogInfoToByteBuffer(BlogInfo bloginfo) {
		UniAttribute uniParameter = new UniAttribute();
		// The encoding name and the "blogInfo" key must match those in ByteBufferToblogInfo for
		// the cached bytes to decode.
		uniParameter.setEncodeName("utf8");
		uniParameter.put("blogInfo", bloginfo);
		byte[] newBuffer = uniParameter.encode();
		return newBuffer;
	}

	private BlogInfo ByteBufferToblogInfo(byte[] data) {
		UniAttribute uniParameter = new UniAttribute();
		uniParameter.setEncodeName("utf8");
		uniParameter.decode(data);
		BlogInfo blogInfo = (BlogInfo) uniParameter.get("blogInfo");
		return blogInfo;
	}

}
