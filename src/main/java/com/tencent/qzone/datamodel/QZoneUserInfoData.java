/*
 * Keeps a Profile per uin. Lookups check an in-memory map first, then the ProfileAccess store, and
 * send a type-8 server request when neither has one. Replies come through onRecieveData or
 * netDataRecieve; each stores the profile in the map and in ProfileAccess, notifies 800 when it is
 * the session user's own profile, and always notifies 900. Failures and netError put a placeholder
 * into the map whose nickname is the uin in digits, so later lookups find it and send no new
 * request.
 */
package com.tencent.qzone.datamodel;

import android.os.Bundle;

import cannon.Profile;

import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.q1.jce.wup.UniPacket;
import com.tencent.q1.jutil.crypto.Cryptor;
import com.tencent.q1.taf.jce.JceInputStream;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.datamodel.DataFileAccess.ProfileAccess;

import java.util.HashMap;

public class QZoneUserInfoData extends QZoneBaseData
{
	/**
	 * Single shared instance; getInstance creates it on first use and dataReset clears it.
	 */
	static QZoneUserInfoData mThis = null;

	/**
	 * Keyed by the requested uin (QZ_para_1); it holds both real and placeholder profiles.
	 */
	HashMap<Long, Profile> mProfileMap = null;

	public QZoneUserInfoData()
	{
		mProfileMap = new HashMap<Long, Profile>();
	}

	public static QZoneUserInfoData getInstance()
	{
		if (mThis == null)
		{
			mThis = new QZoneUserInfoData();
		}
		return mThis;
	}

	/**
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#clearDataCache()
	 */
	@Override
	public void clearDataCache()
	{
		// Only the memory map is emptied; ProfileAccess is not touched here.
		if (mProfileMap != null)
		{
			mProfileMap.clear();
		}else
		{
			mProfileMap=new HashMap<Long, Profile>();
		}
		
	}

	/**
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#dataReset()
	 */
	@Override
	public void dataReset()
	{
		mThis = null;
	}

	/**
	 * Every call sends a new type-8 request; the uin stored under QZ_para_1 later becomes the map
	 * key for the reply.
	 */
	public void updateUserInfo(long uin)
	{
		QZoneCheckData qZoneCheckData = QZoneCheckData.getInstance();
		Bundle bundle = new Bundle();
		bundle.putLong("QZ_uin", qZoneCheckData.getUin()); // uin
		bundle.putString("QZ_sid", qZoneCheckData.getSid()); // sid
		bundle.putLong("QZ_para_1", uin);
		bundle.putInt("QZ_requestTyPe", 8); // user info request
		new QZoneNetCMD(bundle, this).excute();
	}

	public Profile getUserInfo(long uin)
	{
		// A hit in ProfileAccess is not copied into the map, so later calls read the store again.
		// While a request is pending, this returns null.
		Profile rsp = mProfileMap.get(uin);
		if (rsp == null)
		{
			rsp = ProfileAccess.getInstance().getData(uin);
		}
		if (rsp == null)
		{
			this.updateUserInfo(uin);
		}
		return rsp;
	}

	public String getNickName(long uin)
	{
		// Same lookup order as getUserInfo; for a placeholder, the nickname is the uin in digits,
		// so 10001 returns "10001".
		Profile rsp = mProfileMap.get(uin);
		if (rsp == null)
		{
			rsp = ProfileAccess.getInstance().getData(uin);
		}
		if (rsp != null)
		{
			return rsp.nickname;
		}
		this.updateUserInfo(uin);
		return null;
	}

