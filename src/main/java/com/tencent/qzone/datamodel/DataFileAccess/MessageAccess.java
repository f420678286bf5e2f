/*
 * Caches guest-board messages per account in two random-access files opened through BaseAccess
 * helpers: an index of fixed 12-byte records (data offset, data length, publish time) and a data
 * file holding the serialized GuestMessage bytes. Index records are kept newest first. A record
 * with offset 0 and length 0 marks a gap where more messages exist; callers see it as a
 * GuestMessage whose msgid is MORE_MARK. getData walks the index from the top, skipping entries at
 * or after a timestamp, and decodes up to num messages. saveData first lets cleanData cap and
 * compact the files, then fills an empty cache, prepends, appends or merges the new list by
 * publish time, always appending message bytes at the data file's end.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.GuestMessage;

import com.tencent.q1.jce.wup.UniAttribute;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 描  述: 留言板缓存类
 */
public class MessageAccess extends BaseAccess {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    static MessageAccess mThis = null;
    /**
     * msgid value of a placeholder GuestMessage that stands for a gap marker record, i.e. one with
     * offset 0 and length 0.
     */
    public final static int MORE_MARK = -1;
    final String FILE_NAME = "MessageDataAccess";
    final int   INDEX_LENGTH = 12;       //索引的长度 = 3 ＊ ( int【4个字节】)
    /**
     * Starting size of the read buffer; a larger buffer replaces it when a record is longer.
     */
    final int   DATA_MAX_LENGTH = 5120;  //data的长度最大值。
    /**
     * cleanData keeps at most this many index records, which is 2000 * 12 = 24000 bytes.
     */
    final int   INDEX_MAX_NUM = 2000;
    /**
     * A data file longer than 1048576 bytes is compacted by cleanData.
     */
    final int   DATA_MAX_LEN = 1024*1024;
    
    public static MessageAccess getInstance(){
        if(mThis == null){
            mThis = new MessageAccess();
        }
        return mThis;
    }
    
    //判断文件是否存在
    public boolean cacheExsit(long uin){
        // For uin 12345 the path is "12345", then the platform separator, then FILE_NAME; file
        // type 0 or 1 then selects the index or data file.
        String fileName = String.valueOf(uin) + File.separator + FILE_NAME;
        return super.fileExsit(fileName) ;
    }
    
