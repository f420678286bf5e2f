/*
 * Holds one cookie's key, value, expiry and storage index.
 */
package com.tencent.gqq2010.net;

/**
 * 记录Cookie详细信息，包括key，value和放在RMS中的下标
 */
public class QCookieValue {
    
    public int dbIndex = -1;
    public String key;
    public String value;
    public long expire;
}
