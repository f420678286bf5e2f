package com.tencent.qzone.view.model;

import cannon.Album;

/**
 * Read-only wrapper around an Album: each getter forwards one field, exposing the title as name,
 * albumid as id, the cover as url and the total as count.
 */
public class Valbum {

	private Album mAlbumData;
	
	public Valbum(Album adbumSource){
		mAlbumData = adbumSource;
	}
	
	public Album getAlbumData(){
		return mAlbumData;
	}
	
	public String getName(){
		return mAlbumData.getTitle();
	}
	
	public String getId(){
		return mAlbumData.getAlbumid();
	}
	
	public String getUrl(){
		return mAlbumData.getCover();
	}
	
	public long getUin(){
		return mAlbumData.getUin();
	}
	
	public int getCount(){
		return mAlbumData.getTotal();		
	}
}
