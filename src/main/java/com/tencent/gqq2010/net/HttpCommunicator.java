package com.tencent.gqq2010.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Background HTTP worker: a queue of HttpMsg served by a few threads through HttpURLConnection
 * (so the JVM's proxy settings apply). Each answer goes to the request's IProcessor as
 * decode(request, response); a failed connection goes to handleError(request, response).
 */
public class HttpCommunicator {
	private static final int TIMEOUT = 30000;
	private static final int SLICE_SIZE = 8192;

	private final int threadCount;
	private final int maxQueue;
	private final Vector<HttpMsg> queue = new Vector<HttpMsg>();
	private final Set<Integer> cancelled = new HashSet<Integer>();
	private Timer timer;

	/**
	 * @param threadCount number of worker threads
	 * @param maxQueue most requests that may wait; a request beyond that fails at once
	 */
	public HttpCommunicator(int threadCount, int maxQueue) {
		this.threadCount = threadCount;
		this.maxQueue = maxQueue;
	}

	public synchronized void start() {
		if (timer != null) {
			return;
		}
		timer = new Timer("http-delay", true);
		for (int i = 0; i < threadCount; i++) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							process(take());
						} catch (RuntimeException e) {
							// a failing processor must not stop the worker
							e.printStackTrace();
						}
					}
				}
			}, "http-" + i);
			t.setDaemon(true);
			t.start();
		}
	}

	public void sendMsg(HttpMsg msg) {
		sendMsg(msg, 0);
	}

	/**
	 * Queues msg after delayMs milliseconds.
	 */
	public void sendMsg(final HttpMsg msg, long delayMs) {
		synchronized (cancelled) {
			cancelled.remove(msg.getSerial());
		}
		if (delayMs <= 0 || timer == null) {
			enqueue(msg);
		} else {
			timer.schedule(new TimerTask() {
				public void run() {
					enqueue(msg);
				}
			}, delayMs);
		}
	}

	/**
	 * Drops a waiting request and stops delivering the answers of a running one.
	 */
	public void cancelMsg(int serial) {
		synchronized (cancelled) {
			cancelled.add(serial);
		}
		synchronized (queue) {
			for (int i = queue.size() - 1; i >= 0; i--) {
				if (queue.elementAt(i).getSerial() == serial) {
					queue.removeElementAt(i);
				}
			}
		}
	}

	/**
	 * True behind a gateway that cuts answers at 33 KB (downloads then ask for 33 KB ranges);
	 * requests here go straight through HttpURLConnection, so never.
	 */
	public boolean isBEmuProxy() {
		return false;
	}

	/**
	 * Higher priority is served first, equal priority in order of arrival.
	 */
	private void enqueue(HttpMsg msg) {
		synchronized (queue) {
			if (queue.size() < maxQueue) {
				int i = queue.size();
				while (i > 0 && queue.elementAt(i - 1).getPriority() < msg.getPriority()) {
					i--;
				}
				queue.insertElementAt(msg, i);
				queue.notify();
				return;
			}
		}
		fail(msg, "error");
	}

	private HttpMsg take() {
		synchronized (queue) {
			while (queue.isEmpty()) {
				try {
					queue.wait();
				} catch (InterruptedException e) {
				}
			}
			HttpMsg msg = queue.elementAt(0);
			queue.removeElementAt(0);
			return msg;
		}
	}

	private boolean isCancelled(HttpMsg msg) {
		synchronized (cancelled) {
			return cancelled.contains(msg.getSerial());
		}
	}

	private void fail(HttpMsg msg, String url) {
		if (msg.getProcessor() != null && !isCancelled(msg)) {
			msg.getProcessor().handleError(msg, new HttpMsg(url, null, msg.getProcessor()));
		}
	}

	private void process(HttpMsg msg) {
		if (isCancelled(msg)) {
			return;
		}
		IProcessor processor = msg.getProcessor();
		HttpMsg response = new HttpMsg(msg.getUrl(), null, processor);
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(msg.getUrl()).openConnection();
		} catch (Exception e) {
			fail(msg, "error");
			return;
		}
		try {
			String host = URI.getHost(msg.getUrl());
			QCookieHolder cookies = QCookieHolder.getSingleCookieHolder();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(msg.getRequestMethod());
			for (Map.Entry<String, String> e : msg.getRequestProperties().entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
			if (msg.isNeedCookie()) {
				String cookie = cookies.packCookie(host, true);
				if (cookie != null) {
					conn.setRequestProperty("Cookie", cookie);
				}
			}
			if ("POST".equalsIgnoreCase(msg.getRequestMethod())) {
				byte[] body = msg.getData() == null ? new byte[0] : msg.getData();
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			response.setResponseCode(conn.getResponseCode());
			for (int i = 0;; i++) {
				String key = conn.getHeaderFieldKey(i);
				String value = conn.getHeaderField(i);
				if (key == null && value == null) {
					break;
				}
				if (key != null) {
					response.setRequestProperty(key, value);
				}
			}
			if (msg.isNeedCookie()) {
				String set = cookies.readCookie(conn);
				if (set != null && set.length() > 0) {
					cookies.handeCookie(host, set);
				}
			}
			InputStream in = response.getResponseCode() >= 400 ? conn.getErrorStream() : conn
					.getInputStream();
			deliver(msg, response, in);
		} catch (IOException e) {
			fail(msg, msg.getUrl());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads the body and hands it on whole, or slice by slice for a request with data slices (an
	 * empty body still gives one decode call).
	 */
	private void deliver(HttpMsg msg, HttpMsg response, InputStream in) throws IOException {
		IProcessor processor = msg.getProcessor();
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] buf = new byte[SLICE_SIZE];
		int n;
		int slices = 0;
		while (in != null && (n = in.read(buf)) > 0) {
			if (isCancelled(msg)) {
				return;
			}
			if (msg.isDataSlice()) {
				byte[] slice = new byte[n];
				System.arraycopy(buf, 0, slice, 0, n);
				response.setData(slice);
				slices++;
				if (processor != null) {
					processor.decode(msg, response);
				}
			} else {
				all.write(buf, 0, n);
			}
		}
		if (in != null) {
			in.close();
		}
		if (slices == 0 && processor != null && !isCancelled(msg)) {
			response.setData(all.toByteArray());
			processor.decode(msg, response);
		}
	}
}
