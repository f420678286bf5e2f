/*
 * Holds one parameter from parseParam; key and value may each be null.
 */
package com.tencent.gqq2010.net;

public class HttpHeadItem {
	public String key;
	public String value;
}
