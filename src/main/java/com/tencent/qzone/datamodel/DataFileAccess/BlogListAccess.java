/*
 * Caches a user's blog title list on disk as a pair of files under a per-uin path: an index of
 * fixed 12-byte records (data offset, data length, publish time) and a data file holding each
 * title encoded with UniAttribute. Index records are kept newest first, and a record whose offset
 * and length are both zero is a marker meaning more titles exist than are cached at that point.
 * saveData first calls cleanData to trim and compact, then writes the incoming list fresh,
 * prepends it, appends it or merges it. getData walks the index from the first record older than a
 * given time and decodes titles up to a count. saveData only appends to the data file, so replaced
 * entries stay there until cleanData compacts it.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.BlogTitle;

import com.tencent.q1.jce.wup.UniAttribute;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 同步维护索引与数据两个文件
 */
public class BlogListAccess extends BaseAccess
{
    /**
     * Sentinel blogid for a pseudo-title meaning more titles exist beyond this point; getData
     * returns it and saveData turns it into a marker index record.
     */
    public static final int MORE_MARK = -1;
    final String FILE_NAME = "BlogList";
    /**
     * Each index record holds three 4-byte ints: data offset, data length and publish time.
     */
    final int INDEX_LENGTH = 12;// byte
    /**
     * cleanData keeps at most this many index records, i.e. 2000 * 12 = 24000 bytes of index.
     */
    final int INDEX_MAX_NUM = 2000;
    /**
     * Once the data file exceeds 1 MiB (1048576 bytes), cleanData rewrites it, keeping only the
     * bytes still referenced by the index.
     */
    final int DATA_MAX_LEN = 1024 * 1024;
    /**
     * Starting size of the read buffer for one encoded title; a larger array replaces it when a
     * record is longer.
     */
    final int DATA_MAX_LENGTH = 5 * 1024;
    static BlogListAccess mThis = null;

    public BlogListAccess() {}

    /**
     * Creates the single shared instance on the first call and returns that same object
     * afterwards.
     */
    public static BlogListAccess getInstance()
    {
        if (mThis == null) mThis = new BlogListAccess();
        return mThis;
    }

    public boolean cacheExsit(long uin)
    {
        String fileName = String.valueOf(uin) + File.separator + FILE_NAME;
        return super.fileExsit(fileName);
    }

