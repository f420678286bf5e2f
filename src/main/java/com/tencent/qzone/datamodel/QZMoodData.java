/*
 * Keeps one shared cache of mood posts for a single user, plus the comments and comment replies
 * fetched for individual posts, and runs the network requests that fill it. Each update* method
 * puts a request type and its parameters in a Bundle and hands it to a QZoneNetCMD with this
 * object. createUrl turns such a Bundle into an encoded request. Replies come back either as a
 * UniPacket with an encrypted payload (netDataRecieve) or as a service message carrying JCE byte
 * arrays (onRecieveData); both store results in the fields below and notify observers. The getters
 * then read that cached state.
 */
package com.tencent.qzone.datamodel;

import android.os.Bundle;

import cannon.Mood;

import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.q1.jce.wup.UniPacket;
import com.tencent.q1.jutil.crypto.Cryptor;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.datamodel.DataFileAccess.MoodAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QZMoodData extends QZoneBaseData {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Lazily created singleton; dataReset only clears this reference, so the next getInstance
	 * builds a fresh object with empty maps while older references keep their state.
	 */
	static QZMoodData mThis = null;
	/**
	 * Besides being the user whose list is held, the getters compare against this value to decide
	 * whether mMoodList, mTotalNum and the paging state belong to the caller's uin.
	 */
	long mCurUin = 0;//保证数据延续性，同一个uin
	/**
	 * One-based page number sent as "pn"; updateMoodList sets it back to 1, and so does
	 * getMoodList when the uin changes.
	 */
	int mCurPage = 1;
	/**
	 * Total count from the last list reply; updateMoreMoodList compares it with the size of
	 * mMoodList to decide whether more pages remain.
	 */
	int mTotalNum = 0;
	/**
	 * Pages loaded from the server for mCurUin, with null meaning the first page has not arrived
	 * yet; a page-1 reply replaces it and later pages are appended to it.
	 */
	List<Mood> mMoodList = null;
	/**
	 * First page read from local storage through MoodAccess; getMoodList returns it while the
	 * first server page is still pending.
	 */
	List<Mood> mPreMoodList = null;
	private HashMap<String, List<Mood>> mReplyListMap = new HashMap<String, List<Mood>>();
	/**
	 * Keyed by mood tid; filled by request type 204 replies and consumed by getMood.
	 */
	private HashMap<String, MoodWithComment> mCommentHashMap = new HashMap<String, MoodWithComment>();
	/**
	 * Keyed by tid + "_" + cmtid; for example, tid "a1" and cmtid "c9" give the key "a1_c9".
	 */
	private HashMap<String, List<Mood>> mCommentReplyMap = new HashMap<String, List<Mood>>();
    /**
     * Used only when handling a 204 reply, to update the comment count of the matching feed entry
     * in QZoneFeedData.
     */
    String mFeedKey;
    
	public void setFeedKey(String FeedKey){
		mFeedKey = FeedKey;
	}

	public static QZMoodData getInstance() {
		if (mThis == null) {
			mThis = new QZMoodData();
		}
		return mThis;
	}

	@Override
	public void dataReset() {
		mThis = null;
	}
	@Override
	public void clearDataCache(){
		mPreMoodList = null;
		mCommentHashMap.clear();
		mReplyListMap.clear();
		mCommentReplyMap.clear();
	}

	/**
	 * Always requests page 1 (type 201, page size 20), so the reply replaces mMoodList rather than
	 * appending to it.
	 */
	public void updateMoodList(long uin) {
		mCurUin = uin;
		mCurPage = 1;
		Bundle bundle = new Bundle();
		bundle.putLong("uin", uin);
		bundle.putInt("ps", MOOD_DEFAULT_PAGESIZE);
		bundle.putInt("pn", mCurPage);
		bundle.putInt("QZ_requestTyPe", 201);
		QZoneNetCMD cmd = new QZoneNetCMD(bundle, this);
		cmd.excute();
	}

	/**
	 * Returns true without sending anything when the uin differs or no list is loaded yet, telling
	 * the caller the first page must be fetched first. Otherwise it asks for the next page only
	 * while mTotalNum exceeds the loaded count. For example, with a total of 45 and 40 loaded,
	 * page 3 is requested and true is returned; with all 45 loaded, false is returned.
	 */
	public boolean updateMoreMoodList(long uin) {
		if (!(mCurUin == uin && mMoodList != null)) {
			return true; // 需要首先更新第一页内容
		} else if (mCurUin == uin) {
			mCurPage++;
			if (mMoodList != null && mTotalNum > mMoodList.size()) {
				Bundle bundle = new Bundle();
				bundle.putLong("uin", uin);
				bundle.putInt("ps", MOOD_DEFAULT_PAGESIZE);
				bundle.putInt("pn", mCurPage);
				bundle.putInt("QZ_requestTyPe", 201);
				QZoneNetCMD cmd = new QZoneNetCMD(bundle, this);
				cmd.excute();
				return true;
			}
		}
		return false; 
	}

	@Override
	public void netError(Bundle bundle) {
		if (bundle != null){
			super.netError(bundle);
			int requestTyPe = bundle.getInt("QZ_requestTyPe");
			switch (requestTyPe) {
			case 201:
				notifyObserver(3080);
				break;
			}
		}
	}	
	
	@Override
	public byte[] createUrl(Bundle bundle) {
		try {
			if (!checkRequest(bundle)) {
				return null;
			}
			UniPacket rs = new UniPacket();
			// The request id comes from "QZ_requestId" in the bundle; none of the update* methods
			// in this class set it.
			rs.setRequestId(bundle.getInt("QZ_requestId"));
			rs.setEncodeName("utf8");
			QZoneCheckData ck = QZoneCheckData.getInstance();
			rs.put("uin", ck.getUin());
			rs.put("sid", ck.getSid());
			rs.put("version", 1091030);
			rs.setServantName("MoodServer");
			UniAttribute params = null;
			int requestTyPe = bundle.getInt("QZ_requestTyPe");
			switch (requestTyPe) {
			case 201:
				rs.setFuncName("getMoodListNew");
				rs.put("mask", 2);
				params = new UniAttribute();
				params.setEncodeName("utf8");
				params.put("uin", bundle.getLong("uin"));
				params.put("ps", bundle.getInt("ps"));
				params.put("pn", bundle.getInt("pn"));
				break;
			case 202:
				rs.setFuncName("addMoodNew");
				params = new UniAttribute();
				params.setEncodeName("utf8");
				params.put("uin", bundle.getLong("uin"));
				params.put("emotion", bundle.getInt("emotion"));
				params.put("tweet", true);
				params.put("con", bundle.getString("con"));
				break;
			case 203:
				rs.setFuncName("addCommentNew");
				params = new UniAttribute();
				params.setEncodeName("utf8");
				params.put("tid", bundle.getString("tid"));
				params.put("buid", bundle.getLong("buid"));
				params.put("con", bundle.getString("con"));
				break;
			case 204:
				rs.setFuncName("getMoodNew");
				params = new UniAttribute();
				params.setEncodeName("utf8");
				params.put("buid", bundle.getLong("buid"));
				params.put("tid", bundle.getString("tid"));
				params.put("ps", bundle.getInt("ps"));
				params.put("pn", bundle.getInt("pn"));
				break;
			case 206:
				rs.setFuncName("addReplyNew");
				params = new UniAttribute();
				params.setEncodeName("utf8");
				params.put("tid", bundle.getString("tid"));
				params.put("buid", bundle.getLong("buid"));
				params.put("cmtid", bundle.getString("cmtid"));
				params.put("cmtuin", bundle.getLong("cmtuin"));
				params.put("con", bundle.getString("con"));
				break;
			case 207:
				rs.setFuncName("getCommentReplyNew");
				params = new UniAttribute();
				params.setEncodeName("utf8");
				params.put("buid", bundle.getLong("buid"));
				params.put("tid", bundle.getString("tid"));
				params.put("cmtuin", bundle.getLong("cmtuin"));
				params.put("cmtid", bundle.getString("cmtid"));
				params.put("ps", bundle.getInt("ps"));
				params.put("pn", bundle.getInt("pn"));
				break;
			default:
				break;
			}
			if (params == null) {
				return null;
			}
			Cryptor cryptor = new Cryptor();
			// The same key is used in netDataRecieve to decrypt the reply payload, so both sides
			// have to change together.
			byte[] dataout = cryptor.encrypt(params.encode(), QZoneContant.QZ_TEAKEY);
			rs.put("cannon", dataout);
			byte[] out = rs.encode();
			return out;
		} catch (Exception ex) {
			return null;
		}
	}
	

	@Override
	public void onRecieveData(Bundle bundle, FromServiceMsg servicemsg) {
		if (bundle == null) {
			return;
		}
		String cmdName = servicemsg.serviceCmd;
		servicemsg.isSuccess();
		Bundle data = servicemsg.extraData;
		if ("QzoneService.FSgetMoodListNew".equals(cmdName)) {
			int errorcode = servicemsg.resultCode;
			if (errorcode == 1000) {
				mTotalNum = data.getInt("total");
				// A zero or negative total empties the list only for page 1; on later pages the
				// list is left as it was. Observers are notified either way.
				if (mTotalNum <= 0) {
					if (bundle.getInt("pn") == 1) {
						mMoodList = new ArrayList<Mood>();
					}
				} else {
					ArrayList<byte[]> moodBytesList = (ArrayList<byte[]>) data
							.getSerializable("moodBytesList");
					List<Mood> moodList = new ArrayList<Mood>();
					if (moodBytesList != null) {
						data.getInt("total");
						for (int i = 0; i < moodBytesList.size(); i++) {
							JceInputStream jis = new JceInputStream(
									moodBytesList.get(i));
							Mood mood = new Mood();
							mood.readFrom(jis);
							moodList.add(mood);
						}
					}
					// Only page 1 is saved to local storage, which getMoodList later reads as
					// mPreMoodList. Appending a later page needs mMoodList to be non-null, which
					// updateMoreMoodList ensures by paging only after a list exists.
					if (bundle.getInt("pn") == 1) {
						mMoodList = moodList;
						MoodAccess.getInstance().saveData(moodList,
								bundle.getLong("uin"));
					} else {
						for (int i = 0; i < moodList.size(); i++) {
							mMoodList.add(moodList.get(i));
						}
					}
				}
				notifyObserver(3052);
			} else {
				int ret = servicemsg.getBusinessFailCode();
				// On failure code -3 the list is replaced by an empty one, and that empty list is
				// also saved so the stored copy matches. Every failure code goes to
				// showResponseMsg.
				if (ret == -3) {
					mMoodList = new ArrayList<Mood>();
					MoodAccess.getInstance().saveData(mMoodList,
							bundle.getLong("uin"));
				}
				showResponseMsg(ret);
			}
		} else if ("QzoneService.FSgetMoodNew".equals(cmdName)) {
			int errorcode = servicemsg.resultCode;
			if (errorcode == 1000) {
				Mood mood = new Mood();
				byte[] moodBytes = data.getByteArray("moodBytes");
				JceInputStream ji = new JceInputStream(moodBytes);
				mood.readFrom(ji);
				ArrayList<byte[]> commentBytesList = (ArrayList<byte[]>) data
						.getSerializable("commentBytesList");
				final List<Mood> tmpList = new ArrayList<Mood>();
				if (commentBytesList != null) {
					// Walks the array from the end, so the server order is reversed: comments c1,
					// c2, c3 are stored as c3, c2, c1.
					for (int i = commentBytesList.size(); i > 0; i--) {
						JceInputStream jis = new JceInputStream(commentBytesList.get(i-1));
						Mood commentMood = new Mood();
						commentMood.readFrom(jis);
						tmpList.add(commentMood);
					}
				}
				MoodWithComment  moodWithComment = new MoodWithComment();
				moodWithComment.mood=mood;
				moodWithComment.commentlist=tmpList;
				moodWithComment.isOldData=false;
				// Stored under the tid of the decoded mood, not under the tid in the request
				// bundle.
				mCommentHashMap.put(mood.tid, moodWithComment);
				notifyObserver(307);
			}
		} else if ("QzoneService.FSgetCommentReplyNew".equals(cmdName)) {
			int errorcode = servicemsg.resultCode;
			if (errorcode == 1000) {
				List<Mood> moodReplyList = new ArrayList<Mood>();
				ArrayList<byte[]> moodReplyListBytes = (ArrayList<byte[]>) data
						.getSerializable("moodReplyListBytes");
				for (int i = 0; i < moodReplyListBytes.size(); i++) {
					JceInputStream jis = new JceInputStream(
							moodReplyListBytes.get(i));
					Mood mood = new Mood();
					mood.readFrom(jis);
					moodReplyList.add(mood);
				}
				mCommentReplyMap.put(
						bundle.getString("tid") + "_"
								+ bundle.getString("cmtid"), moodReplyList);
				notifyObserver(3034);
			}
		}
		// After a comment or reply is posted, the UI is notified and feed data is marked invalid.
		// Then the mood (type 204) or the reply list (type 207) is fetched again, so the cached
		// map picks up the new entry. Only failure code -4 shows a toast.
		if ("QzoneService.FSaddCommentNew".equals(cmdName)) {
			int errorcode = servicemsg.resultCode;
			if (errorcode == 1000) {
				notifyUI(2002);
				QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
				updateGetMood(bundle.getLong("buid"), bundle.getString("tid"));
			}else {
				int ret = servicemsg.getBusinessFailCode();
				if (ret == -4) {
					notifyTostaError(201, "发送失败，请稍后再试");
				}
			}
		} else if ("QzoneService.FSaddReplyNew".equals(cmdName)) {
			int errorcode = servicemsg.resultCode;
			if (errorcode == 1000) {
				notifyUI(2004);
				QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
				updateGetCommentReply(bundle.getLong("buid"),
						bundle.getString("tid"), bundle.getLong("cmtuin"),
						bundle.getString("cmtid"));
			}else {
				int ret = servicemsg.getBusinessFailCode();
				if (ret == -4) {
					notifyTostaError(201, "发送失败，请稍后再试");
				}
			}
		}
	}

	@Override
	public void netDataRecieve(Bundle bundle, byte[] data, int requestId) {
		if (bundle == null)
			return;
		try {
			UniPacket rs = new UniPacket();
			rs.setEncodeName("utf8");
			rs.decode(data);
			final int iRet = ((Integer) rs.get("iRet")).intValue();
			if (super.checkIRet(iRet)) {
				UniAttribute uniParameter = new UniAttribute();
				uniParameter.setEncodeName("utf8");
				Cryptor cryptor = new Cryptor();
				byte[] cannon = cryptor.decrypt((byte[]) rs.get("cannon"),
						QZoneContant.QZ_TEAKEY);
				uniParameter.decode(cannon);

				int requestTyPe = bundle.getInt("QZ_requestTyPe");
				int ret = ((Integer) uniParameter.get("ret")).intValue();
				if (ret >= 0) {
					switch (requestTyPe) {
					// Same merge rules as the byte-array path in onRecieveData, except that the
					// UniAttribute decodes the mood list directly.
					case 201:
						mTotalNum = ((Integer) uniParameter.get("total"))
								.intValue();
						if (mTotalNum <= 0) {
							if (bundle.getInt("pn") == 1) {
								mMoodList = new ArrayList<Mood>();
							}
						} else {
							List<Mood> moodList = (List<Mood>) uniParameter
									.get("moodlist");
							if (bundle.getInt("pn") == 1) {
								mMoodList = moodList;
								MoodAccess.getInstance().saveData(moodList,
										bundle.getLong("uin"));
							} else {
								for (int i = 0; i < moodList.size(); i++) {
									mMoodList.add(moodList.get(i));
								}
							}
						}
						notifyObserver(3052);
						break;
					case 202:
						// After a new mood is posted, page 1 for mCurUin is reloaded before
						// observers get code 305.
						updateMoodList(mCurUin);
						notifyObserver(305);
						break;
					case 203:
						notifyUI(2002);
						QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
						updateGetMood(bundle.getLong("buid"),
								bundle.getString("tid"));
						break;
					case 204:
						final Mood mood = (Mood) uniParameter.get("mood");
						final List<Mood> commentlist = (List<Mood>) uniParameter
								.get("commentlist");

						// mFeedKey must already be set through setFeedKey. A missing comment list
						// counts as 0.
						QZoneFeedData.getInstance().modifyFeedCommentNum(mFeedKey,commentlist == null ? 0 : commentlist.size());
						final List<Mood> tmpList = new ArrayList<Mood>();
						if (commentlist != null) {
							// Reversed just like in onRecieveData, so the newest-first or
							// oldest-first order matches on both reply paths.
							for (int i = commentlist.size(); i > 0; i--) {
								tmpList.add(commentlist.get(i-1));
							}
						}
						MoodWithComment  moodWithComment = new MoodWithComment();
						moodWithComment.mood=mood;
						moodWithComment.commentlist=tmpList;
						moodWithComment.isOldData=false;
						mCommentHashMap.put(mood.tid, moodWithComment);
						notifyObserver(307);
						break;
					case 206:
						notifyUI(2004);
						QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
						updateGetCommentReply(bundle.getLong("buid"),
								bundle.getString("tid"),
								bundle.getLong("cmtuin"),
								bundle.getString("cmtid"));
						break;
					case 207:
						final List<Mood> commentReply = (List<Mood>) uniParameter
								.get("replylist");
						mCommentReplyMap.put(
								bundle.getString("tid") + "_"
										+ bundle.getString("cmtid"),
								commentReply);
						notifyObserver(3034);
						break;
					default:
						break;
					}
				} else {

					// Order matters here: type 206 with -4 gets the toast saying the content no
					// longer exists. Any other 203 or 206 failure gets the toast saying the
					// comment was not posted. Only the remaining types reach showResponseMsg, with
					// list code -3 first emptying and saving the list.
					if (requestTyPe == 206 && ret == -4) {
						notifyTostaError(201,
								"该条内容不存在");
					} else if (requestTyPe == 203
							|| requestTyPe == 206) {
						notifyTostaError(201,
								"评论发表不成功!");
					} else {
						if (requestTyPe == 201
								&& ret == -3) {
							mMoodList = new ArrayList<Mood>();
							MoodAccess.getInstance().saveData(mMoodList,
									bundle.getLong("uin"));
						}
						showResponseMsg(ret);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Page size used for mood list, single mood and reply requests.
	 */
	private static final int MOOD_DEFAULT_PAGESIZE = 20;
	private static final String MOOD_SERVER = "MoodServer";

	/**
	 * Returns 0 for any uin other than mCurUin, because the stored total belongs only to that
	 * user.
	 */
	public int getMoodTotalNum(long uin) {
		if (mCurUin != uin) {
			return 0;
		}
		return mTotalNum;
	}

	/**
	 * Switching to another uin resets paging and drops both lists. While no server page is held,
	 * the method returns a copy of up to 20 locally stored moods, or null when none are stored,
	 * and starts a page-1 fetch on every such call. Once the server list is loaded, it returns a
	 * new list holding the same Mood objects, so callers cannot resize mMoodList through it.
	 */
	public List<Mood> getMoodList(long uin) {
		if (mCurUin != uin) {
			mCurPage = 1;
			mCurUin = uin;
			mMoodList = null;
			mPreMoodList = null;
		}
		List<Mood> retList = null;
		if (mMoodList == null) {
			if (mPreMoodList == null) {
				mPreMoodList = MoodAccess.getInstance().getData(uin, 0,
						MOOD_DEFAULT_PAGESIZE);
			}
			if (mPreMoodList != null && mPreMoodList.size() > 0) {
				retList = new ArrayList<Mood>();
				for (int i = 0; i < mPreMoodList.size(); i++) {
					retList.add(mPreMoodList.get(i));
				}
			}
			updateMoodList(uin);
		} else {
			retList = new ArrayList<Mood>();
			for (int i = 0; i < mMoodList.size(); i++) {
				retList.add(mMoodList.get(i));
			}
		}
		return retList;
	}

	/**
	 * On success the reply handler reloads page 1 for mCurUin.
	 */
	public void updateAddMood(int emotion, String con) {
		Bundle bundle = new Bundle();
		bundle.putInt("QZ_requestTyPe", 202);
		bundle.putInt("emotion", emotion);
		bundle.putString("con", con);
		QZoneNetCMD cmd = new QZoneNetCMD(bundle, this);
		cmd.excute();
	}

	/**
	 * A successful reply triggers updateGetMood for the same tid and buid.
	 */
	public void updateAddComment(String tid, long buid, String con) {
		Bundle bundle = new Bundle();
		bundle.putInt("QZ_requestTyPe", 203);
		bundle.putString("tid", tid);
		bundle.putLong("buid", buid);
		bundle.putString("con", con);
		QZoneNetCMD cmd = new QZoneNetCMD(bundle, this);
		cmd.excute();
	}

	/**
	 * A successful reply triggers updateGetCommentReply for the same post and comment.
	 */
	public void updateAddCommentReply(String tid, long buid, String cmtid,
			long cmtuin, String con) {
		Bundle bundle = new Bundle();
		bundle.putInt("QZ_requestTyPe", 206);
		bundle.putString("tid", tid);
		bundle.putLong("buid", buid);
		bundle.putString("cmtid", cmtid);
		bundle.putLong("cmtuin", cmtuin);
		bundle.putString("con", con);
		QZoneNetCMD cmd = new QZoneNetCMD(bundle, this);
		cmd.excute();
	}

	/**
	 * Fetches the mood with its first 20 comments; the result lands in mCommentHashMap and is read
	 * through getMood.
	 */
	public void updateGetMood(long buid, String tid) {
		Bundle bundle = new Bundle();
		bundle.putInt("QZ_requestTyPe", 204);
		bundle.putLong("buid", buid);
		bundle.putString("tid", tid);
		bundle.putInt("ps", MOOD_DEFAULT_PAGESIZE);
		bundle.putInt("pn", 1);
		QZoneNetCMD cmd = new QZoneNetCMD(bundle, this);
		cmd.excute();
	}

	/**
	 * Looks up by tid alone, ignoring buid, ps and pn, and removes the entry. A second call
	 * therefore returns null until another 204 reply arrives.
	 */
	public MoodWithComment getMood(long buid, String tid, int ps, int pn) {
		MoodWithComment moodCmt=mCommentHashMap.get(tid);
		mCommentHashMap.remove(tid);
		return moodCmt;
	}

	public void updateGetCommentReply(long buid, String tid, long cmtuin,
			String cmtid, int ps, int pn, String qzdata) {
		Bundle bundle = new Bundle();
		bundle.putInt("QZ_requestTyPe", 207);
		bundle.putLong("buid", buid);
		bundle.putString("tid", tid);
		bundle.putLong("cmtuin", cmtuin);
		bundle.putString("cmtid", cmtid);
		bundle.putInt("ps", ps);
		bundle.putInt("pn", pn);
		bundle.putString("loginedqzone", qzdata);
		QZoneNetCMD cmd = new QZoneNetCMD(bundle, this);
		cmd.excute();
	}

	/**
	 * Shortcut for the first page of 20 replies with an empty "loginedqzone" value.
	 */
	public void updateGetCommentReply(long buid, String tid, long cmtuin,
			String cmtid) {
		Bundle bundle = new Bundle();
		bundle.putInt("QZ_requestTyPe", 207);
		bundle.putLong("buid", buid);
		bundle.putString("tid", tid);
		bundle.putLong("cmtuin", cmtuin);
		bundle.putString("cmtid", cmtid);
		bundle.putInt("ps", MOOD_DEFAULT_PAGESIZE);
		bundle.putInt("pn", 1);
		bundle.putString("loginedqzone", "");
		QZoneNetCMD cmd = new QZoneNetCMD(bundle, this);
		cmd.excute();
	}

	/**
	 * Matches only on tid and cmtid, and returns null when no reply for that pair has been stored
	 * yet.
	 */
	public List<Mood> getCommentReply(long buid, String tid, long cmtuin,
			String cmtid) {
		return mCommentReplyMap.get(tid + "_" + cmtid);
	}

	@Override
	public boolean compareRquestBundle(Bundle oldbundle, Bundle newbndle) {
		if (oldbundle == null || newbndle == null) {
			return false;
		}
		int requestTyPe = oldbundle.getInt("QZ_requestTyPe");
		if (requestTyPe != newbndle.getInt("QZ_requestTyPe")) {
			return false;
		}
		switch (requestTyPe) {
		case 201:
			if (oldbundle.getLong("uin") != newbndle.getLong("uin")) {
				return false;
			}
			if (oldbundle.getInt("pn") != newbndle.getInt("pn")) {
				return false;
			}			
			break;
		case 202:
			if (oldbundle.getLong("uin") != newbndle.getLong("uin")) {
				return false;
			}
			if (oldbundle.getInt("emotion") != newbndle.getInt("emotion")) {
				return false;
			}	
			if (!compareStr(oldbundle.getString("con"), newbndle.getString("con"))) {
				return false;
			}
			break;
		case 203:
			if (!compareStr(oldbundle.getString("tid"), newbndle.getString("tid"))) {
				return false;
			}	
			if (oldbundle.getLong("buid") != newbndle.getLong("buid")) {
				return false;
			}
			if (!compareStr(oldbundle.getString("con"), newbndle.getString("con"))) {
				return false;
			}
			break;
		case 204:
			if (oldbundle.getLong("buid") != newbndle.getLong("buid")) {
				return false;
			}	
			if (oldbundle.getInt("pn") != newbndle.getInt("pn")) {
				return false;
			}
			if (!compareStr(oldbundle.getString("tid"), newbndle.getString("tid"))) {
				return false;
			}
			break;
		case 206:
			if (!compareStr(oldbundle.getString("tid"), newbndle.getString("tid"))) {
				return false;
			}		
			if (oldbundle.getLong("buid") != newbndle.getLong("buid")) {
				return false;
			}
			if (!compareStr(oldbundle.getString("cmtid"), newbndle.getString("cmtid"))) {
				return false;
			}
			if (oldbundle.getLong("cmtuin") != newbndle.getLong("cmtuin")) {
				return false;
			}
			if (!compareStr(oldbundle.getString("con"), newbndle.getString("con"))) {
				return false;
			}
			break;
		case 207:
			if (!compareStr(oldbundle.getString("tid"), newbndle.getString("tid"))) {
				return false;
			}		
			if (oldbundle.getLong("buid") != newbndle.getLong("buid")) {
				return false;
			}
			if (!compareStr(oldbundle.getString("cmtid"), newbndle.getString("cmtid"))) {
				return false;
			}
			if (oldbundle.getLong("cmtuin") != newbndle.getLong("cmtuin")) {
				return false;
			}
			break;
		}
		return true;
	}
}
