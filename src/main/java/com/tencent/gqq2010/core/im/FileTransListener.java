/*
 * Callbacks for the start, end and failure of a file transfer, each given the peer uin and file.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.FileMsg;

public interface FileTransListener {

	public boolean notifyFileTransStart(long uin, FileMsg file);

	public void notifyFileTransEnd(long uin, FileMsg file);

	public void notifyFileTransError(long uin, FileMsg file);

}
