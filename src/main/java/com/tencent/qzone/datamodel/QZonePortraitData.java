/*
 * Fetches portrait image URLs per uin from the server, caches them in CacheManager, and serves
 * portraits from that cache through ResLoader. upDatePortrait builds a request Bundle and passes
 * it to a QZoneNetCMD with this object as handler: type 5 for a batch, type 6 for a single uin.
 * createUrl encodes a bundle of that shape into an encrypted UniPacket. Replies arrive either
 * through onRecieveData, as a service message, or through netDataRecieve, as a raw packet; both
 * store uin→URL pairs and notify observers with 303. Reads depend on the "isReadHead" preference,
 * which is taken lazily from the UIDataObserver and kept in mSharePre.
 */
package com.tencent.qzone.datamodel;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.q1.jce.wup.UniPacket;
import com.tencent.q1.jutil.crypto.Cryptor;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.datamodel.cache.CacheManager;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;

import java.util.ArrayList;

public class QZonePortraitData extends QZoneBaseData implements ResNotifier
{

	/**
	 * Single shared instance; getInstance creates it on first use and dataReset clears it.
	 */
	static QZonePortraitData mThis = null;

	String mUinlist = null;

	/**
	 * Filled on the first getReadSetting call that finds an observer; while it stays null, each
	 * call tries again.
	 */
	SharedPreferences mSharePre = null;

	public QZonePortraitData()
	{

	}

	public static QZonePortraitData getInstance()
	{
		// Created on first call; after dataReset the next call builds a new instance.
		if (mThis == null)
		{
			mThis = new QZonePortraitData();
		}
		return mThis;
	}

	// whether portraits should be loaded
	private boolean getReadSetting()
	{
		// The observer must be a UIDataObserver, because the cast fails for any other
		// DataObserver; with no observer, portraits count as disabled.
		if (mSharePre == null)
		{
			UIDataObserver obs = (UIDataObserver) this.getDataObsver();
			if (obs == null)
			{
				return false;
			}
			mSharePre = obs.getSetting();
		}
		if (mSharePre == null)
		{
			return false;
		}
		// Defaults to true when the key was never written, so portraits load unless the setting
		// was turned off.
		return mSharePre.getBoolean("isReadHead", true);
	}

	/**
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#dataReset()
	 */
	@Override
	public void dataReset()
	{
		// Only the static reference is dropped; URLs already stored in CacheManager stay.
		mThis = null;
	}

	/**
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#clearDataCache()
	 */
	@Override
	public void clearDataCache()
	{

	}

	/**
	 * @see com.tencent.qzone.datamodel.resmodel.ResNotifier#onComplete(com.tencent.qzone.datamodel.resmodel.ResTask)
	 */
	@Override
	public boolean onComplete(ResTask task)
	{
		// ResLoader calls this when an image load ends; observers get 303 only while portraits are
		// enabled, so the UI can ask for the bitmap again.
		if (this.getReadSetting())
		{
			this.notifyObserver(303);
		}
		return true;
	}

	/**
	 * @see com.tencent.qzone.datamodel.resmodel.ResNotifier#onError(com.tencent.qzone.datamodel.resmodel.ResTask, java.lang.Exception)
	 */
	@Override
	public void onError(ResTask task, Exception e)
	{

	}

	/**
	 * @param uin
	 * @return
	 */
	public boolean haveUrl(long uin)
	{
		// True once any reply has stored a URL for this uin; unlike getPortraitUrl, this ignores
		// the read setting.
		return (CacheManager.getPortraitUrl(uin) != null);
	}

	/**
	 * Joins the distinct positive uins, in first-seen order, into one comma list and sends a
	 * single batch request; for example {5, 0, 7, 5} gives "5,7".
	 */
	public void upDatePortrait(long[] uins)
	{
		// some may repeat.
		String uinlist = null;
		for (int i = 0; i < uins.length; i++)
		{
			if (uins[i] <= 0)
			{
				continue;
			}
			int j = 0;
			// j reaches i only when no earlier entry equals uins[i], so only the first occurrence
			// of each uin is appended.
			for (j = 0; j < i; j++)
			{
				if (uins[i] == uins[j])
				{
					break;
				}
			}
			if (j == i)
			{
				if (uinlist == null)
				{
					uinlist = String.valueOf(uins[i]);
				} else
				{
					uinlist += (",");
					uinlist += (String.valueOf(uins[i]));
				}
			}
		}
		// An empty array, or one with only non-positive uins, sends nothing.
		if (uinlist == null || uinlist.length() <= 0)
		{
			return;
		}

		QZoneCheckData qZoneCheckData = QZoneCheckData.getInstance();
		Bundle bundle = new Bundle();
		bundle.putInt("QZ_requestTyPe", 5); // batch portrait request
		bundle.putLong("QZ_uin", qZoneCheckData.getUin()); // uin
		bundle.putString("QZ_sid", qZoneCheckData.getSid()); // sid
		bundle.putString("QZ_para_1", uinlist); // uinlist
		new QZoneNetCMD(bundle, this).excute();
	}

