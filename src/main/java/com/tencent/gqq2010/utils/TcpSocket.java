/*
 * A TCP client that connects to a host and port parsed from its URL string, reads on one thread
 * and writes queued byte arrays on a second one. The read thread opens the connection, starts the
 * writer the first time, then polls available() every 200 ms and passes each chunk to the
 * listener. While disconnected, both threads wait on the TcpSocket monitor, and openUrl wakes them
 * after connecting. close() only drops the connection; abort() also ends both loops and empties
 * the queue. Byte counts go into static counters shared by all instances and are folded into the
 * totals once they exceed 3000 bytes.
 */
package com.tencent.gqq2010.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class TcpSocket implements Runnable {

	private static final int MAX_UPDATE_BYTES = 3000;
	private static final String tag = "TcpSocket";
	/**
	 * True only between a successful openUrl and close; both thread loops idle while it is false.
	 */
	private boolean connecting;
	// available() 调用失败计数
	private int numAvailableFailed;

	private static final int LENGTH_MAX_DIGITS = 3;
	private Socket conn = null;
	private InputStream in = null;
	private OutputStream out = null;
	// the url to connect to
	private String url;
	private SocketDataListener listener;
	public int type;
	public int index;
	// read thread
	private Thread readThread = null;
	// writer thread
	private Thread writeThread = null;
	private Runnable writer;
	/**
	 * Nothing in this class sets it back to false, so after abort this instance's loops never run
	 * again.
	 */
	private boolean aborting;
	/**
	 * addWriteQueue silently drops any request longer than this.
	 */
	private static final int MAX_MESSAGE_LENGTH = 65533;
	/**
	 * Also the monitor the writer waits on for new data.
	 */
	private Vector<byte[]> writeQueue = new Vector<byte[]>();

	// traffic statistics
	static private long totalReadBytes = 0;
	static private long totalWriteByte = 0;
	static private long readBytes = 0;
	static private long writeBytes = 0;

	public static void initStat() {

	}

	/**
	 * The read thread is created here; a thread can only be started once, so a finished one is
	 * replaced before it is started again.
	 */
	public TcpSocket() {
		numAvailableFailed = 0;
		readThread = new Thread(this);
	}

	/**
	 * A live thread that lost its connection reconnects here, on the caller's thread. Otherwise a
	 * thread is started, replacing a finished one first, and it connects inside run().
	 */
	public void startSocketThread() {
		if (readThread.isAlive()) {
			if (!isConnect()) {
				openUrl();
			}
		} else {
			if (readThread.getState() == Thread.State.TERMINATED) {
				readThread = new Thread(this);
			}
			readThread.start();
		}
	}

	public void run() {
		boolean hadErr;
		String errStr;

		// If the first connect fails, run() returns and the thread ends; startSocketThread can
		// later start a new one.
		boolean isOpenOk = openUrl();
		if (isOpenOk) {
			int available;
			byte[] recvBuf;
			// The writer is created once per instance and keeps serving later reconnects.
			if (writer == null) {
				startWrite();
			}
			hadErr = false;
			errStr = "123";
			while (!aborting) {
				try {
					// Sleeps up to 10 s, or until openUrl's notifyAll, before polling again.
					if (!connecting) {
						synchronized (this) {
							wait(10000);
						}
					}
					available = 0;
					// available() throws an IOException after more than 20 consecutive failures,
					// and that exception is caught and reported below.
					while (connecting) {
						if (0 != (available = available()))
							break;
						Thread.sleep(200);
					}
					if (!connecting) {
						continue;
					}
					// The buffer is sized to what was available, and the listener is given the
					// count that read actually returned.
					recvBuf = new byte[available];
					int len = in.read(recvBuf);
					readBytes += len;
					if (readBytes > MAX_UPDATE_BYTES) {
						addReadBytes();
					}
					if (aborting)
						break;
					if (listener != null) {
						listener.handleSocketData(recvBuf, len, this);
					}
				} catch (InterruptedException e) {
				} catch (EOFException e) {
					hadErr = true;
					errStr = e.toString();
				} catch (IOException e) {
					hadErr = true;
					errStr = e.toString();
				} catch (Exception e) {
					hadErr = true;
					errStr = e.toString();
				}

				// Any read error closes the connection and reports code 41. The loop keeps going
				// and waits until openUrl connects again.
				if (hadErr) {
					hadErr = false;
					close();
					if (listener != null) {
						listener.handleSocketErr(41, errStr, this);
					}
				}
			}
		}
	}

	public int getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}

	public boolean isConnect() {
		return connecting;
	}

	/**
	 * open the connection to url
	 * 
	 * @return
	 */
	public boolean openUrl() {
		boolean value;
		boolean hadErr;
		String errStr;

		value = false;
		if (url != null && url.length() > 0) {
			value = true;
		}

		hadErr = false;
		errStr = null;

		try {
			int portOffset;
            String host;
            String port;
            int fristIndex;
            // The host starts at index 9 and runs to the first ':' after that point; the rest is
            // the port. For example, "host:443" there gives host "host" and port "443", and with
            // no ':' the port is "0". A null url throws and is reported as code 40.
            fristIndex = 9;
			portOffset = url.indexOf(':', fristIndex);
			if (portOffset < 0) {
				host = url.substring(fristIndex);
				port = "0";
			} else {
				host = url.substring(fristIndex, portOffset);
				port = url.substring(portOffset + 1);
			}
			QLog.e("Connect URL", host + ":" + port);
			InetSocketAddress socketAddress = new InetSocketAddress(host,
					Integer.parseInt(port));
			conn = new Socket();
			conn.connect(socketAddress);
			out = conn.getOutputStream();
			in = conn.getInputStream();
			connecting = true;
			// Wakes the threads waiting on this while disconnected, and the writer if it is
			// waiting for queue data.
			synchronized (this) {
				notifyAll();
			}

			synchronized (writeQueue) {
				writeQueue.notify();
			}

			value = true;
		} catch (SecurityException e) {
			// A security failure reports code 80 and returns false without also reporting code 40.
			value = false;
			hadErr = false;
			if (listener != null) {
				listener.handleSocketErr(80, errStr, this);
			}
			errStr = e.getMessage();
		} catch (IllegalArgumentException e) {
			hadErr = true;
			errStr = e.getMessage();
		} catch (IOException e) {
			hadErr = true;
			errStr = e.getMessage();
		} catch (Exception e) {
			hadErr = true;
			errStr = e.getMessage();
		}
		// Parse, address and connect failures report code 40 and return false.
		if (hadErr) {
			if (listener != null) {
				listener.handleSocketErr(40, errStr, this);
			}
			value = false;
		}

		return value;

	}

	/**
	 * close the connection
	 */
	private void close() {
		// Cleared first so both loops go idle. Unless aborting, the queue is kept and is sent
		// after a reconnect.
		connecting = false;
		if (out != null) {
			try {
				out.close();
				synchronized (this) {
					out = null;
				}
			} catch (Exception e) {
			}
		}
		if (in != null) {
			try {
				in.close();
				synchronized (this) {
					in = null;
				}
			} catch (Exception e) {
			}
		}
		if (conn != null) {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		if (aborting) {
			synchronized (writeQueue) {
				writeQueue.removeAllElements();
				writeQueue.notify();
			}
		}
	}

	/**
	 * 安全关闭,会把写队列中的剩余数据发出
	 */
	public void safeClose() {
		// Wakes the writer, then checks every second until the queue drains before closing,
		// blocking the caller until then.
		synchronized (writeQueue) {
			writeQueue.notify();
		}
		while (!writeQueue.isEmpty()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		close();
	}

	/**
	 * stop the socket and close the connection
	 */
	public void abort() {
		aborting = true;
		close();
	}

	/**
	 * get the number of bytes that can be read this method is used for checking
	 * wether a message arrives
	 * @return length
	 */
	public int available() throws IOException {
		// Returns 0 when there is no stream or a call fails. Success resets the failure count,
		// while 21 failures in a row throw an IOException and reset the count.
		int length = 0;

		try {
			if (in != null) {
				length = in.available();
				numAvailableFailed = 0;
			}
		} catch (Throwable e) {
			numAvailableFailed++;
		} finally {
			if (numAvailableFailed > 20) {
				numAvailableFailed = 0;
				throw new IOException();
			}
		}
		return length;
	}

	/**
	 * 添加写数据到写队列
	 * 
	 * @param request
	 */
	public void addwriteQueue(byte[] request) {
		addWriteQueue(request, true);
	}

	/**
	 * 添加写数据到写队列
	 * 
	 * @param request
	 * @param isSafe
	 *            是否唤醒写线程
	 */
	public void addWriteQueue(byte[] request, boolean isSafe) {
		// With isSafe false the writer is not woken, so the request waits for the writer's next 10
		// s timeout or the next notify.
		if (request != null && request.length <= MAX_MESSAGE_LENGTH) {
			synchronized (writeQueue) {
				writeQueue.addElement(request);
				if (isSafe) {
					writeQueue.notify();
				}
			}
		}
	}

	private void startWrite() {
		// The head request is removed only after it is written, so a failed write leaves it
		// queued. The failure closes the connection and reports code 42.
		writer = new Runnable() {
			public void run() {
				while (!aborting) {
					if (!connecting) {
						synchronized (TcpSocket.this) {
							try {
								TcpSocket.this.wait(10000);
							} catch (InterruptedException e) {
							}
						}
					}
					// 发消息
					if (!writeQueue.isEmpty()) {
						try {
							byte[] request = writeQueue.elementAt(0);
							// stop if aborted
							if (aborting)
								return;
							out.write(request);
							out.flush();
							writeBytes += request.length;
							if (writeBytes > MAX_UPDATE_BYTES) {
								addWriteBytes();
							}
							writeQueue.removeElement(request);
						} catch (Exception e) {
							close();
							if (listener != null) {
								listener.handleSocketErr(
										42, e
												.getMessage(), TcpSocket.this);
							}
						}
					}
					// 等待消息
					synchronized (writeQueue) {
						// Sleeps only when the queue is empty, checking again at least every 10 s.
						if (writeQueue.size() == 0) {
							try {
								writeQueue.wait(10000);
							} catch (InterruptedException e) {
							}
						}
					}
				}
			}
		};
		writeThread = new Thread(writer);
		writeThread.start();
	}

	public void initSocket(String url, int type, int index,
			SocketDataListener lis) {
		try {
			setURL(url);
			this.type = type;
			this.index = index;
			this.listener = lis;
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * set the url the socket connects to
	 * 
	 * @param url
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * set the data listener
	 * 
	 * @param listener
	 */
	public void setSocketDataListener(SocketDataListener listener) {
		this.listener = listener;
	}

	public void setTypeIndex(int type, int index) {
		this.type = type;
		this.index = index;
	}

	/**
	 * The listener is cleared first, so errors raised during shutdown are not reported.
	 */
	public void release() {
		listener = null;
		writeQueue.removeAllElements();
		abort();
	}

	/**
	 * The static counters are shared by every instance, for both read and write totals.
	 */
	private static void addReadBytes() {
		totalReadBytes += readBytes;
		readBytes = 0;
	}

	private static void addWriteBytes() {
		totalWriteByte += writeBytes;
		writeBytes = 0;
	}

	/**
	 * Folds in the pending count first, so the total includes bytes still below the threshold.
	 */
	public static long getReadTotalBytes() {
		addReadBytes();
		return totalReadBytes;
	}

	public static long getWriteTotalBytes() {
		addWriteBytes();
		return totalWriteByte;
	}

}
