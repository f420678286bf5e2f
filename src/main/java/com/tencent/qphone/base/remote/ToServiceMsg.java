/*
 * A request sent to a remote service, packed into an Android Parcel so it can cross process
 * boundaries. It carries a destination id, user string, type byte, command, timeout, a Bundle of
 * extra data, a map of attributes and a listener binder. writeToParcel and readFromParcel handle
 * the same fields in the same order, so a change to one must be matched in the other. The request
 * id and the wup buffer live in extraData under fixed keys, while the response object and the
 * callback flag live in attributes. sendTime is never parceled.
 */
package com.tencent.qphone.base.remote;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qphone.base.util.BaseServiceConnManager;

import java.util.HashMap;

/**
 * 发送给Service的请求
 */
public class ToServiceMsg implements Parcelable {
    // Destination service
    public String destServiceId;
    // Num string representing user
    public String uin;

    /**
     * Stays 0 when the three-argument constructor is used.
     */
    private byte uinType = 0;
    // MSG to send
    public String serviceCmd;

    // 超时限制
    long timeout = -1;

    // 请求发送时间
    long sendTime = -1;

    // 额外的数据
    public final Bundle extraData = new Bundle();

    /**
     * Written with Parcel.writeMap, so every value must be a type Parcel can write or
     * writeToParcel throws.
     */
    HashMap<String, Object> attributes = new HashMap<String, Object>();

    /**
     * Sent as a strong binder; a null listener is written as a null binder and comes back as null
     * through Stub.asInterface.
     */
    public IBaseActionListener actionListener = null;

    public ToServiceMsg(Parcel data) {
        readFromParcel(data);
    }

    public ToServiceMsg(String destServiceId, String uin, byte uinType, String msfCommand) {
        this.destServiceId = destServiceId;
        this.uin = uin;
        this.uinType = uinType;
        this.serviceCmd = msfCommand;
    }

    public ToServiceMsg(String destServiceId, String uin, String msfCommand) {
        this.destServiceId = destServiceId;
        this.uin = uin;
        this.serviceCmd = msfCommand;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any read failure is printed and
     * rethrown unchecked, so a bad parcel aborts createFromParcel.
     */
    private void readFromParcel(Parcel in) {
        try {
            this.destServiceId = in.readString();
            this.uin = in.readString();
            this.uinType = in.readByte();
            this.serviceCmd = in.readString();
            this.timeout = in.readLong();

            extraData.clear();
            // The class loader comes from a static that is only set once a BaseServiceConnManager
            // has been constructed; it lets bundled app classes be unmarshalled.
            extraData.putAll(in.readBundle(BaseServiceConnManager.getContextClassLoader()));

            attributes.clear();
            in.readMap(attributes, BaseServiceConnManager.getContextClassLoader());

            actionListener = IBaseActionListener.Stub.asInterface(in.readStrongBinder());
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public Object addAttribute(String name, Object value) {
        return attributes.put(name, value);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * 获取这个Request的actionListener
     */
    public IBaseActionListener getActionListener() {
        return actionListener;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public HashMap<String, Object> getAttributes() {
        return attributes;
    }

    public String getDestServiceId() {
        return destServiceId;
    }

    public Bundle getExtraData() {
        return extraData;
    }

    /**
     * 获取这个Request的标识，可以根据这个标识，将Request与返回的response进行对应
     */
    public int getRequestId() {
        // Returns -1 when setRequestId was never called.
        return extraData.getInt("RequestId", -1);
    }

    public Object getRespObj() {
        return getAttribute("__base_tag_respObj");
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getServiceCmd() {
        return serviceCmd;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getUin() {
        return uin;
    }

    public byte getUinType() {
        return uinType;
    }

    public byte[] getWupBuffer() {
        return extraData.getByteArray("wup");
    }

    /**
     * The flag is inverted: callback is needed while the marker attribute is absent, so a new
     * request defaults to true.
     */
    public boolean isNeedCallback() {
        return getAttribute("__base_tag_needCallback") == null;
    }

    public void putWupBuffer(byte[] wup) {
        this.extraData.putByteArray("wup", wup);
    }

    public Object removeAttribute(String name) {
        return attributes.remove(name);
    }

    /**
     * 设置是否需要客户端进行请求还是应答的回调通知
     * 
     * @param isNeed true 表示需要按照还是应答的回调返回
     */
    public void setNeedCallback(boolean isNeed) {
        // false stores a marker attribute and true removes it, keeping isNeedCallback's
        // absent-means-true rule.
        if (isNeed == false) {
            addAttribute("__base_tag_needCallback", true);
        }else{
            removeAttribute("__base_tag_needCallback");
        }
    }

    /**
     * 设置这个Request的标识，可以根据这个标识，将Request与返回的response进行对应
     */
    public void setRequestId(int requestId) {
        extraData.putInt("RequestId", requestId);
    }

    public void setRespObj(Object respObj) {
        // A null argument is ignored rather than clearing an earlier response; removeAttribute
        // must be used to drop it.
        if (respObj != null) {
            addAttribute("__base_tag_respObj", respObj);
        }
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setUinType(byte uinType) {
        this.uinType = uinType;
    }

    @Override
    public String toString() {
        return "ToServiceMsg dest:" + destServiceId + " uin:" + uin + " serviceCmd:" + serviceCmd;
    }

    /**
     * sendTime is not included, so it does not survive a trip through a parcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.destServiceId);
        dest.writeString(this.uin);
        dest.writeByte(this.uinType);
        dest.writeString(this.serviceCmd);
        dest.writeLong(this.timeout);
        dest.writeBundle(this.extraData);
        dest.writeMap(this.attributes);
        dest.writeStrongInterface(actionListener);
    }

    public static final Parcelable.Creator<ToServiceMsg> CREATOR = new Parcelable.Creator<ToServiceMsg>() {
        public ToServiceMsg createFromParcel(Parcel data) {
            return new ToServiceMsg(data);
        }

        public ToServiceMsg[] newArray(int size) {
            return new ToServiceMsg[size];
        }
    };
}
