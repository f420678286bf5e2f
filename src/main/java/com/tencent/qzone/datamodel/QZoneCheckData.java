/*
 * Runs the QZone login and verify-code exchange. createUrl turns a type-0 (login) or type-91
 * (verify) bundle into an encrypted packet, and netDataRecieve decodes the reply, stores the
 * session id and reports the outcome to a Handler as 1001 or 1002 messages. The uin, password and
 * session id kept from a login are reused by verify to build the follow-up request, so a login
 * reply must arrive before verify is called. The session id and a success flag are persisted in
 * the QZ_setting preferences of the Context given to setCheckAct, which must be set before any
 * reply arrives.
 */
package com.tencent.qzone.datamodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.q1.jce.wup.UniPacket;
import com.tencent.q1.jutil.crypto.Cryptor;
import com.tencent.q1.jutil.crypto.MD5;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.network.http.Http;

public class QZoneCheckData extends QZoneBaseData
{
  /**
   * These values are used as Message.what on the handler, though netDataRecieve and the overridden
   * error notifiers send the literals 1001 and 1002 rather than these names.
   */
  public static final int CHECK_LOGIN_FAIL = 1002;
  public static final int CHECK_LOGIN_SUCCESS = 1001;
  /**
   * The lazily created shared instance; dataReset clears it, so the next getInstance call builds a
   * fresh one with empty uin, password and session id.
   */
  static QZoneCheckData mThis = null;
  private long mUin = 0L;
  private String mPs = "";
  private String mSid = "";
  public Bitmap mCheckBitmap = null;
  public int mCheckId = -1;
  private Context mAct = null;
  private Handler handler;

  public Handler getHandler()
  {
    return this.handler;
  }

  public void setHandler(Handler handler)
  {
    this.handler = handler;
  }

  public static QZoneCheckData getInstance()
  {
    if (mThis == null)
      mThis = new QZoneCheckData();
    return mThis;
  }

  @Override
  public void dataReset()
  {
    mThis = null;
  }

  /**
   * Returns null when checkRequest refuses the bundle as a duplicate, when the request type is
   * unknown, or when encoding throws.
   */
  @Override
  public byte[] createUrl(Bundle aBundle)
  {
    byte[] ret = null;
    try
    {
      if (super.checkRequest(aBundle))
      {
        UniPacket request = new UniPacket();
        UniAttribute uniParameter = new UniAttribute();
        int tmpSyncType = aBundle.getInt("QZ_requestTyPe");
        switch (tmpSyncType)
        {
        case 0:
          this.mUin = aBundle.getLong("QZ_uin");
          this.mPs = aBundle.getString("QZ_ps");
          // A fresh login discards any earlier session id, so getSid falls back to the stored
          // preferences until the reply brings a new one.
          this.mSid = null;
          request.setEncodeName("utf8");
          request.setServantName("QzoneServer");
          request.setFuncName("login");
          request.put("uin", Long.valueOf(this.mUin));
          request.put("version", Integer.valueOf("1091030"));
          uniParameter.setEncodeName("utf8");
          // The password is sent as its MD5 digest under the key pwd, inside the encrypted part.
          uniParameter.put("pwd", MD5.toMD5(this.mPs));
          break;
        case 91:
          this.mUin = aBundle.getLong("QZ_uin");
          this.mPs = aBundle.getString("QZ_ps");
          this.mSid = aBundle.getString("QZ_sid");
          request.setEncodeName("utf8");
          request.setServantName("QzoneServer");
          request.setFuncName("verify");
          request.put("uin", Long.valueOf(this.mUin));
          request.put("version", Integer.valueOf("1091030"));
          uniParameter.setEncodeName("utf8");
          // The session id returned by a 101 login reply serves as the verify key.
          uniParameter.put("verifykey", this.mSid);
          uniParameter.put("verifyCode", aBundle.getString("verifyCode"));
          break;
        default:
          return null;
        }
        // Both request types end here: the inner attributes are encrypted with QZ_TEAKEY and
        // carried under the cannon key of the outer packet, while the function name, uin and
        // version are put on the outer packet unencrypted.
        request.put("cannon", new Cryptor().encrypt(uniParameter.encode(), QZoneContant.QZ_TEAKEY));
        ret = request.encode();
      }
    }
    catch (Exception e)
    {
    }
    return ret;
  }

  /**
   * Ignores Code: every error from checkIRet reaches the handler as what 1002, with arg1 500 and
   * the message text as obj, so a non-zero iRet looks like a failed login.
   */
  @Override
  public void notifyError(int Code, String Msg)
  {
    if (this.handler != null)
    {
      Message message = this.handler.obtainMessage(1002, 500, 0, Msg);
      this.handler.sendMessage(message);
    }
  }

