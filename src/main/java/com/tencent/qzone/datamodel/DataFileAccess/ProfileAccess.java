/*
 * Stores one serialized Profile per user in a file named Profile under a directory named by the
 * uin, using file helpers inherited from BaseAccess. saveData encodes the profile through a
 * UniAttribute under the key "profile" with utf8 encoding and writes the bytes. getData reads the
 * whole file back and decodes it with the same key and encoding, so the two sides must stay in
 * step. Any failure on either path is swallowed and reported as null or false.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.Profile;

import com.tencent.q1.jce.wup.UniAttribute;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ProfileAccess extends BaseAccess {
	final String FILE_NAME = "Profile";
	final int INDEX_LENGTH = 20;
	IndexClass indexC = new IndexClass();

	/**
	 * Lazily created shared instance; getInstance does no locking.
	 */
	static ProfileAccess mThis = null;
	public static ProfileAccess getInstance() {
	    if(mThis==null){
	    	mThis = new ProfileAccess();
	    }
	    return mThis;
	}

    public boolean cacheExsit(long uinId){
        String fileName = String.valueOf(uinId) + File.separator+ FILE_NAME;
        return super.fileExsit(fileName);
    }

	public Profile getData(long uinId) {
		Profile ret = null;
		String fileName = String.valueOf(uinId) + File.separator+ FILE_NAME;
		RandomAccessFile reader = super.openRandomAccessFile(fileName, 1, true);
		try {
			if (reader == null) {
				// A file that cannot be opened is deleted, and null is returned.
				deleteFile(fileName);
			} else {
				int len = (int)reader.length();
				if (len > 0) {
					byte[] bytes = new byte[len];
					// The profile is decoded only when one read fills the whole buffer; a short
					// read leaves ret null.
					if(reader.read(bytes)==len){
					    ret= ByteBufferToProfile(bytes);
					}
				}
			}
		} catch (IOException e) {

		} catch (Exception e) {

		} catch (Throwable e) {

		}
		// Closed after the catches, so the file is released whether decoding succeeded or failed.
		if (reader != null) {
			closeRandomAccessFile(reader);
		}
		return ret;
	}

	public boolean saveData(Profile cpList) {
		boolean ret = false;
		if (cpList == null) {
			return false;
		}
		String fileName = String.valueOf(cpList.uin) + File.separator+ FILE_NAME;
		RandomAccessFile reader = super.openRandomAccessFile(fileName, 1, false);
		try {
			if (reader == null) {
				deleteFile(fileName);
			} else {
				byte[] newBuff = ProfileToByteBuffer(cpList);
				// Only a non-empty encoding counts as saved; otherwise ret stays false.
				if (newBuff != null && newBuff.length > 0) {
					reader.write(newBuff);
					ret = true;
				}
			}
		} catch (IOException e) {

		} catch (Exception e) {

		} catch (Throwable e) {

		}
		if (reader != null) {
			closeRandomAccessFile(reader);
		}
		return ret;
	}
	
	private byte[] ProfileToByteBuffer(Profile cpList) {
		UniAttribute uniParameter = new UniAttribute();
		uniParameter.setEncodeName("utf8");
		uniParameter.put("profile", cpList);
		byte[] newBuffer = uniParameter.encode();
		return newBuffer;
	}
	private Profile ByteBufferToProfile(byte[] data) {
		UniAttribute uniParameter = new UniAttribute();
		uniParameter.setEncodeName("utf8");
		uniParameter.decode(data);
		Profile ret = 	(Profile) uniParameter.get("profile");
		return ret;
	}

	/**
	 * One index entry holding a start offset, a length and a uin, moved to and from a byte array
	 * by BaseAccess's reverse* helpers; each buffer method returns the offset just past the fields
	 * it touched.
	 */
	class IndexClass{
		int mStart= -1;
		int mLength= -1;
		long mUin = -1;
		public IndexClass(){
		}
		public int getDataFromBuffer(byte[] bytes, int offset) {
			mStart =reverseByteArrayToInt(bytes, offset);
			offset+=4;
			mLength =reverseByteArrayToInt(bytes, offset);
			offset+=4;
			mUin =reverseByteArrayToLong(bytes, offset);
			offset+=4;
		    return offset;
		}
		public void setData(int start, int length, long id){
			mStart  = start;
			mLength = length;
			mUin    = id;
		}
		public int setDataToByteBuffer(byte[] bytes, int offset){
			offset = reverseIntToByteArray(mStart, bytes, offset);
			offset = reverseIntToByteArray(mLength, bytes, offset);
			offset = reverseLongToByteArray(mUin, bytes, offset);
			return offset;
		}			
	}
	
}