	/**
	 * @param bundle
	 * @return
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#createUrl(android.os.Bundle)
	 */
	@Override
	public byte[] createUrl(Bundle bundle)
	{
		// Only type 8 is encoded; a rejected bundle, another type or an exception gives null.
		try
		{
			boolean bre = super.checkRequest(bundle);
			if (!bre)
			{
				return null;
			}

			UniPacket uniPacket = new UniPacket();
			UniAttribute uniAttributeMsgBody = new UniAttribute();

			int requestType = bundle.getInt("QZ_requestTyPe");
			switch (requestType)
			{
				case 8:
				{
					uniPacket.setEncodeName("utf8");
					uniPacket.setServantName("QzoneServer");
					uniPacket.setFuncName("getUserInfo");
					QZoneCheckData qZoneCheckData = QZoneCheckData.getInstance();
					uniPacket.put("uin", qZoneCheckData.getUin());
					uniPacket.put("sid", qZoneCheckData.getSid());
					uniPacket.put("version", Integer.valueOf("1091030"));
					uniAttributeMsgBody.setEncodeName("utf8");
					long uin = bundle.getLong("QZ_para_1");
					uniAttributeMsgBody.put("uin", uin);
					Cryptor cryptor = new Cryptor();
					byte[] encryData_point = cryptor.encrypt(uniAttributeMsgBody.encode(),
							QZoneContant.QZ_TEAKEY);
					uniPacket.put("cannon", encryData_point);
					break;
				}
				default:
				{
					return null;
				}
			}
			return uniPacket.encode();
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#onRecieveData(Bundle,
	 *      com.tencent.qphone.base.remote.FromServiceMsg)
	 */
	@Override
	public void onRecieveData(Bundle bundle, FromServiceMsg msg)
	{
		final String cmd = msg.serviceCmd;
		boolean isSuccess = msg.isSuccess();
		Bundle netBundle = msg.extraData;
		// Only the FSgetUserInfo command is handled; other commands are ignored.
		if ("QzoneService.FSgetUserInfo".equals(cmd))
		{
			int resultCode = msg.resultCode;
			if (resultCode == 1000)
			{
				// The "profile" bytes are JCE-decoded into a fresh Profile.
				byte[] profilerb = netBundle.getByteArray("profile");
				Profile tempData = new Profile();
				JceInputStream jis = new JceInputStream(profilerb);
				tempData.readFrom(jis);
				if (tempData != null)
				{
					long key = bundle.getLong("QZ_para_1");
					mProfileMap.put(key, tempData);
					ProfileAccess.getInstance().saveData(tempData);
					// Observers get 800 only for the session user's own profile, and 900 for any
					// profile.
					if(key==QZoneCheckData.getInstance().getUin())
					{
						this.notifyObserver(800);
					}
					this.notifyObserver(900);
				}
			} else
			{
				// On failure, the placeholder goes into memory only, not into ProfileAccess, and
				// the fail code is shown.
				int code = msg.getBusinessFailCode();
				Profile tempData = new Profile();
				long key = bundle.getLong("QZ_para_1");
				tempData.uin = key;
				tempData.nickname = (String.valueOf(key));
				mProfileMap.put(key, tempData);
				this.showResponseMsg(code);
			}
		}
	}

	/**
	 * @param responeBundle
	 * @param data
	 * @param length
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#netDataRecieve(Bundle,
	 *      byte[], int)
	 */
	@Override
	public synchronized void netDataRecieve(Bundle responeBundle, byte[] data, int length)
	{
		// Raw-packet path with the same decode, check and decrypt steps as onRecieveData's sibling
		// in QZonePortraitData; exceptions are swallowed, so a bad reply leaves no placeholder and
		// a later lookup asks again.
		Bundle bundle = responeBundle;
		try
		{
			UniPacket uniPacket = new UniPacket();
			uniPacket.setEncodeName("utf8");
			uniPacket.decode(data);
			if (bundle != null)
			{
				int iRet = (Integer) uniPacket.get("iRet");
				boolean bre = super.checkIRet(iRet);
				if (!bre)
				{
					return;
				}
				UniAttribute uniAttributeMsgBody = new UniAttribute();
				uniAttributeMsgBody.setEncodeName("utf8");

				Cryptor cryptor = new Cryptor();
				byte[] tempData = cryptor.decrypt((byte[]) uniPacket.get("cannon"), QZoneContant.QZ_TEAKEY);
				uniAttributeMsgBody.decode(tempData);

				int requestType = bundle.getInt("QZ_requestTyPe");
				switch (requestType)
				{
					case 8:
					{
						int ret = ((Integer) uniAttributeMsgBody.get("ret")).intValue();

						// notify
						if (ret == 0)
						{
							// The body already holds a decoded Profile object, so no
							// JceInputStream step is needed here.
							Profile profile = (Profile) uniAttributeMsgBody.get("profile");
							if (profile != null)
							{
								long key = bundle.getLong("QZ_para_1");
								mProfileMap.put(key, profile);
								ProfileAccess.getInstance().saveData(profile);
								if(key==QZoneCheckData.getInstance().getUin())
								{
									this.notifyObserver(800);
								}
								this.notifyObserver(900);
							}
						} else
						{
							// A non-zero ret stores a placeholder so the uin is not fetched again
							// until clearDataCache.
							Profile profileData = new Profile();
							long key = bundle.getLong("QZ_para_1");
							profileData.uin = (key);
							profileData.nickname = (String.valueOf(key));
							mProfileMap.put(key, profileData);
							showResponseMsg(ret);
						}
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#netError(Bundle)
	 */
	@Override
	public void netError(Bundle bundle)
	{
		// A null bundle skips even the base class handling.
		if (bundle == null)
		{
			return;
		}
		// The base handling runs first; then a failed type-8 request leaves a placeholder for its
		// uin.
		super.netError(bundle);
		int requestType = bundle.getInt("QZ_requestTyPe");
		switch (requestType)
		{
			case 8:
			{
				Profile tempData = new Profile();
				long key = bundle.getLong("QZ_para_1");
				tempData.uin = (key);
				tempData.nickname = (String.valueOf(key));
				mProfileMap.put(key, tempData);
				break;
			}
			default:
			{
				break;
			}
		}
	}

	/**
	 * @param b1
	 * @param b2
	 * @return
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#compareRquestBundle(android.os.Bundle,
	 *      android.os.Bundle)
	 */
	@Override
	public boolean compareRquestBundle(Bundle b1, Bundle b2)
	{
		if (b1 == null || b2 == null)
		{
			return false;
		}
		int requestType = b1.getInt("QZ_requestTyPe");
		int b2Type = b2.getInt("QZ_requestTyPe");
		if (requestType != b2Type)
		{
			return false;
		}
		switch (requestType)
		{
			case 8:
			{
				// Compares the "tid" string and the long uin that updateUserInfo stores under
				// "QZ_para_1".
				String tid = b1.getString("tid");
				String b2tid = b2.getString("tid");
				if (!this.compareStr(tid, b2tid))
				{
					return false;
				}
				long comflag = b1.getLong("QZ_para_1");
				long b2comflag = b2.getLong("QZ_para_1");
				if (comflag != b2comflag)
				{
					return false;
				}
				break;
			}
			default:
			{
				break;
			}
		}
		return true;
	}

}
