/*
 * Contract for a keyed cache: a lookup, an insert that reports success, and an entry count.
 */
package com.tencent.qzone.datamodel.cache;

public abstract class ResCache {
	public abstract  Object getCache(String aUrl);
	public abstract boolean  putCache(String aUrl, Object obj);
	public abstract int  getCount();
}