  /**
   * Sends the same message as notifyError, so the two kinds of error look alike to the handler.
   */
  @Override
  public void notifyTostaError(int Code, String Msg)
  {
    if (this.handler != null)
    {
      Message message = this.handler.obtainMessage(1002, 500, 0, Msg);
      this.handler.sendMessage(message);
    }
  }

  public void onRecieveData(FromServiceMsg message)
  {
  }

  /**
   * Decodes a reply to a request built by createUrl. Nothing happens when aRequest is null, and
   * any decode, cast or missing-context exception is swallowed without notifying the handler.
   */
  @Override
  public void netDataRecieve(Bundle aRequest, byte[] aData, int aLen)
  {
    try
    {
      UniPacket requst = new UniPacket();
      requst.setEncodeName("utf8");
      requst.decode(aData);
      if (aRequest != null)
      {
        int iRet = ((Integer)requst.get("iRet")).intValue();
        // A non-zero outer iRet is reported through the overridden error notifiers, and the inner
        // payload is then not decoded.
        if (super.checkIRet(iRet))
        {
          UniAttribute uniParameter = new UniAttribute();
          Cryptor tBlowFish = new Cryptor();
          uniParameter.decode(tBlowFish.decrypt((byte[])requst.get("cannon"), QZoneContant.QZ_TEAKEY));
          int tmpSycnType = aRequest.getInt("QZ_requestTyPe");
          switch (tmpSycnType)
          {
          case 0:
          {
            int ret = ((Integer)uniParameter.get("ret")).intValue();
            SharedPreferences setting = this.mAct.getSharedPreferences("QZ_setting", 0);
            // Success counts only with a non-empty sid: it is saved as QZ_sid,
            // QZ_LOGIN_LOGINSUCCESS is set, and 1001 is sent. An empty sid clears the flag and
            // sends a bare 1002.
            if (ret == 0)
            {
              this.mSid = ((String)uniParameter.get("sid"));
              if ((this.mSid != null) && (this.mSid.length() != 0))
              {
                setting.edit().putString("QZ_sid", this.mSid).commit();
                setting.edit().putBoolean("QZ_LOGIN_LOGINSUCCESS", true).commit();
                if (this.handler != null)
                  this.handler.sendEmptyMessage(1001);
                break;
              }
              setting.edit().remove("QZ_LOGIN_LOGINSUCCESS").commit();
              if (this.handler != null)
                this.handler.sendEmptyMessage(1002);
              break;
            }
            // Code 101 keeps the returned sid for the verify step and sends 1002 with arg1 101 and
            // the verify URL as obj, without touching the stored flag.
            if (ret == 101)
            {
              this.mSid = ((String)uniParameter.get("sid"));
              String mVerityUrl = (String)uniParameter.get("verifyUrl");
              if (this.handler != null)
              {
                Message message = this.handler.obtainMessage(1002, 101, 0, mVerityUrl);
                this.handler.sendMessage(message);
              }
              break;
            }
            // Any other ret clears the success flag and sends 1002 with the ret as arg1; for
            // example, a ret of 203 arrives as arg1 203 with an empty string as obj.
            setting.edit().remove("QZ_LOGIN_LOGINSUCCESS").commit();
            if (this.handler != null)
            {
              Message message = this.handler.obtainMessage(1002, ret, 0, "");
              this.handler.sendMessage(message);
            }
            break;
          }
          case 91:
          {
            // Handled exactly like a login reply, so a second 101 sends a new verify URL and
            // updates the session id again.
            int verRet = ((Integer)uniParameter.get("ret")).intValue();
            SharedPreferences setting = this.mAct.getSharedPreferences("QZ_setting", 0);
            if (verRet == 0)
            {
              this.mSid = ((String)uniParameter.get("sid"));
              if ((this.mSid != null) && (this.mSid.length() != 0))
              {
                setting.edit().putString("QZ_sid", this.mSid).commit();
                setting.edit().putBoolean("QZ_LOGIN_LOGINSUCCESS", true).commit();
                if (this.handler != null)
                  this.handler.sendEmptyMessage(1001);
                break;
              }
              setting.edit().remove("QZ_LOGIN_LOGINSUCCESS").commit();
              if (this.handler != null)
                this.handler.sendEmptyMessage(1002);
              break;
            }
            if (verRet == 101)
            {
              this.mSid = ((String)uniParameter.get("sid"));
              String mVerityUrl = (String)uniParameter.get("verifyUrl");
              if (this.handler != null)
              {
                Message message = this.handler.obtainMessage(1002, 101, 0, mVerityUrl);
                this.handler.sendMessage(message);
              }
              break;
            }
            setting.edit().remove("QZ_LOGIN_LOGINSUCCESS").commit();
            if (this.handler != null)
            {
              Message message = this.handler.obtainMessage(1002, verRet, 0, "");
              this.handler.sendMessage(message);
            }
            break;
          }
          default:
            break;
          }
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  public void setCheckId(int id)
  {
    this.mCheckId = id;
  }

  public Bitmap getVerityBmp()
  {
    return this.mCheckBitmap;
  }

  /**
   * Downloads verityUrl with .gif appended, decodes it into mCheckBitmap and asks the
   * UIDataObserver to show it. Returns false when decoding yields no bitmap or any step throws.
   */
  public boolean check(String verityUrl)
  {
    boolean rst = false;
    try
    {
      byte[] data1 = Http.openFileHttpByte(verityUrl + ".gif");
      this.mCheckBitmap = BitmapFactory.decodeByteArray(data1, 0, data1.length);
      if (this.mCheckBitmap != null)
      {
        UIDataObserver obs = (UIDataObserver)getDataObsver();
        obs.showVerify();
        rst = true;
      }
      else
      {
        rst = false;
      }
    }
    catch (Exception e)
    {
    }
    return rst;
  }

  /**
   * Builds a type-91 request from the uin, password and sid kept from the last login and sends it
   * through QZoneNetCMD; createUrl then reads these values back and stores them again.
   */
  public void verify(String checkStr)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("QZ_requestTyPe", 91);
    bundle.putLong("QZ_uin", this.mUin);
    bundle.putString("QZ_ps", this.mPs);
    bundle.putString("QZ_sid", this.mSid);
    bundle.putString("verifyCode", checkStr);
    new QZoneNetCMD(bundle, this).excute();
  }

  /**
   * Unlike the base comparison, this one requires both bundles to be non-null. Login requests
   * match only when the type, QZ_uin and QZ_ps all agree, with the password compared
   * case-sensitively, so a login with other credentials is not treated as a duplicate; other
   * types, including 91, match on type alone.
   */
  @Override
  public boolean compareRquestBundle(Bundle b1, Bundle b2)
  {
    boolean rst = false;
    int tmpSycnType1 = b1.getInt("QZ_requestTyPe");
    int tmpSycnType2 = b2.getInt("QZ_requestTyPe");
    if (tmpSycnType1 != tmpSycnType2)
    {
      rst = false;
    }
    else
    {
      rst = true;
      switch (tmpSycnType1)
      {
      case 0:
        if (b1.getLong("QZ_uin") != b2.getLong("QZ_uin"))
          rst = false;
        else if (b1.getString("QZ_ps").compareTo(b2.getString("QZ_ps")) != 0)
          rst = false;
        break;
      default:
        break;
      }
    }
    return rst;
  }

  /**
   * Falls back to the QZ_sid preference when no session id is held, and to "00" when that is also
   * empty, so the result is never null or empty.
   */
  public String getSid()
  {
    if ((this.mSid == null) || (this.mSid.length() <= 0))
    {
      SharedPreferences setting = getSetting();
      if (setting != null)
        this.mSid = setting.getString("QZ_sid", this.mSid);
    }
    if ((this.mSid == null) || (this.mSid.length() == 0))
      this.mSid = "00";
    return this.mSid;
  }

  /**
   * Falls back to the QZ_uin preference only when the held uin is zero or negative; with no
   * observer, the held value is returned unchanged.
   */
  public long getUin()
  {
    if (this.mUin <= 0L)
    {
      SharedPreferences setting = getSetting();
      if (setting != null)
        this.mUin = setting.getLong("QZ_uin", this.mUin);
    }
    return this.mUin;
  }

  public void setCheckAct(Context act)
  {
    this.mAct = act;
  }

  public void setUin(long uin)
  {
    this.mUin = uin;
  }

  public void setSid(String sid)
  {
    this.mSid = sid;
  }

  /**
   * Reads preferences through the observer, which must be a UIDataObserver; returns null when no
   * observer is set, and callers then keep their current values.
   */
  private SharedPreferences getSetting()
  {
    SharedPreferences st = null;
    UIDataObserver obs = (UIDataObserver)getDataObsver();
    if (obs == null)
      st = null;
    else
      st = obs.getSetting();
    return st;
  }
}
