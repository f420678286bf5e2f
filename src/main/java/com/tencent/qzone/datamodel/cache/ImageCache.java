/*
 * Process-wide bitmap cache that maps a URL to a SoftReference of its Bitmap inside a synchronized
 * WeakHashMap, so an entry can vanish when its key or its bitmap is collected.
 */
package com.tencent.qzone.datamodel.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageCache  extends ResCache {
			
		private static volatile ImageCache uniqueInstance = null; 
		private static  BitmapFactory.Options mOpt =null;
		private Map mImageCache = null;
		private ImageCache(){
			mImageCache = Collections.synchronizedMap(new WeakHashMap<String, SoftReference>());
		}
		/**
		 * Double-checked locking on the volatile field creates a single instance.
		 */
		public static ImageCache getInSingleton() { 
			if(uniqueInstance == null) { 
				synchronized(ImageCache.class) { 
					if(uniqueInstance == null) { 
						uniqueInstance= new ImageCache(); 
					} 
				} 
			} 
			return uniqueInstance; 
		}
		/**
		 * Returns null when the key is absent or when the referenced bitmap has been cleared.
		 */
		public Bitmap getCache(String cacheIndex) {
			Bitmap map=null;
			SoftReference sr = (SoftReference)  getCacheMap().get(cacheIndex);
			if(sr!=null){
				map = (Bitmap) sr.get();
			}
			return map;
		}
		public boolean putCache(String cacheIndex, Object cache) {
			// Once the map holds more than three entries, all of them are dropped before the
			// insert, so the fifth put leaves one entry.
			if(getCacheMap().size()> 3){
				getCacheMap().clear();				
			}
			getCacheMap().put(cacheIndex, new SoftReference(cache));
			return true;
		}
		protected  Map getCacheMap() {
			return mImageCache;
		}
		public int getCount() {
			return  getCacheMap().size();
		}

}
