/*
 * Keeps one portrait URL per uin in the database through ProtraitUrlDAO, with no memory layer; a
 * read returns null when no row exists.
 */
package com.tencent.qzone.datamodel.cache;

import com.tencent.qzone.database.ProtraitUrlDAO;
import com.tencent.qzone.database.ProtraitUrlData;

public class PortraitUrlCatch {
	ProtraitUrlDAO mDataBaseDao = ProtraitUrlDAO.getInstance();
	static PortraitUrlCatch mThis = null;
	private PortraitUrlCatch(){
	}
	public static PortraitUrlCatch getInstance() {
	    if(mThis==null){
	    	mThis = new PortraitUrlCatch();
	    }
	    return mThis;
	}
	public String getProtraitUrl(long uin){
		ProtraitUrlData data = (ProtraitUrlData) mDataBaseDao.findById(uin);
		if(data==null){
			return null;
		}else{			
			return data.url;
		}
	}
	
	public void updateProtraitUrl(long uin, String url){
        // A negative uin or a null url is ignored; otherwise a row with both fields is saved or
        // updated.
        if(uin < 0 || url ==null)
            return ;
		ProtraitUrlData data = new ProtraitUrlData();
		data.uin = uin;
		data.url = url;
		mDataBaseDao.saveOrUpate(data);
	}
}
