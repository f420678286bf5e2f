/*
 * Stores one domain's cookies in a Hashtable keyed by name, each as a QCookieValue with a value
 * and an expiry. setCookie updates an existing entry in place or adds a new one. The other methods
 * look up, list or remove entries by name.
 */
package com.tencent.gqq2010.net;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Cookie解析类
 * 
 */
public class QCookie {
	Hashtable cookieTable = null;
	String domain;
	boolean isModify;


	public QCookie(String domain){
		this.domain = domain;
		this.isModify = false;
		cookieTable = new Hashtable();
	}

	// 设置cookie
	QCookieValue setCookie(String key, String value, long expires, boolean isModify) {
		QCookieValue pOldValue = (QCookieValue)cookieTable.get(key);
		if (pOldValue != null) {
			pOldValue.expire = expires;
			pOldValue.value = value;
		} else {
			pOldValue = new QCookieValue();
			pOldValue.key = key;
			pOldValue.value = value;
			pOldValue.expire = expires;
			cookieTable.put(key, pOldValue);
		}
		// Every call sets the flag to its argument, so a call with false clears an earlier true.
		this.isModify = isModify;
		return pOldValue;
	}
	
	// 获取对应cookie
	QCookieValue GetCookie(String key) {
		return (QCookieValue)cookieTable.get(key);
	}

	// 获取当前所有cookie
	QCookieValue[] GetAllCookie() {
		// Returns null rather than an empty array when no cookies are stored, and the order
		// follows the Hashtable enumeration.
		QCookieValue ret[] = null;
		int nCount = cookieTable.size();
		if(nCount > 0) {
			ret = new QCookieValue[nCount];
			nCount = 0;
			for(Enumeration e = cookieTable.elements(); e.hasMoreElements();) {
				ret[nCount++] = (QCookieValue)e.nextElement();
			}
		}

		return ret;
	}

	// 删除一个cookie
	boolean deleteCookie(String csKey) {
		boolean bResult = false;
		QCookieValue pOldValue = (QCookieValue)cookieTable.remove(csKey);
		if(pOldValue != null) {
			bResult = true;
		}

		return bResult;
	}
}
