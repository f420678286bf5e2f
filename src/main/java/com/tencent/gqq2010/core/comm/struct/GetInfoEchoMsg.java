/*
 * Full profile reply for one user. It starts with byte-sized visibility and trait codes, then the
 * number, nickname, age, gender and face index. Then comes a long run of text fields, from email
 * down to the secret-friend email. The class only holds values and has no parsing code of its own.
 */
package com.tencent.gqq2010.core.comm.struct;

public class GetInfoEchoMsg extends ImMsg {
	public byte cCommuVisible; //是否对普通交友可见(仅对WEBQQ有效，TX方没用)
	public byte cMobileType;  //手机类型
	public byte cMobileVisible; //手机号码可见 类型
	public byte cBloodType;	 //血型
	public byte cConstellation; //星座
	public byte cShengXiao;	//属相
	public long dwUinBody; //qq uin
	/**
	 * Each short length field in this class sits just before the String it sizes.
	 */
	public short wNickLength; 	//昵称长度
	public String sNick; //昵称
	public short wAge; 	//年龄
	public short wGender; //性别
	public short wFace; //头像编号
	
	/**
	 * The contact, pager, school, location and personal fields keep the same layout of a length
	 * followed by its text. Keep each pair together when adding or moving fields.
	 */
	public short wEmailLen;
	public String sEmail;
	public short wAllowLen;
	public String sAllow;
	public short wOccupationLen;				//职业
	public String sOccupation;
	public short wGsmNoLen;				//移动电话
	public String sGsmNo;		 
	public short wAddressLen;				//用户地址
	public String sAddress;			 
	public short wHomePageLen;				//主页
	public String sHomepage;				
	public short wMicqNoLen;		  //mqq号码
	public String sMicqNo;				
	public short wPageNoLen;		     //bp机号码
	public String sPageNo;				
	public short wPageTypeLen;		//bp机服务商类型
	public String sPageType;				
	public short wPageProviderLen;
	public String sPageProvider;			
	public short wPageRealStnLen;//bp机基站
	public String sPageRealStn;				
	public short wPageStationLen;
	public String sPageStation;			 
	public short wCollegeLen;//学校名字
	public String sCollege; 			 
	/**
	 * wLevel is the one short in this run with no String after it.
	 */
	public short wLevel; 			 
	public short wCityLen;
	public String sCity;			 
	public short wCountryLength;
	public String sCountry;			//国家
	public short wProvinceLength;		//省份
	public String sProvince;			
	public short wPostCodeLength;		//邮编
	public String sPostcode;
	public short wPersonalLen;		//自我介绍
	public String sPersonal; 			 
	public short wRealNameLen;		 //真实姓名
	public String sRealName;			 
	public short wPhoneLen;			//电话
	public String sPhone;			
	
	/**
	 * The identity and security fields use the same layout of a length followed by its text.
	 */
	public short wIdCardLen;			//证照编号
	public String sIdCard; 			 
	public short wSecurityLen;
	public String sSecurity; 			 
	public short wSecretEmailLen;
	public String sSecretEmail; //密友邮箱
}
