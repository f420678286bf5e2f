package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.ImMsg;

/**
 * Receives the replies CommEngine matches to a listener's requests.
 */
public interface ImListener {
	/**
	 * Called with a reply whose seq and cmd matched one of this listener's requests.
	 */
	public void handleIMMsg(ImMsg msg);

	/**
	 * Receives an error code and its text.
	 */
	public void handleIMError(int errCode, String err);

	/**
	 * A pending request of this cmd was dropped unanswered because too many were waiting.
	 */
	public void handleRequestDiscard(short cmd);
}
