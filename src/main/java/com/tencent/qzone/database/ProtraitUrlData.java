/*
 * PortraitUrl row: a uin key and its URL string.
 */
package com.tencent.qzone.database;

public class ProtraitUrlData extends Data
{
	public long uin;
	public String url;

	@Override
	public String toDebugString()
	{
		return null;
	}

}
