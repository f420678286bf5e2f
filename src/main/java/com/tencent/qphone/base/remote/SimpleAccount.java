/*
 * Parcelable record of an account's uin, main-account flag and list of business ids, written in
 * the order string, byte, list and read back in that same order.
 */
package com.tencent.qphone.base.remote;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qphone.base.util.BaseServiceConnManager;

import java.util.ArrayList;

/** 
 * <p> 账号的简单信息：uin、是否主账号及所属business id。
 * 
 * */
public class SimpleAccount implements Parcelable {
	
	String uin;
	
	boolean mainUser;
	
	/** 所属business id*/
	ArrayList<Integer> bids = new ArrayList<Integer>();
	
	
	public SimpleAccount(Parcel p){
		readFromParcel(p);
	}
	
	public SimpleAccount(String uin){
		this.uin = uin;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	private void readFromParcel(Parcel p){
		uin = p.readString();
		
		// Any nonzero byte means true; zero leaves mainUser at its default of false, since this is
		// only called from the constructor.
		if(p.readByte()!=0){
			mainUser = true;
		}
		
		// readList appends to the list, so it is cleared first to avoid keeping earlier ids.
		bids.clear();
		
		p.readList(bids, BaseServiceConnManager.getContextClassLoader());
		
	}

	public ArrayList<Integer> getBids() {
		// Returns the live list, so changes made by the caller are written by writeToParcel.
		return bids;
	}

	public String getUin() {
		return uin;
	}
	
	public boolean isMainUser(){
		return mainUser;
	}
	
	public void setBids(ArrayList<Integer> bids) {
		this.bids = bids;
	}

	public void setMainUser(boolean mainUser) {
		this.mainUser = mainUser;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	@Override
	public void writeToParcel(Parcel p, int flag) {
		p.writeString(uin);
		// The boolean is written as the byte 1 or 0.
		p.writeByte((byte)(mainUser ? 1 : 0));
		p.writeList(bids);
	}

	public static final Parcelable.Creator<SimpleAccount> CREATOR = new Parcelable.Creator<SimpleAccount>() {
		public SimpleAccount createFromParcel(Parcel in) {
			return new SimpleAccount(in);
		}

		public SimpleAccount[] newArray(int size) {
			return new SimpleAccount[size];
		}
	};

}