    /**
     * Returns titles strictly older than timeStamp, newest first, stopping at num titles and
     * adding a MORE_MARK title when index records remain or a marker is reached. Any exception
     * ends the read early and returns what was gathered so far. A pair that fails to open is
     * deleted and gives an empty list.
     */
    public List<BlogTitle> getData(long uin, int timeStamp, int num)
    {
        List<BlogTitle> blogTitleList = new ArrayList<BlogTitle>();
        String fileName = String.valueOf(uin) + File.separator + FILE_NAME;
        // 0: 索引文件, 1: 数据文件
        RandomAccessFile idxFile = openRandomAccessFile(fileName, 0, true);
        RandomAccessFile dataFile = openRandomAccessFile(fileName, 1, true);
        try
        {
            if (idxFile == null || dataFile == null)
            {
                deleteFile(fileName);
                return blogTitleList;
            }
            long indexLen = idxFile.length();
            long dataLen = dataFile.length();
            // An empty index or data file means nothing is cached yet.
            if (indexLen <= 0 || dataLen <= 0) return blogTitleList;
            byte[] indexBuffer = new byte[INDEX_LENGTH];
            byte[] dataBuffer = new byte[DATA_MAX_LENGTH];
            int curDataMaxLen = DATA_MAX_LENGTH;
            int len = 0;
            IndexClass indexC = new IndexClass();
            idxFile.seek(0);
            while ((len = idxFile.read(indexBuffer, 0, INDEX_LENGTH)) == INDEX_LENGTH)
            {
                indexC.getDataFromBuffer(indexBuffer, 0);
                // Paging: records at or after timeStamp belong to an earlier page. For example,
                // timeStamp 1000 skips pubdates 1005 and 1000 and starts at 999.
                if (indexC.mPubDate >= timeStamp) continue;
                // The pseudo-title keeps the marker's time, so passing that time back as timeStamp
                // skips the marker and resumes below it.
                if (indexC.mStart == 0 && indexC.mLength == 0)// more标志位
                {
                    BlogTitle blogTitle = new BlogTitle();
                    blogTitle.blogid = MORE_MARK;
                    blogTitle.pubdate = indexC.mPubDate;
                    blogTitleList.add(blogTitle);
                    break;
                }
                // An index record that points past the end of the data file means the two files
                // are out of step, so reading stops there.
                if (indexC.mStart + indexC.mLength > dataLen) break;
                // Grows the reusable buffer to fit this record; it never shrinks.
                if (indexC.mLength > curDataMaxLen)
                {
                    dataBuffer = new byte[indexC.mLength];
                    curDataMaxLen = indexC.mLength;
                }
                dataFile.seek(indexC.mStart);
                int dataReadLen = dataFile.read(dataBuffer, 0, indexC.mLength);
                // A short read also ends the walk.
                if (dataReadLen != indexC.mLength) break;
                BlogTitle blogTitle = ByteBufferToblogTitle(dataBuffer);
                // A title that does not decode is skipped and does not count toward num. The count
                // is checked only after an add, so a num of zero still returns one title.
                if (blogTitle != null) blogTitleList.add(blogTitle);
                if (blogTitleList.size() >= num)
                {
                    // MORE_MARK is added only when unread index records remain, so the caller can
                    // tell the cache holds more. Its pubdate is that of the last title returned.
                    if (idxFile.getFilePointer() < idxFile.length())
                    {
                        BlogTitle blogTitle1 = new BlogTitle();
                        blogTitle1.blogid = MORE_MARK;
                        blogTitle1.pubdate = indexC.mPubDate;
                        blogTitleList.add(blogTitle1);
                    }
                    break;
                }
            }
        }
        catch (IOException e)
        {
        }
        catch (Exception e)
        {
        }
        catch (Throwable e)
        {
        }
        finally
        {
            if (idxFile != null) closeRandomAccessFile(idxFile);
            if (dataFile != null) closeRandomAccessFile(dataFile);
        }
        return blogTitleList;
    }