	/**
	 * Single-uin variant; the uin is stored as a long under QZ_para_1, not as a string as in the
	 * batch form, and compareRquestBundle and netDataRecieve read it back with that type.
	 */
	public void upDatePortrait(long uin)
	{
		if (uin <= 0)
		{
			return;
		}

		boolean tipNotify = false;
		if (tipNotify == false)
		{
			QZoneCheckData qZoneCheckData = QZoneCheckData.getInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("QZ_requestTyPe", 6); // single portrait request
			bundle.putLong("QZ_uin", qZoneCheckData.getUin()); // uin
			bundle.putString("QZ_sid", qZoneCheckData.getSid()); // sid
			bundle.putLong("QZ_para_1", uin); // uin
			new QZoneNetCMD(bundle, this).excute();
		}
	}

	/**
	 * Returns null when portraits are disabled or no URL is cached yet; otherwise returns whatever
	 * ResLoader gives, and passes this as notifier so onComplete receives the load result.
	 */
	public Bitmap getPortrait(long uin)
	{
		if (!this.getReadSetting())
		{
			return null;
		}
		Bitmap bitimg = null;
		String urlvalue = CacheManager.getPortraitUrl(uin);
		if (urlvalue != null)
		{
			ResLoader resLoader = ResLoader.getInSingleton();
			bitimg = resLoader.getImageRes(urlvalue, this);
		}
		return bitimg;
	}

	/**
	 * Same gating as getPortrait, but returns the cached URL without loading anything.
	 */
	public String getPortraitUrl(long uin)
	{
		if (!this.getReadSetting())
		{
			return null;
		}
		String urlvalue = CacheManager.getPortraitUrl(uin);
		return urlvalue;
	}

	/**
	 * @param bundle
	 * @return
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#createUrl(android.os.Bundle)
	 */
	@Override
	public byte[] createUrl(Bundle bundle)
	{
		// Returns the encoded packet, or null when checkRequest rejects the bundle, the type is
		// neither 5 nor 6, or anything throws. The session uin, sid and version go on the outer
		// packet; the type-specific body is encoded separately and encrypted into "cannon".
		int requestType = 0;
		byte[] url = null;
		try
		{
			boolean bre = super.checkRequest(bundle);
			if (!bre)
			{
				return null;
			}

			UniPacket uniPacket = new UniPacket();
			uniPacket.setEncodeName("utf8");
			QZoneCheckData qZoneCheckData = QZoneCheckData.getInstance();
			uniPacket.put("uin", qZoneCheckData.getUin());
			uniPacket.put("sid", qZoneCheckData.getSid());
			// Fixed client version value sent with every request.
			uniPacket.put("version", Integer.valueOf("1091030"));
			UniAttribute uniAttributeMsgBody = new UniAttribute();

			requestType = bundle.getInt("QZ_requestTyPe");

			switch (requestType)
			{
				case 5:
				{
					uniPacket.setServantName("QzoneServer");
					uniPacket.setFuncName("getUserPortraitBatch");
					uniAttributeMsgBody.setEncodeName("utf8");
					// The comma list exactly as upDatePortrait(long[]) built it.
					String uinlist = bundle.getString("QZ_para_1");
					uniAttributeMsgBody.put("uinlist", uinlist);
					break;
				}
				case 6:
				{
					uniPacket.setServantName("QzoneServer");
					uniPacket.setFuncName("getUserPortrait");
					uniAttributeMsgBody.setEncodeName("utf8");
					long uin = bundle.getLong("QZ_para_1");
					uniAttributeMsgBody.put("uin", uin);
					break;
				}
				default:
				{
					return null;
				}
			}
			// Both request types share this encryption step; the default case has already returned
			// null.
			Cryptor cryptor = new Cryptor();
			byte[] encryData_point = cryptor.encrypt(uniAttributeMsgBody.encode(), QZoneContant.QZ_TEAKEY);
			uniPacket.put("cannon", encryData_point);
			url = uniPacket.encode();
		}
		catch (Exception e)
		{
			return null;
		}
		return url;
	}

