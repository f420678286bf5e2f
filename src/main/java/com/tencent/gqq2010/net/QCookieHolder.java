/*
 * Keeps an in-memory store of cookies keyed by domain, one QCookie per domain, shared through a
 * lazily created single instance. parseCookie turns a Set-Cookie string into entries under the
 * given or derived domain, and creates, updates or deletes them depending on expiry and savedb.
 * packCookie later gathers the entries for a URL's host into a "name=value; " string, and with
 * recursion also those of each host HttpHead.findFatherHost yields. handeCookie runs these two in
 * that order. readCookie walks a connection's Set-Cookie headers, sends the ones isCookieExpired
 * flags to parseCookie, and rebuilds the rest into one string.
 */
package com.tencent.gqq2010.net;

import com.tencent.gqq2010.utils.PkgTools;

import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 缓存Cookie，实现QCookieHandler接口
 */
public class QCookieHolder implements QCookieHandler {

    public static final String RMS_COOKIE_DBNAME = "cookie_rms";
    public static final int RMS_COOKIE_NUMBER = 50;

    /**
     * Maps a domain string to its QCookie; parseCookie fills it and getCookie reads it.
     */
    private Hashtable cookiesDomain = new Hashtable();

    private QCookieHolder() {
    }

    /**
     * The shared instance, created on the first call to getSingleCookieHolder.
     */
    private static QCookieHolder cookieHolder;

    /**
     * 获取全局Cookie管理器
     */
    public static QCookieHolder getSingleCookieHolder() {
        if (cookieHolder == null) {
            cookieHolder = new QCookieHolder();
        }
        return  cookieHolder;
    }
    
    /**
     * Returns null for a null or empty url, otherwise a table from cookie key to QCookieValue,
     * possibly empty. Domains are visited nearest first and the first value seen for a key is
     * kept, so a cookie on the exact host hides a same-named one on a parent host.
     */
    private Hashtable getCookie(String url, boolean recursion) {
    	Hashtable hsCookie = null;
    	if(url != null && url.length() > 0) {
            String domain = HttpHead.findFullHost(url);
            hsCookie = new Hashtable();
            if (cookiesDomain != null) {
                do {
                    QCookie cookieDomain = (QCookie) cookiesDomain.get(domain);
                    if (cookieDomain != null) {
                        QCookieValue[] cookies = cookieDomain.GetAllCookie();
                        if (cookies != null) {
                            for (int i = 0; i < cookies.length; i++) {
                                if (cookies[i] != null && !hsCookie.containsKey(cookies[i].key)) {
                                    hsCookie.put(cookies[i].key, cookies[i]);
                                }
                            }
                        }
                    }
                    // 递归时继续查找上级域名的Cookie
                    if (recursion) {
                        // The loop ends when findFatherHost returns null.
                        domain = HttpHead.findFatherHost(domain);
                    } else {
                    	break;
                    }
                } while (domain != null);
            }
    	}
    	return hsCookie;
    }

