/*
 * Worker used by the loader threads. It acts as its own task handler and cache handler: it
 * downloads a task's URL over HTTP and saves the stream to a file through FileCache.
 */
package com.tencent.qzone.datamodel.resmodel;

import com.tencent.qzone.datamodel.cache.FileCache;
import com.tencent.qzone.datamodel.cache.ImageCache;
import com.tencent.qzone.network.http.Http;

import java.io.InputStream;

public class BitmapLoaderCustomer extends ResLoaderCustomer implements Taskhandler, CacheHandler{
    private  static String LOG_TAG = "BitmapLoaderCustomer"; 
	public BitmapLoaderCustomer(ResLoadListener alistener) {
		super(alistener);	
		super.resTaskhandler = this;
		super.resCacheHandler = this;
	}

	/**
	 * Returns false when opening the stream or saving the file fails. The rethrown exception lands
	 * in the outer Throwable catch, so that part never throws out of doTask. The stream is closed
	 * afterwards, and only that close can throw.
	 */
	public boolean doTask(ResTask task) throws Exception{
	    boolean bRet = true;
		InputStream is =null;
        try {
            try {
                is = Http.openFileHttpInput(task.getMUrl());
                if(resCacheHandler!=null) {
                    task.isMemCache();
                    if(!resCacheHandler.doLocalCache(task.getMUrl(),is)){
                        bRet = false;
                    }
                }
            } catch (Exception e) {
                bRet = false;
                throw e;
            }
        } catch (Throwable e) {
        }
        if (is != null) {
            is.close();
        }
        return bRet;
	}

	public boolean doLocalCache(String key, InputStream is) {
		return FileCache.saveCacheFile(key, is);

	}

	/**
	 * A null key fails. A null bitmap is skipped but still reports true.
	 */
	public boolean doMemCache(String key, Object memdata) {
			if (key ==null) return false;
			if (memdata != null){
				ImageCache.getInSingleton().putCache(key, memdata);
			}
			return true;
	}
}