	/**
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#onRecieveData(Bundle,
	 *      com.tencent.qphone.base.remote.FromServiceMsg)
	 */
	@Override
	public void onRecieveData(Bundle bundle, FromServiceMsg msg)
	{
		// Dispatches on serviceCmd; result code 1000 means success, and any other code is shown
		// through showResponseMsg.
		final String cmd = msg.serviceCmd;
		Bundle netBundle = msg.extraData;
		if ("QzoneService.FSgetUserPortrait".equals(cmd))
		{
			int resultCode = msg.resultCode;
			if (resultCode == 1000)
			{
				// The uin comes from the passed bundle's "uin" key and the URL from "purl";
				// nothing is cached or notified unless the uin is positive and the URL is present.
				long uin = bundle.getLong("uin");
				String url = netBundle.getString("purl");
				long[] uins =
				{ uin };
				if (uin > 0 && url != null)
				{
					CacheManager.setPortraitUrl(uin, url);
					// notify
					this.notifyObserver(303);
				}
			} else
			{
				int code = msg.getBusinessFailCode();
				this.showResponseMsg(code);
			}
		}
		else if ("QzoneService.FSgetUserPortraitBatch".equals(cmd))
		{
			int resultCode = msg.resultCode;
			if (resultCode == 1000)
			{
				// Each entry reads "uin|url": "42|abc" caches "abc" for 42. Entries with no bar or
				// a bar first are skipped, and "42|" caches an empty URL. A non-numeric uin makes
				// Long.valueOf throw out of this method. Observers get one 303 after the whole
				// list.
				ArrayList<String> list = netBundle.getStringArrayList("purllist");
				if (list == null || list.size() == 0)
				{
					return;
				}
				for (int i = 0; i < list.size(); i++)
				{
					String item = list.get(i);
					if (item == null || item.length() <= 0)
					{
						continue;
					}
					int pos = item.indexOf("|");
					if (pos <= 0 || pos >= item.length())
					{
						continue;
					}
					long uin = Long.valueOf(item.substring(0, pos));
					String url = item.substring(pos + 1);
					CacheManager.setPortraitUrl(uin, url);
				}
				// notify
				this.notifyObserver(303);
			} else
			{
				int code = msg.getBusinessFailCode();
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
	public void netDataRecieve(Bundle responeBundle, byte[] data, int length)
	{
		Bundle bundle = responeBundle;
		try
		{
			UniPacket uniPacket = new UniPacket();
			uniPacket.setEncodeName("utf8");
			uniPacket.decode(data);
			// Without the request bundle the reply type is unknown, so nothing is done.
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
					case 5:
					{
						// Body "ret" 0 means success; any other value is passed to
						// showResponseMsg.
						int ret = ((Integer) uniAttributeMsgBody.get("ret")).intValue();
						if (ret == 0)
						{
							// Same "uin|url" parsing as onRecieveData, but here a bad uin is
							// caught by the outer catch, which drops the remaining entries and the
							// notification.
							ArrayList<String> list = (ArrayList<String>) uniAttributeMsgBody.get("purllist");
							if (list == null || list.size() == 0)
							{
								// An empty list leaves the switch without notifying observers.
								break;
							}
							for (int i = 0; i < list.size(); i++)
							{
								String item = list.get(i);
								if (item == null || item.length() <= 0)
								{
									continue;
								}
								int pos = item.indexOf("|");
								if (pos <= 0 || pos >= item.length())
								{
									continue;
								}
								long uin = Long.valueOf(item.substring(0, pos));
								String url = item.substring(pos + 1);
								CacheManager.setPortraitUrl(uin, url);
							}
							// notify
							this.notifyObserver(303);
						} else
						{
							this.showResponseMsg(ret);
						}
						break;
					}
					case 6:
					{

						int ret = ((Integer) uniAttributeMsgBody.get("ret")).intValue();
						if (ret == 0)
						{
							// The uin is read back as the long that upDatePortrait(long) stored,
							// and the URL comes from the body's "purl".
							long uin = bundle.getLong("QZ_para_1");
							String url = (String) uniAttributeMsgBody.get("purl");
							long[] uins =
							{ uin };
							if (uin > 0 && url != null)
							{
								CacheManager.setPortraitUrl(uin, url);
								// notify
								this.notifyObserver(303);
							}
						} else
						{
							showResponseMsg(ret);
						}
						break;
					}
					default:
					{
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
	 * @param b1
	 * @param b2
	 * @return
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#compareRquestBundle(android.os.Bundle,
	 *      android.os.Bundle)
	 */
	@Override
	public boolean compareRquestBundle(Bundle b1, Bundle b2)
	{
		// Two requests match only when their types match and their "QZ_para_1" values compare
		// equal: strings for type 5, longs for type 6.
		if (b1 == null || b2 == null)
		{
			// A missing bundle never matches.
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
			case 5:
			{
				String uinlist = b1.getString("QZ_para_1");
				String b2uinlist = b2.getString("QZ_para_1");
				if (!this.compareStr(uinlist, b2uinlist))
				{
					return false;
				}
				break;
			}
			case 6:
			{
				long uin = b1.getLong("QZ_para_1");
				long buin = b2.getLong("QZ_para_1");
				if (uin != buin)
				{
					return false;
				}
				break;
			}
			default:
			{
				// For any other type, equal types are enough to match.
				break;
			}
		}
		return true;
	}

}
