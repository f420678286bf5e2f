package com.tencent.gqq2010.net;

import java.net.HttpURLConnection;

/**
 * Builds and reads cookie strings for HTTP requests made through HttpURLConnection.
 */
public interface QCookieHandler {
	
	/**
	 * handle cookie
	 * @param URL location
	 * @param cookieValue cookie value
	 * @return cookie string
	 */
	public String  handeCookie(String URL,String cookieValue);

	/**
	 * Read cookie from connection
	 * @param connection HTTP connection
	 * @return cookie string
	 */	
	public String readCookie(HttpURLConnection connection);
	
}
