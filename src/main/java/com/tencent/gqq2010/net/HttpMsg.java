package com.tencent.gqq2010.net;

import java.util.Map;
import java.util.TreeMap;

/**
 * One HTTP request for HttpCommunicator, or the answer it hands back to the request's
 * IProcessor. On an answer the properties are the response headers.
 */
public class HttpMsg {
	/**
	 * Shared by all instances; the class lock in the constructor keeps two threads from taking the
	 * same serial.
	 */
	private static int nextSerial = 1;

	private String url;
	private byte[] data;
	private IProcessor processor;
	private boolean needCookie;
	private String requestMethod = "GET";
	/**
	 * Names ignore case, so "cookie" and "Cookie" are one entry and a later put replaces the
	 * earlier value.
	 */
	private final Map<String, String> properties = new TreeMap<String, String>(
			String.CASE_INSENSITIVE_ORDER);
	private int priority = 0;
	/**
	 * Stays 0 on the answer given to handleError, because no response was read.
	 */
	private int responseCode = 0;
	private Object userInfo;
	private boolean dataSlice = false;
	private final int serial;

	public HttpMsg(String url, byte[] postData, IProcessor p) {
		this(url, postData, p, false);
	}

	/**
	 * With needCookie set, the cookies stored for the host go out with the request and the
	 * answer's Set-Cookie headers are stored.
	 */
	public HttpMsg(String url, byte[] postData, IProcessor p, boolean needCookie) {
		this.url = url;
		this.data = postData;
		this.processor = p;
		this.needCookie = needCookie;
		synchronized (HttpMsg.class) {
			serial = nextSerial++;
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String method) {
		this.requestMethod = method;
	}

	public synchronized void setRequestProperty(String key, String value) {
		properties.put(key, value);
	}

	/**
	 * The named header (names ignore case), or null when it is absent.
	 */
	public synchronized String getRequestProperty(String key) {
		return properties.get(key);
	}

	synchronized Map<String, String> getRequestProperties() {
		// Returns a copy, so the worker can iterate it while other threads keep setting
		// properties.
		return new TreeMap<String, String>(properties);
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	int getPriority() {
		return priority;
	}

	/**
	 * The body to post on a request; the received body (or slice) on an answer.
	 */
	public byte[] getData() {
		return data;
	}

	void setData(byte[] data) {
		this.data = data;
	}

	public int getResponseCode() {
		return responseCode;
	}

	void setResponseCode(int code) {
		this.responseCode = code;
	}

	public int getSerial() {
		return serial;
	}

	public Object getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(Object userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * With slices on, the body is handed to the processor piece by piece as it arrives, one
	 * decode call per piece.
	 */
	public void setDataSlice(boolean slice) {
		this.dataSlice = slice;
	}

	boolean isDataSlice() {
		return dataSlice;
	}

	IProcessor getProcessor() {
		return processor;
	}

	boolean isNeedCookie() {
		return needCookie;
	}
}
