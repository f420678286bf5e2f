package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.utils.PkgTools;

/**
 * A request sent or waiting to be sent; its reply is matched by seq and cmd.
 */
public class ImRequestItem {
	public short seq;
	public byte[] request;
	public ImListener listener;

	public ImRequestItem(short seq, byte[] request, ImListener listener) {
		this.seq = seq;
		this.request = request;
		this.listener = listener;
	}

	/**
	 * The command word of the packed request.
	 */
	public short getCmd() {
		// request must hold at least IM_CMD_OFFSET_IN_PROTOCAL + 2 bytes.
		return PkgTools.getShortData(request, CommEngine.IM_CMD_OFFSET_IN_PROTOCAL);
	}
}
