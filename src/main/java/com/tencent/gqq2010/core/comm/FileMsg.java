package com.tencent.gqq2010.core.comm;

import android.os.Environment;

import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.utils.QQInputStream;
import com.tencent.gqq2010.utils.QQOutputStream;

import java.io.File;
import java.io.IOException;

/**
 * The state of one file or picture transfer, online or offline, in either direction. The
 * controllers and the UI read and write the public fields directly; state takes the values that
 * OffLineFileController.handleRelayMsg and PercentObj switch on.
 */
public class FileMsg {
	/**
	 * Where received and compressed pictures are kept; ends with '/'.
	 */
	public static String SAVE_PIC_FILE_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/Tencent/QQ/photo/";

	private static int fileIDSeed = 0;

	public int fileID;
	public int state;
	public int formerState;
	public int tranStep;
	// 0 send, 1 receive, -1 not yet known
	public int sendOrRecv = -1;
	public boolean isOnlineMode;
	public boolean isReadyToUploadFile;

	public long selfUin;
	public long oppositUin;
	public long friendVipLevel;
	public long friendOnlineLevel;

	public String fileName = "";
	public String fileRealName = "";
	public String fileDir = "";
	// 1 file, 2 picture, 3 voice
	public int fileType;
	public long fileSize;

	public long fileSizeTransfered;
	public long fakeFileSizeTransfered;
	public long fakeTargetUploadSize;
	public long cmwapTargetSize;
	public int maxUploadSize;
	public long tranferedSizeTimeOut;

	public byte[] sUuid;
	public byte[] returnsUuid;
	public byte[] sSig;
	public String curFileKey;
	public String uKey;
	public String reqUrl;
	public byte cInterActionSubType;
	public byte oppoRecvModeByte;

	public QQInputStream sendStream;
	public QQOutputStream recvStream;
	public byte[] transferingData;
	public HttpMsg curUpMsg;
	public HttpMsg curDownMsg;

	private MsgRecord msgRecord;

	public FileMsg() {
		fileID = nextFileID();
	}

	/**
	 * A transfer known from the history: srcType is the direction (0 send, 1 receive). The size is
	 * taken from the file when it is on disk.
	 */
	public FileMsg(int srcType, int state, String fileName, String fileDir, String fileRealName)
			throws IOException {
		this();
		this.sendOrRecv = srcType;
		this.state = state;
		this.fileName = fileName;
		this.fileDir = fileDir;
		this.fileRealName = fileRealName;
		// If the file is not on disk, fileSize stays 0.
		File file = new File(fileDir, fileName);
		if (file.isFile()) {
			fileSize = file.length();
		}
	}

	/**
	 * Synchronized so that concurrent constructors get distinct IDs. The first ID is 1, and IDs
	 * are unique only within one process.
	 */
	private static synchronized int nextFileID() {
		return ++fileIDSeed;
	}

	public int getFileID() {
		return fileID;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileType() {
		return fileType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public MsgRecord getMsgRecord() {
		return msgRecord;
	}

	public void setMsgRecord(MsgRecord msgRecord) {
		this.msgRecord = msgRecord;
	}

	/**
	 * True while the transfer is under way or waiting for the other side; false once it ended,
	 * failed or was refused.
	 */
	public boolean isInTransmission() {
		// These nine state values count as "under way or waiting". Every other value counts as
		// ended, including values added later unless they are listed here.
		switch (state) {
		case 0:
		case 2:
		case 3:
		case 7:
		case 8:
		case 25:
		case 29:
		case 30:
		case 35:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Drops the file's data: the streams are closed, a received file is deleted and the buffered
	 * chunk is released.
	 */
	public void clearFileData() {
		if (sendStream != null) {
			sendStream.close();
			sendStream = null;
		}
		// A received file's data is deleted before the stream is closed, so a cleared incomplete
		// receive leaves nothing on disk.
		if (recvStream != null) {
			recvStream.deleteFileResource();
			recvStream.close();
			recvStream = null;
		}
		transferingData = null;
	}

	/**
	 * Resets the progress and the server keys so the same file can be sent again from the start.
	 */
	public void reCreate() {
		// Only the send side is reset. fileID, direction, peer, names, fileType, fileSize and
		// recvStream are kept, so the object still refers to the same file.
		if (sendStream != null) {
			sendStream.close();
			sendStream = null;
		}
		state = 0;
		formerState = 0;
		tranStep = 0;
		isReadyToUploadFile = false;
		fileSizeTransfered = 0;
		fakeFileSizeTransfered = 0;
		fakeTargetUploadSize = 0;
		cmwapTargetSize = 0;
		tranferedSizeTimeOut = 0;
		sUuid = null;
		returnsUuid = null;
		sSig = null;
		curFileKey = null;
		uKey = null;
		reqUrl = null;
		transferingData = null;
		curUpMsg = null;
		curDownMsg = null;
	}

	/**
	 * Two transfers are the same when they have one direction, one peer and one file name.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FileMsg)) {
			return false;
		}
		FileMsg other = (FileMsg) o;
		// fileName may be null, and two null names count as equal.
		return sendOrRecv == other.sendOrRecv && oppositUin == other.oppositUin
				&& (fileName == null ? other.fileName == null : fileName.equals(other.fileName));
	}

	@Override
	public int hashCode() {
		// Uses only fields that equals also compares, so equal transfers hash alike. The cast
		// keeps the low 32 bits of oppositUin. sendOrRecv is left out of the hash, so the two
		// directions of one file collide but are still unequal.
		return (int) oppositUin * 31 + (fileName == null ? 0 : fileName.hashCode());
	}
}
