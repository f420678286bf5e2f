package com.tencent.qzone.database;

/**
 * Database DAO object
 */
public abstract class Data
{
	/**
	 * Row key used by the base DAO; profile and portrait rows key on their own uin field instead.
	 */
	public long id;
	abstract public String toDebugString();
}
