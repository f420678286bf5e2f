package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.utils.SocketDataListener;
import com.tencent.gqq2010.utils.TcpSocket;

/**
 * Sends one usage-statistics packet (REPORT_STAT, token = the 16-byte licence code) over its own
 * connection to the IM server, and closes that connection on the first answer or error.
 */
public class StatEngine implements SocketDataListener {

	public void sendStat(String imUrl, String stat, String lc, CommEngine engine) {
		// lc must encode, in the platform default charset, to at least 16 bytes. Otherwise nothing
		// is sent and the caller gets no sign of it.
		if (imUrl == null || lc == null || lc.getBytes().length < 16 || engine == null) {
			return;
		}
		byte[] pkg = engine.msgPkger.makeStatPkg(engine.uin, engine.getSeq(), lc.getBytes(), stat);
		TcpSocket socket = new TcpSocket();
		// Every call opens a separate connection, which is independent of the engine's own socket.
		socket.initSocket(imUrl, CommEngine.SOCKET_TYPE_IM, 0, this);
		socket.addWriteQueue(pkg, true);
		socket.startSocketThread();
	}

	public void handleSocketData(byte[] data, int length, TcpSocket curSocket) {
		// The first answer ends this connection. Its content is not read.
		curSocket.release();
	}

	public void handleSocketErr(int errNo, String err, TcpSocket curSocket) {
		curSocket.release();
	}
}
