/*
 * Keeps one shared album and photo model: callers ask for album lists, photo lists and photo
 * comments, get an answer from the disk caches in AlbumListAccess and PhotoListAccess or from
 * memory, and a network request is queued through QZoneNetCMD. Each request is a Bundle tagged
 * with "QZ_requestTyPe"; createUrl turns it into a UniPacket with an encrypted body. Replies come
 * back either as raw packets in netDataRecieve or as service messages in onRecieveData, and both
 * update the same in-memory lists and notify observers. Paging state (viewed uin, album id hash,
 * page counters, totals) is shared by the request builders and both reply handlers, so a reply is
 * merged only while it still matches the current selection. mAlbumChangeMap marks albums whose
 * photo count differs from the cached copy, which forces a photo-list refresh.
 */
package com.tencent.qzone.datamodel;

import android.os.Bundle;

import cannon.Album;
import cannon.Photo;
import cannon.PhotoCmt;

import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.q1.jce.wup.UniPacket;
import com.tencent.q1.jutil.crypto.Cryptor;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.datamodel.DataFileAccess.AlbumListAccess;
import com.tencent.qzone.datamodel.DataFileAccess.PhotoListAccess;
import com.tencent.qzone.view.model.AlbumDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class QZAlbumData extends QZoneBaseData implements AlbumDataProvider {
	
	private final String TAG = getClass().getSimpleName();
	
	private static final String ALBUM_SERVER = "AlbumServer";
	
	/**
	 * Used both as the "ps" page size in requests and as the divisor when the page count is worked
	 * out from a total.
	 */
	private static final int ALBUM_DEFAULT_PAGESIZE = 20;		
	
	/**
	 * Created lazily by getInstance and cleared by dataReset, so the next getInstance call builds
	 * a fresh model with empty state.
	 */
	static QZAlbumData mThis = null;
	/**
	 * Album list last read from or written to disk; a fresh first page is compared with it to find
	 * albums whose photo totals changed.
	 */
	List<Album> mFileCacheList = null;
	List<Album> mAlbumList = null;
	/**
	 * Photos read from the disk cache and shown until a network page replaces them; getPhotoList
	 * clears it once mPhotoList exists.
	 */
	List<Photo> mPrePhotoList = null;		
	List<Photo> mPhotoList = null;			
	int mAlbumTotalNum = 0;
	int mPhotoTotalNum = 0;
	long mCurUin = 0;
	/**
	 * Holds the hashCode of the album id string, not the id itself, so every album match in this
	 * class compares hashes.
	 */
	int mcurAdbumId = 0;
	/**
	 * Last album page requested, counting from 1; mMaxMoreAlbumPage is the page count worked out
	 * from the reported total.
	 */
	int mMoreAlbumPage = 0;
	int mMaxMoreAlbumPage = 0;
	/**
	 * Last photo page requested; updateMorePhotoList advances it only after the reply for the
	 * current page has arrived.
	 */
	int mMorePhotoPage = 0;

	/**
	 * When true, getAlbumList reloads even if a list is in memory; a successful raw album-list
	 * reply clears it.
	 */
	private volatile boolean isNeedUpdate = false;
	
	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}

	public void setNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}		


	/**
	 * Request bundle of the latest successful photo-list reply; its "pn" tells updateMorePhotoList
	 * whether the current page has been answered.
	 */
	Bundle mLastPhotoListResBundle = null;
	
	/**
	 * Keyed by "uin_albumid_photoid"; entries are read once and removed by getPhotoCmt.
	 */
	HashMap<String, List<PhotoCmt>> mPhotoCmtHashMap = new HashMap<String, List<PhotoCmt>>();
	
	/**
	 * Only the presence of a key matters; values are always the empty string.
	 */
	HashMap<String, String> mAlbumChangeMap = new HashMap<String, String>();
	
	public QZAlbumData() {
		mLastPhotoListResBundle = null;
		mPhotoList = null;
		mPrePhotoList = null;		 
	}
	
	/**
	 * No locking, so the instance is created on the first call and shared after that.
	 */
	public static QZAlbumData getInstance() {
		if(mThis == null)
			mThis = new QZAlbumData();
		return mThis;
	}

	@Override
	public void dataReset() {
		
		// Only the static reference is dropped; objects that still hold the old instance keep its
		// lists.
		mThis = null;
		
	}
		
	
	/**
	 * A null bundle is ignored; otherwise the command runs with this object handling its replies.
	 */
	public void updateData(Bundle b) {
		if(b == null)
			return ;
		new QZoneNetCMD(b, this).excute();
	}
	
	@Override
	public void netError(Bundle b) {
		if(b == null)
			return ;		
		
		super.netError(b);
		// After the base handling, only album-list failures send their own observer notification.
		int cmd = b.getInt("QZ_requestTyPe");
		switch (cmd) {			
			case 401:
				notifyObserver(3080);			
			break;
		}
	}

	@Override
	public byte[] createUrl(Bundle b) {
		// A false checkRequest result gives null, so no packet is sent.
		if(checkRequest(b) == false)
			return null;
		
		// The outer packet carries the request id, session uin and sid and a version;
		// request-specific fields go into extraData, which is encrypted and stored under "cannon".
		UniPacket packet = new UniPacket();
		packet.setRequestId(b.getInt("QZ_requestId"));
		
		packet.setEncodeName("utf8");
		QZoneCheckData checkData = QZoneCheckData.getInstance();
		packet.put("uin", checkData.getUin());
		packet.put("sid", checkData.getSid());
		packet.put("version", Integer.valueOf("1091030"));
		packet.setServantName(ALBUM_SERVER);
				
		int cmd = b.getInt("QZ_requestTyPe");
		
		UniAttribute extraData = null;
				
		// Each case picks the server function and copies named fields from the bundle; the builder
		// methods below must use the same keys and types, since Bundle getters return 0, false or
		// null for missing keys.
		switch (cmd) {
		case 401:
			packet.setFuncName("getAlbumList");
			extraData = new UniAttribute();
			extraData.setEncodeName("utf8");
			extraData.put("uin", b.getLong("uin"));
			extraData.put("ps", b.getInt("ps"));
			extraData.put("pn", b.getInt("pn"));
			extraData.put("isvisible", b.getBoolean("isvisible"));
		break;
		
		case 402:
			packet.setFuncName("getPhotoList");
			extraData = new UniAttribute();
			extraData.setEncodeName("utf8");			
			extraData.put("uin", b.getLong("uin"));
			extraData.put("albumid", b.getString("albumid"));
			extraData.put("ps", b.getInt("ps"));
			extraData.put("pn", b.getInt("pn"));			
		break;
		case 403:
			packet.setFuncName("isValid");
			extraData = new UniAttribute();
			extraData.setEncodeName("utf8");			
			extraData.put("uin", b.getLong("uin"));
			extraData.put("albumid", b.getString("albumid"));
			extraData.put("password", b.getString("password"));			
			break;
		case 404:
			packet.setFuncName("addPhotoComment");
			extraData = new UniAttribute();
			extraData.setEncodeName("utf8");			
			extraData.put("muin", b.getLong("muin"));
			extraData.put("albumid", b.getString("albumid"));
			extraData.put("content", b.getString("content"));
			extraData.put("photoid", b.getString("photoid"));
		break;
		
		case 406:
			packet.setFuncName("delPhoto");
			extraData = new UniAttribute();
			extraData.setEncodeName("utf8");
			extraData.put("albumid", b.getString("albumid"));
			extraData.put("sloccode", b.getString("sloccode"));
			extraData.put("lloccode", b.getString("lloccode"));
			extraData.put("uploadTime", b.getInt("uploadTime"));
			extraData.put("forumIndex", b.getInt("forumIndex"));			
		break;
		
		case 407:
			packet.setFuncName("getPhoto");
			extraData = new UniAttribute();
			extraData.setEncodeName("utf8");			
			extraData.put("muin", b.getLong("muin"));
			extraData.put("albumid", b.getString("albumid"));
			extraData.put("photoid", b.getString("photoid"));
			extraData.put("ps", b.getInt("ps"));
			extraData.put("pn", b.getInt("pn"));			
		break;
		
		case 408:
			packet.setFuncName("addReply");
			extraData = new UniAttribute();
			extraData.setEncodeName("utf8");			
			extraData.put("muin", b.getLong("muin"));
			extraData.put("albumid", b.getString("albumid"));
			extraData.put("cmtid", b.getInt("cmtid"));
			extraData.put("replyContent", b.getString("replyContent"));
			extraData.put("photoid", b.getString("photoid"));
			break;
		}
				
		// A request type with no case above leaves extraData null, so no packet is built.
		if(extraData == null)
			return null;
		
		// The body is encrypted with the shared key from QZoneContant; netDataRecieve decrypts
		// replies with the same key.
		Cryptor cry = new Cryptor();
		byte[] encrypt_cannon = cry.encrypt(extraData.encode(), QZoneContant.QZ_TEAKEY);
		packet.put("cannon", encrypt_cannon);	
		
		return packet.encode();
	}
		
	@Override
	public void onRecieveData(Bundle b, FromServiceMsg msg) {
		if(b == null)
			return;
		
		String cmd = msg.serviceCmd;
		// The return value is not used; success is judged from resultCode alone.
		msg.isSuccess();
		
		Bundle extData = msg.extraData;
		if("QzoneService.FSgetAlbumList".equals(cmd)) {
			int resultCode = msg.resultCode; 
			// A resultCode of 1000 is the only value this method handles as success.
			if(resultCode == 1000) {
				mAlbumTotalNum = extData.getInt("total");
				// Ceiling division by the page size: a total of 45 gives 45/20 = 2 with remainder
				// 5, so 3 pages; a total of 40 gives exactly 2.
				mMaxMoreAlbumPage = mAlbumTotalNum / ALBUM_DEFAULT_PAGESIZE ;
				if(mAlbumTotalNum % ALBUM_DEFAULT_PAGESIZE != 0)
					mMaxMoreAlbumPage++;
				
				// With no albums, a first-page reply replaces the list with an empty one, while a
				// later page leaves the list as it is.
				if(mAlbumTotalNum <= 0) {
					if(b.getInt("pn") == 1) {
						mAlbumList = new ArrayList<Album>();
					}
					mAlbumTotalNum = 0;
				}
				else {
					List<Album> albumlist = new ArrayList<Album>();
					
					ArrayList<byte[]> albumBytesList = (ArrayList<byte[]>) extData.getSerializable("albumBytesList");
					if (albumBytesList != null) {
						for (int i = 0; i < albumBytesList.size(); i++) {
							JceInputStream jis = new JceInputStream(
									albumBytesList.get(i));
							Album album = new Album();
							album.readFrom(jis);
							albumlist.add(album);
						}
					}
					
					
					// A single album with an empty id is treated as "no albums": the current list
					// is kept (created empty if needed) and a first-page reply saves it to disk.
					if (albumlist.size() == 1 && albumlist.get(0).albumid != null
							&& albumlist.get(0).albumid.length() == 0) {
						if(mAlbumList == null)
							mAlbumList = new ArrayList<Album>();
						if(b.getInt("pn") == 1)
							AlbumListAccess.getInstance().saveData(mAlbumList, b.getLong("uin"), 1);
					}
					else {
						if(b.getInt("pn") == 1) {
							mAlbumList =  new ArrayList<Album>();
							for (int i = 0; i < albumlist.size(); i++) {
								// The signed-in owner sees every album; any other viewer sees only
								// albums whose privacy is 1 or 4.
								if (b.getLong("uin") == QZoneCheckData
										.getInstance().getUin()) {
									mAlbumList.add(albumlist.get(i));
								} else if (albumlist.get(i).privacy == 1
										|| albumlist.get(i).privacy == 4) {
									mAlbumList.add(albumlist.get(i));
								}
							}
							
							// Matches each shown album to the cached one by id hash; a different
							// total marks the album as changed, and the break stops at the first
							// match.
							if(mFileCacheList != null) {
								for(int i=0;i<mAlbumList.size();i++) {
									for(int j=0;j<mFileCacheList.size();j++) {
										if(mAlbumList.get(i).albumid.hashCode() == mFileCacheList.get(j).albumid.hashCode()) {
											if(mAlbumList.get(i).total != mFileCacheList.get(j).total)
												mAlbumChangeMap.put(mAlbumList.get(i).albumid, "");
											break;
										}
									}
								}
							}
														
							// The unfiltered page becomes the new comparison baseline and is
							// written to disk for this uin.
							mFileCacheList = albumlist;
							AlbumListAccess.getInstance().saveData(albumlist, b.getLong("uin"), 1);
						}
						else
						{
							// Later pages append their filtered albums to the list built by
							// earlier pages.
							for (int i = 0; i < albumlist.size(); i++) {
								if (b.getLong("uin") == QZoneCheckData
										.getInstance().getUin()) {
									mAlbumList.add(albumlist.get(i));
								} else if (albumlist.get(i).privacy == 1
										|| albumlist.get(i).privacy == 4) {
									mAlbumList.add(albumlist.get(i));
								}
							}
						}
					}

					// A reply with fewer than 10 albums asks for the next page at once;
					// updateMoreAlbumList refuses once the page number passes mMaxMoreAlbumPage.
					if(albumlist.size() < 10) { 
						updateMoreAlbumList(b.getLong("uin"));
					}
				}
				
				notifyObserver(3083);
			}else {
				int busiCode = msg.getBusinessFailCode();	// 如果请求失败，获得错误码
				// Code -3 is handled as an empty album list that is saved to disk, with no message
				// shown.
				if(busiCode == -3) {
					mAlbumList =  new ArrayList<Album>();
					AlbumListAccess.getInstance().saveData(mAlbumList, b.getLong("uin"), 1);
				
				}
				else
					showResponseMsg(busiCode);
			}
		}
		else if("QzoneService.FSgetPhotoList".equals(cmd)) {
			int resultCode = msg.resultCode; 
			if(resultCode == 1000) {

				// Recorded before any early return, so updateMorePhotoList can see that this page
				// was answered.
				mLastPhotoListResBundle = b;
				int totalNum = extData.getInt("total");
						
				// With no photos, only a first-page reply clears the list; mPhotoTotalNum is not
				// changed here.
				if(totalNum <=0 ) {
					if(b.getInt("pn") == 1) {
						mPhotoList = new ArrayList<Photo>();
					}
				}
				else {
					List<Photo> photolist = new ArrayList<Photo>();										
					ArrayList<byte[]> photoBytesList = (ArrayList<byte[]>) extData.getSerializable("photoBytesList");
					if (photoBytesList != null) {
						for (int i = 0; i < photoBytesList.size(); i++) {
							JceInputStream jis = new JceInputStream(
									photoBytesList.get(i));
							Photo photo = new Photo();
							photo.readFrom(jis);
							photolist.add(photo);
						}
					}											
										
					// A later page is merged only while the same album is selected and a list
					// already exists; otherwise the method returns without notifying.
					if(b.getInt("pn") != 1) {

						if(b.getString("albumid").hashCode() != mcurAdbumId)
							return;
						if(mPhotoList == null)
							return;
					
						mPhotoTotalNum = totalNum;
						// If the held list belongs to another album (checked on its first photo),
						// it is dropped so the next getPhotoList reloads from scratch.
						if(mPhotoList.size() > 0 && mcurAdbumId != mPhotoList.get(0).albumid.hashCode()) {
							mPhotoList = null;							
							return;
						}
						
						// Before saving, only the first photo keeps albumid and albumname and
						// every photo loses its image URLs; this is why album checks here always
						// look at index 0.
						for(int i=0;i<photolist.size();i++) {
							if(i > 0) {
								photolist.get(i).albumid = "";
								photolist.get(i).albumname = "";
							}
							photolist.get(i).damnimgurl = "";
							photolist.get(i).thumbnail = "";
						}
						
						
						// The same stripped objects are saved to disk and then appended to
						// mPhotoList.
						PhotoListAccess.getInstance().saveData(photolist, b.getLong("uin"), "");
						for(int i=0;i<photolist.size();i++) {
							mPhotoList.add(photolist.get(i));
						}
					}	
					else {						
						// A first page is always saved to disk, but becomes mPhotoList only if its
						// album is still the selected one.
						for(int i=0;i<photolist.size();i++) {
							if(i > 0) {
								photolist.get(i).albumid = "";
								photolist.get(i).albumname = "";								
							}
							photolist.get(i).damnimgurl = "";
							photolist.get(i).thumbnail = "";
						}
						PhotoListAccess.getInstance().saveData(photolist, b.getLong("uin"), "");
						
						if(b.getString("albumid").hashCode() == mcurAdbumId) {
							mPhotoList = photolist;
							mPhotoTotalNum = totalNum;
						}
					}
					
					// Once photos for a changed album have loaded, its mark is cleared so the
					// album is not fetched again. An empty page leaves the mark in place.
					if(photolist.size() > 0 && mAlbumChangeMap.get(photolist.get(0).albumid) != null)
						mAlbumChangeMap.remove(photolist.get(0).albumid);
				}								
				
				// Reached only when no early return was taken above.
				notifyObserver(401);				
			}else {
				int busiCode = msg.getBusinessFailCode();	// 如果请求失败，获得错误码												
				// Code -4 shows a fixed "content does not exist" message; other codes go to
				// showResponseMsg.
				if(busiCode == -4) {
					notifyTostaError(-10006,
							"该条内容不存在");
				}
				else showResponseMsg(busiCode);
																
			}
		}
		else if("QzoneService.FSgetPhoto".equals(cmd)) {
			int resultCode = msg.resultCode; 
			if(resultCode == 1000) {
				// One photo and its comment list are decoded; the photo's own uin, albumid and
				// photoid form the comment cache key.
				byte[] tmp = extData.getByteArray("photoBytes");
				JceInputStream jisPhoto = new JceInputStream(tmp);
				Photo photo = new Photo();
				photo.readFrom(jisPhoto);

				List<PhotoCmt> commentlist = new ArrayList<PhotoCmt>();
				ArrayList<byte[]> commentBytesList = (ArrayList<byte[]>) extData.getSerializable("commentBytesList");
				if (commentBytesList != null) {
					for (int i = 0; i < commentBytesList.size(); i++) {
						JceInputStream jis = new JceInputStream(
								commentBytesList.get(i));
						PhotoCmt photoCmt = new PhotoCmt();
						photoCmt.readFrom(jis);
						commentlist.add(photoCmt);
					}
				}
				// Comments are sorted oldest first; the key must match the one getPhotoCmt builds
				// from muin, albumid and photoid.
				if(commentlist != null) {
					if(commentlist.size() > 1)
						Collections.sort(commentlist, new ListComparator());
					mPhotoCmtHashMap.put(new StringBuilder(String.valueOf(photo.uin)).append("_").append(photo.albumid).append("_").append(photo.photoid).toString(), commentlist);
				}
				
				notifyObserver(403);				
			}else {
				int busiCode = msg.getBusinessFailCode();	// 如果请求失败，获得错误码																																			
				if(busiCode == -4) {
					notifyTostaError(-10006,
							"该条内容不存在");
				}																
				else showResponseMsg(busiCode);																			
			}
		}
		else if("QzoneService.FSaddPhotoComment".equals(cmd)) {
			int resultCode = msg.resultCode; 
			if(resultCode == 1000) {	

				// The observer is cast to UIDataObserver to post message 4001 telling the UI the
				// comment was posted.
				if(getDataObsver() != null)
					((UIDataObserver)getDataObsver()).sendEmptyMessage(4001);					
				
				// Posting a comment marks the shared feed data as needing a reload.
				QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
				
				// Fetches page 1 of the photo with 20 comments again, so the new comment reaches
				// mPhotoCmtHashMap.
				updateGetPhoto(b.getLong("muin"), b.getString("albumid"), b.getString("photoid"), 20, 1);
			}
			else {
				
				int busiCode = msg.getBusinessFailCode();	// 如果请求失败，获得错误码
				showResponseMsg(busiCode);				
			}
		}
		else if("QzoneService.FSaddReply".equals(cmd)) {
			int resultCode = msg.resultCode; 
			if(resultCode == 1000) {
								
				if(getDataObsver() != null)
					((UIDataObserver) getDataObsver()).sendEmptyMessage(4002);			
				
				QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
				
				// The cached comments are dropped first, so getPhotoCmt finds nothing and sends a
				// fresh fetch.
				mPhotoCmtHashMap.remove(new StringBuilder(String.valueOf(b.getLong("muin"))).append("_").append(b.getString("albumid")).append("_").append(b.getString("photoid")).toString());
				
				getPhotoCmt(b.getLong("muin"), b.getString("albumid"), b.getString("photoid"));
			}			
		}
		else {
			
			// Any other service command only reports its business fail code.
			int busiCode = msg.getBusinessFailCode();	// 如果请求失败，获得错误码
			showResponseMsg(busiCode);
			
		}
	}

	@Override
	public void netDataRecieve(Bundle b, byte[] data, int dataSize) {
		if(b == null)
			return;
		try {
		UniPacket packet = new UniPacket();
		packet.setEncodeName("utf8");
		packet.decode(data);

		// The base class checks the packet-level iRet before the body is decrypted.
		int iRet = ((Integer) packet.get("iRet")).intValue();
		if(super.checkIRet(iRet) == false)
			return;
	
		UniAttribute attr = new UniAttribute();
		attr.setEncodeName("utf8");
		byte[] cannon = (byte[]) packet.get("cannon");
		
		Cryptor cry = new Cryptor();
		byte[] decrypted_cannon = cry.decrypt(cannon, QZoneContant.QZ_TEAKEY);
		attr.decode(decrypted_cannon);
		
		
		int cmd = b.getInt("QZ_requestTyPe");
		int ret = ((Integer) attr.get("ret")).intValue();		
		// A negative ret ends handling: three request types show a fixed toast for -4, and the
		// rest go through showResponseMsg, with an album-list -3 also saving an empty list first.
		if(ret < 0) {			
			
			if(cmd == 407 && ret == -4)
			{
				notifyTostaError(-10006,
						"该条内容不存在或者已经被删除");
			}
			else if(cmd == 402 && ret == -4)
			{
				notifyTostaError(-10006,
						"该条内容不存在或者已经被删除");
			}
			else if(cmd == 404 && ret == -4)
			{
				notifyTostaError(201,
						"评论发表不成功,有可能该图片已经被删除!");
			}			
			else {
			
				if(cmd == 401 && ret == -3) {
										
					mAlbumList =  new ArrayList<Album>();
					AlbumListAccess.getInstance().saveData(mAlbumList, b.getLong("uin"), 1);
				}
				
				showResponseMsg(ret);
			}
			return ;
		}
		if(401 == cmd) {
						
			// A successful album-list reply clears the reload flag so getAlbumList serves from
			// memory again.
			setNeedUpdate(false);

			mAlbumTotalNum = ((Integer) attr.get("total")).intValue();
			mMaxMoreAlbumPage = mAlbumTotalNum / ALBUM_DEFAULT_PAGESIZE ;
			if(mAlbumTotalNum % ALBUM_DEFAULT_PAGESIZE != 0)
				mMaxMoreAlbumPage++;
			
			if(mAlbumTotalNum <= 0) {
				if(b.getInt("pn") == 1) {
					
					mAlbumList = new ArrayList<Album>();
				}
				mAlbumTotalNum = 0;
			}
			else {
				// Decoded albums come straight from the attributes; from here on the steps match
				// the service-message path above.
				List<Album> albumlist = (List<Album>) attr.get("albumlist");
				if (albumlist.size() == 1 && albumlist.get(0).albumid != null
						&& albumlist.get(0).albumid.length() == 0) {
					if(mAlbumList == null)
						mAlbumList = new ArrayList<Album>();
					if(b.getInt("pn") == 1)
						AlbumListAccess.getInstance().saveData(mAlbumList, b.getLong("uin"), 1);
				}
				else {
					if(b.getInt("pn") == 1) {
						mAlbumList = new ArrayList<Album>();
						for (int i = 0; i < albumlist.size(); i++) {
							if (b.getLong("uin") == QZoneCheckData
									.getInstance().getUin()) {
								mAlbumList.add(albumlist.get(i));
							} else if (albumlist.get(i).privacy == 1
									|| albumlist.get(i).privacy == 4) {
								mAlbumList.add(albumlist.get(i));
							}
						}
						
						if(mFileCacheList != null) {
							for(int i=0;i<mAlbumList.size();i++) {
								for(int j=0;j<mFileCacheList.size();j++) {
									if(mAlbumList.get(i).albumid.hashCode() == mFileCacheList.get(j).albumid.hashCode()) {
										if(mAlbumList.get(i).total != mFileCacheList.get(j).total)
											mAlbumChangeMap.put(mAlbumList.get(i).albumid, "");
										break;
									}
								}
							}
						}
													
						mFileCacheList = albumlist;
						AlbumListAccess.getInstance().saveData(albumlist, b.getLong("uin"), 1);
					}
					else
					{
						for (int i = 0; i < albumlist.size(); i++) {
							if (b.getLong("uin") == QZoneCheckData
									.getInstance().getUin()) {
								mAlbumList.add(albumlist.get(i));
							} else if (albumlist.get(i).privacy == 1
									|| albumlist.get(i).privacy == 4) {
								mAlbumList.add(albumlist.get(i));
							}
						}
					}
				}
				
				if(albumlist.size() < 10) { 
					updateMoreAlbumList(b.getLong("uin"));
				}

			}
			notifyObserver(3083);
		}
		else if(402 == cmd){
						
			mLastPhotoListResBundle = b;
			// Same flow as the service-message photo-list path, with the list read directly from
			// the attributes.
			int totalNum = ((Integer) attr.get("total")).intValue();
			
			if(totalNum <=0 ) {
				if(b.getInt("pn") == 1) {
					mPhotoList = new ArrayList<Photo>();
				}
			}
			else {
				List<Photo> photolist = (List<Photo>) attr.get("photolist");	
										
				if(b.getInt("pn") != 1) {
					
					if(b.getString("albumid").hashCode() != mcurAdbumId)
						return;
					if(mPhotoList == null)
						return;
																		
					mPhotoTotalNum = totalNum;					
					if(mPhotoList.size() > 0 && mcurAdbumId != mPhotoList.get(0).albumid.hashCode()) {
						mPhotoList = null;
																							
						return;
					}
					
					for(int i=0;i<photolist.size();i++) {
						if(i > 0) {
							photolist.get(i).albumid = "";
							photolist.get(i).albumname = "";
						}
						photolist.get(i).damnimgurl = "";
						photolist.get(i).thumbnail = "";
					}
																
					PhotoListAccess.getInstance().saveData(photolist, b.getLong("uin"), "");
					for(int i=0;i<photolist.size();i++) {
						mPhotoList.add(photolist.get(i));
					}
				}	
				else {						
					for(int i=0;i<photolist.size();i++) {
						if(i > 0) {
							photolist.get(i).albumid = "";
							photolist.get(i).albumname = "";								
						}
						photolist.get(i).damnimgurl = "";
						photolist.get(i).thumbnail = "";
					}
															
					PhotoListAccess.getInstance().saveData(photolist, b.getLong("uin"), "");
														
					if(b.getString("albumid").hashCode() == mcurAdbumId) {
						mPhotoList = photolist;						
						mPhotoTotalNum = totalNum;
					}
				}
				
				if(photolist.size() > 0 && mAlbumChangeMap.get(photolist.get(0).albumid) != null)
					mAlbumChangeMap.remove(photolist.get(0).albumid);
			}
			
			notifyObserver(401);
		}
		else if(404 == cmd){
			if(getDataObsver() != null)
				((UIDataObserver)getDataObsver()).sendEmptyMessage(4001);					
			
			QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
			
			updateGetPhoto(b.getLong("muin"), b.getString("albumid"), b.getString("photoid"), 20, 1);
		}
		else if(407 == cmd) {
						
			// The photo and its comments arrive decoded; comments are cached under the photo's own
			// uin_albumid_photoid key.
			Photo photo = (Photo) attr.get("photo");
			List<PhotoCmt> commentlist = (List<PhotoCmt>) attr.get("commentlist");
						
			if(commentlist != null) {
				if(commentlist.size() > 1)
					Collections.sort(commentlist, new ListComparator());
				mPhotoCmtHashMap.put(new StringBuilder(String.valueOf(photo.uin)).append("_").append(photo.albumid).append("_").append(photo.photoid).toString(), commentlist);
			}
				
			notifyObserver(403);
		}		
		else if(408 == cmd) {
			if(getDataObsver() != null)
				((UIDataObserver) getDataObsver()).sendEmptyMessage(4002);			
			
			QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
			
			mPhotoCmtHashMap.remove(new StringBuilder(String.valueOf(b.getLong("muin"))).append("_").append(b.getString("albumid")).append("_").append(b.getString("photoid")).toString());
			
			getPhotoCmt(b.getLong("muin"), b.getString("albumid"), b.getString("photoid"));
		}
		} catch (Exception e) {
			// malformed or undecodable responses are ignored
		}
	}
	
	/**
	 * True only for the uin being paged while requested pages are fewer than the total: with 3
	 * pages and page 2 requested it returns true.
	 */
	public boolean haveMore(long uin)
	{
		if(mCurUin != uin)
			return false;
		if(mMaxMoreAlbumPage > mMoreAlbumPage) 
			return true;
		return false;
	}
	
	/**
	 * Resets album paging to page 1 before the request so haveMore and updateMoreAlbumList start
	 * over for this uin.
	 */
	public void updateGetAlbumList(long uin)
	{
		mCurUin = uin;
		mMoreAlbumPage = 1;
		mAlbumTotalNum = 0;
		mMaxMoreAlbumPage = 0;
		Bundle b = new Bundle();
		b.putInt("QZ_requestTyPe", 401);
		b.putLong("uin", uin);
		b.putInt("ps", ALBUM_DEFAULT_PAGESIZE);
		b.putInt("pn", mMoreAlbumPage);
		b.putBoolean("isvisible", false);
		QZoneNetCMD cmd = new QZoneNetCMD(b, this);
		cmd.excute();
	}
	
	/**
	 * The page number goes up before the check and stays up when refused: with 3 pages and page 3
	 * already requested, it becomes 4 and false is returned.
	 */
	public boolean updateMoreAlbumList(long uin)
	{
		if(mCurUin != uin || mAlbumList == null) 
			return false;
		
		mMoreAlbumPage++;
		if(mMaxMoreAlbumPage < mMoreAlbumPage)
			return false;
				
		Bundle b = new Bundle();
		b.putInt("QZ_requestTyPe", 401);
		b.putLong("uin", uin);
		b.putInt("ps", ALBUM_DEFAULT_PAGESIZE);
		b.putInt("pn", mMoreAlbumPage);
		b.putBoolean("isvisible", false);
		QZoneNetCMD cmd = new QZoneNetCMD(b, this);
		cmd.excute();
		
		return true;
	}
	
	/**
	 * Selects the album by id hash and seeds the photo total from the album list entry, if one is
	 * found, until the reply reports the real total.
	 */
	public synchronized void updateGetPhotoList(long uin, String albumid)
	{			
		
		mCurUin = uin;
		mcurAdbumId = albumid.hashCode();
		mMorePhotoPage = 1;
		mPhotoTotalNum = 0;
		mLastPhotoListResBundle = null;
		if(mAlbumList != null) {
			for(int i=0;i<mAlbumList.size();i++) {
				if(mcurAdbumId == mAlbumList.get(i).albumid.hashCode()) {
					mPhotoTotalNum = mAlbumList.get(i).total;
					break;
				}
			}
		}
		
		Bundle b = new Bundle();
		b.putInt("QZ_requestTyPe", 402);
		b.putLong("uin", uin);
		b.putString("albumid", albumid);
		b.putInt("ps",  ALBUM_DEFAULT_PAGESIZE);
		b.putInt("pn", mMorePhotoPage);
		QZoneNetCMD cmd = new QZoneNetCMD(b, this);
		cmd.excute();
	}
	
	/**
	 * Gives false when nothing is requested, for a different uin or album, when the list is
	 * complete or while a page is still pending.
	 */
	public synchronized boolean updateMorePhotoList(long uin, String albumid)
	{
		
		if(mCurUin != uin)
			return false;
		
		if(mcurAdbumId != albumid.hashCode()) 
			return false;
		
		if(mAlbumList != null) {
			for(int i=0;i<mAlbumList.size();i++) {
				if(mcurAdbumId == mAlbumList.get(i).albumid.hashCode()) {
					mPhotoTotalNum = mAlbumList.get(i).total;
					break;
				}
			}
		}
						
		// Before any network page arrives, more photos are served from disk into mPrePhotoList;
		// with no disk list at all it returns true without sending a request.
		if(mPhotoList == null) {
			if(mPrePhotoList != null && mPrePhotoList.size() > 0) {
				// The disk list already covers the album total, so there is nothing more to load.
				if(mPrePhotoList.size() >= mPhotoTotalNum) {					
												
					return false;
				}
				
				List<Photo> tmpList = null;
				// Reads up to 20 more cached photos starting after those already shown.
				tmpList = PhotoListAccess.getInstance().getData(uin, albumid, mPrePhotoList.size(), 20);
				
								
				// Disk is used up: the disk list is promoted to mPhotoList and paging resumes from
				// the network, e.g. 45 cached photos give 45/20+1 = page 3, which is then
				// requested below.
				if(tmpList == null || tmpList.size() == 0) {
					
					mPhotoList = mPrePhotoList;
					mPrePhotoList = null;
					mMorePhotoPage = (mPhotoList.size() / ALBUM_DEFAULT_PAGESIZE) + 1;
					
				}
				else
				{
					// Disk had more photos: they are appended, observers notified, and no network
					// request is sent.
					for(int i=0;i<tmpList.size();i++) {
						mPrePhotoList.add(tmpList.get(i));
					}
										
					 notifyObserver(401);
					return false;
				}
			}
					
			else
				return true;
		}
		else {
		
			// The page advances only after the reply for the current page has arrived, which stops
			// the same next page from being requested twice.
			if(mLastPhotoListResBundle == null)
				return false;
			if(mLastPhotoListResBundle.getInt("pn") != mMorePhotoPage)
				return false;

			mMorePhotoPage++;
		}
		// Stops once the list holds at least the known total.
		if(mPhotoTotalNum <= mPhotoList.size()) {
			return false;
		}
		
		
		Bundle b = new Bundle();
		b.putInt("QZ_requestTyPe", 402);
		b.putLong("uin", uin);
		b.putString("albumid", albumid);
		b.putInt("ps", ALBUM_DEFAULT_PAGESIZE);
		b.putInt("pn", mMorePhotoPage);
		QZoneNetCMD cmd = new QZoneNetCMD(b, this);
		cmd.excute();
				
		return true;
	}
	
	/**
	 * Builds a request-type 403 bundle carrying the album password.
	 */
	public void updateIsValid(long uin, String albumid, String password) {
		Bundle b = new Bundle();
		b.putInt("QZ_requestTyPe", 403);
		b.putLong("uin", uin);
		b.putString("albumid", albumid);
		b.putString("password", password);
		QZoneNetCMD cmd = new QZoneNetCMD(b, this);
		cmd.excute();
	}
	
	/**
	 * The reply path refreshes the photo and its comments once the comment is accepted.
	 */
	public void addPhotoComment(long muin, String albumid, String content, String photoid) {
		Bundle b = new Bundle();
		b.putInt("QZ_requestTyPe", 404);
		b.putLong("muin", muin);
		b.putString("albumid", albumid);
		b.putString("content", content);
		b.putString("photoid", photoid);
		QZoneNetCMD cmd = new QZoneNetCMD(b, this);
		cmd.excute();
	}	
	
	/**
	 * The reply path clears and refetches the cached comments for this photo.
	 */
	public void updateAddCommentReply(long muin, String albumid, int cmtid, String replyContent, String photoid) {
		Bundle b = new Bundle();
		b.putInt("QZ_requestTyPe", 408);
		b.putLong("muin", muin);
		b.putString("albumid", albumid);
		b.putInt("cmtid", cmtid);
		b.putString("replyContent",replyContent);
		b.putString("photoid", photoid);
		QZoneNetCMD cmd = new QZoneNetCMD(b, this);
		cmd.excute();
	}
	
	/**
	 * No uin is put in this bundle; the session uin still goes into the outer packet in createUrl.
	 */
	public void delPhoto(String albumid, String sloccode,String lloccode, int uploadTime, int forumIndex) {
		Bundle b = new Bundle();
		b.putInt("QZ_requestTyPe", 406);
		b.putString("albumid", albumid);
		b.putString("sloccode", sloccode);
		b.putString("lloccode", lloccode);
		b.putInt("uploadTime", uploadTime);
		b.putInt("forumIndex", forumIndex);
		QZoneNetCMD cmd = new QZoneNetCMD(b, this);
		cmd.excute();
	}
	
	/**
	 * Comments for the photo arrive in the reply and are cached for getPhotoCmt.
	 */
	public void updateGetPhoto(long muin, String albumid,  String photoid, int ps, int pn) {
		Bundle b = new Bundle();
		b.putInt("QZ_requestTyPe", 407);
		b.putLong("muin", muin);
		b.putString("albumid", albumid);
		b.putString("photoid", photoid);
		b.putInt("ps", ps);
		b.putInt("pn", pn);
		QZoneNetCMD cmd = new QZoneNetCMD(b, this);
		cmd.excute();
	}
	
	/**
	 * Read-once: a cached list is returned and removed; with nothing cached a fetch is sent and
	 * null is returned, and the list becomes available after the 403 notification.
	 */
	public List<PhotoCmt> getPhotoCmt(long muin, String albumid, String photoid) {	
		List<PhotoCmt> tmpList = null; 
		tmpList = mPhotoCmtHashMap.get(new StringBuilder(String.valueOf(muin)).append("_").append(albumid).append("_").append(photoid).toString());
		if(tmpList == null) {
			updateGetPhoto(muin, albumid, photoid, 20, 1);	
		}
		else
		{
			mPhotoCmtHashMap.remove(new StringBuilder(String.valueOf(muin)).append("_").append(albumid).append("_").append(photoid).toString());
		}
		
		return tmpList;
	}
	
	/**
	 * Orders comments by ascending cmttime.
	 */
	class ListComparator implements Comparator<PhotoCmt> { 
		@Override
		public int compare(PhotoCmt arg0, PhotoCmt arg1) { 
			return arg0.cmttime > arg1.cmttime ? 1 : -1; 
		} 
	}
		
	
	/**
	 * A new uin drops the in-memory list; with no list or the reload flag set, the filtered first
	 * disk page (or null) is returned and a network page 1 is requested, otherwise the in-memory
	 * list is returned.
	 */
	@Override
	public List<Album> getAlbumList(long uin) {
		if (mCurUin != uin) {
			mCurUin = uin;
			mAlbumList = null;
		}

		List<Album> retList = null;
		if (mAlbumList == null || isNeedUpdate()) {

			List<Album> tmpList = null;
			tmpList = AlbumListAccess.getInstance().getData(uin, 0,
					ALBUM_DEFAULT_PAGESIZE);
			if (tmpList != null && tmpList.size() > 0) {
				retList = new ArrayList<Album>();
				for (int i = 0; i < tmpList.size(); i++) {
					if (uin == QZoneCheckData.getInstance().getUin()) {
						retList.add(tmpList.get(i));
					} else if (tmpList.get(i).privacy == 1
							|| tmpList.get(i).privacy == 4) {
						retList.add(tmpList.get(i));
					}
				}
			}
			
			// The filtered disk list becomes the comparison baseline; it is null when disk holds
			// nothing.
			mFileCacheList = retList;

			updateGetAlbumList(uin);
		} else
			retList = mAlbumList;

		return retList;
	}
	

	/**
	 * Changing uin or album drops the held lists; the result comes from mPhotoList, then
	 * mPrePhotoList, then the disk cache, and requests go out when disk is empty or the album is
	 * marked changed.
	 */
	@Override
	public List<Photo> getPhotoList(long uin, String adbumId) {
		if(mCurUin != uin) {
			mCurUin = uin;
			mPhotoList = null;
		}
		
		if(mcurAdbumId != adbumId.hashCode()) {
			mcurAdbumId = adbumId.hashCode();
			mPhotoList = null;
			mPrePhotoList = null;			
		}
		
		List<Photo> retList = null;
		if(mPhotoList == null) {
			if(mPrePhotoList != null) {
				retList = mPrePhotoList;
			}
			else
			{	
				// Empty disk cache: a network request is sent and null is returned until the reply
				// arrives.
				retList = PhotoListAccess.getInstance().getData(uin, adbumId, 0, 20);
				if(retList == null || retList.size() == 0) {
					
					updateGetPhotoList(uin, adbumId);
					retList = null;
				}
				
				// A changed album is refetched even though its disk copy is returned for now.
				if(mAlbumChangeMap.get(adbumId) != null)
					updateGetPhotoList(uin, adbumId);
				
				mPrePhotoList = retList;
			}
		}
		else
		{
			// Once a network list exists the disk list is no longer needed.
			mPrePhotoList = null;
			if(mAlbumChangeMap.get(adbumId) != null)
				updateGetPhotoList(uin, adbumId);
			retList = mPhotoList;
		}
		return retList;
	}
	
	public boolean isPhotoListNeedRefresh(String adbumId) {
				
		// True while the album is marked as changed and its photos have not yet been reloaded.
		return mAlbumChangeMap.get(adbumId) != null;
	}
	
	@Override
	public Photo getPhoto(String photoid) {				
		return null;
	}
	
	@Override
	public boolean compareRquestBundle(Bundle a, Bundle b) {
		if(a == null || b == null)
			return false;
		int type = a.getInt("QZ_requestTyPe");
		if(type != b.getInt("QZ_requestTyPe"))
			return false;
		switch (type) {
		case 401:
			if(a.getLong("uin") != b.getLong("uin"))
				return false;
			if(a.getInt("pn") != b.getInt("pn"))
				return false;
		break;
		case 402:
			if(a.getLong("uin") != b.getLong("uin"))
				return false;
			if(a.getInt("pn") != b.getInt("pn"))
				return false;
			if(compareStr(a.getString("albumid"), b.getString("albumid")) == false)
				return false;
		break;
		case 403:
			if(a.getLong("uin") != b.getLong("uin"))
				return false;
			if(compareStr(a.getString("albumid"), b.getString("albumid")) == false)
				return false;
		break;
		case 406:
			if(a.getInt("uploadTime") != b.getInt("uploadTime"))
				return false;
			if(a.getInt("forumIndex") != b.getInt("forumIndex"))
				return false;
			if(compareStr(a.getString("albumid"), b.getString("albumid")) == false)
				return false;
			if(compareStr(a.getString("sloccode"), b.getString("sloccode")) == false)
				return false;
			if(compareStr(a.getString("lloccode"), b.getString("lloccode")) == false)
				return false;
		break;
		case 407:
			if(a.getLong("muin") != b.getLong("muin"))
				return false;
			if(a.getInt("pn") != b.getInt("pn"))
				return false;
			if(compareStr(a.getString("photoid"), b.getString("photoid")) == false)
				return false;
		break;
		case 408:
			if(a.getLong("muin") != b.getLong("muin"))
				return false;
			if(compareStr(a.getString("albumid"), b.getString("albumid")) == false)
				return false;
			if(a.getInt("cmtid") != b.getInt("cmtid"))
				return false;
			if(compareStr(a.getString("replyContent"), b.getString("replyContent")) == false)
				return false;
			if(compareStr(a.getString("photoid"), b.getString("photoid")) == false)
				return false;
		break;
		case 404:
			if(a.getLong("muin") != b.getLong("muin"))
				return false;
			if(compareStr(a.getString("albumid"), b.getString("albumid")) == false)
				return false;
			if(compareStr(a.getString("content"), b.getString("content")) == false)
				return false;
			if(compareStr(a.getString("photoid"), b.getString("photoid")) == false)
				return false;
		break;
		}
		
		return true;
	}
	
	@Override
	public boolean updateMore(long uin, String albumId) {		
		return updateMorePhotoList(uin, albumId);
	}
	
	@Override
	public boolean isPhotoListNeedUpdate(String albumId) {		
		return isPhotoListNeedRefresh(albumId);
	}	
}
