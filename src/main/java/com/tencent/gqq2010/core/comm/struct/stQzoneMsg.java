/*
 * Plain holder of content, URL and title strings and a UIN.
 */
package com.tencent.gqq2010.core.comm.struct;

public class stQzoneMsg {
	public String content;
	public String url;
	public String title;
	public long dwUin;
}
