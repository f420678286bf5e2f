/*
 * Holds one skin entry's text fields and its icon bitmap. Setting the icon URL first decodes a
 * cached file in the app's files directory, named after the URL's last path segment. Only if that
 * yields no bitmap does it try each semicolon-separated base in FileURL with the icon path
 * appended. It stops at the first download that completes, decodes it and writes the bytes to that
 * cache file.
 */
package com.tencent.q1.skindownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @类名: 描述皮肤配置文件数据项类
 */
public class SkinlistItem {
	private String AliasName;  //显示名称
	private String FileURL;    //程序链接地址 
	private String FileName;   //程序包名称
	private String Size;       //大小
	private String IconURL;    //应用程序的图标地址
	private String PackageName;
	private Bitmap bm;
	
	public SkinlistItem() {
		// A 44x44 placeholder; setIconURL always replaces it, possibly with null.
		bm = Bitmap.createBitmap(44, 44, Bitmap.Config.ARGB_8888);
	}
	
	public Bitmap getIconBitmap() {
		return bm;
	}
		
	private void setIconBitmap(Context context,String IconURL) {
		// Example: bases a/ and b/ with icon i/x.png try a/i/x.png, then b/i/x.png.
		String[] iaddressArray = FileURL.split(";");
		for (String address : iaddressArray) {
			String finallink = address + IconURL;	
			try {
				URL aURL = new URL(finallink);
				HttpURLConnection conn = (HttpURLConnection) aURL
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				OutputStream fos = null;
				try {
					byte[] buf = new byte[2048];
					int len = 0;
					long sum = 0;
					// The icon bytes are read once, then decoded and written to the cache file.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					while ((len = is.read(buf)) >= 0) {
						sum += len;
						bos.write(buf, 0, len);
					}
					byte[] data = bos.toByteArray();
					// Returns null for data that is not an image; the bytes are still cached and
					// the loop still stops.
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);

					//save icon info to loacl
					String chachName = IconURL.substring(IconURL.lastIndexOf("/") + 1);
					File f = new File(context.getFilesDir(), chachName);
					fos = new FileOutputStream(f);
					fos.write(data);
				} finally {
					is.close();
					if (fos != null)
						fos.close();
				}
			    
				// A failure at any step moves on to the next base; if all fail, bm stays as
				// loadCachedBmp left it.
				break;
			} catch (Exception e) {
			}
		}		
	}
	
	public String getIconURL() {
		return IconURL;
	}
	public void setIconURL(Context context,String IconURL) {
		this.IconURL = IconURL;		
		loadCachedBmp(context, IconURL);
		if (bm == null)
			setIconBitmap(context, this.IconURL);
	}
	
	private void loadCachedBmp(Context mContext, String iconURL) {
		//Load icon from loacl at first           
		int filenamepos = iconURL.lastIndexOf("/");
		String chachName = iconURL.substring(filenamepos + 1);
    	File f = new File(mContext.getFilesDir(), chachName);
    	bm = BitmapFactory.decodeFile(f.getAbsolutePath());	
	}
	
	public String getSize() {
		return Size;
	}
	public void setSize(String Size) {
		this.Size = Size;
	}	   
	
	public String getFileName() {
		return FileName;
	}
	public void setFileName(String FileName) {
		this.FileName = FileName;
	}	
	
	public String getPackageName() {
		return PackageName;
	}
	public void setPackageName(String PackageName) {
		this.PackageName = PackageName;
	}	
	
	public String getFileURL() {
		return FileURL;
	}
	public void setFileURL(String FileURL) {
		this.FileURL = FileURL;
	}
	
	public String getAliasName() {
		return AliasName;
	}
	public void setAliasName(String AliasName) {
		this.AliasName = AliasName;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Each field is preceded by " : "; PackageName and the bitmap are left out.
		sb.append(" : ").append(AliasName);
		sb.append(" : ").append(FileURL);
		sb.append(" : ").append(FileName);
		sb.append(" : ").append(Size);
		sb.append(" : ").append(IconURL);
		return sb.toString();
	}
	
	
	
}
