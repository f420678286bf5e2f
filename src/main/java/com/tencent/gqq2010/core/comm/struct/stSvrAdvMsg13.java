/*
 * Plain holder of content and link texts with word lengths.
 */
package com.tencent.gqq2010.core.comm.struct;

//SvrPortAdv
public class stSvrAdvMsg13 {

	public short wConLen;
	public short wLinkLen;
	public String sCont;
	public String sLinkCont;



}
