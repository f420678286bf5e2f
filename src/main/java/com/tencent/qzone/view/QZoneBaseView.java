package com.tencent.qzone.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

/**
 * 
 * QZone 视图基类，提供可以覆写的方法
 * 
 */
public abstract class QZoneBaseView {
  protected Context c;

  protected Resources res;

  /**
   * Subclasses post UI work and view-switch messages through this handler.
   */
  public Handler handler;

  protected boolean isBackReresh = false;

  /**
   * Resources are cached from the context at construction.
   */
  public QZoneBaseView(Context c, Handler handler) {
    super();
    this.c = c;
    this.res = c.getResources();
    this.handler = handler;
  }

  /**
   * 获取视图
   * 
   * @return
   */
  public abstract ViewGroup getView();

  /**
   * 页面刷新，重新加载数据
   * 
   * @return String
   */

  public abstract String refresh(Message msg);

  /**
   * 处理消息
   * 
   * @param msg
   */

  public abstract boolean onHanlderMessage(Message msg);

  /**
   * 页面销毁，资源释放
   * 
   * @return void
   */

  public abstract void onDestroy();

  /**
   * 屏幕切换
   * 
   * @param w
   * @param h
   * @return void
   */

  public abstract void onOrientationChange(int w, int h);

  /**
   * 按键事件
   * 
   * @return boolean
   */

  public abstract boolean onKeyDown(int keycode);

  /**
   * 刷新界面
   * 
   * @return void
   */
  public abstract void onMenuRefresh();

  /**
   * 未读消息
   * 
   * @return void
   */

  public void refreshunreadfeed() {

  }

  /**
   * 在setView之前运行获取最新状态的方法
   * 
   * @return void
   */

  public void BeforeChangeView() {

  }

  /**
   * setView之后运行获取最新状态的方法
   * 
   * @return void
   */

  public void AfterChangeView() {

  }

  /**
   * 
   * 判断返回时否刷新视图
   * 
   * @return boolean
   */

  public boolean getBackReresh() {
    // Always returns false, whatever setBackReresh stored. Subclasses must override it to use the
    // flag.
    return false;
  }

  public void setBackReresh(boolean iBackReresh) {
    isBackReresh = iBackReresh;
  }

  /**
   * 
   * 获取本地化String文本
   * 
   * @param id
   * @return String
   */
  public String getString(int id) {
    return res.getString(id);
  }

  /**
   * 
   * 获取Drawable资源
   * 
   * @param id
   * @return Drawable
   */
  public Drawable getDrawable(int id) {
    return res.getDrawable(id);
  }

  /**
   * Button.onBackClick
   * 
   * @return boolean
   */

  public boolean onBack() {
    // By default the view does not consume the back action.
    return false;

  }

}