    /**
     * Writes a newest-first list into the cache and returns true if nothing was thrown. A
     * MORE_MARK entry becomes a marker record timed at the last list element's pubdate minus one
     * (the append branch uses the MORE_MARK entry's own pubdate). For example, 1000 gives 999, so
     * the marker sorts just after the list's titles.
     */
    public boolean saveData(List<BlogTitle> blogTitleList, long uin)
    {
        boolean ret = false;
        if (blogTitleList == null || blogTitleList.size() == 0) return false;
        String fileName = String.valueOf(uin) + File.separator + FILE_NAME;
        // Trims and compacts the existing files first, so the index read below already has at most
        // INDEX_MAX_NUM records.
        cleanData(fileName);
        RandomAccessFile idxFile = openRandomAccessFile(fileName, 0, false);
        RandomAccessFile idxFileNew = null;
        RandomAccessFile dataFile = openRandomAccessFile(fileName, 1, false);
        try
        {
            if (idxFile == null || dataFile == null)// 打开失败，文件存储已损坏，删除
            {
                deleteFile(fileName);
                return false;
            }
            int len = 0;
            byte[] indexBuffer = new byte[INDEX_LENGTH];
            byte[] newIndexBuffer = new byte[INDEX_LENGTH];
            IndexClass indexC = new IndexClass();
            byte[] dataBuffer;
            // Nothing is cached, so each title is appended to the data file and gets an index
            // record whose offset is the data length before that write.
            if (idxFile.length() == 0 || dataFile.length() == 0)// 文件成新文件，直接写
            {
                idxFile.setLength(0);
                dataFile.setLength(0);
                int index = 0;
                BlogTitle blogTitle = null;
                for (index = 0; index < blogTitleList.size(); index++)
                {
                    blogTitle = blogTitleList.get(index);
                    if (blogTitle.blogid == MORE_MARK)
                    {
                        indexC.setData(0, 0, blogTitleList
                                .get(blogTitleList.size() - 1).pubdate - 1);
                        indexC.setDataToByteBuffer(newIndexBuffer, 0);
                        idxFile.write(newIndexBuffer);
                        // Entries after MORE_MARK are ignored.
                        break;
                    }
                    dataBuffer = BlogTitleToByteBuffer(blogTitle);
                    // A title that encodes to nothing gets no index record.
                    if (dataBuffer == null || dataBuffer.length <= 0)
                        continue;
                    indexC.setData((int) dataFile.length(), dataBuffer.length,
                            blogTitle.pubdate);
                    indexC.setDataToByteBuffer(newIndexBuffer, 0);
                    dataFile.write(dataBuffer);
                    idxFile.write(newIndexBuffer);
                }
                ret = true;
                return ret;
            }

            // 新列表中最后时间比索引表中的第一个还要晚，这种插入代价大
            BlogTitle blogTitle = null;
            idxFile.seek(0);
            // Puts the data file pointer at the end so every write below appends, matching the
            // offset taken from dataFile.length().
            dataFile.seek((int) dataFile.length());

            idxFile.seek(0);
            idxFile.read(indexBuffer, 0, INDEX_LENGTH);
            indexC.getDataFromBuffer(indexBuffer, 0);
            // The first and last index records give the newest and oldest cached times. These
            // choose between the prepend, append and merge branches below.
            int IndexFirstTime = indexC.mPubDate;
            idxFile.seek(idxFile.length() - INDEX_LENGTH);
            idxFile.read(indexBuffer, 0, INDEX_LENGTH);
            indexC.getDataFromBuffer(indexBuffer, 0);
            int IndexLastTime = indexC.mPubDate;
            int listFristTime = blogTitleList.get(0).pubdate;
            int listLastTime = blogTitleList.get(blogTitleList.size() - 1).pubdate;
            idxFile.seek(0);

            // The whole list is newer than the newest cached title. New records go into a fresh
            // index file, followed by every old record copied unchanged. If the list carries
            // MORE_MARK, its marker lands between the new and old records, so getData stops at
            // that gap.
            if (listLastTime > IndexFirstTime)
            {
                idxFileNew = openNewRandomAccessFile(fileName, 0);
                idxFileNew.setLength(0);
                int index = 0;
                for (index = 0; index < blogTitleList.size(); index++)
                {
                    blogTitle = blogTitleList.get(index);
                    if (blogTitle.blogid == MORE_MARK)
                    {
                        indexC.setData(0, 0, blogTitleList
                                .get(blogTitleList.size() - 1).pubdate - 1);
                        indexC.setDataToByteBuffer(newIndexBuffer, 0);
                        idxFileNew.write(newIndexBuffer);
                        break;
                    }
                    dataBuffer = BlogTitleToByteBuffer(blogTitle);
                    if (dataBuffer == null || dataBuffer.length <= 0)
                        continue;
                    indexC.setData((int) dataFile.length(), dataBuffer.length,
                            blogTitle.pubdate);
                    indexC.setDataToByteBuffer(newIndexBuffer, 0);
                    dataFile.write(dataBuffer);
                    idxFileNew.write(newIndexBuffer);
                }
                idxFile.seek(0);
                while ((len = idxFile.read(indexBuffer, 0, INDEX_LENGTH)) == INDEX_LENGTH)
                {
                    idxFileNew.write(indexBuffer);
                }
            }
            else if (listFristTime < IndexLastTime)
            {
                // The whole list is older than the oldest cached title, so records are appended to
                // the existing index. A trailing marker is removed first because the appended
                // titles continue past it.
                idxFile.seek(idxFile.length() - INDEX_LENGTH);
                idxFile.read(indexBuffer, 0, INDEX_LENGTH);
                indexC.getDataFromBuffer(indexBuffer, 0);
                boolean bEnd = true;
                if (indexC.mStart == 0 && indexC.mLength == 0)
                {
                    idxFile.setLength(idxFile.length() - INDEX_LENGTH);
                }
                idxFile.seek(idxFile.length());
                for (int index = 0; index < blogTitleList.size(); index++)
                {
                    blogTitle = blogTitleList.get(index);
                    if (blogTitle.blogid == MORE_MARK)
                    {
                        bEnd = false;
                        break;
                    }
                    dataBuffer = BlogTitleToByteBuffer(blogTitle);
                    if (dataBuffer == null || dataBuffer.length <= 0)
                        continue;
                    indexC.setData((int) dataFile.length(), dataBuffer.length,
                            blogTitle.pubdate);
                    indexC.setDataToByteBuffer(newIndexBuffer, 0);
                    dataFile.write(dataBuffer);
                    idxFile.write(newIndexBuffer);
                }
                // With MORE_MARK in the list, a marker follows the appended titles. Without it,
                // the index ends with no marker, so getData reports nothing more after the last
                // title.
                if (!bEnd)
                {
                    // Here blogTitle is the MORE_MARK entry itself, so its own pubdate minus one
                    // is used.
                    indexC.setData(0, 0, blogTitle.pubdate - 1);
                    indexC.setDataToByteBuffer(newIndexBuffer, 0);
                    idxFile.write(newIndexBuffer);
                }
            }
            else
            {
                // The list and the cache overlap in time, so old and new records are merged by
                // pubdate, newest first, into a fresh index. crackFlag stays true while the last
                // step did not meet an old record with the same time, meaning the new list may not
                // join up with the cache. It decides whether a marker is written where the list
                // ends.
                boolean crackFlag = true;
                idxFileNew = openNewRandomAccessFile(fileName, 0);
                idxFileNew.setLength(0);
                int curPos = 0;
                blogTitle = blogTitleList.get(curPos);
                idxFile.seek(0);
                dataFile.seek(dataFile.length());
                len = idxFile.read(indexBuffer, 0, INDEX_LENGTH);
                // Runs until both sides are used up: the old index while len is 12, and the list
                // while blogTitle is non-null.
                while (len == INDEX_LENGTH || blogTitle != null)
                {
                    // The list is used up but old records remain.
                    if (len == INDEX_LENGTH && blogTitle == null)
                    {
                        // With a possible gap, a marker is written first. Marker records at the
                        // head of the remaining old index are then skipped so they are not written
                        // next to it.
                        if (crackFlag)
                        {
                            IndexClass newIndexC = new IndexClass();
                            newIndexC.setData(0, 0, blogTitleList
                                    .get(blogTitleList.size() - 1).pubdate - 1);
                            newIndexC.setDataToByteBuffer(newIndexBuffer, 0);
                            idxFileNew.write(newIndexBuffer);
                            crackFlag = false;
                            do
                            {
                                indexC.getDataFromBuffer(indexBuffer, 0);
                                if (indexC.mStart == 0 && indexC.mLength == 0)
                                {
                                    len = idxFile.read(indexBuffer, 0,
                                            INDEX_LENGTH);
                                    continue;
                                }
                                break;
                            } while (len == INDEX_LENGTH);
                            // The old index ran out while skipping markers, so the outer loop
                            // ends.
                            if (len != INDEX_LENGTH) continue;
                        }
                        idxFileNew.write(indexBuffer);
                        len = idxFile.read(indexBuffer, 0, INDEX_LENGTH);
                        continue;
                    }
                    // The old index is used up and list entries remain. Each entry is appended,
                    // and MORE_MARK becomes a marker that ends the list.
                    if (len != INDEX_LENGTH && blogTitle != null)
                    {
                        if (blogTitle.blogid == MORE_MARK)
                        {
                            IndexClass newIndexC = new IndexClass();
                            newIndexC.setData(0, 0, blogTitleList.get(
                                    blogTitleList.size() - 1).pubdate - 1);
                            newIndexC.setDataToByteBuffer(newIndexBuffer, 0);
                            idxFileNew.write(newIndexBuffer);
                            blogTitle = null;
                            continue;
                        }

                        dataBuffer = BlogTitleToByteBuffer(blogTitle);
                        if (dataBuffer == null || dataBuffer.length <= 0)
                            continue;
                        indexC.setData((int) dataFile.length(),
                                dataBuffer.length, blogTitle.pubdate);
                        indexC.setDataToByteBuffer(newIndexBuffer, 0);
                        dataFile.write(dataBuffer);
                        idxFileNew.write(newIndexBuffer);
                        curPos++;
                        if (curPos < blogTitleList.size())
                            blogTitle = blogTitleList.get(curPos);
                        else blogTitle = null;
                        continue;
                    }
                    indexC.getDataFromBuffer(indexBuffer, 0);
                    // The old record is newer. It is kept only if it is also newer than the whole
                    // new list and is not a marker; older ones fall inside the list's span and are
                    // dropped. Example: with a list from 900 down to 800, an old record at 950 is
                    // kept and one at 850 is dropped.
                    if (indexC.mPubDate > blogTitle.pubdate)
                    {
                        crackFlag = true;
                        if (indexC.mPubDate > listFristTime
                                && (indexC.mStart != 0 || indexC.mLength != 0))
                        {
                            idxFileNew.write(indexBuffer);
                        }

                        len = idxFile.read(indexBuffer, 0, INDEX_LENGTH);
                    }
                    else if (indexC.mPubDate < blogTitle.pubdate)
                    {
                        // The old record is older, so the new title goes first. Reaching MORE_MARK
                        // only ends the list and leaves crackFlag as it was.
                        if (blogTitle.blogid == MORE_MARK)
                        {
                            blogTitle = null;
                            continue;
                        }
                        crackFlag = true;
                        dataBuffer = BlogTitleToByteBuffer(blogTitle);
                        if (dataBuffer == null || dataBuffer.length <= 0)
                            continue;
                        indexC.setData((int) dataFile.length(),
                                dataBuffer.length, blogTitle.pubdate);
                        indexC.setDataToByteBuffer(newIndexBuffer, 0);
                        dataFile.write(dataBuffer);
                        idxFileNew.write(newIndexBuffer);
                        curPos++;
                        if (curPos < blogTitleList.size())
                            blogTitle = blogTitleList.get(curPos);
                        else blogTitle = null;
                    }
                    else
                    {
                        if (blogTitle.blogid == MORE_MARK)
                        {
                            blogTitle = null;
                            continue;
                        }
                        // Same pubdate: the title is re-encoded and appended in place of the old
                        // record, and both sides advance. Setting crackFlag to false records that
                        // the new list joins the cache here.
                        crackFlag = false;
                        dataBuffer = BlogTitleToByteBuffer(blogTitle);
                        if (dataBuffer != null && dataBuffer.length > 0)
                        {
                            indexC.setData((int) dataFile.length(),
                                    dataBuffer.length, blogTitle.pubdate);
                            indexC.setDataToByteBuffer(newIndexBuffer, 0);
                            dataFile.write(dataBuffer);
                            idxFileNew.write(newIndexBuffer);
                        }
                        curPos++;
                        if (curPos < blogTitleList.size())
                            blogTitle = blogTitleList.get(curPos);
                        else blogTitle = null;

                        len = idxFile.read(indexBuffer, 0, INDEX_LENGTH);
                    }
                }
            }
            ret = true;
        }
        catch (Throwable e)
        {
        }
        finally
        {
            if (idxFile != null) closeRandomAccessFile(idxFile);
            // A fresh index was written only in the prepend and merge branches. It is closed
            // before deleteOldFile runs for the index slot.
            if (idxFileNew != null)
            {
                closeRandomAccessFile(idxFileNew);
                deleteOldFile(fileName, 0);
            }
            if (dataFile != null) closeRandomAccessFile(dataFile);
        }
        return ret;
    }

