/*
 * Callback through which a TcpSocket delivers received bytes and reports errors.
 */
package com.tencent.gqq2010.utils;

public interface SocketDataListener
{
	public abstract void handleSocketData(byte[] data, int length,
			TcpSocket s); 

	public abstract void handleSocketErr(int errNo,
			String desc, TcpSocket s);
}
