/*
 * Base class for QZone data models. It tracks in-flight requests in a registry shared by every
 * instance, turns server return codes into observer callbacks, and leaves request building,
 * response parsing and persistence as empty hooks for subclasses. A subclass's createUrl calls
 * checkRequest to register a request, which can later be looked up by id or dropped with
 * deleteRequestBundle. compareRquestBundle decides what counts as a duplicate and can be
 * overridden. Notifications are skipped when no observer is set, but the dialog, UI and relogin
 * paths cast the observer to UIDataObserver.
 */
package com.tencent.qzone.datamodel;

import android.os.Bundle;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qzone.QZoneBaseActivity;
import com.tencent.qzone.service.QzoneServiceHandler;

import java.util.List;
import java.util.Vector;

public class QZoneBaseData
  implements QzoneServiceHandler
{
  /**
   * Static, so every instance of every subclass shares one list of pending requests; an entry
   * added by one model can block a matching request from another.
   */
  protected static Vector<Bundle> mResquestBundleV = new Vector<Bundle>();
  public DataObserver mDataObserver = null;

  public void dataReset()
  {
  }

  public void clearDataCache()
  {
  }

  public void dataLoad()
  {
  }

  public void dataSave()
  {
  }

  public void setDataObsver(DataObserver aObsver)
  {
    this.mDataObserver = aObsver;
  }

  public DataObserver getDataObsver()
  {
    return this.mDataObserver;
  }

  public void notifyObserver(int aProcess)
  {
    if (getDataObsver() != null)
      getDataObsver().dataRefresh(aProcess);
  }

  public void notifyError(int Code, String Msg)
  {
    if (getDataObsver() != null)
      getDataObsver().DataError(Code, Msg);
  }

  public void notifyTostaError(int Code, String Msg)
  {
    if (getDataObsver() != null)
      getDataObsver().DataNotifyError(Code, Msg);
  }

  /**
   * Requires the observer to be a UIDataObserver; any other observer type throws
   * ClassCastException here, as it does in the other dialog and UI notifiers.
   */
  public void notifyDialog(int aType, String aMsg)
  {
    if (getDataObsver() != null)
      ((UIDataObserver)getDataObsver()).showDialog(aType, aMsg);
  }

  public void notifyDialog(int aType, long aMsg)
  {
    if (getDataObsver() != null)
      ((UIDataObserver)getDataObsver()).showDialog(aType, aMsg);
  }

  public void notifyUI(int aType)
  {
    if (getDataObsver() != null)
      ((UIDataObserver)getDataObsver()).sendEmptyMessage(aType);
  }

  /**
   * The base version builds nothing and returns null; subclasses return the encoded request bytes.
   */
  public byte[] createUrl(Bundle aBundle)
  {
    return null;
  }

  public void netError(Bundle aRequest)
  {
  }

  @Override
  public void onRecieveData(Bundle b, FromServiceMsg msg)
  {
  }

  public void netDataRecieve(Bundle aRequest, byte[] aData, int aLen)
  {
  }

  /**
   * Removes the registered requests that compareRquestBundle matches against aRequest. A null
   * request or an empty registry does nothing, and any exception is swallowed.
   */
  public synchronized void deleteRequestBundle(Bundle aRequest)
  {
    try
    {
      if ((aRequest != null) && (!mResquestBundleV.isEmpty()))
        for (int i = 0; i < mResquestBundleV.size(); i++)
        {
          Bundle tmpBundle = mResquestBundleV.get(i);
          if (compareRquestBundle(aRequest, tmpBundle))
            mResquestBundleV.remove(tmpBundle);
        }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Acts as a duplicate guard: returns false for a null request or when a matching request is
   * already registered; otherwise it registers aRequest and returns true. With the base
   * comparison, a second type-0 request is refused until the first one is removed.
   */
  public synchronized boolean checkRequest(Bundle aRequest)
  {
    boolean rst = false;
    if (aRequest == null)
    {
      rst = false;
    }
    else
    {
      if (!mResquestBundleV.isEmpty())
        for (int i = 0; i < mResquestBundleV.size(); i++)
        {
          Bundle tmpBundle = mResquestBundleV.get(i);
          if (compareRquestBundle(aRequest, tmpBundle))
          {
            return false;
          }
        }
      mResquestBundleV.add(aRequest);
      rst = true;
    }
    return rst;
  }

  /**
   * Returns the first registered bundle whose QZ_requestId equals aRequestId, or null if there is
   * none. Bundle.getInt gives 0 for a missing key, so an id of 0 also matches bundles that carry
   * no QZ_requestId.
   */
  public synchronized Bundle getReuestBundle(int aRequestId)
  {
    Bundle rstBundle = null;
    if (!mResquestBundleV.isEmpty())
      for (int i = 0; i < mResquestBundleV.size(); i++)
      {
        Bundle tmpBundle = mResquestBundleV.get(i);
        if (tmpBundle.getInt("QZ_requestId") == aRequestId)
        {
          rstBundle = tmpBundle;
          break;
        }
      }
    return rstBundle;
  }

  public void dataRefresh()
  {
  }

  /**
   * Zero means success; any other code is reported through showErrorMsg before false is returned,
   * so callers only need to stop when they get false.
   */
  public boolean checkIRet(int aIret)
  {
    boolean result = true;
    if (aIret == 0)
    {
      result = true;
    }
    else
    {
      showErrorMsg(aIret);
      result = false;
    }
    return result;
  }

  /**
   * Maps return codes to observer callbacks: some go to DataError and others to DataNotifyError,
   * while unknown codes are reported as -1000000. Code -3 reports nothing.
   */
  public void showErrorMsg(int aIret)
  {
    switch (aIret)
    {
    case -100:
      notifyError(-100, "请先开通QQ空间");
      return;
    case -5:
      notifyTostaError(-5, "服务器异常，请稍后重试");
      return;
    case -4:
    {
      // Code -4 asks the UI to log in again by sending QZoneBaseActivity.MSG_RELOGIN on the
      // observer's handler; with no observer set, this throws NullPointerException.
      UIDataObserver uiDataObserver = (UIDataObserver)getDataObsver();
      uiDataObserver.getHandler().sendEmptyMessage(QZoneBaseActivity.MSG_RELOGIN);
      return;
    }
    case -3:
      return;
    case -2:
      notifyError(-2, "很抱歉，您没有访问权限");
      return;
    case -1:
      notifyError(-1, "访问失败，请稍后再试");
      return;
    case 101:
      notifyError(101, "请输入验证码");
      return;
    case 102:
      notifyError(102, "请先输入短信确认信息");
      return;
    case 201:
      notifyTostaError(201, "操作失败，请稍后重试");
      return;
    case 202:
      notifyError(202, "操作失败，请稍后再试");
      return;
    case 203:
      notifyError(203, "密码错误，请重新输入");
      return;
    case 209:
      notifyError(209, "验证码错误，请重新输入");
      return;
    default:
      notifyTostaError(-1000000, "出现未知错误");
      return;
    }
  }

  /**
   * Reports response codes as DataNotifyError notices, except -3, which triggers dataRefresh with
   * 901. Codes -2 and -100 both report 101 with the same busy message.
   */
  @Override
  public void showResponseMsg(int aIret)
  {
    switch (aIret)
    {
    default:
      notifyTostaError(-1000000, "出现未知错误");
      return;
    case -3:
      notifyObserver(901);
      return;
    case -4:
      notifyTostaError(-5, "访问失败，请稍后再试");
      return;
    case -2:
      notifyTostaError(101, "服务器繁忙，请稍后重试");
      return;
    case 203:
      notifyTostaError(203, "密码错误，请重新输入");
      return;
    case -100:
      notifyTostaError(101, "服务器繁忙，请稍后重试");
      return;
    case -1:
      notifyTostaError(-10001, "操作失败，请稍后再试");
      return;
    // Codes -88888 and -20 leave the switch and reach the deleted-content notice with -10005;
    // every other case, including default, has already returned.
    case -88888:
    case -20:
    }
    notifyTostaError(-10005, "该条内容已经被删除!");
  }

  public List<QZoneViewFeed> getFeedList()
  {
    return null;
  }

  /**
   * Two requests match when both are non-null and carry the same QZ_requestTyPe; a bundle lacking
   * that key reads as type 0.
   */
  public boolean compareRquestBundle(Bundle b1, Bundle b2)
  {
    boolean rst = false;
    if ((b1 == null) || (b2 == null))
    {
      rst = false;
    }
    else
    {
      int tmpSycnType1 = b1.getInt("QZ_requestTyPe");
      int tmpSycnType2 = b2.getInt("QZ_requestTyPe");
      rst = tmpSycnType1 == tmpSycnType2;
    }
    return rst;
  }

  /**
   * Two strings count as equal when both are null or when they match ignoring case, e.g. "Abc" and
   * "aBC"; one null and one non-null gives false.
   */
  public boolean compareStr(String str1, String str2)
  {
    boolean succ = false;
    if ((str1 == null) || (str2 == null))
    {
      succ = (str1 == null) && (str2 == null);
    }
    else
    {
      int result = str1.compareToIgnoreCase(str2);
      if (result == 0)
        succ = true;
    }
    return succ;
  }
}
