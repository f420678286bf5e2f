package com.tencent.gqq2010.core.comm;

/**
 * Watches the IM connection: socket errors, redirect and force-quit pushes, and every packet
 * received.
 */
public interface NetMonitor extends ImListener {
	/**
	 * Called for every packet received, not only for replies to this listener.
	 */
	public void notifyDataRecv();
}
