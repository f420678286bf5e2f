/*
 * Callbacks for storing a fetched resource on disk from a stream, or in memory.
 */
package com.tencent.qzone.datamodel.resmodel;

import java.io.InputStream;

public interface CacheHandler {
	public boolean doLocalCache(String key, InputStream data) ;
	public boolean doMemCache(String key, Object memdata) ;	
}
