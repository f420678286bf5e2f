/*
 * Database-backed profile cache. updateProfile encodes a Profile through UniAttribute under the
 * key "profile" with utf8 and saves the bytes in a ProfileData row keyed by uin. getProfile
 * decodes the row the same way, so the key and encoding must match on both sides.
 */
package com.tencent.qzone.datamodel.cache;

import cannon.Profile;

import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.qzone.database.ProfileDAO;
import com.tencent.qzone.database.ProfileData;

public class ProfileCatch {
	ProfileDAO mDataBaseDao = ProfileDAO.getInstance();

	static ProfileCatch mThis = null;

	static ProfileCatch getInstance() {
		if (mThis == null) {
			mThis = new ProfileCatch();
		}
		return mThis;
	}

	public Profile getProfile(long uin) {
		ProfileData data = (ProfileData) mDataBaseDao.findById(uin);
		if (data == null) {
			return null;
		} else {
			UniAttribute uniParameter = new UniAttribute();
			uniParameter.setEncodeName("utf8");
			uniParameter.decode(data.data);
			Profile ret = (Profile) uniParameter.get("profile");
			return ret;
		}
	}

	/**
	 * Only uin is filled in on the ProfileData handed to the DAO's delete.
	 */
	public void delProfile(long uin) {
		ProfileData data = new ProfileData();
		data.uin = uin;
		mDataBaseDao.delete(data);
	}

	public void updateProfile(long uin, Profile profile) {
		if (profile == null) {
			return;
		} else {
			UniAttribute uniParameter = new UniAttribute();
			uniParameter.setEncodeName("utf8");
			uniParameter.put("profile", profile);
			ProfileData data = new ProfileData();
			data.uin = uin;
			data.data = uniParameter.encode();
			mDataBaseDao.saveOrUpate(data);
		}
	}
}
