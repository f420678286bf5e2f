/*
 * Plain holder of a user's registration profile, covering names, address, contact, paging, face,
 * visibility and personal fields, built in one step from a GetInfoEchoMsg. It has no other
 * behavior, and its public fields may be changed after construction.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * ---base 用户信息
 */
public class stUserRegInfo {

	/**
	 * Copies each of the 33 fields, one by one, from the field of the same name on userInfo.
	 * Primitives and String references are copied at construction, so later reassignments on
	 * userInfo are not seen here. A null userInfo throws NullPointerException on the first access.
	 */
	public stUserRegInfo(GetInfoEchoMsg userInfo){
		sNick = userInfo.sNick;
		sCountry = userInfo.sCountry;
		sProvince = userInfo.sProvince;
		sPostcode = userInfo.sPostcode;
		sAddress = userInfo.sAddress;
		sPhone = userInfo.sPhone;
		wAge = userInfo.wAge;
		wGender = userInfo.wGender;
		sRealName = userInfo.sRealName;
		sEmail = userInfo.sEmail;    		
		sPageProvider = userInfo.sPageProvider;
		sPageRealStn = userInfo.sPageRealStn;
		sPageStation = userInfo.sPageStation;
		sPageNo = userInfo.sPageNo;
		sPageType = userInfo.sPageType;
		sOccupation = userInfo.sOccupation;
		sHomepage = userInfo.sHomepage;
		sAllow = userInfo.sAllow;
		sMicqNo = userInfo.sMicqNo;
		wFace = userInfo.wFace;
		sGsmNo = userInfo.sGsmNo;
		sSecurity = userInfo.sSecurity;
		sPersonal =  userInfo.sPersonal;
		sCity = userInfo.sCity;
		sSecretEmail = userInfo.sSecretEmail;
		sIdCard = userInfo.sIdCard;
		cMobileType = userInfo.cMobileType;
		cMobileVisible = userInfo.cMobileVisible;
		cCommuVisible = userInfo.cCommuVisible;    		
		sCollege = userInfo.sCollege;    		
		cConstellation = userInfo.cConstellation;
		cShengXiao = userInfo.cShengXiao;
		cBloodType = userInfo.cBloodType;
	}
	
	public String sNick;
	public String sCountry;
	public String sProvince;
	public String sPostcode;
	public String sAddress;
	public String sPhone;
	public short wAge;
	public short wGender;
	public String sRealName;
	public String sEmail;
	public String sPageProvider;
	public String sPageRealStn;
	public String sPageStation;
	public String sPageNo;
	public String sPageType;
	public String sOccupation;
	public String sHomepage;
	public String sAllow;
	public String sMicqNo;
	public short wFace;
	public String sGsmNo;
	public String sSecurity;
	public String sPersonal;
	public String sCity;
	public String sSecretEmail;
	public String sIdCard;
	public byte cMobileType;
	public byte cMobileVisible;
	public byte cCommuVisible;
	public String sCollege;
	public byte cConstellation;
	public byte cShengXiao;
	public byte cBloodType;

}