    //读取缓存数据
    public List<GuestMessage> getData(long uin, int timeStamp, int num){
        List<GuestMessage> messageList = new ArrayList<GuestMessage>();
        //首先拼出文件名
        String fileName  = String.valueOf(uin) + File.separator + FILE_NAME;
        // Tracks the current size of dataBuffer so it is only reallocated for records longer than
        // any seen so far.
        int currentDataMaxLen = DATA_MAX_LENGTH;
        byte[] indexBuffer = new byte[INDEX_LENGTH];
        byte[] dataBuffer = new byte[DATA_MAX_LENGTH];
        IndexClass indexC = new IndexClass();
        //随机访问文件index
        RandomAccessFile indexFile = openRandomAccessFile(fileName, 0, true);
        //随机访问文件data
        RandomAccessFile dataFile = openRandomAccessFile(fileName, 1, true);
        try {
            // If either file cannot be opened, the cached files for this path are deleted and an
            // empty list is returned; the finally block still closes whichever handle did open.
            if(indexFile == null || dataFile == null){
                deleteFile(fileName);
                return messageList;
            }
            long indexFileLength = indexFile.length(); 
            long dataFileLength = dataFile.length();
            if(indexFileLength <= 0 || dataFileLength <= 0)
                return messageList;
            indexFile.seek(0);
            // Records are read in file order, newest first, until a short read shows the index has
            // ended.
            while(true){
                int readNum = indexFile.read(indexBuffer, 0, INDEX_LENGTH);               
                if(readNum != INDEX_LENGTH)
                    break;
                indexC.getDataFromBuffer(indexBuffer, 0);
                // Only entries strictly older than timeStamp are returned, so passing the pubdate
                // of the last message already held continues the list below it.
                if(indexC.mPubDate >= timeStamp)
                    continue;
                // A gap marker older than timeStamp ends the read and is reported as a MORE_MARK
                // entry carrying the marker's pubdate.
                if(indexC.mStart == 0 && indexC.mLength == 0){
                    GuestMessage newData = new GuestMessage();
                    newData.msgid = MORE_MARK;
                    newData.pubdate = indexC.mPubDate;
                    messageList.add(newData);
                    break;
                }
                // An entry that points past the end of the data file stops the read, keeping what
                // was already collected.
                if(indexC.mStart + indexC.mLength > dataFileLength)
                    break;
                if(indexC.mLength > currentDataMaxLen){
                    dataBuffer = new byte[indexC.mLength];
                    currentDataMaxLen = indexC.mLength;
                }
                dataFile.seek(indexC.mStart);
                int dataReadLen = dataFile.read(dataBuffer, 0, indexC.mLength);
                if(dataReadLen != indexC.mLength)
                    break;
                // A record that decodes to null is skipped without counting toward num.
                GuestMessage message = ByteBufferToMessage(dataBuffer);
                if(message != null)
                    messageList.add(message);
                // With pubdates 300, 200, 100, timeStamp 250 and num 1: 300 is skipped, 200 is
                // decoded, the list reaches 1 and one record remains, so a MORE_MARK with pubdate
                // 200 is added and the list holds two entries.
                if(messageList.size() >= num){
                    if(indexFile.getFilePointer() < indexFile.length()){
                        //如果需要重读，最后一条留言记录应是能够重复的
                        GuestMessage newData = new GuestMessage();
                        newData.msgid = MORE_MARK;
                        newData.pubdate = indexC.mPubDate;
                        messageList.add(newData);
                    }
                    break;
                }
            }
        } catch (IOException e) {
        }
        catch (Exception e) {
        }
        catch (Throwable e) {
        }
        finally {
        	// The handles are closed here on every path, including the early returns inside the
        	// try block.
        	if(indexFile != null){
        		closeRandomAccessFile(indexFile);
        	}
        	if(dataFile != null){
        		closeRandomAccessFile(dataFile);       	
        	}
        }
        return messageList;
    }
    
