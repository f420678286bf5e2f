/*
 * Plain holder of paging fields plus parallel per-contact string arrays, a gender array and a UIN
 * array.
 */
package com.tencent.gqq2010.core.comm.struct;

//备忘录
public class stGetFriendMemoC2S {

	public byte cClearList;
	public long uUin;
	public byte cPage;
	public byte cSubProtocol;
	
	public String sRealName[];
	public byte cGender[];
	public String sAddress[];
	public String sMobile[];
	public String sEmail[];
	public String sPhone[];
	public String sPostCode[];

	public long dwQQuin[];


}