    /**
     * Caps the index at INDEX_MAX_NUM records and, once the data file passes DATA_MAX_LEN,
     * rewrites both files so they hold only referenced data. A pair that fails to open or is empty
     * is deleted.
     */
    private void cleanData(String fileName)
    {
        RandomAccessFile idxFile = openRandomAccessFile(fileName, 0, false);
        RandomAccessFile idxFileNew = null;
        RandomAccessFile dataFile = openRandomAccessFile(fileName, 1, false);
        RandomAccessFile dataFileNew = null;
        try
        {
            if (idxFile == null || dataFile == null)// 打开失败，文件存储已损坏，删除
            {
                deleteFile(fileName);
                return;
            }
            if (idxFile.length() <= 0 || dataFile.length() <= 0)
            {
                deleteFile(fileName);
                return;
            }
            if (idxFile.length() > INDEX_MAX_NUM * INDEX_LENGTH)
            {
                // Records are newest first, so truncation keeps the 2000 newest and drops the
                // oldest.
                idxFile.setLength(INDEX_MAX_NUM * INDEX_LENGTH);
            }
            if (dataFile.length() > DATA_MAX_LEN)
            {
                idxFileNew = openNewRandomAccessFile(fileName, 0);
                dataFileNew = openNewRandomAccessFile(fileName, 1);
                int len = 0;
                byte[] indexBuffer = new byte[INDEX_LENGTH];
                byte[] dataBuffer = new byte[DATA_MAX_LENGTH];
                int curDataBufferLen = DATA_MAX_LENGTH;
                IndexClass indexC = new IndexClass();
                // Offsets are reassigned from the new data file's length, so live records end up
                // packed in index order. For example, records of 300 and 200 bytes get offsets 0
                // and 300. Marker records have length 0 and are not copied.
                while ((len = idxFile.read(indexBuffer, 0, INDEX_LENGTH)) == INDEX_LENGTH)
                {
                    indexC.getDataFromBuffer(indexBuffer, 0);
                    if (indexC.mLength > 0)
                    {
                        if (indexC.mLength > curDataBufferLen)
                        {
                            dataBuffer = new byte[indexC.mLength];
                            curDataBufferLen = indexC.mLength;
                        }
                        dataFile.seek(indexC.mStart);
                        int dataLen = dataFile.read(dataBuffer, 0,
                                indexC.mLength);
                        if (dataLen == indexC.mLength)
                        {
                            indexC.setData((int) dataFileNew.length(), dataLen,
                                    indexC.mPubDate);
                            indexC.setDataToByteBuffer(indexBuffer, 0);
                            idxFileNew.write(indexBuffer);
                            // The buffer may be larger than this record, so only its dataLen
                            // valid bytes are written.
                            dataFileNew.write(dataBuffer, 0, dataLen);
                            continue;
                        }
                        // A short read stops the copy, and records after it are left out of the
                        // new files.
                        break;
                    }
                }
            }
        }
        catch (IOException e)
        {
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (idxFile != null) closeRandomAccessFile(idxFile);
            if (idxFileNew != null)
            {
                closeRandomAccessFile(idxFileNew);
                deleteOldFile(fileName, 0);
            }
            if (dataFile != null) closeRandomAccessFile(dataFile);
            if (dataFileNew != null)
            {
                closeRandomAccessFile(dataFileNew);
                deleteOldFile(fileName, 1);
            }
        }
    }