    //存缓存数据
    public boolean saveData(List<GuestMessage> messageList, long uin){
        //list没有数据，直接返回错误
        if(messageList == null || messageList.size() == 0)
            return false;
        //首先拼出文件名
        boolean ret = false;
        String fileName  = String.valueOf(uin) + File.separator + FILE_NAME;
        // Compaction runs before the files are reopened, so the offsets written below refer to the
        // compacted data file.
        cleanData(fileName);
        byte[] indexBuffer = new byte[INDEX_LENGTH];
        byte[] newIndexBuffer = new byte[INDEX_LENGTH];
        byte[] dataBuffer =null;
        IndexClass    indexC = new IndexClass();
        //随机访问文件index
        RandomAccessFile indexFile = openRandomAccessFile(fileName, 0, false);
        //随机访问文件data
        RandomAccessFile dataFile = openRandomAccessFile(fileName, 1, false);
        RandomAccessFile newIndexFile = null;
        try {
            if(indexFile == null || dataFile == null){
                deleteFile(fileName);
                return ret;
            }
            //当前缓存中没有数据，直接全量插入
            if(indexFile.length() == 0 || dataFile.length() == 0){
                indexFile.setLength(0);
                dataFile.setLength(0);
                for(int i = 0;i<messageList.size();i++){
                    GuestMessage currentMessage = messageList.get(i);
                    if(currentMessage.msgid == MORE_MARK){
                        // The marker's pubdate is the last list element's pubdate minus one, e.g.
                        // 200 gives 199, and nothing after the MORE_MARK entry is written.
                        indexC.setData(0, 0, messageList.get(messageList.size() - 1).pubdate - 1);
                        indexC.setDataToByteBuffer(newIndexBuffer, 0);
                        indexFile.write(newIndexBuffer);
                        break;
                    }
                    dataBuffer = MessageToByteBuffer(currentMessage);
                    if(dataBuffer != null && dataBuffer.length > 0){
                        // The new record's offset is the data file's length before the write;
                        // setLength(0) moved the file pointer to 0, so the bytes land exactly
                        // there.
                        indexC.setData((int)dataFile.length(), dataBuffer.length, currentMessage.pubdate);
                        indexC.setDataToByteBuffer(newIndexBuffer, 0);
                        dataFile.write(dataBuffer);
                        indexFile.write(newIndexBuffer);
                    }
                }
                ret = true;
                return ret;
            }
            indexFile.seek(0); 
            // The data pointer is moved to the end so every later write lands at the offset taken
            // from dataFile.length().
            dataFile.seek((int)dataFile.length());    
            indexFile.seek(0);
            // The first index record holds the newest cached pubdate and the last record the
            // oldest.
            indexFile.read(indexBuffer, 0, INDEX_LENGTH);
            indexC.getDataFromBuffer(indexBuffer, 0);
            int IndexFirstTime = indexC.mPubDate;
            indexFile.seek(indexFile.length() - INDEX_LENGTH);
            indexFile.read(indexBuffer, 0, INDEX_LENGTH);
            indexC.getDataFromBuffer(indexBuffer, 0);
            int IndexLastTime = indexC.mPubDate;
            //与索引两边都没有时间上的交集，则直接写入到索引尾部或者头部（具体要根据时间）
            int listFristTime = messageList.get(0).pubdate;
            int listLastTime = messageList.get(messageList.size() - 1).pubdate;
            indexFile.seek(0);
            // The whole list is newer than the newest cached entry, so the list goes first into a
            // new index file and every old record is copied after it unchanged.
            if(listLastTime > IndexFirstTime){
                newIndexFile = openNewRandomAccessFile(fileName, 0);
                newIndexFile.setLength(0);
                for(int i = 0;i<messageList.size();i++){
                    GuestMessage currentMessage = messageList.get(i);
                    if(currentMessage.msgid == MORE_MARK){
                        indexC.setData(0, 0, messageList.get(messageList.size() - 1).pubdate - 1);
                        indexC.setDataToByteBuffer(newIndexBuffer, 0);
                        newIndexFile.write(newIndexBuffer);
                        break;
                    }
                    dataBuffer = MessageToByteBuffer(currentMessage);
                    if(dataBuffer != null && dataBuffer.length > 0){
                        indexC.setData((int)dataFile.length(), dataBuffer.length, currentMessage.pubdate);
                        indexC.setDataToByteBuffer(newIndexBuffer, 0);
                        dataFile.write(dataBuffer);
                        newIndexFile.write(newIndexBuffer);
                    }
                }
                // Old records are copied 12 bytes at a time until a short read.
                indexFile.seek(0);
                int len = indexFile.read(indexBuffer, 0, INDEX_LENGTH);
                while(len == INDEX_LENGTH){
                    newIndexFile.write(indexBuffer);
                    len = indexFile.read(indexBuffer, 0, INDEX_LENGTH);
                }
            }
            else if(listFristTime < IndexLastTime){   //很少见，如果在list最后一条留言中有全内容，那么都是属于在原始列表中。
                // The whole list is older than the oldest cached entry, so it is appended to the
                // end of the existing index.
                indexFile.seek(indexFile.length() - INDEX_LENGTH);
                indexFile.read(indexBuffer, 0, INDEX_LENGTH);
                indexC.getDataFromBuffer(indexBuffer, 0);
                // A trailing gap marker is cut off so the appended messages follow the old ones
                // directly.
                if(indexC.mStart == 0 && indexC.mLength == 0){//如果索引尾部保存了"获取更多"，删除
                    indexFile.setLength(indexFile.length() - INDEX_LENGTH);
                    indexFile.seek(indexFile.length());   
                }
                else{
                    indexFile.seek(indexFile.length());                  //全文写
                }
                boolean bEnd = true;
                GuestMessage currentMessage = null;
                for(int i = 0;i<messageList.size();i++){
                    currentMessage = messageList.get(i);
                    if(currentMessage.msgid == MORE_MARK){
                        bEnd = false;
                        break;
                    }
                    dataBuffer = MessageToByteBuffer(currentMessage);
                    if(dataBuffer != null && dataBuffer.length > 0){
                        indexC.setData((int)dataFile.length(), dataBuffer.length, currentMessage.pubdate);
                        indexC.setDataToByteBuffer(newIndexBuffer, 0);
                        dataFile.write(dataBuffer);
                        indexFile.write(newIndexBuffer);
                    }
                }
                if(bEnd != true){
                    // Unlike the other branches, this marker uses the MORE_MARK entry's own
                    // pubdate minus one.
                    indexC.setData(0, 0, currentMessage.pubdate - 1);
                    indexC.setDataToByteBuffer(newIndexBuffer, 0);
                    indexFile.write(newIndexBuffer);
                }
            }
            else{
                // Overlapping ranges: old records and list messages, both newest first, are merged
                // into a new index. crackFlag is true while the last step wrote one side only, and
                // false right after an equal-pubdate match, meaning the list joins the cache
                // there.
                boolean crackFlag = true;
                newIndexFile = openNewRandomAccessFile(fileName, 0);
                newIndexFile.setLength(0);
                int curPos = 0;
                GuestMessage currentMessage = messageList.get(curPos);
                indexFile.seek(0);
                dataFile.seek(dataFile.length());
                int len = indexFile.read(indexBuffer, 0, INDEX_LENGTH);
                while(len == INDEX_LENGTH || currentMessage != null){
                    // The list is used up; if it did not end on a match, a gap marker (last list
                    // pubdate minus one) is written once before the remaining old records are
                    // copied.
                    if(len == INDEX_LENGTH && currentMessage == null){
                        if(crackFlag){
                            IndexClass newIndexC = new IndexClass();
                            newIndexC.setData(0, 0, messageList.get(messageList.size() - 1).pubdate - 1);
                            newIndexC.setDataToByteBuffer(newIndexBuffer, 0);
                            newIndexFile.write(newIndexBuffer);
                            crackFlag = false;
                            // Old gap markers directly after that point are skipped so the new
                            // marker is not followed by another one.
                            do{
                            	indexC.getDataFromBuffer(indexBuffer, 0);
                                if(indexC.mStart != 0 || indexC.mLength != 0)
                                    break;
                                len = indexFile.read(indexBuffer, 0, INDEX_LENGTH);
                            }while(len == INDEX_LENGTH);
                            // If the index ends while skipping, both sources are exhausted and the
                            // loop condition ends the merge.
                            if(len != INDEX_LENGTH)
                                continue;
                        }
                        newIndexFile.write(indexBuffer); 
                        len = indexFile.read(indexBuffer, 0, INDEX_LENGTH);
                        continue;
                    }
                    else if(len != INDEX_LENGTH && currentMessage != null){
                        if(currentMessage.msgid == MORE_MARK){
                            IndexClass newIndexC = new IndexClass();
                            newIndexC.setData(0, 0, messageList.get(messageList.size() - 1).pubdate - 1);
                            newIndexC.setDataToByteBuffer(newIndexBuffer, 0);
                            newIndexFile.write(newIndexBuffer);
                            currentMessage = null;
                            continue;
                        }
                        else{
                            dataBuffer = MessageToByteBuffer(currentMessage);
                            if(dataBuffer != null && dataBuffer.length > 0){
                                indexC.setData((int)dataFile.length(), dataBuffer.length, currentMessage.pubdate);
                                indexC.setDataToByteBuffer(newIndexBuffer, 0);
                                dataFile.write(dataBuffer);
                                newIndexFile.write(newIndexBuffer);
                                curPos++;
                                if(curPos < messageList.size())
                                    currentMessage = messageList.get(curPos);
                                else
                                    currentMessage = null;
                                continue;
                            }
                            else
                                continue;    
                        }
                    }
                    // Both sources remain: the newer of the two is written first.
                    indexC.getDataFromBuffer(indexBuffer, 0);
                    if(indexC.mPubDate > currentMessage.pubdate){
                        crackFlag = true;
                        //只保留比list第一条更新、且不是"获取更多"的索引
                        if(indexC.mPubDate > listFristTime && (indexC.mStart != 0 || indexC.mLength != 0)){              
                            newIndexFile.write(indexBuffer); 
                        }
                        len = indexFile.read(indexBuffer, 0, INDEX_LENGTH);
                    }
                    else if(indexC.mPubDate < currentMessage.pubdate){
                        if(currentMessage.msgid == MORE_MARK){
                            currentMessage = null;
                            continue;
                        }
                        crackFlag = true;
                        dataBuffer = MessageToByteBuffer(currentMessage);
                        if(dataBuffer != null && dataBuffer.length > 0){
                            indexC.setData((int)dataFile.length(), dataBuffer.length, currentMessage.pubdate);
                            indexC.setDataToByteBuffer(newIndexBuffer, 0);
                            dataFile.write(dataBuffer);
                            newIndexFile.write(newIndexBuffer);
                            curPos++;
                            if(curPos < messageList.size())
                                currentMessage = messageList.get(curPos);
                            else
                                currentMessage = null;
                            continue;
                        }
                        else
                            continue;                   
                    }
                    else{
                        if(currentMessage.msgid == MORE_MARK){
                            currentMessage = null;
                            continue;
                        }
                        // Equal pubdates: the list message replaces the old record, both sources
                        // advance, and no gap marker is needed at this point.
                        crackFlag = false;
                        dataBuffer = MessageToByteBuffer(currentMessage);
                        if(dataBuffer != null && dataBuffer.length > 0){
                            indexC.setData((int)dataFile.length(), dataBuffer.length, currentMessage.pubdate);
                            indexC.setDataToByteBuffer(newIndexBuffer, 0);
                            dataFile.write(dataBuffer);
                            newIndexFile.write(newIndexBuffer);
                        }
                        curPos++;
                        if(curPos < messageList.size())
                            currentMessage = messageList.get(curPos);
                        else
                            currentMessage = null;
                        len = indexFile.read(indexBuffer, 0, INDEX_LENGTH);
                    }
                }
            }
            // Reached only without an exception; any Throwable leaves ret false.
            ret = true;    
        }
        catch(Throwable e){
        }
        finally {
        	// The old index is closed before the new index is closed and deleteOldFile is called
        	// for type 0.
        	if(indexFile != null)
        		closeRandomAccessFile(indexFile);
        	if(newIndexFile != null){
				closeRandomAccessFile(newIndexFile);
				deleteOldFile(fileName, 0);
        	}
        	if(dataFile != null){
				closeRandomAccessFile(dataFile);
        	}
        }
        return ret;
    }
    