    /**
     * Returns null when nothing is found; a null value is written as empty, and pair order follows
     * the Hashtable enumeration.
     */
    public String packCookie(String url, boolean recursion) {
        Hashtable hsCookie = getCookie(url, recursion);
        if(hsCookie == null || hsCookie.size() <= 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        Enumeration e = hsCookie.elements();
        while (e.hasMoreElements()) {
            QCookieValue cookie = (QCookieValue) e.nextElement();
            sb.append(cookie.key).append( '=');
            sb.append(cookie.value != null ? cookie.value : "").append("; ");
        }
        // Drops the trailing "; " of the last pair, e.g. "a=1; b=2; " becomes "a=1; b=2"; the
        // table is non-empty here, so at least two chars exist.
        return sb.delete(sb.length() - 2,sb.length()).toString();
    }

    /**
     * Returns true only when the expires time lies in the future; a session cookie and every
     * rejected input return false.
     */
    public boolean parseCookie(String url, String cookie, boolean savedb) {
        String cookieString = cookie.trim();
        boolean isExpired = false;
        if (cookieString.length() <= 0) {
            return isExpired;
        }
        // The first param is the name=value pair; later calls read attributes from
        // HttpHead.getRemainString, which depends on this call coming first.
        HttpHeadItem hi = HttpHead.parseParam(cookieString);
        if (hi == null) {
            return isExpired;
        }
        String cookie_name = hi.key;
        String cookie_value = hi.value;
        Vector vValue = new Vector();
        long expire = 0;
        vValue.addElement(hi);
        String cookie_domain = new String();
        // Attributes are read only when the pair has a non-empty name and value.
        if (cookie_name != null && cookie_name.length() > 0 &&
                cookie_value != null && cookie_value.length() > 0) {
            while ((hi = HttpHead.parseParam(HttpHead.getRemainString())) != null) {
                if (hi.key.equalsIgnoreCase("expires")) {
                    expire = HttpHead.parseTime(hi.value);
                } else if (hi.key.equalsIgnoreCase("domain")) {
                    cookie_domain = HttpHead.findFullHost(hi.value);
                    if (cookie_domain == null) {
                        cookie_domain = new String();
                    } else if (cookie_domain.length() > 0 && !domainMatches(url, cookie_domain)) {
                        return false;
                    }
                } else if (hi.value != null && !hi.key.equalsIgnoreCase("path")) {
                    vValue.addElement(hi);
                }
            }
        }

        long curTime = System.currentTimeMillis();
        // Without a domain attribute the cookie goes under findFatherHost(url); a null or blank
        // result drops it.
        if (cookie_domain.length() <= 0) {
            cookie_domain = HttpHead.findFatherHost(url);
            if (cookie_domain == null || cookie_domain.trim().length() == 0) {
                return false;
            }
        }

        QCookie ck = (QCookie) cookiesDomain.get(cookie_domain);
        QCookieValue cv = null;
        //cookie is new or not expired
        if (ck == null && (expire > curTime || expire == 0 || !savedb)) {
            ck = new QCookie(cookie_domain);
            for (int i = 0; i < vValue.size(); i++) {
                hi = (HttpHeadItem) vValue.elementAt(i);
                cv = ck.setCookie(hi.key, hi.value, expire, true);
            }
            cookiesDomain.put(cookie_domain, ck);
        } else if (expire != 0 && expire <= curTime && savedb) {
            //cookie expired,delete it
            if (ck != null) {
                ck.deleteCookie(cookie_name);
            }
        } else {
            for (int i = 0; i < vValue.size(); i++) {
                hi = (HttpHeadItem) vValue.elementAt(i);
                cv = ck.setCookie(hi.key, hi.value, expire, true);
            }
        }
        if (!savedb && cv != null) {
            String save_cookie = cookie_domain + ";" + cookieString;
            byte[] b = save_cookie.getBytes();
        }
        // E.g. an expires one hour ahead returns true; no expires leaves expire at 0 and returns
        // false.
        isExpired = expire > curTime;
        return isExpired;
    }

    private static boolean domainMatches(String url, String domain) {
        String host = HttpHead.findFullHost(url);
        if (host == null || host.length() == 0) {
            return false;
        }
        String d = domain.startsWith(".") ? domain.substring(1) : domain;
        if (d.length() == 0) {
            return false;
        }
        host = host.toLowerCase();
        d = d.toLowerCase();
        return host.equals(d) || host.endsWith("." + d);
    }

    @Override
    public String handeCookie(String url, String cookieString) {
        String domain = URI.getHost(url);
        parseCookie(domain, cookieString, true);
        return packCookie(domain, true);
    }

    /**
     * 从HttpURLConnection中读取Set-Cookie并拼成Cookie字符串，已过期的Cookie交给parseCookie处理
     */
    @Override
    public String readCookie(HttpURLConnection conn) {
        // sbResult builds the output, sbSingle collects pieces without '=', table holds the
        // expires, path and domain attributes, and htCookies holds name/value pairs; both tables
        // are keyed by name, so a later header overwrites an earlier same key.
        StringBuffer sbResult = new StringBuffer();
        StringBuffer sbSingle = new StringBuffer();
        Hashtable table = new Hashtable();
        Hashtable htCookies = new Hashtable();
        try {
            int i = 0;
            conn.getHeaderField(i);
            String curkey;
            while ((curkey = conn.getHeaderFieldKey(i)) != null) {
                if (curkey.equalsIgnoreCase("Set-Cookie")) {
                	String cookieslid = conn.getHeaderField(i);
                	// Expired headers go to parseCookie with savedb true, which deletes a stored
                	// cookie of that name, and stay out of the result.
                	if(isCookieExpired(cookieslid)) {
                		parseCookie(conn.getURL().toString(), cookieslid, true);
                		i++;
                		continue;                		
                	}
                    // Splitting on ';' alone leaves cookies folded into one header, joined by
                    // commas, inside an expires or path piece; the branches below cut at that
                    // point.
                    String[] sub = PkgTools.split(cookieslid,";");
                    for (int j = 0; j < sub.length; j++) {
                        int n = sub[j].indexOf("=");
                        if (n > 0) {
                            String curCookieKey = sub[j].substring(0, n).trim();
                            if (curCookieKey.equalsIgnoreCase("expires")) {
                                // Expires dates contain a comma, so the value ends at "GMT"; for
                                // "expires=Wdy, DD Mon YYYY HH:MM:SS GMT, b=2" the commas after
                                // GMT are skipped and " b=2" is put back in sub[j], which j--
                                // parses next.
                                int k = sub[j].indexOf("GMT");
                                if (k > 0) {
                                    table.put(curCookieKey, sub[j].substring(n + 1, k + 3));
                                    for(k += 3; sub[j].length() > k && sub[j].charAt(k) == ',' ; k++) {}
                                    if (k < sub[j].length()) {
                                        sub[j] = sub[j].substring(k);
                                        j--;
                                    }
                                } else {
                                    table.put(curCookieKey, sub[j].substring(n + 1));
                                }
                            } else if (curCookieKey.equalsIgnoreCase("path")) {
                                // A comma ends the path value: "path=/, c=3" stores "/" and
                                // reparses " c=3".
                                int k = sub[j].indexOf(",");
                                if (k > 0) {
                                    table.put(curCookieKey, sub[j].substring(n + 1, k));
                                    if (sub[j].length() > k) {
                                        sub[j] = sub[j].substring(k + 1);
                                        j--;
                                    }
                                } else {
                                    table.put(curCookieKey, sub[j].substring(n + 1));
                                }
                            } else if (curCookieKey.equalsIgnoreCase("domain") ||
                                    curCookieKey.equalsIgnoreCase("path")) {
                                table.put(curCookieKey, sub[j].substring(n + 1));
                            } else {
                                htCookies.put(curCookieKey, sub[j].substring(n + 1));
                            }
                        } else {
                            // A piece already contained in sbSingle is skipped; pieces are joined
                            // with no separator.
                            if (sbSingle.toString().indexOf(sub[j]) < 0) {
                                sbSingle.append(sub[j]);
                            }
                        }
                    }
                }
                i++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Output order is cookie pairs, then attributes, then bare pieces, each pair followed by
        // "; ".
        Enumeration k = htCookies.keys();
        while (k.hasMoreElements()) {
            String s = (String) k.nextElement();
            String ss = (String) htCookies.get(s);
            sbResult.append(s).append("=").append(ss).append("; ");
        }
        k = table.keys();
        while (k.hasMoreElements()) {
            String s = (String) k.nextElement();
            String ss = (String) table.get(s);
            sbResult.append(s).append("=").append(ss).append("; ");
        }
        sbResult.append(sbSingle);
        return sbResult.toString();
    }
    
    /**
     * 判断Cookie是否过期
     * @param ck Cookie
     * @return Cookie是否过期
     */
    public boolean isCookieExpired(String ck) {    	
        // A null string counts as expired; one without "expires" counts as not expired.
        if (ck == null) {
        	return true;
        }
        // The index found in the lowercased copy is valid in ck, since both have the same length.
        int indexExpire = ck.toLowerCase().indexOf("expires");
        if(indexExpire < 0) {
        	return false;
        }
        int n = ck.indexOf("=", indexExpire);
        int k = ck.indexOf(";", indexExpire);
        String in =null;
        if(k < 0) {
        	in = ck.substring(n - 1);
        } else {
        	in = ck.substring(n - 1,k);
        }
        long expire = HttpHead.parseTime(in);
        long curTime = System.currentTimeMillis();
        // A time equal to now is not yet expired.
        return expire < curTime;
    }
}
