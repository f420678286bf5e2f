/*
 * Client side of an instant-messaging protocol: most public send methods ask msgPkger to build a
 * request packet stamped with the current iSeqNo, queue it through addRequest (or through
 * addDBCommand for throttled ones) and then advance the counter. An external timer calls
 * onRequestTimer, which releases throttled commands and flushes sendQueue into the TcpSocket once
 * it is connected. Incoming bytes reach handleSocketData, are cut into packets in recvBufIm,
 * decrypted according to their command, parsed into an ImMsg and routed. Some commands go straight
 * to svrListener or netMonitor; the rest are matched against requestQueue by sequence and command
 * to find the listener that asked for them. startRequestTimer must run before data arrives because
 * it creates the receive buffer, and stopRequestTimer empties every queue and drops the socket.
 */
package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.CCHead;
import com.tencent.gqq2010.core.comm.struct.CCTxtMsg;
import com.tencent.gqq2010.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.stGetFriendGroupInfoC2S;
import com.tencent.gqq2010.core.comm.struct.stGetFriendMemoC2S;
import com.tencent.gqq2010.core.comm.struct.stGetOffInfoC2S;
import com.tencent.gqq2010.core.comm.struct.stGrpInfoRqstDataC2S;
import com.tencent.gqq2010.core.comm.struct.stGrpUpdtInfoRqstDataC2S;
import com.tencent.gqq2010.core.comm.struct.stSmsMsgC2S;
import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.gqq2010.utils.SocketDataListener;
import com.tencent.gqq2010.utils.TcpSocket;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class CommEngine implements SocketDataListener {
	public static final short CCHEAD_LEN = 40;
	public static final short CC_CMD_MSG = (short) 0x000b; // chatcmd(txt?pic)
	public static final short CC_OLFILE_MSG = (short) 0x00a9;
	public static final short CC_OLFILE_INTERACTION_MSG = (short) 0x00B5;
	public static String imURL = null;
	/**
	 * Static as well; getRelayURL reads the first relay server from it.
	 */
	public static Config config = null;
	public static String lc = null;
	public static long dwKeyForEncript = 0;
	/**
	 * The cap is only enforced while an incoming response is being matched, and each dropped
	 * entry's listener is told through handleRequestDiscard.
	 */
	private static final int MAX_RESPONSE_QUEUE_SIZE = 60; // 最大60个等待响应的请求，超出后直接discard掉
	/**
	 * Initial capacity handed to the Buffer that accumulates partial IM packets.
	 */
	public static final int MAX_BUFFER_SIZE = 1024;
	public static final short SESSIONKEY_LEN = 16;
	public static final int IM_CMD_OFFSET_IN_PROTOCAL = 5;
	/**
	 * Compared against TcpSocket.type in the socket callbacks; only IM-type sockets have their
	 * data or errors handled.
	 */
	public static final int SOCKET_TYPE_IM = 0;
	public static final int SOCKET_TYPE_RELAY = 1;
	/**
	 * Own account number, set by sendLogin and passed as the sender to most packet builders.
	 */
	public long uin;

	/**
	 * Created by startRequestTimer and set to null by stopRequestTimer; data arriving while it is
	 * null throws inside handleSocketData, where the exception is caught and printed.
	 */
	private Buffer recvBufIm = null;

	private TcpSocket imSocket = null;

	/**
	 * Raw packets waiting for doSend; producers and doSend both lock on this Vector.
	 */
	private Vector sendQueue = new Vector();
	/**
	 * ImRequestItem entries still waiting for a response; a reply removes its entry, and the
	 * oldest entries are dropped beyond the cap.
	 */
	public Vector requestQueue = new Vector();
	/**
	 * Throttled requests waiting for getDBCommand to release them one at a time.
	 */
	private Vector DBCommandQueue = new Vector();
	/**
	 * Scratch slot for the listener matched in onRecvBasicImData; it is written while requestQueue
	 * is locked.
	 */
	private ImListener imListener;
	/**
	 * Next request sequence number, seeded from the clock; a request that fails to build does not
	 * consume a number.
	 */
	private short iSeqNo = 0;
	/**
	 * Separate counter placed inside CC text messages; only sendCCBasicCC reads and advances it.
	 */
	private long dwCCTxtMsgSeq = 0;
	/**
	 * Sequence of the most recent command-119 message; sendValidateCode reuses it so its reply
	 * carries the same number.
	 */
	private short iSeqNoVeryfycode = 0;
	/**
	 * Countdown in timer ticks; each throttled command adds C_DBCMD_PERIOD and each tick removes
	 * one.
	 */
	private int iDBTimer = 0;
	private final int C_DBCMD_PERIOD = 5; // 每隔5次定时器回调发送一条排队命令

	private boolean requestTimerOn = false;
	/**
	 * Set by abortImSocket and cleared by openImSocket; while set, the timer sends nothing and
	 * socket errors are not reported to netMonitor.
	 */
	private volatile boolean aborting = false;
	/**
	 * Receives unsolicited messages and any reply that matches no pending request.
	 */
	private ImListener svrListener;
	/**
	 * Receives keep-alive style replies (0x0066, 0x0075), a notice for each received packet and IM
	 * socket errors.
	 */
	private NetMonitor netMonitor;

	public ImMsgPkger msgPkger = new ImMsgPkger();

	/**
	 * Static flag that is only stored and returned here.
	 */
	private static boolean fileTransSwitch = true;
	/**
	 * Entries are long[3] of {sequence, target uin, flag}; the flag starts at -1 and becomes 1
	 * once the request is actually queued, and only flagged entries can match a 0x005A reply.
	 */
	private Vector getInfoSeqAndUin = new Vector();

	public CommEngine(ImListener svrListener, NetMonitor netMonitor) {
		// Seeds the counter from the clock (see getInitSeqNo) instead of starting at zero.
		iSeqNo = getInitSeqNo();
		this.svrListener = svrListener;
		this.netMonitor = netMonitor;
	}

	/**
	 * Same pattern as most senders: build the packet with the current iSeqNo, queue it under that
	 * number, then increment; if the builder returns null nothing is queued and the number is
	 * reused. The uin count is fixed at 1 whatever the length of dwDstUin.
	 */
	public void sendGetMQQIngInfo(long[] dwDstUin, ImListener lis) {
		byte byQQNum = 1;
		byte[] request = msgPkger.makeGetMQQIngInfoPkg(uin, iSeqNo, byQQNum,
				dwDstUin);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	/**
	 * Same as sendGetMQQIngInfo but with the other builder; the count is again fixed at 1.
	 */
	public void sendGetMQQInfo(long[] dwDstUin, ImListener lis) {
		byte byQQNum = 1;
		byte[] request = msgPkger.makeGetMQQInfoPkg(uin, iSeqNo, byQQNum,
				dwDstUin);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	/**
	 * Unlike most builders, this one receives no own uin, only the target and the sequence.
	 */
	public void sendGetQzoneUpdates(long dwDstUin, ImListener lis) {
		byte[] request = msgPkger.makeGetQzoneUpdatesPkg(dwDstUin, iSeqNo);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	/**
	 * ids and timeStamp are passed through untouched; any pairing between them is left to the
	 * builder.
	 */
	public void sendGetMutilBuddyInfo(byte[] ids, long[] timeStamp,
			ImListener lis) {
		byte[] request = msgPkger.makeGetMutilBuddyInfoPkg(uin, iSeqNo, ids,
				timeStamp);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	public void setImSocketURL(String url) {
		if (imSocket == null) {
			imSocket = new TcpSocket();
		}
		if (url != null && url.startsWith("socket://")) {
			imURL = url;
		}
		imSocket.setURL(imURL);
	}

	public void setConfig(Config config) {
		CommEngine.config = config;
	}

	/**
	 * Returns an empty string rather than null when no Config has been set.
	 */
	public String getRelayURL() {
		String url = "";
		if (config != null) {
			url = config.firstRelayServer();
		}
		return url;
	}

	public String getCurImUrl() {
		return imURL;
	}

	public void setLincence(String lic) {
		lc = lic;
	}

	public long getKeyForEncript() {
		return dwKeyForEncript;
	}

	/**
	 * The buffer is created before the socket is opened so handleSocketData has somewhere to
	 * append; the connection uses the stored imURL, so setImSocketURL should run first.
	 */
	public void startRequestTimer() {
		if (recvBufIm == null) {
			recvBufIm = new Buffer(MAX_BUFFER_SIZE);
		}
		requestTimerOn = true;
		if (null == imSocket) {
			imSocket = new TcpSocket();
		}
		if (!imSocket.isConnect()) {
			openImSocket(imURL);
		}
	}

	/**
	 * Pending requests are dropped without any handleRequestDiscard callback, and the socket is
	 * aborted so errors raised by its release stay silent.
	 */
	public void stopRequestTimer() {
		requestTimerOn = false;
		sendQueue.removeAllElements();
		requestQueue.removeAllElements();
		getInfoSeqAndUin.removeAllElements();
		DBCommandQueue.removeAllElements();
		abortImSocket();
		recvBufIm = null;
	}

	/**
	 * Returns the number the next queued request will use; CC builders read it to match the
	 * following sendC2CMsg.
	 */
	public short getSeq() {
		return iSeqNo;
	}

	/**
	 * Deferred commands are released even while disconnected; they then wait in sendQueue until
	 * doSend runs on a connected socket. Any exception is swallowed so the timer keeps running.
	 */
	public void onRequestTimer() {
		try {
			if (requestTimerOn && !aborting) {
				getDBCommand();
				if (null == imSocket)
					imSocket = new TcpSocket();
				if (imSocket.isConnect()) {
					doSend();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps the low 16 bits of the millisecond clock and shifts right once, e.g. low bits 0x1234
	 * give 0x091A. A negative short is sign-extended before the unsigned shift and cut back to 16
	 * bits, so it stays negative; addRequest later replaces negative counters.
	 */
	private short getInitSeqNo() {
		Date date = new Date();
		short r = (short) date.getTime();
		r = (short) (r >>> 1);
		return r;
	}

	/**
	 * A null or empty licence sends nothing. The uin argument goes into the packet but does not
	 * update the uin field.
	 */
	public void sendGetKey(long uin, String licence, String guid, ImListener lis) {
		if (null == licence || 0 >= licence.length()) {
			return;
		}
		byte[] request = msgPkger.makeGetKeyPkg(uin, iSeqNo, licence, guid);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	/**
	 * Stores uin and licence before building, so they change even if the builder returns null;
	 * setSelfUin only runs once a packet was queued. A null group list is sent with a count of 0.
	 */
	public void sendLogin(long uin, String pwd, short loginState,
			short language, String licence, long[] dwGroupCode, byte[] sksid,
			ImListener lis) {
		if (null == licence || 0 >= licence.length()) {
			return;
		}
		this.uin = uin;
		lc = licence;
		int groupNum = 0;
		if (null != dwGroupCode) {
			groupNum = dwGroupCode.length;
		}

		byte[] request = msgPkger.makeLoginPkg(uin, iSeqNo, (short) 9,
				(short) 1, language, lc.getBytes(), pwd, loginState,
				(short) groupNum, dwGroupCode, sksid);

		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
			msgPkger.setSelfUin(uin);
		}
	}

	public void sendLogout(ImListener listener) {
		byte[] request = msgPkger.makeLogoutPkg(uin, iSeqNo);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendHello(ImListener listener) {
		byte[] request = msgPkger.makeHelloPkg(uin, iSeqNo);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendList(long uQQUin, long subSeq, ImListener lis) {
		byte[] request = msgPkger.makeListPkg(uin, iSeqNo, uQQUin, subSeq);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	/**
	 * Appends a fixed 16-byte trailer after the encoded text; getEmoAndMsgByte builds the same
	 * bytes but returns null for empty text, while this method does not check.
	 */
	public void sendClientMsg(long destUin, String msgBody, ImListener listener) {
		byte[] EmoCode = new byte[16];
		EmoCode[1] = 0x20;
		EmoCode[4] = 0x09;
		EmoCode[9] = (byte) 0x86;
		EmoCode[10] = 0x02;
		EmoCode[11] = (byte) 0x8b;
		EmoCode[12] = 0x5b;
		EmoCode[13] = 0x53;
		EmoCode[14] = 0x4f;
		EmoCode[15] = 0x0d;
		byte[] msg = PkgTools.Unicode2Byte(msgBody);
		byte[] msgByte = new byte[msg.length + EmoCode.length];
		System.arraycopy(msg, 0, msgByte, 0, msg.length);
		System.arraycopy(EmoCode, 0, msgByte, msg.length, EmoCode.length);
		byte[] request = msgPkger.makeCltMsgPkg(uin, iSeqNo, destUin, msgByte);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * The state value is passed to the builder unchanged.
	 */
	public void sendChangeStat(short state, ImListener listener) {
		byte[] request = msgPkger.makeChngStatPkg(uin, iSeqNo, state);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * The {seq, uin, -1} record is stored before the request is deferred, so the reply can later
	 * be matched by uin once addRequest flags the record.
	 */
	public void sendGetRichInfo(long destUin, short infoLevel,
			ImListener listener) {
		byte[] request = msgPkger.makeGetRichInfoPkg(uin, iSeqNo, infoLevel,
				destUin);
		if (null != request) {
			// DBCommandQueue用于延时发送同步命令
			long[] seqUin = { iSeqNo, destUin, -1 };
			getInfoSeqAndUin.addElement(seqUin);
			addDBCommand(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Throttled through addDBCommand like the other sync requests, so it may leave several ticks
	 * later.
	 */
	public void sendGetSimpleInfo(short wFriendPos, ImListener listener) {
		byte[] request = msgPkger.makeGetSmplInfoPkg(uin, iSeqNo, wFriendPos);
		if (null != request) {
			addDBCommand(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Search by age, gender and province; the nickname overload below passes zeros and nulls for
	 * the fields it leaves empty.
	 */
	public void sendFinger(short age, short gender, short provID,
			ImListener listener) {
		byte[] request = msgPkger.makeFingerPkg(uin, iSeqNo, age, gender,
				provID);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendFinger(String sNick, ImListener listener) {
		byte[] request = msgPkger.makeFingerPkg(uin, iSeqNo, (long) 0, sNick,
				null, (long) 0);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * A null body is dropped; wbodyLen is sent as given and is not checked against ccBody.length.
	 */
	public void sendC2CMsg(long dwToUin, short wbodyLen, byte[] ccBody,
			ImListener listener) {
		if (null == ccBody) {
			return;
		}
		byte[] request = msgPkger.makeC2CMsgPkg(uin, iSeqNo, dwToUin, wbodyLen,
				ccBody);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Body layout is CC head (CCHeadLen bytes), 4-byte dwCCTxtMsgSeq, 1-byte type, then text. Text
	 * that encodes to 10 bytes gives len = CCHeadLen + 15. A non-null msg wins over msgByte; text
	 * that fails to encode or encodes to nothing sends nothing. The head carries getSeq(), the
	 * same number the inner sendC2CMsg will use.
	 */
	public void sendCCBasicCC(long dwToUin, byte charMsgType, String msg,
			byte[] msgByte, ImListener listener) {
		CCHead ccHead = new CCHead();
		ccHead.initCCHead(uin, dwToUin, CC_CMD_MSG, getSeq());
		byte[] dataCmg = null;
		int len = 0, offset = 0;
		byte[] body = null;
		if (msg != null) {
			try {
				dataCmg = PkgTools.Unicode2Byte(msg);
			} catch (Exception e) {
				dataCmg = null;
			}
			if (dataCmg == null || dataCmg.length <= 0) {
				return;
			}

			len = CCHead.CCHeadLen + 4 + 1 + dataCmg.length;
			body = new byte[len];
		} else if (null != msgByte) {
			dataCmg = msgByte;
			len = CCHead.CCHeadLen + 4 + 1 + dataCmg.length;
			body = new byte[len];
		} else {
			return;
		}

		PkgTools.copyData(body, offset, ccHead.toByte(), CCHead.CCHeadLen);
		offset += CCHead.CCHeadLen;

		// CCTxtMsg
		PkgTools.DWord2Byte(body, offset, dwCCTxtMsgSeq);
		offset += 4;
		body[offset] = charMsgType;
		offset++;
		PkgTools.copyData(body, offset, dataCmg, dataCmg.length);

		sendC2CMsg(dwToUin, (short) len, body, listener);
		// Advances even if sendC2CMsg could not build a packet.
		dwCCTxtMsgSeq++;
	}

	/**
	 * msgBody is required because its length is read directly; the head is followed by the body
	 * with no extra fields, and dwCCTxtMsgSeq is left alone.
	 */
	public void sendOLFileCCMsg(long dwToUin, short shCmd, byte[] msgBody,
			ImListener listener) {
		CCHead ccHead = new CCHead();
		int len;
		int offset = 0;
		ccHead.initCCHead(uin, dwToUin, shCmd, getSeq());
		len = CCHead.CCHeadLen + msgBody.length;
		byte[] body = new byte[len];

		PkgTools.copyData(body, offset, ccHead.toByte(), CCHead.CCHeadLen);
		offset += CCHead.CCHeadLen;

		PkgTools.copyData(body, offset, msgBody, msgBody.length);
		sendC2CMsg(dwToUin, (short) len, body, listener);
	}

	/**
	 * Name and position are passed through; dwSeq is the caller's value, not iSeqNo.
	 */
	public void sendAddGroup(byte cSubCmd, long dwSeq, byte cGroupSeq,
			String strGroupName, ImListener listener) {
		byte[] request = msgPkger.makeAddGroupPkg(uin, iSeqNo, cSubCmd, dwSeq,
				cGroupSeq, strGroupName);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Throttled, so the acknowledgement may go out several timer ticks later.
	 */
	public void sendAckAddFriend(long friendUin, short wCode, String reason,
			ImListener listener) {
		byte[] request = msgPkger.makeAckAddToListPkg(uin, iSeqNo, friendUin,
				wCode, reason);
		if (null != request) {
			addDBCommand(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Throttled like sendAckAddFriend.
	 */
	public void sendDelFriend(long friendUin, ImListener listener) {
		byte[] request = msgPkger.makeDelFromListPkg(uin, iSeqNo, friendUin);
		if (null != request) {
			addDBCommand(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendGetSig(byte charType, ImListener listener) {
		byte[] request = msgPkger.makeGetSignPkg(uin, iSeqNo, charType);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Sub-command 0x01 carries the status text; sendGetOffInfo below uses 0x03 with uin and
	 * sequence lists.
	 */
	public void sendSetOffInfo(String sig, ImListener listener) {
		stGetOffInfoC2S pGetOffInfoC2S = new stGetOffInfoC2S();
		pGetOffInfoC2S.cSubCmd = 0x01;
		pGetOffInfoC2S.cOSSign = 0x01;
		pGetOffInfoC2S.sOfflineStatus = sig;

		byte[] request = msgPkger.makeGetOffInfoPkg(uin, iSeqNo,
				pGetOffInfoC2S);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * The two arrays are parallel and must have equal length, otherwise nothing is sent; they are
	 * copied into the struct before the throttled send.
	 */
	public void sendGetOffInfo(long dwUinBody[], long dwSeq[],
			ImListener listener) {
		if (null == dwUinBody || null == dwSeq
				|| dwUinBody.length != dwSeq.length) {
			return;
		}
		short wUinNum;
		wUinNum = (short) dwUinBody.length;
		stGetOffInfoC2S pGetOffInfoC2S = new stGetOffInfoC2S();
		pGetOffInfoC2S.cSubCmd = 0x03;
		pGetOffInfoC2S.wUinNum = wUinNum;
		pGetOffInfoC2S.dwUinBody = new long[wUinNum];
		pGetOffInfoC2S.dwSeq = new long[wUinNum];
		for (int i = 0; i < wUinNum; i++) {
			pGetOffInfoC2S.dwUinBody[i] = dwUinBody[i];
			pGetOffInfoC2S.dwSeq[i] = dwSeq[i];
		}

		byte[] request = msgPkger.makeGetOffInfoPkg(uin, iSeqNo,
				pGetOffInfoC2S);
		if (null != request) {
			addDBCommand(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Sub-protocol 0x00 asks for one page of memos; 0x03 below asks for a single uin, and 0x01
	 * further down sets memos.
	 */
	public void sendGetFriendMemo(byte cPage, ImListener listener) {
		stGetFriendMemoC2S pGetFriendMemoC2S = new stGetFriendMemoC2S();
		pGetFriendMemoC2S.cSubProtocol = 0x00;
		pGetFriendMemoC2S.cPage = cPage;

		byte[] request = msgPkger.makeGetFriendMemoPkg(uin, iSeqNo,
				pGetFriendMemoC2S);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendGetSingleFriendMemo(long dwUin, ImListener listener) {
		stGetFriendMemoC2S pGetFriendMemoC2S = new stGetFriendMemoC2S();
		pGetFriendMemoC2S.cSubProtocol = 0x03;
		pGetFriendMemoC2S.uUin = dwUin;

		byte[] request = msgPkger.makeGetFriendMemoPkg(uin, iSeqNo,
				pGetFriendMemoC2S);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Uses its own builder rather than the struct-based memo builder.
	 */
	public void sendSetSingleFriendMemo(byte cClearList, long dstUin,
			String sRealName, ImListener listener) {
		byte[] request = msgPkger.makeSetSingleFriendMemoPkg(uin, iSeqNo,
				cClearList, dstUin, sRealName);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Every optional array is used only when it is non-null and exactly as long as dwQQuin;
	 * otherwise that field stays 0 or null for all entries. With 3 uins and a 2-entry sMobile,
	 * every mobile field stays null.
	 */
	public void sendSetFriendMemo(byte cClearList, long dwQQuin[],
			byte cGender[], String sRealName[], String sMobile[],
			String sPhone[], String sAddress[], String sEmail[],
			String sPostCode[], ImListener listener) {
		if (null == dwQQuin) {
			return;
		}
		stGetFriendMemoC2S pGetFriendMemoC2S = new stGetFriendMemoC2S();
		pGetFriendMemoC2S.cSubProtocol = 0x01;
		pGetFriendMemoC2S.cClearList = cClearList;
		int num = dwQQuin.length;
		pGetFriendMemoC2S.dwQQuin = new long[num];
		pGetFriendMemoC2S.cGender = new byte[num];
		pGetFriendMemoC2S.sRealName = new String[num];
		pGetFriendMemoC2S.sMobile = new String[num];
		pGetFriendMemoC2S.sPhone = new String[num];
		pGetFriendMemoC2S.sAddress = new String[num];
		pGetFriendMemoC2S.sEmail = new String[num];
		pGetFriendMemoC2S.sPostCode = new String[num];
		for (int i = 0; i < num; i++) {
			pGetFriendMemoC2S.dwQQuin[i] = dwQQuin[i];
			if (null != cGender && cGender.length == num) {
				pGetFriendMemoC2S.cGender[i] = cGender[i];
			}
			if (null != sRealName && sRealName.length == num
					&& null != sRealName[i]) {
				pGetFriendMemoC2S.sRealName[i] = sRealName[i];
			}
			if (null != sMobile && sMobile.length == num && null != sMobile[i]) {
				pGetFriendMemoC2S.sMobile[i] = sMobile[i];
			}
			if (null != sPhone && sPhone.length == num && null != sPhone[i]) {
				pGetFriendMemoC2S.sPhone[i] = sPhone[i];
			}
			if (null != sAddress && sAddress.length == num
					&& null != sAddress[i]) {
				pGetFriendMemoC2S.sAddress[i] = sAddress[i];
			}
			if (null != sEmail && sEmail.length == num && null != sEmail[i]) {
				pGetFriendMemoC2S.sEmail[i] = sEmail[i];
			}
			if (null != sPostCode && sPostCode.length == num
					&& null != sPostCode[i]) {
				pGetFriendMemoC2S.sPostCode[i] = sPostCode[i];
			}
		}

		byte[] request = msgPkger.makeGetFriendMemoPkg(uin, iSeqNo,
				pGetFriendMemoC2S);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * All three values are copied into the request struct unchanged.
	 */
	public void sendGetGroupInfo(byte cSubCmd, byte cRqustType,
			long dwRqustwSeq, ImListener listener) {
		stGetFriendGroupInfoC2S pGetFriendGroupInfoC2S = new stGetFriendGroupInfoC2S();
		pGetFriendGroupInfoC2S.cSubCmd = cSubCmd;
		pGetFriendGroupInfoC2S.cRqustType = cRqustType;
		pGetFriendGroupInfoC2S.dwRqustwSeq = dwRqustwSeq;

		byte[] request = msgPkger.makeGetFriendGroupInfoPkg(uin, iSeqNo,
				pGetFriendGroupInfoC2S);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendFingerM(byte cNum, byte cGender, byte cAge,
			byte cProvinceID, ImListener listener) {
		byte[] request = msgPkger.makeFingerMPkg(uin, iSeqNo, cNum, cGender,
				cAge, cProvinceID);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Sends only when both arrays are non-empty and of equal length; wNum is passed as given and
	 * not checked against them.
	 */
	public void sendSetGroupMask(short wNum, byte[] cOption, long[] dwGroupCode,
			ImListener listener) {
		if (null != cOption && null != dwGroupCode && cOption.length > 0
				&& dwGroupCode.length > 0 && cOption.length == dwGroupCode.length) {
			byte[] request = msgPkger.makeSetGroupMaskPkg(uin, iSeqNo, wNum,
					cOption, dwGroupCode);
			if (null != request) {
				addRequest(iSeqNo, request, listener);
				iSeqNo++;
			}
		}
	}

	public void sendQueryStat2(byte cSubCmd, long dwBeginUin, ImListener listener) {
		byte[] request = msgPkger.makeQueryStat2Pkg(uin, iSeqNo, cSubCmd,
				dwBeginUin);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Only sub-commands 1 and 2 are accepted; any other value is silently ignored.
	 */
	public void sendFriendFlagEx(byte subCmd, short startPos, long queryUIN,
			ImListener listener) {
		if (subCmd != 0x01 && subCmd != 0x02) {
			return;
		}
		byte[] request = msgPkger.makeFriendFlagExPkg(uin, iSeqNo, subCmd,
				startPos, queryUIN);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * A null list is dropped, but an empty array still goes to the builder.
	 */
	public void sendGrpAddDel(long dwGrpUin, byte cOperType,
			long[] dwUinOper, ImListener listener) {
		if (null == dwUinOper || dwUinOper.length < 0) {
			return;
		}

		byte[] request = msgPkger.makeGrpAddDelMemPkg(uin, iSeqNo, dwGrpUin,
				cOperType, dwUinOper);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * A null info struct is dropped before building.
	 */
	public void sendGrpChngInfo(stGrpInfoRqstDataC2S pInfo,
			ImListener listener) {
		if (null == pInfo) {
			return;
		}

		byte[] request = msgPkger.makeGrpChngInfo(uin, iSeqNo, pInfo);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendGrpGetInfo(long dwGrpUin, ImListener listener) {
		byte[] request = msgPkger.makeGrpGetInfoPkg(uin, iSeqNo, dwGrpUin);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendGrpFinger(byte cFingerType, long dwGroupCode,
			ImListener listener) {
		byte[] request = msgPkger.makeGrpFingerPkg(uin, iSeqNo, cFingerType,
				dwGroupCode);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendGrpJoinGrp(long dwGrpUin, ImListener listener) {
		byte[] request = msgPkger.makeGrpJoinGrp(uin, iSeqNo, dwGrpUin);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendGrpDenyJoin(long dwGrpUin, byte cType,
			long dwRequestUin, String strMsg, ImListener listener) {
		byte[] request = msgPkger.makeGrpDenyJoinGrp(uin, iSeqNo, dwGrpUin,
				cType, dwRequestUin, strMsg);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendGrpExit(long dwGroupUin, ImListener listener) {
		byte[] request = msgPkger.makeGrpExitGrp(uin, iSeqNo, dwGroupUin);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Empty or null text is dropped.
	 */
	public void sendGrpSendMsg(long dwGroupUin, String sMsg,
			ImListener listener) {
		if (null == sMsg || sMsg.length() <= 0) {
			return;
		}

		byte[] request = msgPkger.makeGrpSendMsgPkg(uin, iSeqNo, dwGroupUin,
				sMsg);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendGrpGetMemStat(long dwGroupUin, ImListener listener) {
		byte[] request = msgPkger.makeGrpGetMemStat(uin, iSeqNo, dwGroupUin);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * A null or empty member list sends nothing.
	 */
	public void sendGrpGetMemInfo(long dwGroupUin, long[] dwUin,
			ImListener listener) {
		if (null == dwUin || dwUin.length <= 0) {
			return;
		}

		byte[] request = msgPkger.makeGrpGetMemInfo(uin, iSeqNo, dwGroupUin,
				dwUin);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendGrpGetList(ImListener listener) {
		byte[] request = msgPkger.makeGrpGetLst(uin, iSeqNo);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendGrpUpdateInfo(long dwGroupUin,
			stGrpUpdtInfoRqstDataC2S pInfo, ImListener listener) {
		byte[] request = msgPkger.makeGrpUpdtInfo(uin, iSeqNo, dwGroupUin,
				pInfo);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendGrpGetSimpleInfo(long dwGroupUin, long dwSeqSub,
			long dwNext, ImListener listener) {
		byte[] request = msgPkger.makeGrpGetSimpleInfo(uin, iSeqNo, dwGroupUin,
				dwSeqSub, dwNext);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendGrpGetMemDetailInfo(long dwGroupUin, long dwDesUin,
			ImListener listener) {
		byte[] request = msgPkger.makeGrpGetMemDtlInfo(uin, iSeqNo, dwGroupUin,
				dwDesUin);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	public void sendGrpGetFrm(long dwGroupUin, byte cType, long dwSeqSub,
			ImListener listener) {
		byte[] request = msgPkger.makeGrpGetFrm(uin, iSeqNo, dwGroupUin, cType,
				dwSeqSub);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Empty or null text is dropped, as in sendGrpSendMsg.
	 */
	public void sendGrpP2PMsg(long dwGroupUin, long dwRcvUin, String sMsg,
			ImListener listener) {
		if (null == sMsg || sMsg.length() <= 0) {
			return;
		}

		byte[] request = msgPkger.makeGrpP2PMsg(uin, iSeqNo, dwGroupUin,
				dwRcvUin, sMsg);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Returns null for null or empty text; otherwise the encoded text followed by the same 16-byte
	 * trailer used in sendClientMsg.
	 */
	private byte[] getEmoAndMsgByte(String msgBody) {
		byte[] msgByte = null;
		if (null != msgBody && msgBody.length() > 0) {
			byte[] EmoCode = new byte[16];
			EmoCode[1] = 0x20;
			EmoCode[4] = 0x09;
			EmoCode[9] = (byte) 0x86;
			EmoCode[10] = 0x02;
			EmoCode[11] = (byte) 0x8b;
			EmoCode[12] = 0x5b;
			EmoCode[13] = 0x53;
			EmoCode[14] = 0x4f;
			EmoCode[15] = 0x0d;
			byte[] msg = PkgTools.Unicode2Byte(msgBody);
			msgByte = new byte[msg.length + EmoCode.length];
			System.arraycopy(msg, 0, msgByte, 0, msg.length);
			System.arraycopy(EmoCode, 0, msgByte, msg.length, EmoCode.length);
		}
		return msgByte;
	}

	/**
	 * Text is checked here and the encoded bytes with trailer are handed to the builder.
	 */
	public void sendGrpBroadCastMsgNew(long dwGroupUin, String msgBody,
			ImListener listener) {
		if (null == msgBody || msgBody.length() <= 0) {
			return;
		}

		byte[] msgByte = getEmoAndMsgByte(msgBody);

		byte[] request = msgPkger.makeGrpBroadcastMsgNew(uin, iSeqNo,
				dwGroupUin, msgByte);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Sends immediately when no throttle window is open, otherwise queues; either way the window
	 * grows by C_DBCMD_PERIOD. Three calls at once with the timer at 0: the first goes out at once
	 * (timer 5), the second and third are queued (timer 10, then 15).
	 */
	private void addDBCommand(short seq, byte[] request, ImListener listener) {
		if (iDBTimer > 0) {
			synchronized (DBCommandQueue) {
				ImRequestItem reqItem = new ImRequestItem(seq, request,
						listener);
				DBCommandQueue.addElement(reqItem);
			}
			iDBTimer += C_DBCMD_PERIOD;
		} else {
			addRequest(seq, request, listener);
			iDBTimer += C_DBCMD_PERIOD;
		}

		if (65535 == iSeqNo) {
			iSeqNo = 1;
		}
	}

	/**
	 * Each tick lowers the timer and releases the queue head whenever it reaches a multiple of 5.
	 * Continuing the example from addDBCommand, 15 falls to 10 after five ticks, releasing the
	 * second command, and to 5 after ten ticks, releasing the third; at 0 the empty queue ends it.
	 */
	private void getDBCommand() {
		if (iDBTimer < 0) {
			return;
		}
		if (iDBTimer > 0) {
			iDBTimer--;
		}
		if ((iDBTimer % C_DBCMD_PERIOD) != 0) {
			return;
		}
		synchronized (DBCommandQueue) {
			if (0 == DBCommandQueue.size()) {
				return;
			}

			ImRequestItem reqItem = (ImRequestItem) DBCommandQueue
					.elementAt(0);
			addRequest(reqItem.seq, reqItem.request, reqItem.listener);
			DBCommandQueue.removeElementAt(0);
		}
	}

	/**
	 * Requests with command 0x008f are sent but never tracked, so no reply can be routed back to
	 * their listener.
	 */
	private void addRequest(short seq, byte[] request, ImListener listener) {
		ImRequestItem reqItem = new ImRequestItem(seq, request, listener);
		synchronized (requestQueue) {
			if (reqItem.getCmd() != 0x008f)
				requestQueue.addElement(reqItem);
			// Flags the matching get-info record so onRecvBasicImData can pair a 0x005A reply with
			// it.
			if (reqItem.getCmd() == 0x005a) {
				Enumeration enu = getInfoSeqAndUin.elements();
				while (enu.hasMoreElements()) {
					long[] seqUin = (long[]) enu.nextElement();
					if (seqUin[0] == seq) {
						seqUin[2] = 1;
						break;
					}
				}
			}
		}
		synchronized (sendQueue) {
			sendQueue.addElement(request);
		}

		// Runs before the caller's increment: after 32767 wraps to -32768, that request goes out
		// as -32768, the counter becomes 1 and the caller moves it to 2.
		if (iSeqNo < 0) {
			iSeqNo = 1;
		}

	}

	/**
	 * Drains everything into the socket's write queue, skipping null or empty packets; the lock is
	 * taken per element so senders can add packets meanwhile.
	 */
	private void doSend() {
		byte[] tmp;
		while (sendQueue.size() > 0) {
			synchronized (sendQueue) {
				tmp = (byte[]) sendQueue.elementAt(0);
				sendQueue.removeElementAt(0);
			}
			if (null != tmp && 0 != tmp.length) {
				imSocket.addwriteQueue(tmp);
			}
		}
	}

	/**
	 * Packets that fail to parse are dropped silently; otherwise the parsed wCmd replaces the
	 * header command for routing.
	 */
	private void onRecvBasicImData(byte[] data, byte[] decryptBody) {
		short cmd1 = msgPkger.getCmd(data);
		ImMsg imMsg = msgPkger.analyzePkg(data, decryptBody);
		if (null == imMsg) {
		} else {
			cmd1 = imMsg.wCmd;
			short seq = imMsg.wSeq;
			// Commands 86 and 88 are pushed to svrListener without matching any request.
			if (cmd1 == 86 || cmd1 == 88) {
				QLog.v("CommEngine onRecvBasicImData");
				svrListener.handleIMMsg(imMsg);
			} else if (cmd1 == 119) {
				// Remembered so sendValidateCode answers under this sequence.
				iSeqNoVeryfycode = seq;
				svrListener.handleIMMsg(imMsg);
			} else if (cmd1 == 0x0066 || cmd1 == 0x0075) {
				netMonitor.handleIMMsg(imMsg);
			} else if (cmd1 == 101) {
				CCHead head = (CCHead) imMsg;
				if (head.ccSubCmd == CommEngine.CC_CMD_MSG) {
					CCTxtMsg ccTxt = (CCTxtMsg) imMsg;
					if (ccTxt.charCCTxtMsgType == 0x02) {
						svrListener.handleIMMsg(imMsg);
					}
				} else if (head.ccSubCmd == CommEngine.CC_OLFILE_MSG
						|| head.ccSubCmd == CommEngine.CC_OLFILE_INTERACTION_MSG) {
					svrListener.handleIMMsg(imMsg);
				}
			} else {
				// A 0x005A reply is paired by the uin it describes: the first flagged record for
				// that uin yields the sequence of the request to finish, and the record is
				// removed.
				int tmpGetInfoSeq = -1;
				if (cmd1 == 0x005A) {
					GetInfoEchoMsg info = (GetInfoEchoMsg) imMsg;
					Enumeration enu = getInfoSeqAndUin.elements();
					while (enu.hasMoreElements()) {
						long[] seqUin = (long[]) enu.nextElement();
						if (seqUin[1] == info.dwUinBody && seqUin[2] > 0) {
							tmpGetInfoSeq = (int) seqUin[0];
							getInfoSeqAndUin.removeElement(seqUin);
							break;
						}
					}
				}
				synchronized (requestQueue) {
					imListener = null;
					// Scans oldest first; apart from command 121, an entry matches on equal
					// sequence and command, or for 0x005A on the sequence found by uin. The first
					// match is removed and its listener kept.
					for (int i = 0; i < requestQueue.size(); i++) {
						ImRequestItem item;
						item = (ImRequestItem) requestQueue.elementAt(i);

						// 121号命令的回复仅以cmd匹配
						if (cmd1 == 121
								&& cmd1 == item.getCmd()) {
							imListener = item.listener;
							requestQueue.removeElementAt(i);
							break;
						}
						else if ((cmd1 == 0x005A && tmpGetInfoSeq == item.seq)
								|| item.seq == seq && cmd1 == item.getCmd()) {
							imListener = item.listener;
							requestQueue.removeElementAt(i);
							break;
						} else
							imListener = null;
					}
					// After matching, the oldest entries are removed until 60 remain, e.g. 62
					// entries lose their two oldest, and each removed entry's listener hears the
					// dropped command.
					while (requestQueue.size() > MAX_RESPONSE_QUEUE_SIZE) {
						ImRequestItem itemTmp = (ImRequestItem) requestQueue
								.elementAt(0);

						short requestDiscardCmd = itemTmp.getCmd();
						requestQueue.removeElementAt(0);
						itemTmp.listener.handleRequestDiscard(requestDiscardCmd);
					}
				}
				// Unmatched replies fall back to svrListener when one is set.
				if (null != imListener) {
					imListener.handleIMMsg(imMsg);
				} else {
					if (null != svrListener) {
						svrListener.handleIMMsg(imMsg);
					}
				}
			}
		}
	}

	/**
	 * Packets under 15 bytes are ignored. Command 73 is parsed with a null decrypted body, 0x8C
	 * goes through decryptBodyUseZeroKey and all others through decryptBody.
	 */
	private void doReceiveImData(byte[] byteArr, int validLen) {
		if (byteArr == null || byteArr.length < 15) {
			return;
		}
		short cmd = msgPkger.getCmd(byteArr);
		byte[] decryptBody = null;
		if (cmd == 73) {
			// 该命令的包体不解密
		} else if (cmd == 0x8C) {
			decryptBody = msgPkger.decryptBodyUseZeroKey(byteArr);
		} else {
			decryptBody = msgPkger.decryptBody(byteArr);
		}
		onRecvBasicImData(byteArr, decryptBody);
	}

	/**
	 * Frames packets from the buffer: the two bytes at offset 1 give the whole packet length. With
	 * 40 bytes buffered and a first length of 25, one packet is taken; if the next declares 20,
	 * the loop waits for more data. A length under 3 discards everything buffered. Returns null
	 * when no complete packet exists.
	 */
	byte[][] readImPacksFromBuffer(Buffer buffer) {
		byte[] data;
		int cmdLength;
		Vector packVect = new Vector(); // 暂时保存所有命令，尽可能少复制
		while (buffer.getValidDataSize() >= 3) {
			cmdLength = PkgTools.getShortData(buffer.read(1, 2), 0);
			if (cmdLength < 3) {
				buffer.readOut(buffer.getValidDataSize());
				break;
			}
			if (buffer.getValidDataSize() < cmdLength) {
				break;
			}
			data = buffer.readOut(cmdLength);
			packVect.addElement(data);
		}
		if (packVect.size() != 0) {
			byte[][] temp = new byte[packVect.size()][];
			for (int i = 0; i < temp.length; i++) {
				temp[i] = (byte[]) packVect.elementAt(i);
			}
			return temp;
		}
		return null;
	}

	public void openImSocket(String url) {
		aborting = false;
		if (url != null && url.length() > 0 && url.startsWith("socket://")) {
			if (null == imSocket) {
				imSocket = new TcpSocket();
			}
			if (!imSocket.isConnect()) {
				imSocket.initSocket(url, SOCKET_TYPE_IM, 0, this);
				imSocket.startSocketThread();
			}
		}
	}

	/**
	 * False when no socket exists.
	 */
	public boolean isImSocketConnect() {
		return (null != imSocket) ? imSocket.isConnect() : false;
	}

	/**
	 * aborting is raised before release so errors caused by the shutdown are not reported; the
	 * socket reference is dropped so the next start creates a fresh one.
	 */
	public void abortImSocket() {
		aborting = true;
		if (null != imSocket) {
			imSocket.release();
		}
		imSocket = null;
	}

	/**
	 * Called with newly read bytes: the first validLen bytes are appended, every complete packet
	 * of at least 15 bytes is reported to netMonitor and then decoded. Exceptions are printed and
	 * the remaining packets of that batch are skipped.
	 */
	@Override
	public void handleSocketData(byte[] data, int validLen, TcpSocket curSocket) {
		try {
			if (curSocket.type == SOCKET_TYPE_IM) {
				recvBufIm.append(data, validLen);
				byte[][] byteArr = readImPacksFromBuffer(recvBufIm);
				if (null != byteArr) {
					for (int i = 0; i < byteArr.length; i++) {
						if (byteArr[i].length >= 15) {
							netMonitor.notifyDataRecv();
							doReceiveImData(byteArr[i], byteArr[i].length);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Socket errors reach netMonitor only for the IM socket and only when the engine is not
	 * aborting.
	 */
	@Override
	public void handleSocketErr(int errCode, String err, TcpSocket curSocket) {
		if (curSocket.type == SOCKET_TYPE_IM && !aborting) {
			netMonitor.handleIMError(errCode, err);
		}
	}

	public static void setFileTransSwitch(boolean b) {
		fileTransSwitch = b;
	}

	public static boolean getFileTransSwitch() {
		return fileTransSwitch;
	}

	/**
	 * At most one phone number and one uin are set: a non-empty number fills the GSM list with
	 * type 1, and a destUin above 10000 counts as a uin recipient. dwUinRecv holds destUin even
	 * when that count stays 0.
	 */
	public void sendSmsMsg(long destUin, String sNameSender, byte cGender,
			String s20byteStrGsmNO, String sMsgA, ImListener listener) {
		stSmsMsgC2S pSmsMsg = new stSmsMsgC2S();

		if (null == pSmsMsg.byteArrReserve) {
			pSmsMsg.byteArrReserve = new byte[8];
		}
		pSmsMsg.sNameSender = sNameSender;
		pSmsMsg.charGender = cGender;
		pSmsMsg.charMsgType = 32;
		pSmsMsg.charSmsType = 0;
		pSmsMsg.dwMsgID = -1;
		pSmsMsg.charSenderPay = 1;
		pSmsMsg.charGsmCount = 0;
		if (null != s20byteStrGsmNO && s20byteStrGsmNO.length() > 0) {
			pSmsMsg.charGsmCount = 1;// 目前只支持一个接收方
			pSmsMsg.sGsmNos = new String[1];
			pSmsMsg.sGsmNos[0] = s20byteStrGsmNO;
			byte[] temp = new byte[pSmsMsg.charGsmCount];
			for (int i = 0; i < pSmsMsg.charGsmCount; i++) {
				temp[i] = 1;
			}
			pSmsMsg.charGsmType = temp;
		}
		pSmsMsg.charUinCount = 0;
		if (destUin > 10000) { // 收件人为qq号
			pSmsMsg.charUinCount = 1; // 目前只支持一个接收方
		}
		pSmsMsg.dwUinRecv = new long[1];
		pSmsMsg.dwUinRecv[0] = destUin;
		pSmsMsg.charCodeType = 0x03;
		pSmsMsg.sMsg = sMsgA;
		byte[] request = msgPkger.makeSmsMsgPkg(uin, iSeqNo, pSmsMsg);
		if (null != request) {
			addRequest(iSeqNo, request, listener);
			iSeqNo++;
		}
	}

	/**
	 * Sends under the sequence of the last command-119 message (0 before any arrives) and leaves
	 * iSeqNo unchanged.
	 */
	public void sendValidateCode(byte cSubCmd, String sValidateCode,
			ImListener listener) {
		byte[] request = msgPkger.makeValidateCode(uin, iSeqNoVeryfycode,
				cSubCmd, sValidateCode);
		if (null != request) {
			addRequest(iSeqNoVeryfycode, request, listener);
		}
	}

	/**
	 * setSelfUin runs again after a successful build, as in sendLogin.
	 */
	public void sendMail(byte subCmd, ImListener lis) {
		byte[] request = msgPkger.makeMailPkg(uin, iSeqNo, subCmd);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
			msgPkger.setSelfUin(uin);
		}
	}

	public void sendGetCustomFaceUrl(byte[] cUserType, long[] dwDstUin,
			byte[] cGetImageType, ImListener lis) {
		byte[] request = msgPkger.makeGetCustomFaceUrlPkg(uin, iSeqNo,
				cUserType, dwDstUin, cGetImageType);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	/**
	 * Same builder as sendSynchronizeProfile; this one passes sub-type 1, that one 2.
	 */
	public void sendUpdateProfile(long time, ImListener lis) {
		byte[] request = msgPkger.makeUpdateProfilePkg(uin, iSeqNo,
				(byte) 1, time);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	public void sendSynchronizeProfile(long time, ImListener lis) {
		byte[] request = msgPkger.makeUpdateProfilePkg(uin, iSeqNo,
				(byte) 2, time);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	public void sendClientSetting(byte[] setting, ImListener lis) {
		byte[] request = msgPkger
				.makeClientSettingPkg(uin, iSeqNo, setting);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	public void uploadLocalMsg(int count, byte[] cSend, long friendUin,
			String[] message, ImListener lis) {
		byte[] request = msgPkger.makeUploadMsgPkg(uin, iSeqNo, count, cSend,
				friendUin, message);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	/**
	 * Sender and receiver are both explicit here; the own uin is passed separately.
	 */
	public void sendTempTalkMsg(long dwFromUin, long dwToUin, byte[] stC2CInfo,
			short wFace, String msgBody, ImListener lis) {
		byte[] msg = PkgTools.Unicode2Byte(msgBody);
		byte[] request = msgPkger.makeTempTalkMsg(uin, iSeqNo, dwFromUin,
				 dwToUin, stC2CInfo, wFace, msg);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	public void sendFrugalModeEnter(ImListener lis) {
		byte[] request = msgPkger.makeFrugalModePkg(uin, iSeqNo);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	public void sendFrugalGetMsg(byte msgNum, ImListener lis) {
		byte[] request = msgPkger.makeFrugalGetMsgPkg(uin, iSeqNo, msgNum);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	/**
	 * The overload below adds sSid and sLiteKey; otherwise the two are identical.
	 */
	public void sendFrugalLiteLogin(byte[] dwSid, byte[] key, String password,
			short wLoginStatus, long[] groupMask, byte[] msgMaskOption,
			ImListener lis) {
		byte[] request = msgPkger.makeFrugalLiteLoginPkg(uin, iSeqNo, dwSid,
				key, password, wLoginStatus, groupMask, msgMaskOption);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	public void sendFrugalLiteLogin(byte[] dwSid, byte[] sSid,
			byte[] sLiteKey, byte[] key, String password, short wLoginStatus,
			long[] groupMask, byte[] msgMaskOption, ImListener lis) {
		byte[] request = msgPkger.makeFrugalLiteLoginPkg(uin, iSeqNo, dwSid,
				sSid, sLiteKey, key, password, wLoginStatus, groupMask,
				msgMaskOption);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	/**
	 * Exposes the builder's KEY_IM array directly, not a copy made here.
	 */
	public byte[] getKeyIM() {
		return msgPkger != null ? msgPkger.KEY_IM : null;
	}

	/**
	 * The imListener parameter shadows the field of the same name.
	 */
	public void sendModGroupName(byte subCmd, long dwSeq, byte groupNumber,
			String groupName, ImListener imListener) {
		byte[] request = msgPkger.makeModGroupNamePkg(uin, iSeqNo, subCmd,
				dwSeq, groupNumber, groupName);
		if (null != request) {
			addRequest(iSeqNo, request, imListener);
			iSeqNo++;
		}
	}

	public void sendDelGroup(byte subCmd, long dwSeq, byte groupNumber,
			ImListener lis) {

		byte[] request = msgPkger.makeDelGroupPkg(uin, iSeqNo, subCmd, dwSeq,
				groupNumber);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}

	}

	public void sendModGroupSeq(byte subCmd, long dwSeq, byte cGroupNums,
			byte[] buffer, ImListener lis) {

		byte[] request = msgPkger.makeModGroupSeqPkg(uin, iSeqNo, subCmd,
				dwSeq, cGroupNums, buffer);

		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}

	}

	/**
	 * buffer is passed through as prepared by the caller.
	 */
	public void sendSwitchFriendsGroupByUin(byte subCmd, long dwSeq,
			short wFriendNum, byte[] buffer, ImListener lis) {

		byte[] request = msgPkger.makeSwitchFriendsGroupPkg(uin, iSeqNo,
				subCmd, dwSeq, wFriendNum, buffer);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}

	}

	public void sendGetFriendValidateInfo(long friendUin, ImListener lis) {

		byte[] request = msgPkger.makeGetFriendValidateInfoPkg(uin, iSeqNo,
				friendUin);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}

	}

	public void sendGetAutoQandA(long friendUin, ImListener lis) {

		byte[] request = msgPkger.makeGetAddFriendQuestionPkg(uin, iSeqNo,
				friendUin);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	/**
	 * The encoded answer length travels as a single byte, so it must fit in one.
	 */
	public void sendAnswerQuestion(long friendUin, String answer, ImListener lis) {

		byte[] answerBytes = PkgTools.Unicode2Byte(answer);
		byte len = (byte) answerBytes.length;

		byte[] request = msgPkger.makeAnswerAddFriendQuestionPkg(uin, iSeqNo,
				friendUin, len, answerBytes);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	// 自由选择立即添加好友
	public void sendDirectAddFriend(byte type, long friendUin, byte[] buf,
			ImListener lis) {

		// buf is forwarded untouched; the helpers below show the layouts built for the other
		// request types.
		byte[] request = msgPkger.makeNewAddFriendPkg(uin, iSeqNo, type,
				friendUin, buf);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}

	}

	public void sendDirectAddFriendUsingSig(byte type, long friendUin,
			byte[] sig, ImListener lis) {
		// Layout is 2-byte signature length, signature, 0x01, 0x00. An 8-byte signature gives a
		// 12-byte buffer: length in bytes 0-1, signature in 2-9, 0x01 at 10, 0x00 at 11.
		int len = sig.length + 2 + 1 + 1;
		int offset = 0;
		byte[] buf = new byte[len];
		short sigLen = (short) sig.length;
		PkgTools.Word2Byte(buf, offset, sigLen);
		offset += 2;
		PkgTools.copyData(buf, offset, sig, sigLen);
		offset = sigLen + 2;
		buf[offset] = 0x01;// first=true
		offset++;
		buf[offset] = 0x00;// len(msg)=0

		byte[] request = msgPkger.makeNewAddFriendPkg(uin, iSeqNo, type,
				friendUin, buf);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	// 验证消息
	public void sendNewAddNeedVal(byte type, long uinToAdd, String valMsg,
			ImListener lis) {
		// Layout is 0x01, 0x00, a one-byte length, then the message; a 6-byte message gives a
		// 9-byte buffer.
		int offset = 0;
		byte[] valMsgBuf = PkgTools.Unicode2Byte(valMsg);
		byte[] buf = new byte[valMsgBuf.length + 3];

		buf[offset] = 0x01;// first=true
		offset++;
		buf[offset] = 0x00;// not firm

		offset++;
		buf[offset] = (byte) valMsgBuf.length;// len(msg)
		offset++;
		PkgTools.copyData(buf, offset, valMsgBuf, valMsgBuf.length);

		byte[] request = msgPkger.makeNewAddFriendPkg(uin, iSeqNo, type,
				uinToAdd, buf);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	// Accept and add
	public void sendAcceptAndAdd(byte type, long uinToAdd, ImListener lis) {

		// A single zero byte as the payload.
		byte[] buf = new byte[1];
		buf[0] = 0x00;

		byte[] request = msgPkger.makeNewAddFriendPkg(uin, iSeqNo, type,
				uinToAdd, buf);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	// Accept and not add
	public void sendAccept(byte type, long uinToAdd, ImListener lis) {

		// Passes no payload at all.
		byte[] request = msgPkger.makeNewAddFriendPkg(uin, iSeqNo, type,
				uinToAdd, null);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	// Reject
	public void sendReject(byte type, long uinToAdd, String rejMsg,
			ImListener lis) {
		// Layout is a one-byte length followed by the encoded message.
		int offset = 0;
		byte[] rejMsgBuf = PkgTools.Unicode2Byte(rejMsg);
		byte[] buf = new byte[rejMsgBuf.length + 1];
		buf[offset] = (byte) rejMsgBuf.length;
		offset++;
		PkgTools.copyData(buf, offset, rejMsgBuf, rejMsgBuf.length);

		byte[] request = msgPkger.makeNewAddFriendPkg(uin, iSeqNo, type,
				uinToAdd, buf);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	// Accept and validate
	public void sendAcceptAndValidate(byte type, long uinToAdd, String valMsg,
			ImListener lis) {
		// Layout is 0x00, a one-byte length, then the encoded message.
		int offset = 0;

		byte[] valMsgBuf = PkgTools.Unicode2Byte(valMsg);
		byte[] buf = new byte[valMsgBuf.length + 2];
		buf[offset] = 0x00;
		offset++;
		buf[offset] = (byte) valMsgBuf.length;
		offset++;
		PkgTools.copyData(buf, offset, valMsgBuf, valMsgBuf.length);

		byte[] request = msgPkger.makeNewAddFriendPkg(uin, iSeqNo, type,
				uinToAdd, buf);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	public void sendGetOfflineFileSig(long friendUin, long friendVipLevel,
			long friendOnlineLevel, ImListener lis) {
		// This builder takes the sequence as its last argument rather than second.
		byte[] request = msgPkger.makeGetOfflineFileSigPkg(uin, friendUin,
				friendVipLevel, friendOnlineLevel, iSeqNo);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}

	}

	public void sendApplyUploadOfflineFile(long senderVipLevel, byte[] sig,
			byte[] relationSig, short fileTypeID, long filesize,
			String fileName, byte[] partMD5, byte[] triMD5, String filePath,
			ImListener lis) {
		byte[] request = msgPkger.makeApplyUploadOfflineFilePkg(uin, iSeqNo,
				senderVipLevel, sig, relationSig, fileTypeID, filesize,
				fileName, partMD5, triMD5, filePath);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	// 同意，拒绝，断开 上传或下载离线文件
	public void sendSetOLFileState(long friendUin, byte[] sUuid, byte result,
			ImListener lis) {
		// sUuid is required; its length is sent as a 16-bit value ahead of the bytes.
		byte[] request = msgPkger.makeSetOfflineFileStatePkg(uin, iSeqNo,
				result, friendUin, (short) sUuid.length, sUuid);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	// 离线文件上传完成发送CCMsg
	public void sendOLFileUploadedCCMsg(long friendUin, byte type,
			byte[] sUuid, ImListener lis) {
		int offSet = 0;
		// Layout: type at 0, bytes 1-4 zero, 0x01 at 5, 0 at 6, 2-byte block id 0 at 7-8, uuid
		// length at 9, uuid from 10, 2-byte reserved zero, then 4 more zero bytes. A 16-byte uuid
		// gives 32 bytes, with the reserved field at 26-27.
		byte[] buf = new byte[10 + 2 + sUuid.length + 4];
		buf[offSet] = type;// msgBodyType,1字节
		offSet += 5;
		buf[offSet] = 0x01;
		offSet++;
		buf[offSet] = 0;
		offSet++;
		PkgTools.Word2Byte(buf, offSet, (short) 0x00);// blockId,2字节
		offSet += 2;
		buf[offSet] = (byte) sUuid.length;// uuidLen,1个字节
		offSet += 1;
		System.arraycopy(sUuid, 0, buf, offSet, sUuid.length);
		offSet = sUuid.length + 10;
		PkgTools.Word2Byte(buf, offSet, (short) 0x0000);// reserved,2个字节
		offSet += 2;

		sendOLFileCCMsg(friendUin, CommEngine.CC_OLFILE_MSG, buf, lis);
	}

	// 离线文件CCMsg主动请求发送文件
	public void sendOLFileRequestCC(long friendUin, String fileName, byte[] md5,
			byte fileType, long fileSize, ImListener lis) {
		int offSet = 0;
		byte data[] = PkgTools.Unicode2Byte(fileName);
		// Sized from one encoding of fileName and filled from a second; both have the same length.
		// Name encoding to 8 bytes with a 16-byte md5 gives 41 bytes: name 10-17, md5 length 18,
		// md5 19-34, type 35, size 36-39, byte 40 left zero.
		byte[] buf = new byte[10 + 1 + data.length + 1 + md5.length + 1
				+ 4];
		offSet += 5;
		PkgTools.Word2Byte(buf, offSet, (short) 0x01);// actionType,2个字节
		offSet += 2;
		buf[offSet] = 0x01;// interActionType,1个字节
		offSet++;
		byte[] fName = PkgTools.Unicode2Byte(fileName);
		PkgTools.Word2Byte(buf, offSet, (short) fName.length);// fileNameLen,2个字节
		offSet += 2;
		PkgTools.copyData(buf, offSet, fName, 0, fName.length);
		offSet = fName.length + 10;
		buf[offSet] = (byte) md5.length;// md5Len,1个字节
		offSet++;
		PkgTools.copyData(buf, offSet, md5, 0, md5.length);
		offSet += md5.length;
		buf[offSet] = fileType;// type,1字节
		offSet++;
		PkgTools.DWord2Byte(buf, offSet, fileSize);// size,4 字节

		sendOLFileCCMsg(friendUin, CommEngine.CC_OLFILE_INTERACTION_MSG, buf,
				lis);
	}

	// 同意接收或拒绝接收文件
	public void sendOLFileAnswerCC(long friendUin, byte interActionType,
			byte reply, byte[] md5, ImListener lis) {
		int offSet = 0;
		// Layout: bytes 0-4 zero, action 0x01 in 5-6, interaction type 7, reply 8, md5 length 9,
		// md5 from 10; the buffer is filled exactly.
		byte[] buf = new byte[10 + md5.length];
		offSet += 5;
		PkgTools.Word2Byte(buf, offSet, (short) 0x01);// actionType,2个字节
		offSet += 2;
		buf[offSet] = interActionType;
		offSet++;
		buf[offSet] = reply;
		offSet++;
		buf[offSet] = (byte) md5.length;
		offSet++;
		PkgTools.copyData(buf, offSet, md5, 0, md5.length);

		sendOLFileCCMsg(friendUin, CommEngine.CC_OLFILE_INTERACTION_MSG, buf,
				lis);
	}

	// 停止发送或停止接收文件
	public void sendOLFileStopTransCC(long friendUin, byte cInterActionType,
			byte[] md5, ImListener lis) {
		int offSet = 0;
		// As in sendOLFileAnswerCC without the reply byte: md5 length at 8 and md5 from 9.
		byte[] buf = new byte[9 + md5.length];
		offSet += 5;
		PkgTools.Word2Byte(buf, offSet, (short) 0x01);// actionType,2个字节
		offSet += 2;
		buf[offSet] = cInterActionType;
		offSet++;
		buf[offSet] = (byte) md5.length;
		offSet++;
		PkgTools.copyData(buf, offSet, md5, 0, md5.length);

		sendOLFileCCMsg(friendUin, CommEngine.CC_OLFILE_INTERACTION_MSG, buf,
				lis);
	}

	/**
	 * The uuid is handed straight to the builder.
	 */
	public void sendOLFileQuerySingleFile(byte[] sUuid, ImListener lis) {
		byte[] request = msgPkger.makeQuerySingleOfflineFilePkg(uin, iSeqNo,
				sUuid);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	public void sendOLFileQueryFiles(short shSeq, short shBegin,
			ImListener lis) {
		// shSeq and shBegin are passed through; the final 0x04 is a fixed builder argument.
		byte[] request = msgPkger.makeQueryOfflineFileListPkg(uin, iSeqNo,
				shSeq, shBegin, (short) 0x04);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}

	// 离线文件下载完成后发送CCMsg
	public void sendOLFileDownloadedCC(long friendUin, String fileName,
			long dwFileSize, ImListener lis) {
		// Buffer is the name length plus 19: bytes 0-4 zero, 0x02 at 5, 1 at 6, name length in
		// 7-8, name from 9, then a 4-byte size. A 10-byte name gives 29 bytes with the size at
		// 19-22 and 23-28 zero.
		int offSet = 0;

		int len = 9 + 2 + PkgTools.Unicode2Byte(fileName).length + 4 + 4;

		byte[] buf = new byte[len];
		offSet += 5;
		buf[offSet] = 0X02;
		offSet++;
		buf[offSet] = 1;
		offSet++;
		short fileNameLen = (short) PkgTools.Unicode2Byte(fileName).length;
		PkgTools.Word2Byte(buf, offSet, fileNameLen);// fileNameLen,2个字节
		offSet += 2;
		System.arraycopy(PkgTools.Unicode2Byte(fileName), 0, buf, offSet,
				fileNameLen);
		offSet = fileNameLen + 9;
		PkgTools.DWord2Byte(buf, offSet, dwFileSize);// dwFileSize,4个字节
		offSet += 4;

		sendOLFileCCMsg(friendUin, CommEngine.CC_OLFILE_MSG, buf, lis);

	}

	public void sendReverselyDel(long deluin, ImListener lis) {
		byte[] request = msgPkger.makeReverselyDelPkg(uin, iSeqNo, deluin);
		if (null != request) {
			addRequest(iSeqNo, request, lis);
			iSeqNo++;
		}
	}
}