    /**
     * Removes cached files when either is missing or empty, trims the index to INDEX_MAX_NUM
     * records, and compacts an oversized data file into new files that hold only the bytes still
     * referenced by the index.
     */
    private void cleanData(String fileName){
        RandomAccessFile indexFile = openRandomAccessFile(fileName, 0, false);
        RandomAccessFile newIndexFile = null;
        RandomAccessFile dataFile = openRandomAccessFile(fileName, 1, false);
        RandomAccessFile newDataFile = null;
        try {
            if(indexFile == null || dataFile == null){
                deleteFile(fileName);
                return;
            }
            if(indexFile.length() <= 0 || dataFile.length() <= 0){
                deleteFile(fileName);
                return;
            }
            // Truncation keeps the first, newest records.
            if(indexFile.length() > INDEX_MAX_NUM*INDEX_LENGTH)
                indexFile.setLength(INDEX_MAX_NUM*INDEX_LENGTH);
            // Below the size limit nothing is rewritten; the return still runs the finally block,
            // which closes both handles, and deleteOldFile is not called because no new file was
            // opened.
            if(dataFile.length() > DATA_MAX_LEN){
                newIndexFile = openNewRandomAccessFile(fileName, 0);
                newDataFile  = openNewRandomAccessFile(fileName, 1);
            }
            else
                return;
            byte[] indexBuffer = new byte[INDEX_LENGTH];
            byte[] dataBuffer = new byte[DATA_MAX_LENGTH];
            int curDataBufferLen = DATA_MAX_LENGTH;
            IndexClass indexC = new IndexClass();
            while(true){
                int len = indexFile.read(indexBuffer, 0, INDEX_LENGTH);
                if(len != INDEX_LENGTH)
                    break;
                indexC.getDataFromBuffer(indexBuffer, 0);
                // Gap markers have length 0 and are not copied, so compaction also drops them.
                if(indexC.mLength > 0){
                    if(indexC.mLength > curDataBufferLen){
                        dataBuffer = new byte[indexC.mLength];
                        curDataBufferLen = indexC.mLength;
                    }
                    dataFile.seek(indexC.mStart);
                    int dataLen = dataFile.read(dataBuffer, 0, indexC.mLength);
                    if(dataLen == indexC.mLength){
                        // The record is rebased onto the new data file: a record at offset 5000
                        // with length 300 is written at the new file's current length, say 0, and
                        // its index entry becomes (0, 300, same pubdate).
                        indexC.setData((int)newDataFile.length(), dataLen, indexC.mPubDate);
                        indexC.setDataToByteBuffer(indexBuffer, 0);
                        newIndexFile.write(indexBuffer);
                        newDataFile.write(dataBuffer, 0, dataLen);
                    }
                    else
                        break;
                }
            }  
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
        	if(indexFile != null)
        		closeRandomAccessFile(indexFile);
        	if(newIndexFile != null){
				closeRandomAccessFile(newIndexFile);
				deleteOldFile(fileName, 0);
        	}
        	if(dataFile != null)
        		closeRandomAccessFile(dataFile);
        	if(newDataFile != null){
				closeRandomAccessFile(newDataFile);
				deleteOldFile(fileName, 1);
        	}
        }
    }
    
