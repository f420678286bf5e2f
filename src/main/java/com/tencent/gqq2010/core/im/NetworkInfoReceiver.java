/*
 * Tracks the device's network connection and turns connectivity broadcasts into reconnect,
 * disconnect or status-query calls on the QQ controllers. The constructor takes a snapshot of the
 * active network. Each later CONNECTIVITY_ACTION broadcast is compared against the stored state
 * and type, and the outcome is chosen from that. The state and the "type#subtype#extra" string are
 * static, so every instance and the static getters share them. The network type is kept per
 * instance. A static wifi lock can hold wifi up while the socket is in use.
 */
package com.tencent.gqq2010.core.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;

import com.tencent.gqq2010.utils.QLog;
import com.tencent.q1.OffLineModeController;

public class NetworkInfoReceiver extends BroadcastReceiver {  
	   
	public static final String CONNECTIVITY_ALARM = "com.tencent.q1.alarm";
	/**
	 * Shared by all instances and read by isNetWorkSuspend. It stays UNKNOWN until the constructor
	 * sees a connected network or onReceive runs.
	 */
	private static State curNetInfoState = State.UNKNOWN;
	/**
	 * Compared with the type of each newly connected network to decide whether an online session
	 * must reconnect. It stays 0 if no network was connected when this instance was built.
	 */
	private int curNetInfoType;
	/**
	 * Stays null until a connected network has been seen; after that it always holds the last
	 * connected network's description.
	 */
	private static String apnInfo ;
	
	
	/**
	   * 返回值为最后一次上线的入口信息。如果发送改变则需要重连。
	   * @return 有效时返回入口信息字符串，无效时返回null。
	   *         null时表明目前没有网络或者网络未曾改变过
	   */
	public static String getApnInfo(){
		return apnInfo;
    }
	
	private int oldNetInfoType;
	
	/**
	 * 是否是网络挂起状态，挂起状态无法收发包
	 */
	public static boolean isNetWorkSuspend(){
		return curNetInfoState == State.SUSPENDED;
	}
	
	public static WifiLock mWifiLock;
	
	/**
	 * 保持住wifi网络
	 * @param context
	 */
	public static void keepWifiAlive(Context context){
		// The lock is created lazily once and then reused by every later call.
		if(mWifiLock == null){
			WifiManager mywifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			mWifiLock= mywifiManager.createWifiLock("QQSocket");
			mWifiLock.setReferenceCounted( true );
		}
		// Acquiring only when the lock is not held keeps the reference count at one, so a single
		// realeaseWifi call balances it.
		if(!mWifiLock.isHeld()){
			mWifiLock.acquire();
		}
	}
	
	public static void realeaseWifi(){
		if(mWifiLock != null){
			mWifiLock.release();
		}
	}
	
	public NetworkInfoReceiver(Context context){
		boolean isCurrentValid = false;
		
		ConnectivityManager connectMgr =
	    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		android.net.NetworkInfo mNetworkInfo=connectMgr.getActiveNetworkInfo();
		if(mNetworkInfo != null && mNetworkInfo.isConnected())
		{
			isCurrentValid = true;
		}
		
		if(isCurrentValid)
		{
		   curNetInfoType = mNetworkInfo.getType();
		   curNetInfoState = mNetworkInfo.getState();
		   // StringBuilder appends a null subtype or extra as "null", so the string always has
		   // three '#'-separated parts, for example "WIFI#" + subtype + "#" + extra.
		   apnInfo = new StringBuilder(String.valueOf(mNetworkInfo.getTypeName())).append("#").append(mNetworkInfo.getSubtypeName())
		   .append("#").append(mNetworkInfo.getExtraInfo()).toString();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
		{
			  
		   NetworkInfo mNetworkInfo=(NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		   if(mNetworkInfo != null && mNetworkInfo.isConnected()){
		   }
		   
		   NetworkInfo.State newNetState;
		   if(mNetworkInfo != null){
			   newNetState = mNetworkInfo.getState();
			   QLog.netCheck("wdc", "onReceive"+mNetworkInfo.toString(), true);
		   }else{
			   // A broadcast without network info is treated as UNKNOWN and goes down the
			   // disconnect path.
			   newNetState = State.UNKNOWN;
		   }
		   
		   switch(newNetState)
		   { 
		   case CONNECTED:
			   // Coming back from a suspended state only triggers a quick status query; the break
			   // skips the reconnect and leaves the stored type and apnInfo unchanged.
			   if(curNetInfoState == State.SUSPENDED){
				   curNetInfoState = newNetState;
				   QQ.buddyController.startQuerryStatQuick();
				   break;
			   }
			  
			   if(OffLineModeController.instance().isOnLine())
			   {
				   // While online, a change of network type, for example from wifi to mobile,
				   // forces reconnected(true); reconnecting on the same type does not.
				   if(mNetworkInfo.getType() != curNetInfoType) {
					   QQ.netController.reconnected(true);
				   }
			   }
			   else if(OffLineModeController.instance().getOfflineCanBeReconnect()){ 
				   QQ.netController.reconnected(false);
			   }
			   curNetInfoType = mNetworkInfo.getType();
			   apnInfo = new StringBuilder(String.valueOf(mNetworkInfo.getTypeName())).append("#").append(mNetworkInfo.getSubtypeName())
			   .append("#").append(mNetworkInfo.getExtraInfo()).toString();
			   break;
		   case DISCONNECTED:
		   case UNKNOWN:
			   // Losing a network other than the current type, for example mobile dropping while
			   // on wifi, is ignored. A null info counts as losing the current network.
			   if(OffLineModeController.instance().isOnLine() && (mNetworkInfo == null || mNetworkInfo.getType() == curNetInfoType))
			       QQ.netController.disconnected();
			   break;
		   case CONNECTING:
		   case SUSPENDED:
		   case DISCONNECTING:
			   break;
		    
		   }
		   // The new state is stored only after the switch, so the SUSPENDED check above sees the
		   // previous state.
		   curNetInfoState = newNetState;
		    
		} 
    } 
	  
}
