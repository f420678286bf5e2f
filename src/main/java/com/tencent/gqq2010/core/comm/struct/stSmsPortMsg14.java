/*
 * Plain holder of a single SMS text string.
 */
package com.tencent.gqq2010.core.comm.struct;

//PortMsg
public class stSmsPortMsg14 {

	public String sMsgSms;


}