    /**
     * Serializes one message with UniAttribute under the key "message" using UTF-8 names;
     * ByteBufferToMessage reads it back with the same key.
     */
    private byte[] MessageToByteBuffer(GuestMessage message){
        UniAttribute uniParameter = new UniAttribute();
        uniParameter.setEncodeName("utf8");
        uniParameter.put("message", message);
        byte[] newBuffer = uniParameter.encode();
        return newBuffer;
    }

    private GuestMessage ByteBufferToMessage(byte[] buffer){
        UniAttribute uniParameter = new UniAttribute();
        uniParameter.setEncodeName("utf8");        
        // The whole buffer is decoded; when the buffer is reused it can be longer than the record
        // that was just read into it.
        uniParameter.decode(buffer);
        GuestMessage message = (GuestMessage)uniParameter.get("message");
        return message;
    }
    
    /**
     * One 12-byte index record: data offset, data length and publish time, read and written in
     * that order.
     */
    class IndexClass{
        int    mStart;
        int    mLength;
        int    mPubDate;
        public IndexClass(){
            // -1 in every field marks a record that has not been loaded or set yet.
            mStart = -1;
            mLength = -1;
            mPubDate = -1;
        }
        public int getDataFromBuffer(byte[] buffer,int index){
            mStart = reverseByteArrayToInt(buffer, index);
            index += 4;
            mLength = reverseByteArrayToInt(buffer, index);
            index += 4;
            mPubDate = reverseByteArrayToInt(buffer, index);
            index += 4;
            // Returns -1 when the offset is not positive and the length is at most 2, which covers
            // gap markers (0, 0); otherwise it returns the offset just past the record.
            if(mStart  <= 0 && mLength <= 2)
                return -1;
            return index;
        }
        public void setData(int start, int length, int pubdate){
            mStart = start;
            mLength = length;
            mPubDate = pubdate;
        }
        /**
         * Writes the fields in the same order getDataFromBuffer reads them, so a record written
         * here reads back unchanged.
         */
        public int setDataToByteBuffer(byte[] buffer,int index){
            index =reverseIntToByteArray(mStart, buffer, index);
            index =reverseIntToByteArray(mLength, buffer, index);
            index =reverseIntToByteArray(mPubDate, buffer, index);
            return index;
        }
    }    
}
