/*
 * Runs one offline file or picture transfer at a time, sending or receiving, by combining commands
 * sent through QQ.commEngine with HTTP range requests sent through QQManager.communicator. A send
 * hashes the stream, gets a signature and an upload address, posts the data in parts and reports
 * the result; a receive answers the sender, queries the download address and appends 206 slices to
 * recvStream. curFileMsg holds all progress under the lock array, and each state change passes
 * through handleRelayMsg, which records history, notifies the listener and UI and, for end states,
 * resets. onTimer flags 120-second stalls that handleTimeOut retries.
 */
package com.tencent.gqq2010.core.im;

import android.os.Message;

import com.tencent.gqq2010.core.comm.CommEngine;
import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.CCHead;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileCCMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileInteractionCCMsg;
import com.tencent.gqq2010.core.comm.struct.OfflineFileMsg;
import com.tencent.gqq2010.core.config.ConfigManager;
import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.net.IProcessor;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.gqq2010.utils.QQOutputStream;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.encrypt.MD5;
import com.tencent.q1.BasicUIHandler;
import com.tencent.q1.UICore;

import java.util.Random;
import java.util.Vector;

/**
 * Implements both the HTTP processor and the IM listener callbacks, so one instance gets the HTTP
 * answers for its upload parts and downloads as well as the server and peer commands for the same
 * transfer; reset hands the instance back to QQ.offLineFileControllerPool.
 */
public class OffLineFileController implements IProcessor, ImListener {
    
    public FileMsg tempFileMsg;
    /**
     * Shared by all instances; each constructor takes the next value, so ids follow creation order
     * starting at 0.
     */
    private static long seed = 0;// for construct id
    // upMsg and downMsg in fileMsg
    public FileMsg curFileMsg;
    /**
     * Zero-length array used only as a monitor; decode, handleError, handleIMMsg, the timer and
     * the user actions synchronize on it so they see one consistent curFileMsg. Java monitors are
     * reentrant, so handleRelayMsg calling reset from inside a locked block does not deadlock.
     */
    private int[] lock = new int[0];
    /**
     * Recently sent FileMsg objects of a type other than 1, capped at five by addFileMsgToVec with
     * the oldest dropped first; isFileExist and getDataFromMemBuf search it by file name.
     */
    private Vector fileMsgVector = new Vector();
    private FileTransListener fileTransListener = null;
    /**
     * True between startTimer or refreshTimer and stopTimer; onTimer does nothing while it is
     * false.
     */
    private boolean isCheckingTimeOut = false;
    private long checkLogInTime = -1;
    /**
     * Wall-clock millis of the last progress; onTimer measures the 120-second stall from it. Zero
     * after stopTimer.
     */
    private long checkTime = 0;
    /**
     * Set once a cType 5 file-list query reaches its last page or reports no files; cleared by
     * handleDisConnect.
     */
    private boolean isNewOLFileMsgsGot = false;
    private long id = -1;
    int i = 0;
    /**
     * Source of the random step sizes that onTimer adds to fakeFileSizeTransfered while an upload
     * part is in flight.
     */
    private Random randFakeUp;

    /**
     * Takes the next id from the static seed; checkLogInTime keeps the given value until
     * initLogInTime or handleDisConnect overwrites it.
     */
    public OffLineFileController(long checkLogInTime) {
        this.checkLogInTime = checkLogInTime;
        id = seed++;
        randFakeUp = new Random();
    }

    /**
     * Ends the current transfer: for fileType 1 drops the buffered data, stops the stall timer,
     * hands this controller back to the pool and clears curFileMsg. It runs under the lock, so a
     * concurrent decode sees either the old message or none.
     */
    public void reset() {
        synchronized (lock) {
            // clearFileData is called only for fileType 1; other types are the ones
            // addFileMsgToVec may keep in fileMsgVector for getDataFromMemBuf.
            if (curFileMsg != null && curFileMsg.fileType == 1) {
                //remove the file when the file type is file
                curFileMsg.clearFileData();
            }

            stopTimer();
            releaseFromPool();
            curFileMsg = null; // ended: a late answer to this transfer's requests finds none
        }
    }

    public long getId() {
        return id;
    }

    //start upload or resume upload,flag by file size already upload.
    public void uploadPartOLFile(FileMsg fileMsg, long startPos) {
        QLog.v("Start upload file .current startPos is" + startPos);
        if (startPos == 0) {// the first message.have at most 1K data.
            // State 3 is what onTimer uses to advance the fake progress and what its timeout
            // branch checks before recording tranferedSizeTimeOut; tranStep 2 makes handleTimeOut
            // resend the part.
            fileMsg.state = 3;
            fileMsg.tranStep = 2;
            if (fileMsg.sendStream.getStreamLength() > 1024) {
                readUploadPartToFileMsg(fileMsg, startPos, 1024);
            }
            else {
                //small pic is the 1kbyte;
                fileMsg.transferingData = fileMsg.sendStream.toByteArray();
            }
        }
        else {
            if ((startPos + 10240) < fileMsg.sendStream.getStreamLength()) {//continue upload
                readUploadPartToFileMsg(fileMsg, startPos, 10240);
            }
            else {
                readUploadPartToFileMsg(fileMsg, startPos,
                        (int) (fileMsg.sendStream.getStreamLength() - startPos));//the last bolk data.
            }
        }
        doSendUploadHttpMsg(fileMsg);
    }

