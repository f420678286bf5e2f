/*
 * Remembers which pushes were registered and whether the connection should be kept alive, so both
 * can be replayed when the service reconnects. The constructor registers a broadcast receiver and
 * sends a ping-callback request through the helper. When a broadcast arrives with the receiver
 * action and Service_Broadcast equal to 2000, autoRegisterPush resends the keep-conn flag and
 * re-registers each stored PushInfo through the helper. The registerPush methods here only record
 * entries; they do not contact the service themselves.
 */
package com.tencent.qphone.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 记录注册push和msfKeepconn的appInfo
 */
class AppInfo {
    final private static String tag = "AppInfo";

    BaseServiceHelper helper;
    // for autoPushRegister
    // 这里记录注册的appInfo,当msfSdk重新连接后重新注册一下
    private Set<PushInfo> pushInfos = Collections.synchronizedSet(new HashSet<PushInfo>());
    // for autoKeepConn
    private boolean needKeepConn = false;

    /**
     * Each setup step has its own try so a failed receiver registration still lets the ping
     * callback be sent; errors are only logged.
     */
    public AppInfo(BaseServiceHelper helper) {
        this.helper = helper;
        try {
            registerReceivers();
        }
        catch (Exception e) {
            QLog.e(tag, "Sdk registerServiceReceivers error", e);
        }
        try {
            registerPingCallback();
        }
        catch (RemoteException e) {
            QLog.e(tag, "Sdk registerPingCallback error", e);
        }

    }

    /**
     * Keep-conn is resent first, then each push; a RemoteException on one push is logged and the
     * loop moves on to the next.
     */
    private void autoRegisterPush() {
        try {
            setKeepConn(needKeepConn);
        }
        catch (RemoteException e) {
            QLog.e(tag, "msfSdk autoKeepConn error", e);
        }

        for (PushInfo pushInfo : pushInfos) {
            if (pushInfo != null) {
                try {
                    // A null pushCmd marks an entry made by the appid constructor; entries made
                    // with a command keep pushId at 0.
                    if (pushInfo.pushCmd == null) {
                        helper.registerPush(pushInfo.uin, pushInfo.pushId, pushInfo.pushCallbacker);
                    }
                    else {
                        helper.registerPush(pushInfo.uin, pushInfo.pushCmd, pushInfo.pushCallbacker);
                    }
                }
                catch (RemoteException e) {
                    QLog.e(tag, "msfSdk autoRegisterPush error", e);
                }
            }
        }
    }

    private final void registerPingCallback() throws RemoteException {
        // Sent with uin "0" and an empty payload.
        helper.sendMsg(BaseConstants.MAIN_SERVICE, "0", "baseSdk.Msf.PingCallback", new byte[] {});
    }

    /**
     * 注册Msf/msfSdk push和广播监听Receiver
     */
    private void registerReceivers() {
        QLog.d("Sdk RegisterServiceReceivers...");

        IntentFilter baseSdkFilter = new IntentFilter("com.tencent.qphone.base.receiver");
        // The receiver is registered on the manager's context when one exists and then on the
        // application context; getContext throws if BaseApplication.onCreate has not run, which
        // the constructor catches and logs.
        if (helper.connManager != null) {
            helper.connManager.getCtx().registerReceiver(msfReceiver, baseSdkFilter);
        }

        BaseApplication.getContext().registerReceiver(msfReceiver, baseSdkFilter);

    }

    /**
     * Duplicates by uin, appid and null command are dropped; because the callback is not part of
     * equality, a second call with a new callback keeps the first one.
     */
    public void registerPush(String uin, long appid, BaseActionListener callbacker) throws RemoteException {
        PushInfo pushInfo = new PushInfo(uin, appid, callbacker);
        if (!pushInfos.contains(pushInfo)) {
            pushInfos.add(pushInfo);
        }

    }

    public void registerPush(String uin, String pushCmd, BaseActionListener callbacker) {
        PushInfo pushInfo = new PushInfo(uin, pushCmd, callbacker);
        if (!pushInfos.contains(pushInfo)) {
            pushInfos.add(pushInfo);
        }
    }

    public void setKeepConn(boolean keep) throws RemoteException {
        // The flag is stored before sending, so even if the send fails the value is still replayed
        // on reconnect.
        needKeepConn = keep;
        ToServiceMsg msg = new ToServiceMsg(BaseConstants.MAIN_SERVICE, "0", "baseSdk.Msf.KeepConn");
        msg.getExtraData().putBoolean("baseSdk.Msf.KeepConn", keep);
        helper.sendMsg(msg);
    }

    private BroadcastReceiver msfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 2000: 服务连接成功的广播
            if ("com.tencent.qphone.base.receiver".equals(intent.getAction())
                    && intent.getIntExtra("Service_Broadcast", -1) == 2000) {
                autoRegisterPush();
            }
        }
    };

    /**
     * Equality and hashing use pushCmd, pushId and uin only; pushCallbacker is excluded, which is
     * what makes re-registration with another callback a duplicate.
     */
    class PushInfo {
        long pushId;
        String uin;
        String pushCmd;
        BaseActionListener pushCallbacker;

        public PushInfo(String uin, long pushId, BaseActionListener pushCallbacker) {
            this.uin = uin;
            this.pushCallbacker = pushCallbacker;
            this.pushId = pushId;
        }

        public PushInfo(String uin, String pushCmd, BaseActionListener pushCallbacker) {
            this.uin = uin;
            this.pushCallbacker = pushCallbacker;
            this.pushCmd = pushCmd;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            PushInfo other = (PushInfo) obj;
            if (pushCmd == null) {
                if (other.pushCmd != null)
                    return false;
            }
            else if (!pushCmd.equals(other.pushCmd))
                return false;
            if (pushId != other.pushId)
                return false;
            if (uin == null) {
                if (other.uin != null)
                    return false;
            }
            else if (!uin.equals(other.uin))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((pushCmd == null) ? 0 : pushCmd.hashCode());
            // Folds the high and low 32 bits of the long together, the same result as
            // Long.hashCode.
            result = prime * result + (int) (pushId ^ (pushId >>> 32));
            result = prime * result + ((uin == null) ? 0 : uin.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "uin:" + uin + " pushId:" + pushId + " pushCmd:" + pushCmd + " pushCallbacker:" + pushCallbacker;
        }
    }

}