    /**
     * Encodes one title under the key "blogTitle". ByteBufferToblogTitle must use the same key and
     * encode name to read it back.
     */
    private byte[] BlogTitleToByteBuffer(BlogTitle blogTitle)
    {
        byte[] newBuffer = null;
        UniAttribute uniParameter = new UniAttribute();
        uniParameter.setEncodeName("utf8");
        uniParameter.put("blogTitle", blogTitle);
        newBuffer = uniParameter.encode();
        return newBuffer;
    }

    /**
     * Decodes the buffer and casts its "blogTitle" entry; getData skips a null result.
     */
    private BlogTitle ByteBufferToblogTitle(byte[] buffer)
    {
        BlogTitle blogTitle = null;
        UniAttribute uniParameter = new UniAttribute();
        uniParameter.setEncodeName("utf8");
        uniParameter.decode(buffer);
        blogTitle = (BlogTitle) uniParameter.get("blogTitle");
        return blogTitle;
    }

    /**
     * In-memory form of one 12-byte index record. Fields hold -1 until set, and mStart and mLength
     * both 0 mark a marker record.
     */
    class IndexClass
    {
        int mStart = -1;
        int mLength = -1;
        int mPubDate = -1;

        public IndexClass() {}

        /**
         * Reads three ints from the 12 bytes at offset and returns offset + 12, so calls can be
         * chained.
         */
        public int getDataFromBuffer(byte[] buffer, int offset)
        {
            mStart = reverseByteArrayToInt(buffer, offset);
            offset += 4;
            mLength = reverseByteArrayToInt(buffer, offset);
            offset += 4;
            mPubDate = reverseByteArrayToInt(buffer, offset);
            offset += 4;
            return offset;
        }

        public void setData(int start, int length, int pubDate)
        {
            mStart = start;
            mLength = length;
            mPubDate = pubDate;
        }

        /**
         * Writes the fields in the same order getDataFromBuffer reads them and returns the offset
         * just past the 12 bytes.
         */
        public int setDataToByteBuffer(byte[] buffer, int offset)
        {
            offset = reverseIntToByteArray(mStart, buffer, offset);
            offset = reverseIntToByteArray(mLength, buffer, offset);
            offset = reverseIntToByteArray(mPubDate, buffer, offset);
            return offset;
        }
    }

}
