package com.tencent.gqq2010.core.config;

/**
 * Header of a configuration server reply, as ConfigParser reads it.
 */
public class ConfigRespStruct {
	public short version;
	public short cmd;
	/**
	 * Filled by ConfigParser from the reply header.
	 */
	public long serverTime;
	public byte replyCode;
	public byte[] replyMsg;
	public String errorMsg;
}
