/*
 * Holds one file's display data: an icon drawable plus the size, type, directory and name copied
 * from a FileMsg by fill. fill also keeps the FileMsg itself and wraps it in a PercentObj. Until
 * fill runs, getFileMsg and getPobj return null and the other fields keep their defaults.
 */
package com.tencent.q1.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.q1.utils.FastBitmapDrawable;
import com.tencent.q1.widget.PercentObj;

/**
 * 一个文件的实体模型
 * 
 */
public class SendRevFileDataModel {
	private Drawable pic;
	private long fileSize;
	private int filetype;
	private String fileDir, fileName;
	private FileMsg fileMsg;

	PercentObj pobj;

	public SendRevFileDataModel() {
	}

	public SendRevFileDataModel(Drawable pic) {
		

		this.pic = pic;
	}

	public SendRevFileDataModel(Bitmap bitPic) {
		super();
		// The Bitmap is wrapped in FastBitmapDrawable so both picture constructors store a
		// Drawable.
		this.pic = new FastBitmapDrawable(bitPic);
	}

	/**
	 * Values are copied once, so the setters change only this model and not the FileMsg.
	 * Reassigning the FileMsg's fields later does not update these copies.
	 */
	public void fill(FileMsg fileMsg) {
		fileSize = fileMsg.fileSize;
		filetype = fileMsg.fileType;
		fileName = fileMsg.fileName;
		fileDir = fileMsg.fileDir;
		this.fileMsg = fileMsg;
		pobj = new PercentObj(fileMsg);
	}

	public Drawable getPic() {
		return pic;
	}

	public void setPic(Drawable pic) {
		this.pic = pic;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	public String getFileDir() {
		return fileDir;
	}

	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public FileMsg getFileMsg() {
		return fileMsg;
	}

	public PercentObj getPobj() {
		return pobj;
	}
	

	
	
}
