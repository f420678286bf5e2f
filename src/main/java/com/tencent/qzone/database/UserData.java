/*
 * User table row: inherited id plus name; toDebugString gives, e.g., [3]abc.
 */
package com.tencent.qzone.database;

public class UserData extends Data
{
	public String name;

	@Override
	public String toDebugString()
	{
		return "["+id+"]"+name;
	}

}
