/*
 * Profile row: a uin key and its raw blob bytes.
 */
package com.tencent.qzone.database;

public class ProfileData extends Data
{
	public long uin;
	public byte[] data;

	@Override
	public String toDebugString()
	{
		return null;
	}

}
