package com.tencent.qzone.view.model;

import cannon.Album;
import cannon.Photo;

import java.util.List;

/**
 * Declares the source for album screens: album lists by owner uin, photo lists by album, and
 * checks and requests for more photos.
 */
public interface AlbumDataProvider {	
	public Photo getPhoto(String albumId);
	public List<Album> getAlbumList(long albumOwnerUin);
	public List<Photo> getPhotoList(long albumOwnerUin ,final String albumId);
	public boolean isPhotoListNeedUpdate(String albumid);
	public boolean updateMore(long albumOwnerUin ,final String albumId);
}