    /**
     * Re-aligns the stream with fileSizeTransfered before reading. Bytes already consumed equal
     * length minus availableSize; if the server has confirmed more than that, the gap is skipped.
     * Example: length 30000 with 28976 available means 1024 consumed; with fileSizeTransfered
     * 11264 it skips 10240. A failed skip is only printed, and the read then continues from
     * wherever the stream stands.
     */
    private void readUploadPartToFileMsg(FileMsg msg, long startPos, int targetPartSize) {
        if (msg != null && msg.sendStream != null) {
            //skip the uploaded data
            if (msg.fileSizeTransfered > msg.sendStream.getStreamLength() - msg.sendStream.availableSize()) {
                try {
                    msg.sendStream.skip(msg.fileSizeTransfered - (msg.sendStream.getStreamLength() - msg.sendStream.availableSize()));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            msg.transferingData = msg.sendStream.readPart(targetPartSize);
            // Target for the fake progress: the confirmed size plus this part, e.g. 1024 + 10240 =
            // 11264; onTimer keeps fakeFileSizeTransfered below it.
            msg.fakeTargetUploadSize = msg.fileSizeTransfered + targetPartSize;
        }
    }

    /**
     * Posts transferingData as it stands, so handleError and handleTimeOut can call this again to
     * resend the same part. The Range header starts at fileSizeTransfered, filesize is the full
     * stream length, and bmd5 is the hex MD5 of just this part.
     */
    private void doSendUploadHttpMsg(FileMsg fileMsg) {
        HttpMsg msg = makeUploadOffLineFilePkg(fileMsg.reqUrl,
                fileMsg.uKey, fileMsg.curFileKey, "" + fileMsg.sendStream.getStreamLength(),
                "bytes=" + fileMsg.fileSizeTransfered + "-",
                PkgTools.toHexStr(MD5.toMD5Byte(fileMsg.transferingData)),
                fileMsg.transferingData, this);
        // Stored on curFileMsg so decode can match a 200 to the latest request and ignore answers
        // to earlier ones; every call shown here passes curFileMsg as fileMsg, so both are the
        // same object.
        curFileMsg.curUpMsg = msg;
        QLog.v("doSendUploadHttpMsg .Start upload file .current fakeTargetUploadSize is "+fileMsg.fakeTargetUploadSize);
        // The UI message goes out before the request, so the display already reflects the new
        // fakeTargetUploadSize as the part starts.
        updateUI(fileMsg);
        QQManager.communicator.sendMsg(msg);
        QLog.v("doSendUploadHttpMsg .Start upload file .current url is "+fileMsg.reqUrl);
    }

    /**
     * Builds a priority-5 POST whose query string carries ukey, filekey, filesize and bmd5 after
     * the fixed ver parameter; the body is the part bytes and the byte offset travels in the Range
     * header, e.g. "bytes=11264-".
     */
    public HttpMsg makeUploadOffLineFilePkg(String url, String uKey, String fileKey, String fileSize, String range,
            String bMD5, byte[] data, IProcessor pro) {
        String s = url + "/?ver=1223&ukey=" + uKey + "&filekey=" + fileKey + "&filesize="
                + fileSize + "&bmd5=" + bMD5;
        HttpMsg upOLFileMsg = new HttpMsg(s, data, pro);
        upOLFileMsg.setRequestProperty("Range", range);
        upOLFileMsg.setRequestMethod("POST");
        upOLFileMsg.setPriority(5);
        return upOLFileMsg;
    }

    /**
     * Builds a priority-5 request with no body and no method set here; the caller supplies the
     * full Range value and the extra true flag is passed on to HttpMsg.
     */
    public HttpMsg makeDownOLFilePkg(String url, String range, IProcessor pro) {
        HttpMsg downFileMsg = new HttpMsg(url, null, pro, true);
        downFileMsg.setRequestProperty("Range", range);
        downFileMsg.setPriority(5);
        return downFileMsg;
    }

    /**
     * Handles HTTP answers for this transfer. A 200 to the current upload request either starts
     * the download, when its method is GET, or reads the server's confirmed size from the Range
     * header and picks the next part; a 206 to the current download request appends the body to
     * recvStream. Anything thrown, including the deliberate exceptions for a missing or stale
     * transfer, cancels the request by serial.
     */
    @Override
    public void decode(HttpMsg request, HttpMsg response) {
        QLog.v("OffLineFileController decode ....HttpMsg req =" + request + " --response" + response);
        synchronized (lock) {
            try {
                if (curFileMsg == null) { // send or recv has been canceled
                    throw new Exception("send or recv canceled");
                }
                if (response.getResponseCode() == 200) {
                    // A 200 is acted on only when it answers curUpMsg, so late replies to earlier
                    // parts cannot advance progress.
                    if (curFileMsg.curUpMsg == request) {
                        if ("GET".equals(request.getRequestMethod())) {//get down url
                            refreshTimer();
                            downOLFile(curFileMsg, (int) curFileMsg.fileSizeTransfered);
                        }
                        else {// upload successful.update UI
                            refreshTimer();
                            // Only a return code of "0" advances progress; any other code leaves
                            // size and state unchanged.
                            if (response.getRequestProperty("User-ReturnCode").equals("0")) {//upload partial data is ok.
                                //server return the upload file size.
                                int transferedSize = Integer.parseInt(response.getRequestProperty("Range"));
                                // Progress only moves forward: a Range equal to or below the known
                                // size, such as a repeated answer, is ignored. Example with a
                                // 30000-byte stream: Range 11264 gives 21504 < 30000, so a full
                                // 10240 part follows; Range 21504 gives 31744, neither below nor
                                // equal, so the last 8496 bytes go; Range 30000 equals the length
                                // and the result 0 is reported.
                                if (transferedSize > curFileMsg.fileSizeTransfered) {
                                    curFileMsg.fileSizeTransfered = transferedSize;
                                    curFileMsg.fakeFileSizeTransfered = transferedSize;
                                    
                                    if (curFileMsg.fileSizeTransfered + 10240 < curFileMsg.sendStream.getStreamLength()) {
                                        uploadPartOLFile(curFileMsg, curFileMsg.fileSizeTransfered);
                                    }
                                    else if (curFileMsg.fileSizeTransfered == curFileMsg.sendStream.getStreamLength()) {
                                        sendSetOLFileState((byte) 0);
                                        // tranStep 3 makes handleTimeOut report result 0 again if
                                        // the completion answer stalls.
                                        curFileMsg.tranStep = 3;
                                    }
                                    else {
                                        uploadPartOLFile(curFileMsg, curFileMsg.fileSizeTransfered);
                                    }
                                }
                            }
                        }
                    }
                }
                else if (response.getResponseCode() == 206) {//down data from server response
                    // A 206 for any request other than the latest download is thrown to the catch
                    // below, which cancels it.
                    if (curFileMsg.curDownMsg != request) {
                        throw new Exception("Send or recv canceled");
                    }
                    refreshTimer(); // keep refresh timer
                    if (curFileMsg.recvStream != null) {
                        try {
                            QLog.v("curFileMsg.recvStream is " + curFileMsg.recvStream + "<---curFileMsg.recvStream.os is ---->"
                                    + curFileMsg.recvStream.os);
                            QLog.v("response.getData is " + response.getData());
                            curFileMsg.recvStream.os.write(response.getData());
                            // fileSizeTransfered counts the bytes written so far and is also the
                            // offset handleError and handleTimeOut use when they re-request the
                            // rest.
                            curFileMsg.fileSizeTransfered += response.getData().length;
                            updateUI(curFileMsg);
                            // Only an exact match sends the completion report; state 31 is then
                            // set by the command 144 sub 2 branch of handleIMMsg when it finds
                            // state 30.
                            if (curFileMsg.fileSizeTransfered == curFileMsg.fileSize) {
                                sendSetOLFileState((byte) 3);
                            }
                        }
                        catch (Throwable e) {
                            // Any write failure, including a missing os, ends the receive with
                            // state 32, which records history and resets.
                            curFileMsg.state = 32;
                            handleRelayMsg(curFileMsg);
                            e.printStackTrace();
                        }
                    }
                }
                else if (response.getResponseCode() == 404) {
                    QLog.v(response.getRequestProperty("User-ReturnCode"));
                }
            }
            catch (Exception e) {
                // Cancelling by serial stops further slices or retries for a request whose
                // transfer has ended or been replaced.
                QQManager.communicator.cancelMsg(request.getSerial());
            }
        }
    }

    /**
     * Retries rather than failing: a send resends the same part unless the response url is the
     * literal "error", which ends it with state 36; a receive re-requests from the bytes already
     * written. If the retry itself throws, a send ends with 36 and a receive is marked 25.
     */
    @Override
    public void handleError(HttpMsg request, HttpMsg response) {
        QLog.v("HttpMsg request, HttpMsg response" + request + " --response" + response);
        synchronized (lock) {
            if (curFileMsg != null) {
                try {
                    if (curFileMsg.sendOrRecv == 0) {
                        if (response.getUrl() != null && response.getUrl().equals("error")) {
                            curFileMsg.state = 36;
                            handleRelayMsg(curFileMsg);
                        }
                        else {
                            // Refreshed first so the retry gets a full 120 seconds before onTimer
                            // treats it as stalled.
                            refreshTimer();
                            doSendUploadHttpMsg(curFileMsg);
                        }
                    }
                    else if (curFileMsg.sendOrRecv == 1) {
                        downOLFile(curFileMsg, (int) curFileMsg.fileSizeTransfered);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    if (curFileMsg.sendOrRecv == 0) {
                        curFileMsg.state = 36;
                    }
                    else if (curFileMsg.sendOrRecv == 1) {
                        // State 25 is the same mark onTimer sets for a stalled receive, and
                        // handleTimeOut retries downOLFile from it when tranStep is 6.
                        curFileMsg.state = 25;
                    }
                    handleRelayMsg(curFileMsg);
                }
            }
        }
    }

    @Override
    public boolean statusChanged(HttpMsg request, HttpMsg response, int status) {
        // Always returns true after logging the status.
        QLog.v("status " + status);
        return true;
    }

    @Override
    public void handleIMError(int errCode, String err) {
        // Only logged; failures carried in reply codes are handled by handleIMMsg.
        QLog.v("OffLineFileController  handleIMError ...");
    }

    /**
     * Dispatches server and peer commands. A reply code of 1 on any command ends the current
     * transfer with state 32. Command 101 is split by ccSubCmd into 169 and 181, and command 144
     * by cSubCmd into 1, 2, 3 and 6; each case is one step of the send or receive flow.
     */
    @Override
    public void handleIMMsg(ImMsg msg) {
        if (msg.getReplyCode() == 1) {
            QLog.v("Respone error." + msg.getCmd());
            QQError.onRespError(msg.getCmd(), msg.strError);
            if (curFileMsg != null) {
                curFileMsg.state = 32;
                handleRelayMsg(curFileMsg);
            }
        }
        else {
            QLog.v("Server response cmd is :" + msg.getCmd());
            switch (msg.getCmd()) {
                case 101:{
                    CCHead headMsg = (CCHead) msg;
                    synchronized (lock) {
                        QLog.v("curFileMsg  ====== " + curFileMsg);
                        switch (headMsg.ccSubCmd) {
                            case 169: { //0xa9
                                OLFileCCMsg olFileCCMsg = (OLFileCCMsg) msg;
                                QLog.v("  olFileCCMsg.cSubCmd" + olFileCCMsg.cSubCmd + " olFileCCMsg.sFileName"
                                        + olFileCCMsg.sFileName);
                                // A relay notice completes a pending receive only if it comes from
                                // the current peer, the transfer is a receive and no uuid was
                                // stored yet; the uuid then drives querySingleFile. Any other
                                // notice, including a second one for the same transfer, is handled
                                // as a new offline file: the wap list is told with type 2 and a
                                // state 34 message goes to srfHandler.
                                if (olFileCCMsg.cSubCmd == 0x01) {//send file relay notify.
                                    if (curFileMsg != null && curFileMsg.oppositUin == olFileCCMsg.dwFromUin
                                            && curFileMsg.sUuid == null
                                            && curFileMsg.sendOrRecv == 1) {
                                        curFileMsg.sUuid = olFileCCMsg.sUUID;
                                        querySingleFile(curFileMsg);
                                    }
                                    else {
                                        
                                        notifyWapUpdateSingleOLFile(olFileCCMsg.dwFromUin,PkgTools.utf8Byte2String(olFileCCMsg.sUUID, 0, olFileCCMsg.sUUID.length),2);
                                        FileMsg newOLFileMsg = new FileMsg();
                                        newOLFileMsg.selfUin = QQ.getSelfUin();
                                        newOLFileMsg.oppositUin = olFileCCMsg.dwFromUin;
                                        newOLFileMsg.isOnlineMode = false;
                                        newOLFileMsg.state = 34;
                                        // show in ui if new pic come.
                                        handleRelayMsg(newOLFileMsg);
                                    }
                                }
                                else if (olFileCCMsg.cSubCmd == 0x02 && olFileCCMsg.cType == 0x01) {// mobile system message.auto accept file
                                    FileMsg recvedMsg = new FileMsg();
                                    recvedMsg.fileName = olFileCCMsg.sFileName;
                                    recvedMsg.state = 12;
                                    recvedMsg.selfUin = QQ.getSelfUin();
                                    recvedMsg.oppositUin = olFileCCMsg.dwFromUin;
                                    recvedMsg.fileType = 1;
                                    recvedMsg.fileSize = olFileCCMsg.dwFileSize;
                                    
                                    handleRelayMsg(recvedMsg);
                                    QLog.v("<<<<<<<----has recevice--->>>>>>>>");
                                }
                                break;
                            }
                            case 181: {//0xb5 
                                OLFileInteractionCCMsg olFileInteractionCCMsg = (OLFileInteractionCCMsg) msg;
                                QLog.v("    __olFileInteractionCCMsg" + olFileInteractionCCMsg.toString());
                                switch (olFileInteractionCCMsg.cSubType) {
                                    case 0x01:
                                    case 0x05: {
                                        /**
                                         * first or second recv the request,if file transfer is switched off or
                                         * another file is being received, send a refuse cmd to sender
                                         */     
                                        if (!CommEngine.getFileTransSwitch() && olFileInteractionCCMsg.cFileType != 1) {
                                            QQ.commEngine.sendOLFileAnswerCC(olFileInteractionCCMsg.dwFromUin, (byte) (olFileInteractionCCMsg.cSubType+1),// sub type
                                                    (byte) 2, // return code for refese file
                                                    olFileInteractionCCMsg.cbFileMD5, this);
                                            FileMsg directRefuseMsg = new FileMsg();
                                            directRefuseMsg.oppositUin = olFileInteractionCCMsg.dwFromUin;
                                            directRefuseMsg.state = 21;
                                            handleRelayMsg(directRefuseMsg);// refese auto
                                            break;
                                        }
                                        
                                        // Only one transfer per controller: any request while
                                        // curFileMsg is set is refused with state 20.
                                        if (curFileMsg != null) { // has recved one file and refuse the other
                                            QQ.commEngine.sendOLFileAnswerCC(olFileInteractionCCMsg.dwFromUin, (byte) (olFileInteractionCCMsg.cSubType+1),// sub type
                                                    (byte) 2, // return code for refese file
                                                    olFileInteractionCCMsg.cbFileMD5, this);
                                            FileMsg directRefuseMsg = new FileMsg();
                                            directRefuseMsg.oppositUin = olFileInteractionCCMsg.dwFromUin;
                                            directRefuseMsg.state = 20;
                                            handleRelayMsg(directRefuseMsg);// refese auto
                                            break;
                                        }

                                        Runtime curRun = Runtime.getRuntime();
                                        curRun.gc();
                                        long freeMem = curRun.freeMemory();// get the free mem 
                                        // The new receive is stored before the size check so later
                                        // answers and acceptFile find it.
                                        curFileMsg = new FileMsg();
                                        curFileMsg.fileSize = olFileInteractionCCMsg.dwFileSize;
                                        curFileMsg.fileType = olFileInteractionCCMsg.cFileType;
                                        curFileMsg.oppositUin = olFileInteractionCCMsg.dwFromUin;
                                        // The sender's MD5 becomes curFileKey, the key that cancel
                                        // messages must match and that answers send back.
                                        curFileMsg.curFileKey = PkgTools.toHexStr(olFileInteractionCCMsg.cbFileMD5);
                                        curFileMsg.selfUin = QQ.getSelfUin();
                                        curFileMsg.sendOrRecv = 1;
                                        curFileMsg.isOnlineMode = true;
                                        curFileMsg.cInterActionSubType = olFileInteractionCCMsg.cSubType;
                                        long freeMemAfterRecv = freeMem - curFileMsg.fileSize;
                                        curFileMsg.fileName = olFileInteractionCCMsg.wsFileName;
                                        curFileMsg.state = 28;
                                        // Type 2 is banded by size: above 1048576 bytes the
                                        // request is refused with state 23; above 204800 it gets
                                        // 28; otherwise 29. Example: 307200 bytes is above 204800
                                        // but not 1048576, so 28. States 28 and 29 both go to
                                        // srfHandler.revFile.
                                        switch (curFileMsg.fileType) {
                                            case 1:
                                                curFileMsg.state = 28;
                                                break;
                                            case 2:
                                                if (curFileMsg.fileSize > 1024 * 1024) {
                                                    curFileMsg.state = 23;
                                                    QQ.commEngine.sendOLFileAnswerCC(olFileInteractionCCMsg.dwFromUin,
                                                            (byte) (olFileInteractionCCMsg.cSubType+1), // sub type
                                                            (byte) 2, // return code for too big file to sned
                                                            olFileInteractionCCMsg.cbFileMD5, this);

                                                }
                                                else if (curFileMsg.fileSize > 200 * 1024) {    // 200K
                                                    curFileMsg.state = 28;
                                                }
                                                else {
                                                    curFileMsg.state = 29;
                                                }
                                                break;
                                            case 3:
                                                curFileMsg.state = 28;
                                                break;
                                        }
                                        // For state 23, handleRelayMsg removes the message and
                                        // updateUI resets, so curFileMsg is null again afterwards.
                                        handleRelayMsg(curFileMsg);
                                        break;
                                    }
                                    case 0x02: { // buddy say yes or no
                                        // Answers from anyone but the current peer are ignored.
                                        // Reply 1 or 3 moves a send to state 2, which onTimer
                                        // turns into the first upload once the upload address has
                                        // arrived; the reply is kept in oppoRecvModeByte, and 3
                                        // later changes the uploaded-notice type. Reply 2 ends the
                                        // send with state 1.
                                        if (curFileMsg != null && curFileMsg.oppositUin == olFileInteractionCCMsg.dwFromUin) {
                                        if (olFileInteractionCCMsg.cReply == 0x01||olFileInteractionCCMsg.cReply == 0x03) { // buddy accept the file
                                                curFileMsg.state = 2;
                                                curFileMsg.oppoRecvModeByte = olFileInteractionCCMsg.cReply;
                                                refreshTimer();
                                            }
                                            else if (olFileInteractionCCMsg.cReply == 0x02) {// buddy refuse the file
                                                curFileMsg.state = 1;
                                                handleRelayMsg(curFileMsg);                                                
                                            }
                                        }
                                        break;
                                    }
                                    case 0x03:
                                    case 0x07: {// buddy cancel send 
                                        // Cancels must match both the peer and curFileKey; a send
                                        // ends in state 5 and a receive in 26, and both are
                                        // recorded in history before reset.
                                        if (curFileMsg != null && curFileMsg.oppositUin == olFileInteractionCCMsg.dwFromUin
                                                && curFileMsg.curFileKey.equals(PkgTools.toHexStr(olFileInteractionCCMsg.cbFileMD5))) {
                                            if (curFileMsg.sendOrRecv == 0) {
                                                curFileMsg.state = 5;
                                            }
                                            else {
                                                curFileMsg.state = 26;
                                            }
                                            handleRelayMsg(curFileMsg);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                        }
                       
                        break;
                    }
                }
                case 144: {
                    synchronized (lock) {
                        OfflineFileMsg offlineFileMsg = (OfflineFileMsg) msg;
                        QLog.v("0x90 + subcmd  " + offlineFileMsg.cSubCmd);
                        switch (offlineFileMsg.cSubCmd) {
                            case 1: { //ask store file   0x0001
                                // Ignored with no transfer, and ignored once an address is stored
                                // or parts are going, so a repeated answer cannot replace reqUrl
                                // mid-upload.
                                if (curFileMsg == null)
                                    break;
                                if (curFileMsg.isReadyToUploadFile || curFileMsg.tranStep >= 2) {
                                    break;
                                }
                                // A zero result together with a non-zero IP is required; anything
                                // else ends the send with state 32.
                                if (offlineFileMsg.dwResult == 0 && offlineFileMsg.dwIp != 0) {
                                    refreshTimer();
                                    curFileMsg.sUuid = offlineFileMsg.sUuid;
                                    curFileMsg.uKey = PkgTools.toHexStr(offlineFileMsg.sCheckKey);
                                    // Port 80 is left out, any other port is appended, e.g. port
                                    // 8080 adds ":8080" after the address text from
                                    // PkgTools.int2IP. Parts are posted to this base plus the
                                    // query built in makeUploadOffLineFilePkg.
                                    curFileMsg.reqUrl = "http://" + PkgTools.int2IP(offlineFileMsg.dwIp)
                                            + (offlineFileMsg.wPort == 80 ? "" : (":" + offlineFileMsg.wPort)); // should diff the port
                                    curFileMsg.maxUploadSize = (int) offlineFileMsg.dwPackSize;
                                    // The upload does not start here; onTimer calls
                                    // uploadPartOLFile on its next tick once this flag is set and
                                    // the state is 2 or 9.
                                    curFileMsg.isReadyToUploadFile = true;
                                    QLog.v("Ready to upload file by allowed .upload url is " + curFileMsg.reqUrl);
                                }
                                else {
                                    QLog.v("Respone error. at dwResult is :" + offlineFileMsg.dwResult + " or dwIp is :"
                                            + offlineFileMsg.dwIp);
                                    curFileMsg.state = 32;
                                    handleRelayMsg(curFileMsg);
                                }
                                break;
                            }
                            case 2: // upload file successful
                            {
                                // Completion answer. Ignored with no transfer, when state 6 is
                                // already set, or after a receive was cancelled with 27; a
                                // non-zero result ends with 32. A receive in state 30 finishes as
                                // 31, and a send becomes 6 and tells the peer.
                                if (curFileMsg == null) {
                                    break;
                                }
                                if (curFileMsg.state == 6) {
                                    break;
                                }
                                if (offlineFileMsg.dwResult != 0) { // upload file error
                                    curFileMsg.state = 32;
                                    handleRelayMsg(curFileMsg);
                                    break;
                                }
                                if (curFileMsg.state == 27) {
                                    break;
                                }
                                if (curFileMsg.state == 30) {
                                    curFileMsg.state = 31;
                                    handleRelayMsg(curFileMsg);
                                    break;
                                }
                                // notify the receiver that the file upload succeeded
                                curFileMsg.state = 6; // file upload ok
                                // The notice goes before handleRelayMsg because state 6 makes
                                // handleRelayMsg reset and clear curFileMsg, which
                                // sendOLFileUploadedCCMsg reads.
                                sendOLFileUploadedCCMsg();

                                handleRelayMsg(curFileMsg);
                                break;
                            }
                            case 3: { // get down url
                                QLog.v("file query ctype " + offlineFileMsg.cType + "  "
                                        + offlineFileMsg.shTotalCount);
                                if (offlineFileMsg.cType == 6) { // receiver query
                                    if (curFileMsg == null)
                                        break;
                                    if (offlineFileMsg.dwResult != 0) {// is not exist or network error
                                        curFileMsg.state = 32;
                                        handleRelayMsg(curFileMsg);
                                        break;
                                    }
                                }
                                // cType 6 answers the receiver's querySingleFile. Only a
                                // single-file answer is handled: its part MD5 replaces curFileKey,
                                // its uuid becomes returnsUuid for later state reports, and its
                                // sUrl in hex becomes the rkey of the download URL; any other
                                // count ends with state 37.
                                if (offlineFileMsg.cType == 6) {  // ask download file
                                    
                                    if (offlineFileMsg.shTotalCount == 1) {    // common file
                                    //update curfileMsg fileid and url
                                        if (!curFileMsg.curFileKey.equals(PkgTools
                                                    .toHexStr(offlineFileMsg.stFileInfoN[0].sPartMd5))) {
                                            curFileMsg.curFileKey = PkgTools.toHexStr(offlineFileMsg.stFileInfoN[0].sPartMd5);
                                        } 
                                        curFileMsg.returnsUuid = offlineFileMsg.stFileInfoN[0].sUuid;
                                        curFileMsg.reqUrl = "http://" + PkgTools.int2IP(offlineFileMsg.stFileInfoN[0].dwIp)
                                                + "/?ver=1223&rkey="
                                                + PkgTools.toHexStr(offlineFileMsg.stFileInfoN[0].sUrl);
                                        startRecvFile(curFileMsg);
                                    }
                                    else { //the logic of the multi-failes.currently no use
                                        
                                        curFileMsg.state = 37;
                                        handleRelayMsg(curFileMsg);
                                    }
                                }
                                else if (offlineFileMsg.cType == 5) { //file list modifed 
                                    if (offlineFileMsg.shTotalCount > 0) {
                                        for (int i = 0; i < offlineFileMsg.stFileInfoN.length; i++) {
                                        }
                                        if (offlineFileMsg.cIsEnd == 0x00) { // not end
                                            QQ.commEngine.sendOLFileQueryFiles(
                                                    (short) 0,
                                                    (short) (offlineFileMsg.shBegin + offlineFileMsg.shCount),
                                                    this);  // continue get recved all the msg.
                                        }
                                        else if (offlineFileMsg.cIsEnd == 0x01) { // the final one.
                                            isNewOLFileMsgsGot = true;
                                        }
                                    }
                                    else{ // no new file.
                                        isNewOLFileMsgsGot = true;
                                    }
                                }
                                break;
                            }
                            case 6: {
                                QLog.v("Get send file sig is successful.");
                                if (curFileMsg == null) {
                                    break;
                                }
                                // Only the first signature answer counts; once tranStep is 1 or
                                // more, repeats are dropped so the upload is applied for once.
                                if (curFileMsg.tranStep >= 1) {
                                    break;
                                }
                                if (offlineFileMsg.dwResult != 0) {//get sig  error.
                                    curFileMsg.state = 32;
                                    handleRelayMsg(curFileMsg);
                                    break;
                                }
                                
                                // The signature fills both signature arguments and the file hash
                                // both MD5 arguments; handleTimeOut repeats the same call from the
                                // stored sSig and curFileKey if this step stalls.
                                curFileMsg.sSig = offlineFileMsg.sSig;// each buddy has only one sig
                                byte[] hash1 = PkgTools.hexToBytes(curFileMsg.curFileKey);
                                sendApplyUploadOfflineFile(0, offlineFileMsg.sSig, offlineFileMsg.sSig, (short) 0,
                                        curFileMsg.sendStream.getStreamLength(), curFileMsg.fileName, hash1, hash1, "C:\\");
                                // tranStep 1 makes a stall retry sendApplyUploadOfflineFile.
                                curFileMsg.tranStep = 1;
                                refreshTimer();

                                break;
                            }
                            default:
                                break;
                        }
                    
                    }
                    break;
                }
            }
        }
    }

    //start to send offlinefile from the init start
    public void startSendOLFile(long friendVipLevel, long friendOnlineLevel, FileMsg fileMsg) {
        synchronized (lock) {
            QLog.v("--------------------->startSendOLFile lock");
            curFileMsg = fileMsg;
            curFileMsg.sendOrRecv = 0;
            curFileMsg.friendOnlineLevel = friendOnlineLevel;
            curFileMsg.friendVipLevel = friendVipLevel;
            addFileMsgToVec(curFileMsg);
        }
        byte[] hash1; //to md5 ,have sync already
        // so we can directly use the filemsg stream
        try {
            QLog.v("OffLineFileController MD5 file size is :" + curFileMsg.sendStream.getStreamLength());
            // At most the first 10002432 bytes are hashed: a 20000000-byte stream is keyed by its
            // first 10002432 bytes only, while a smaller stream is hashed whole.
            hash1 = MD5.toMD5Byte(curFileMsg.sendStream.stream,
                    curFileMsg.sendStream.getStreamLength() < 10002432L ? curFileMsg.sendStream
                            .getStreamLength() : 10002432L);
        }
        catch (Exception e) {
            stopSendFile();
            e.printStackTrace();
            return;
        }

        synchronized (lock) {
            if (curFileMsg != null) {
                startTimer(); 
                // reset runs before any part is read, because readUploadPartToFileMsg measures the
                // read position as length minus availableSize.
                curFileMsg.sendStream.reset();
                curFileMsg.curFileKey = PkgTools.toHexStr(hash1);
                QQ.commEngine.sendGetOfflineFileSig(curFileMsg.oppositUin, friendVipLevel, friendOnlineLevel, this);
                curFileMsg.tranStep = 0;
                BuddyRecord record = UICore.getCore().getBuddyRecordUseUin(curFileMsg.oppositUin);
                // When the peer is a mobile user or its online status is neither 30 nor 10, a
                // request message is also sent to the peer directly.
                if (record.isMobileUser() || (record.getOnlineStatus() != 30 && record.getOnlineStatus() != 10)) { //buddy is not at pc
                    QLog.v("---------------------> Is mobile user startSendOLFile send CC message to reciver");
                    QQ.commEngine.sendOLFileRequestCC(curFileMsg.oppositUin, curFileMsg.fileName,
                            PkgTools.hexToBytes(curFileMsg.curFileKey), (byte) curFileMsg.fileType,
                            curFileMsg.sendStream.getStreamLength(), this);
                }
            }
        }
    }

    public void sendTransApplyCCMsg() {

    }

    /**
     * Pass-through to commEngine with this controller as listener; the answer is handled by the
     * command 144 sub 1 branch of handleIMMsg.
     */
    public void sendApplyUploadOfflineFile(long senderVipLevel, byte[] sig, byte[] relationSig, short fileTypeID,
            long filesize, String fileName, byte[] partMD5, byte[] triMD5, String filePath) {
        QLog.v("start Request to send the file .will response cmd is 0x1 when success ");
        QQ.commEngine.sendApplyUploadOfflineFile(senderVipLevel, sig, relationSig, fileTypeID, filesize, fileName,
                partMD5, triMD5, filePath, this);
    }

    /**
     * Reports a transfer result for the current peer; a send uses the sUuid from the
     * upload-address answer and a receive the returnsUuid from its download query. The results
     * sent here are 0 after the last part and 3 after the last byte or a receive cancel. Needs
     * curFileMsg set.
     */
    public void sendSetOLFileState(byte result) {
        QLog.v("sendSetOLFileState ..." + result);
        QQ.commEngine.sendSetOLFileState(curFileMsg.oppositUin, curFileMsg.sendOrRecv == 0 ? curFileMsg.sUuid
                : curFileMsg.returnsUuid, result, this);
        QLog.v("OfflineFileController.sendSetOLFileState. result is " + result);
    }

    /**
     * Tells the peer the upload finished. The type stays 0 unless the transfer is online and
     * either the peer is not mobile with status 30 or 10, or it chose reply 3; then type 2 files
     * use -127, type 3 use -126, and type 1 uses -128 only with reply 3. As bytes these are 0x81,
     * 0x82 and 0x80.
     */
    public void sendOLFileUploadedCCMsg() {
        QLog.v("sendOLFileUploadedCCMsg isOnlineMode" + curFileMsg.isOnlineMode);
        byte type = 0;
        if (curFileMsg.isOnlineMode) {
            BuddyRecord record = UICore.getCore().getBuddyRecordUseUin(curFileMsg.oppositUin);
            if ((!record.isMobileUser() && (record.getOnlineStatus() == 30 || record.getOnlineStatus() == 10))
                    || curFileMsg.oppoRecvModeByte == 3) {
                if (curFileMsg.fileType == 2) {
                    type = -127;
                }
                else if (curFileMsg.fileType == 3) {
                    type = -126;
                }
                else if(curFileMsg.fileType == 1 && curFileMsg.oppoRecvModeByte==3){
                    type = -128;
                }
            }
        }

        QQ.commEngine.sendOLFileUploadedCCMsg(curFileMsg.oppositUin, type, // 0x81:image 0x82:Xpic type; 0:common cc(buddy type 2)
                curFileMsg.sUuid, this);

    }

    @Override
    public void handleRequestDiscard(short requestCmd) {
        QLog.v("OffLineFileController handleRequestDiscard.");
    }

    /**
     * Both lookups return curFileMsg only when its peer matches uin, otherwise null.
     */
    public FileMsg getCurFileMsg(long uin) {
        return curFileMsg != null && curFileMsg.oppositUin == uin ? curFileMsg : null;
    }

    public FileMsg getCurFileMsg() {
        return curFileMsg;
    }

    public FileMsg getNowTransingFileByUin(long uin) {
        QLog.v("getNowTransingFileByUin" + uin);
        return curFileMsg != null && uin == curFileMsg.oppositUin ? curFileMsg : null;
    }

    /**
     * Arms the stall check from now; unlike refreshTimer it leaves the state alone.
     */
    public void startTimer() {
        QLog.v("startTimer");
        checkTime = System.currentTimeMillis();
        isCheckingTimeOut = true;
    }

    public void stopTimer() {
        QLog.v("stopTimer");
        isCheckingTimeOut = false;
        checkTime = 0;
    }

    /**
     * Called on each sign of progress: re-arms the stall clock and, if a timeout had marked the
     * transfer 7 or 25, restores formerState. Requires curFileMsg.
     */
    public void refreshTimer() {
        QLog.v("refreshTimer");
        checkTime = System.currentTimeMillis();
        isCheckingTimeOut = true;
        if (curFileMsg.state == 7
                || curFileMsg.state == 25) {
            curFileMsg.state = curFileMsg.formerState;
        }
    }

    /**
     * Meant to be called repeatedly and does nothing unless the timer is armed. After 120 seconds
     * without refreshTimer the stall is marked, reported once and the timer stops; otherwise the
     * tick drives the state machine: states 9 and 2 start the first part once the upload address
     * is known, and state 3 moves the fake progress.
     */
    public void onTimer() {
        if (isCheckingTimeOut) {
            synchronized (lock) {
                if (curFileMsg == null) {
                    stopTimer();
                }
                else if ((System.currentTimeMillis() - checkTime) > 120 * 1000) {//timeout 120s
                    // For a send, formerState keeps the old state so handleTimeOut and
                    // refreshTimer can restore it. State 0 becomes 10, which ends the send; state
                    // 3 keeps its state but records the size reached, letting handleTimeOut tell a
                    // frozen part from a moving one; any other state except 6 becomes 7.
                    if (curFileMsg.sendOrRecv == 0) {
                        curFileMsg.formerState = curFileMsg.state;
                        if (curFileMsg.state == 0) {
                            curFileMsg.state = 10;
                        }
                        else if (curFileMsg.state == 3) {
                            curFileMsg.tranferedSizeTimeOut = curFileMsg.fileSizeTransfered;
                        }
                        else if (curFileMsg.state != 6) {
                            curFileMsg.state = 7;
                        }
                    }
                    else {
                        // A stalled receive becomes 25 unless it already finished as 31.
                        curFileMsg.formerState = curFileMsg.state;
                        if (curFileMsg.state != 31) {
                            curFileMsg.state = 25;
                        }
                    }
                    handleRelayMsg(curFileMsg);
                    // Stopped after reporting so the stall is signalled once; handleTimeOut
                    // re-arms the timer.
                    stopTimer();

                }
                else {
                    QLog.v("syste state " + curFileMsg.state);
                    switch (curFileMsg.state) {
                        case 9: {
                            // State 9 comes from switchToSendOLFile: the peer is told with action
                            // 3, then the send continues as state 2.
                            if (curFileMsg.curFileKey != null) {
                                sendStopTransFileCC(curFileMsg, (byte) 3);
                                curFileMsg.state = 2;
                                if (curFileMsg.isReadyToUploadFile) {
                                    uploadPartOLFile(curFileMsg, 0L);
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (curFileMsg.isReadyToUploadFile) {
                                uploadPartOLFile(curFileMsg, 0L);
                            }
                            
                            break;
                        }

                        case 3: {
                            // advance a fake progress while waiting for the server answer
                            if (curFileMsg.fakeFileSizeTransfered < curFileMsg.fakeTargetUploadSize - 1024) {
                                int fakeTempSize = randFakeUp.nextInt() % 2000;
                                if (fakeTempSize < 0) {
                                    fakeTempSize = -fakeTempSize;
                                }
                                if (curFileMsg.fakeFileSizeTransfered + fakeTempSize < curFileMsg.fakeTargetUploadSize) {
                                    curFileMsg.fakeFileSizeTransfered += fakeTempSize;
                                }
                            }
                            
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts the offered file: stores fileID and the output stream, sets state 35, then answers
     * the sender with code 0x01 and sub-type 0x06 for a 0x05 request or 0x02 otherwise. The
     * download itself waits for the relay notice handled under command 101, sub 169.
     */
    public void acceptFile(int fileID, QQOutputStream qos) {
        QLog.v("acceptFile fileID is " + fileID);
        synchronized (lock) {
            if (curFileMsg != null) { //user has withdrawn or error occur.
                curFileMsg.fileID = fileID;
                curFileMsg.recvStream = qos;
                curFileMsg.state = 35;// present user is accept file ,so should not return back by queryfile
                handleRelayMsg(curFileMsg);
                int i = (curFileMsg.cInterActionSubType == 0x05) ? 0x06 : 0x02;
                QQ.commEngine.sendOLFileAnswerCC(curFileMsg.oppositUin, (byte) i,
                        (byte) 0x01, // accept
                        PkgTools.hexToBytes(curFileMsg.curFileKey), this);
            }
        }
    }

    /**
     * Declines with the same sub-type mapping as acceptFile and code 0x02, then records state 24
     * in history; updateUI resets for 24. Unlike acceptFile it expects a current transfer.
     */
    public void refuseFile(int fileID) {
        QLog.v("refuseFile fileID is " + fileID);
        synchronized (lock) {
            int i = (curFileMsg.cInterActionSubType == 0x05) ? 0x06 : 0x02;
            QQ.commEngine.sendOLFileAnswerCC(curFileMsg.oppositUin, (byte) i,
                    (byte) 0x02, // refuse
                    PkgTools.hexToBytes(curFileMsg.curFileKey), this);
            curFileMsg.state = 24;
            handleRelayMsg(curFileMsg);
        }
        stopTimer();
    }

    /**
     * Matches by name over fileMsgVector only, which addFileMsgToVec fills with sent files.
     */
    public boolean isFileExist(String filename) {
        QLog.v("isFileExist filename is " + filename);
        boolean exists;
        for (int i = 0; i < fileMsgVector.size(); i++) {
            FileMsg msg = (FileMsg) fileMsgVector.elementAt(i);
            if (filename.equals(msg.getFileName())) {
                exists = true;
                return exists;
            }
        }
        exists = false;
        return exists;
    }

    public void setFileTransListener(FileTransListener lis) {
        fileTransListener = lis;
    }

    /**
     * Aborts the current transfer: tells the peer with action 3 when a file key exists, then state
     * 4 records history and resets. Without curFileKey only the local end happens.
     */
    public void stopSendFile() {
        synchronized (lock) {
            if (curFileMsg != null) {
                if (curFileMsg.curFileKey != null) {
                    sendStopTransFileCC(curFileMsg, (byte) 3);
                }
                curFileMsg.state = 4;
                handleRelayMsg(curFileMsg);
            }
        }
    }

    /**
     * Closes or deletes the transfer's stream by outcome, then tells the listener the transfer
     * ended. A received file is kept only in state 31, where its stream is closed and the path
     * kept; in any other state a file with a path is deleted and the path dropped. A sent stream
     * is closed when it has a path.
     */
    private void addFileHistory(FileMsg msg) {
        QLog.v("addFileHistory " + msg);
        String path = null;
        // delete the received file unless the transfer succeeded
        if (msg.recvStream != null) {
            path = msg.recvStream.getFilePath();
            if (path == null || path.length() <= 0 || msg.getState() == 31) {
                if (path != null && path.length() > 0) {
                    msg.recvStream.close();
                    msg.recvStream = null;
                }
            }
            else {
                msg.recvStream.deleteFileResource();
                msg.recvStream = null;
                path = null;
            }
        }
        else if (msg.sendStream != null) {
            path = msg.sendStream.getFilePath();
            
            if (path != null && path.length() > 0) {
                msg.sendStream.close();
                msg.sendStream = null;
            }
        }
        
        getMsgRecordBody(msg.getFileName(), msg.getState(), msg.getFileSize(), msg.getFileType(),
                msg.isOnlineMode, path);
        if (QQ.isValidQQNum(msg.selfUin) && QQ.isValidQQNum(msg.oppositUin)) {// must be real friend.
            int sendOrRecv = msg.sendOrRecv;
        }

        if (fileTransListener != null) {
            fileTransListener.notifyFileTransEnd(msg.oppositUin, msg);
        }
    }

    /**
     * Builds a query-style summary; a null name becomes empty and a null path leaves filepath
     * empty, e.g. "filename=a.jpg&state=31&filesize=2048&filetype=2&online=false&filepath=".
     */
    private String getMsgRecordBody(String filename, int state, long filesize, int fileType, boolean isOnlineMode,
            String path) {
        QLog.v("getMsgRecordBody " + filename);
        StringBuffer sb = new StringBuffer();
        String s = (filename == null ? "" : filename);
        sb.append("filename=").append(s).append("&state=").append(state).append("&filesize=").append(filesize).append(
                "&filetype=").append(fileType).append("&online=").append(isOnlineMode).append("&filepath=");
        if (path != null) {
            sb.append(path);
        }
        return sb.toString();
    }

    /**
     * Busy exactly while curFileMsg is set; reset is what clears it.
     */
    public boolean isTransFering() {
        return curFileMsg != null;
    }

    /**
     * Reports the error to the listener first, then ends the transfer through stopSendFile and
     * reset; fileTransListener must be set.
     */
    private void failTransFile() {
        QLog.v("failTransFile ");
        fileTransListener.notifyFileTransError(curFileMsg.oppositUin, curFileMsg);
        stopSendFile();
        reset();
    }

    // down loading
    public void startRecvFile(FileMsg msg) {
        // Marks the receive as downloading with state 30 and tranStep 6, so a stall re-requests
        // the data, arms the timer and asks for the file from offset 0.
        QLog.v("startRecvFile " + msg.fileName);
        msg.state = 30;
        msg.tranStep = 6;
        startTimer();
        downOLFile(msg, 0);
    }

    /**
     * Requests the file from startPos. When isBEmuProxy is true each request is capped at 33792
     * bytes with an explicit end; otherwise the range is open. Example with fileSize 100000: from
     * 0 the range is bytes=0-33791; from 67584 the cap would pass 99999, so bytes=67584- is used;
     * from 100000 nothing is sent and state 31 finishes the receive.
     */
    public void downOLFile(FileMsg msg, int startPos) {//down file from server ,start pos keep the down size
        QLog.v("downOLFile " + msg.fileName + " startPos is " + startPos);
        String range = null;
        if (QQManager.communicator.isBEmuProxy()) {
            if ((startPos + 33 * 1024) < (msg.fileSize - 1)) {
                curFileMsg.cmwapTargetSize = startPos + 33 * 1024;
                range = "bytes=" + startPos + "-" + (curFileMsg.cmwapTargetSize - 1);
            }
            else {
                if ((msg.fileSize - startPos) <= 0) {
                    msg.state = 31;
                    handleRelayMsg(msg);
                    return;
                }
                else {
                    curFileMsg.cmwapTargetSize = msg.fileSize;
                    range = "bytes=" + startPos + "-";
                }
            }
        }
        else {
            range = "bytes=" + startPos + "-";
        }

        HttpMsg downMsg = makeDownOLFilePkg(msg.reqUrl, range, this);
        // Data slicing lets decode receive the body in 206 pieces, each appended to recvStream as
        // it arrives.
        downMsg.setDataSlice(true);
        // decode compares each 206 against curDownMsg, so only slices of the latest request are
        // kept.
        curFileMsg.curDownMsg = downMsg;
        QQManager.communicator.sendMsg(downMsg, 1200L);
    }

    /**
     * Caches the message and tells the listener a transfer started; handleRelayMsg calls it for
     * states 0 and 30.
     */
    private void addFileMsg(FileMsg msg) {
        addFileMsgToVec(msg);

        QLog.v("addFileMsg......");
        if (fileTransListener != null) {
            fileTransListener.notifyFileTransStart(msg.oppositUin, msg); // show the file ui
        }
    }

    /**
     * Maps by suffix: ".jpg", ".gif", ".bmp" or "png" give 2, ".amr" gives 3, anything else 1;
     * e.g. "a.png" is 2, "v.amr" is 3, and "a.JPG" is 1 because endsWith is case-sensitive.
     */
    public int getFileType(String fileName) {
        return fileName.endsWith(".jpg") || fileName.endsWith(".gif") || fileName.endsWith(".bmp") || fileName.endsWith("png") ? 2
                : (fileName.endsWith(".amr") ? 3 : 1);
    }


    /**
     * Central state sink. States 1, 4, 5, 6, 10, 32 and 36 record history and reset; 24, 26, 27
     * and 31 record history and are reset by updateUI; 12 records history and releases to the
     * pool; 20 to 23 and 37 drop the message and report an error; 28, 29 and 34 go to srfHandler;
     * 0 and 30 register a started transfer.
     */
    public void handleRelayMsg(FileMsg filemsg) {
        QLog.v("Handle RelayMsg fileID:" + filemsg.getFileID() + ",State:" + filemsg.state);
        switch (filemsg.getState()) {
            case 0:// user send a new file
            {
                addFileMsg(filemsg);
                break;
            }
            case 1:
            case 4:
            case 5:
            case 6:
            case 10:
            case 32:
            case 36:
                addFileHistory(filemsg);
                reset();
                break;
            case 12:
                addFileHistory(filemsg);
                releaseFromPool();
                break;
            case 20:
                removeFileMsg(filemsg);
                if (fileTransListener != null) {
                    fileTransListener.notifyFileTransError(filemsg.oppositUin, filemsg);
                }
                break;
            case 21:
            case 22:
            case 23:
            case 37:
                removeFileMsg(filemsg);
                if (fileTransListener != null) {
                    fileTransListener.notifyFileTransError(filemsg.oppositUin, filemsg);
                }
                break;
            case 24:
            case 26:
            case 27:
                addFileHistory(filemsg);
                break;
            case 28:
            case 29: {
                QQ.srfHandler.revFile(filemsg);
                break;
            }
            case 30:
            {
                QLog.v("  --->>>>----RECVER_STATE_USER_ACCEPT=29 RECVER_STATE_USER_ACCEPT=30 state="+filemsg.getState() + " fileMsg size is "+filemsg.fileSize);
                addFileMsg(filemsg);
                break;
            }
            case 31:
                addFileHistory(filemsg);
                break;
            case 34:{
                QLog.v("RECVER_STATE_NEW_OLFILE_COME");
                QQ.srfHandler.revFile(filemsg);
                break;
            }
            default:
                break;
        }
        // Runs for every state, listed or not, so the UI always gets the latest message.
        updateUI(filemsg);

    }
    /**
     * Posts message 1000 carrying the FileMsg to the basic UI handler, then for the listed end
     * states saves the outcome in the message record through
     * SQLiteManager.getSDCardWritableDatabase(): the state number as text, or fileRealName for 6
     * and 31. Each of those states also resets, so anything that still needs curFileMsg must run
     * before updateUI.
     */
    private void updateUI(FileMsg fileMsg){
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = fileMsg;
        ((BasicUIHandler)QQ.basicUI).getHandler().sendMessage(msg);
        MsgRecord msgRecord = fileMsg.getMsgRecord();
        switch (fileMsg.getState()) {
            case 1:
            case 4:
            case 5:
            case 10:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 27:
            case 36:
            case 37:
                if (msgRecord != null) {
                    msgRecord.setOLPicParam(""+fileMsg.getState());
                    msgRecord.update(SQLiteManager.getSDCardWritableDatabase());
                }
                reset();
                break;

            case 6:
            case 31:
                if (msgRecord != null) {
                    msgRecord.setOLPicParam(fileMsg.fileRealName);
                    msgRecord.update(SQLiteManager.getSDCardWritableDatabase());
                }
                reset();
                break;
            default:
                break;
        }
    }
    /**
     * Hands this instance back to QQ.offLineFileControllerPool; called from reset and for state
     * 12.
     */
    private void releaseFromPool() {
        QQ.offLineFileControllerPool.releaseOffLineFileController(this);
    }

    /**
     * Closes both streams if present and drops the message from the cache.
     */
    private void removeFileMsg(FileMsg msg) {
        if (msg.sendStream != null) {
            msg.sendStream.close();
            msg.sendStream = null;
        }
        if (msg.recvStream != null) {
            msg.recvStream.close();
            msg.recvStream = null;
        }
        if (fileMsgVector != null) {
            fileMsgVector.removeElement(msg);
        }
    }

    /**
     * Turns the current transfer into an offline send: state 9 makes the next onTimer tick tell
     * the peer with action 3 and move on to state 2. Needs curFileMsg.
     */
    public void switchToSendOLFile() {
        startTimer();
        curFileMsg.isOnlineMode = false;
        curFileMsg.state = 9;
    }

    /**
     * Stops a receive: tells the sender with action 0x07 for a 0x05 request or 0x03 otherwise,
     * reports result 3 once a download query answer has set returnsUuid, and records state 27,
     * which also makes a later command 144 sub 2 answer be ignored.
     */
    public void cancelCurRecvingFile() {
        QLog.v("cancelCurRevingFile..");
        synchronized (lock) {
            if (curFileMsg != null) {
                int i = (curFileMsg.cInterActionSubType == 0x05) ? 0x07 : 0x03;
                sendStopTransFileCC(curFileMsg, (byte) i);

                if (curFileMsg.returnsUuid != null) { //user canel after the pic upload successful, have already received the down op reutrn msg
                    sendSetOLFileState((byte) 3);
                }
                curFileMsg.state = 27;
                handleRelayMsg(curFileMsg);
            }
        }
    }

    //read file from current filemsg,if the user send the file first,and resend the file from gallery the fileMsg will have a new date 
    public byte[] getDataFromMemBuf(String fileName) {
        QLog.v("getDataFromMemBuf " + fileName);
        for (int i = 0; i < fileMsgVector.size(); i++) {
            FileMsg msg = (FileMsg) fileMsgVector.elementAt(i);
            if (msg.getFileName().equals(fileName)) {
                if (msg.recvStream != null) {
                    return msg.recvStream.getdata();
                }
                else if (msg.sendStream != null) {
                    return msg.sendStream.toByteArray();
                }
            }
        }
        return null;
    }

    /**
     * Only sends of a type other than 1 are cached, each object once; with five already held the
     * oldest is dropped before adding, so the vector never exceeds five.
     */
    private void addFileMsgToVec(FileMsg msg) {
        QLog.v("addFileMsgToVec " + msg.fileName);
        if (msg.fileType == 1) {
            return;
        }
        if (msg.sendOrRecv != 0) {
            return;
        }
        if (fileMsgVector.indexOf(msg) != -1) {
            return;
        }
        for (int i = 0; i < fileMsgVector.size(); i++) {
            FileMsg filemsg = (FileMsg) fileMsgVector.elementAt(i);
            if (filemsg.equals(msg)) {
                return;
            }
            if (filemsg.fileName.equals(msg.fileName) && msg.sendOrRecv == 1) {
                msg.fileName = new StringBuilder().append(System.currentTimeMillis()).append(msg.fileName).toString();
            }
        }

        if (fileMsgVector.size() >= 5) {
            fileMsgVector.removeElementAt(0);
        }
        fileMsgVector.addElement(msg);
    }

    /**
     * Restarts the login clock at now and drops any current transfer.
     */
    public void initLogInTime() {
        QLog.v("initLogInTime ");
        checkLogInTime = System.currentTimeMillis();
        reset();
    }
    

    //    update the offline file array
    public void updateAllWapOLFiles(){
        QLog.v("updateAllWapOLFiles ");
        String url = "http://wap.example/sendFromMobile/onewayRequest?type=getlist";
        
        url = ConfigManager.getShortKeyWapUrl(url);
        new HttpMsg(url,null,this);
    }
    //    update the offline file array and delte it
    private void notifyWapUpdateSingleOLFile(long friendUin,String sUuid,int type) {
        QLog.v("notifyWapUpdateSingleOLFile friendUin is "+friendUin);
        String url = "http://wap.example/sendFromMobile/onewayRequest?type=getfile&buddyuin="+friendUin+"&uuid="+sUuid+"&filetype="+type;
        url = ConfigManager.getShortKeyWapUrl(url);
        new HttpMsg(url,null,this);
    }
    public void viewWapOLPicFile(long friendUin, String params) {
        String url = "http://wap.example/sendFromMobile/imgList.jsp?" + params + "&buddyuin=" + friendUin;
        url = ConfigManager.getShortKeyWapUrl(url);
    }

    /**
     * Retries after a stall reported by onTimer. For state 7 the step named by tranStep is
     * repeated: 0 asks for the signature, 1 applies for upload, 2 resends the part if
     * fileSizeTransfered still equals the size recorded at the stall and otherwise reports result
     * 0, and 3 reports result 0. For state 25, tranStep 5 re-queries and 6 re-downloads. Either
     * way formerState is restored and the timer re-armed.
     */
    public void handleTimeOut() {
        QLog.v("handleTimeOut-------------->");
        synchronized (lock) {
            if (curFileMsg != null) {
                if (curFileMsg.state == 7) {
                    switch (curFileMsg.tranStep) {
                        case 2: // upload file to the server
                        {
                            if (curFileMsg.fileSizeTransfered == curFileMsg.tranferedSizeTimeOut) {
                                try {
                                    doSendUploadHttpMsg(curFileMsg);
                                } catch (Exception e) {
                                }
                            }
                            else {
                                sendSetOLFileState((byte) 0);
                            }
                            break;
                        }

                        case 3://just notify by cc ,nomeaning
                        {
                            sendSetOLFileState((byte) 0);
                            break;
                        }
                        case 0: // get sig
                        {
                            QQ.commEngine.sendGetOfflineFileSig(curFileMsg.oppositUin, curFileMsg.friendVipLevel,
                                    curFileMsg.friendOnlineLevel, this);
                            break;
                        }
                        case 1: {// notify the serve ready to recv the file
                            sendApplyUploadOfflineFile(0, curFileMsg.sSig, curFileMsg.sSig,
                                    (short) 0, curFileMsg.sendStream.getStreamLength(),
                                    curFileMsg.fileName, PkgTools.hexToBytes(curFileMsg.curFileKey), PkgTools
                                            .hexToBytes(curFileMsg.curFileKey), "C:\\");
                            break;
                        }
                    }
                }
                else if (curFileMsg.state == 25) {

                    switch (curFileMsg.tranStep) {
                        case 5:
                        {
                            querySingleFile(curFileMsg);
                            break;
                        }
                        case 6:
                        {
                            downOLFile(curFileMsg, (int) curFileMsg.fileSizeTransfered);
                            break;
                        }
                    }
                }
                curFileMsg.state = curFileMsg.formerState;
                startTimer();
            }
        }
    }

    /**
     * Asks the server about the file named by sUuid and sets tranStep 5 so a stall re-queries; the
     * answer arrives as command 144 sub 3 with cType 6. Does nothing for null.
     */
    private void querySingleFile(FileMsg msg){
        if(msg!=null){
            QQ.commEngine.sendOLFileQuerySingleFile(msg.sUuid, this);
            msg.tranStep = 5;
        }
    }
    /**
     * After a lost connection, ends the transfer through reset and clears the login time, the list
     * flag and the timer flag.
     */
    public void handleDisConnect() {
        reset();
        checkLogInTime = -1;
        isNewOLFileMsgsGot = false;
        isCheckingTimeOut = false;
        checkLogInTime = -1;
    }

    /**
     * Cancels by direction: sendOrRecv 0 goes through stopSendFile and 1 through
     * cancelCurRecvingFile; both lock again, which reentrant monitors allow.
     */
    public void cancelAllFiles() {
        synchronized (lock) {
            if (curFileMsg != null) {
                if (curFileMsg.sendOrRecv == 0) {
                    stopSendFile();
                }
                else if (curFileMsg.sendOrRecv == 1) {
                    cancelCurRecvingFile();
                }
            }
        }
    }

    /**
     * Sends a stop message to the peer with the file key as bytes; curFileKey must already be set,
     * which stopSendFile and onTimer check first.
     */
    private void sendStopTransFileCC(FileMsg curMsg, byte actionType) {
        QQ.commEngine.sendOLFileStopTransCC(curMsg.oppositUin, actionType, PkgTools.hexToBytes(curMsg.curFileKey), this);
    }


    /**
     * The raw-buffer variant only logs; this controller acts on responses through the HttpMsg
     * overload.
     */
    @Override
    public void decode(HttpMsg req, byte[] buf) {
        QLog.v("OffLineFileController decode ....HttpMsg req =" + req + " --buf" + buf);
    }

}
