/*
 * Holds one response from a service: a result code, the uin and service command, a Bundle of
 * extras (request id, business fail code, error text, wup bytes) and a map of attributes (response
 * object, push flag). Both non-Parcel constructors start the result at CODE_FAIL, so isSuccess
 * stays false until setMsgSuccess or setMsgResult(CODE_OK) is called. writeToParcel and
 * readFromParcel must handle the fields in the same order, and reading loads Bundle and map values
 * with the context class loader from BaseServiceConnManager.
 */
package com.tencent.qphone.base.remote;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.util.BaseServiceConnManager;

import java.util.HashMap;

public class FromServiceMsg implements Parcelable {
	public String uin;
	public String serviceCmd;
	public final Bundle extraData = new Bundle();
	HashMap<String, Object> attributes = new HashMap<String, Object>();

	public int resultCode;

	public FromServiceMsg(Parcel p) {
		readFromParcel(p);
	}

	public FromServiceMsg(String uin, String serviceCmd) {
		resultCode = BaseConstants.CODE_FAIL;
		this.uin = uin;
		this.serviceCmd = serviceCmd;
	}

	public FromServiceMsg(Object respObj, int requestId, String uin, String serviceCmd) {
		resultCode = BaseConstants.CODE_FAIL;
		this.uin = uin;
		this.serviceCmd = serviceCmd;
		setRequestId(requestId);
		// A null response object is not stored, so getRespObj returns null for it.
		if (respObj != null)
			addAttribute(BaseConstants.Attribute_TAG_RESPOBJ, respObj);
	}

	public Object addAttribute(String key, Object value) {
		// Returns the value that was stored under the key before, or null if there was none.
		return attributes.put(key, value);
	}

	public int describeContents() {
		return 0;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public HashMap<String, Object> getAttributes() {
		return attributes;
	}

	public int getBusinessFailCode() {
		// Returns 0 when no fail code was set; use the overload to pick a different default.
		return extraData.getInt(BaseConstants.EXTRA_FAIL_CODE);
	}

	public int getBusinessFailCode(int defaultVal) {
		return extraData.getInt(BaseConstants.EXTRA_FAIL_CODE, defaultVal);
	}

	public String getBusinessFailMsg() {
		return extraData.getString(BaseConstants.EXTRA_ERROR);
	}

	public int getMsgResultCode() {
		return resultCode;
	}

	public int getRequestId() {
		// Returns -1 when no request id was stored, as with an instance built from only a uin and
		// a command.
		return extraData.getInt(BaseConstants.EXTRA_REQUEST_ID, -1);
	}

	public Object getRespObj() {
		return getAttribute(BaseConstants.Attribute_TAG_RESPOBJ);
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getServiceCmd() {
		return serviceCmd;
	}

	public String getUin() {
		return uin;
	}

	public byte[] getWupBuffer() {
		return extraData.getByteArray(BaseConstants.EXTRA_WUP);
	}

	public boolean isPushMsg() {
		// Only the key's presence is checked; the stored value is ignored.
		return attributes.containsKey(BaseConstants.Attribute_TAG_PUSHFLAG);
	}

	public boolean isSuccess() {
		return resultCode == BaseConstants.CODE_OK;
	}

	public void putWupBuffer(byte wup[]) {
		extraData.putByteArray(BaseConstants.EXTRA_WUP, wup);
	}

	public void readFromParcel(Parcel p) {
		resultCode = p.readInt();
		uin = p.readString();
		serviceCmd = p.readString();

		// The extras are cleared first so that stale values do not survive when an existing
		// instance is filled again.
		extraData.clear();
		extraData.putAll(p.readBundle(BaseServiceConnManager.getContextClassLoader()));

		attributes.clear();
		// Every attribute value must be a type that Parcel.writeMap can write, or writeToParcel
		// throws.
		p.readMap(attributes, BaseServiceConnManager.getContextClassLoader());
	}

	public void setBusinessFail(int failCode) {
		// Sets the result to CODE_FAIL but leaves any earlier error text in place.
		resultCode = BaseConstants.CODE_FAIL;
		extraData.putInt(BaseConstants.EXTRA_FAIL_CODE, failCode);
	}

	public void setBusinessFail(int resultCode, int failCode, String reason) {
		// The caller supplies the result code, so it does not have to be CODE_FAIL.
		this.resultCode = resultCode;
		extraData.putInt(BaseConstants.EXTRA_FAIL_CODE, failCode);
		extraData.putString(BaseConstants.EXTRA_ERROR, reason);
	}

	public void setBusinessFail(int failCode, String reason) {
		resultCode = BaseConstants.CODE_FAIL;
		extraData.putInt(BaseConstants.EXTRA_FAIL_CODE, failCode);
		extraData.putString(BaseConstants.EXTRA_ERROR, reason);
	}

	public void setMsgFail() {
		resultCode = BaseConstants.CODE_FAIL;
	}

	public void setMsgResult(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setMsgSuccess() {
		resultCode = BaseConstants.CODE_OK;
	}

	public void setRequestId(int requestId) {
		extraData.putInt(BaseConstants.EXTRA_REQUEST_ID, requestId);
	}

	public void setRespObj(Object respObj) {
		// Passing null leaves the earlier response object in place rather than removing it.
		if (respObj != null)
			addAttribute(BaseConstants.Attribute_TAG_RESPOBJ, respObj);
	}

	public void setServiceCmd(String serviceCmd) {
		this.serviceCmd = serviceCmd;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The attributes map is not included in this text.
		sb.append("resultCode=").append(resultCode).append("|uin=").append(uin).append("|serviceCmd=")
				.append(serviceCmd).append("|extraData=").append(extraData);
		return sb.toString();
	}

	public void writeToParcel(Parcel p, int flag) {
		// readFromParcel depends on this order: int, string, string, Bundle, map.
		p.writeInt(resultCode);
		p.writeString(uin);
		p.writeString(serviceCmd);
		p.writeBundle(extraData);
		p.writeMap(attributes);
	}

	public static final android.os.Parcelable.Creator<FromServiceMsg> CREATOR = new android.os.Parcelable.Creator<FromServiceMsg>() {

		public FromServiceMsg createFromParcel(Parcel in) {
			return new FromServiceMsg(in);
		}

		public FromServiceMsg[] newArray(int size) {
			return new FromServiceMsg[size];
		}

	};

}
