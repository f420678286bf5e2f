/*
 * Declares callbacks on HTTP messages: two decode forms, error handling and state-change
 * notification.
 */
package com.tencent.gqq2010.net;

public interface IProcessor {
	public void decode(HttpMsg pResponse, byte[] pData);

	public void decode(HttpMsg pResponse, HttpMsg pRequest);

	public void handleError(HttpMsg pRequest, HttpMsg pResponse);

	public boolean statusChanged(HttpMsg AMsg,  HttpMsg BMsg, int bState);
	
}
