/*
 * Caches one user's feed list on disk as a pair of files under a path built from the uin. One is
 * an index of 12-byte entries holding a start offset, a length and a publish date, kept newest
 * first; the other holds the feed records encoded with UniAttribute. saveData first calls
 * cleanData to cap the index and compact the data. It then adds the new list at the head, at the
 * tail or merged by date, writing each new record at the end of the data file. getData walks the
 * index from the start to return feeds older than a timestamp, and replaceData points one entry at
 * a re-encoded record. An entry whose start and length are both zero is a marker, which readers
 * return as a feed named "MoreFeed".
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.QzoneFeed;

import com.tencent.q1.jce.wup.UniAttribute;
import com.tencent.qzone.view.util.DateUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FeedPassvAccess extends BaseAccess
{
  /**
   * Base name of the per-user file pair; the methods below spell out the same literal.
   */
  final String FILE_NAME = "FeedPassv";
  final String MORE_MARK = "MoreFeed";
  /**
   * One index entry is three 4-byte ints: start, length and publish date.
   */
  final int INDEX_LENGTH = 12;
  /**
   * 300 entries × 12 bytes gives the 3600-byte index cap that cleanData applies.
   */
  final int INDEX_MAX_NUM = 300;
  /**
   * 1048576 bytes (1 MiB) is the data-file size above which cleanData compacts.
   */
  final int DATA_MAX_LEN = 1048576;
  /**
   * Starting size of the record read buffer; readers enlarge it when an entry's length exceeds it.
   */
  final int DATA_MAX_LENGTH = 5120;
  /**
   * 210 × 12 = 2520, the index length that getData truncates to.
   */
  final int MAX_NUM = 210;
  /**
   * Shared instance, created by the first getInstance call.
   */
  static FeedPassvAccess mThis = null;

  public static FeedPassvAccess getInstance()
  {
    if (mThis == null)
      mThis = new FeedPassvAccess();
    return mThis;
  }

  /**
   * Delegates to the base class's file check on the relative path, e.g. uin 12345 gives "12345" +
   * separator + "FeedPassv".
   */
  public boolean cacheExsit(long uin)
  {
    String fileName = String.valueOf(uin) + File.separator + "FeedPassv";
    return super.fileExsit(fileName);
  }

  /**
   * Returns up to num feeds dated below timeStamp, in index order. When num is reached and index
   * entries remain, a "MoreFeed" item carrying the last date read is added, so the list can hold
   * num + 1 items. Every failure just ends the scan, and whatever was collected is returned.
   */
  public List<QzoneFeed> getData(long uin, int timeStamp, int num)
  {
    ArrayList<QzoneFeed> feedList = new ArrayList<QzoneFeed>();
    String fileName = String.valueOf(uin) + File.separator + "FeedPassv";
    RandomAccessFile idxFile = openRandomAccessFile(fileName, 0, true);
    RandomAccessFile dataFile = openRandomAccessFile(fileName, 1, true);
    try
    {
      if ((idxFile != null) && (dataFile != null))
      {
        long indexLen = idxFile.length();
        long dataLen = dataFile.length();
        if ((indexLen > 0L) && (dataLen > 0L))
        {
          // keep at most 210 index entries of 12 bytes
          if (indexLen > 2520L)
          {
            // The truncation is written to disk, so entries past the 210th are gone for later
            // calls too.
            idxFile.setLength(2520L);
            idxFile.length();
          }
          byte[] indexBuffer = new byte[12];
          byte[] dataBuffer = new byte[5120];
          // Tracks the buffer's capacity; the buffer is only ever replaced by a larger one.
          int curDataMaxLen = 5120;
          IndexClass indexC = new IndexClass();
          idxFile.seek(0L);
          while (true)
          {
            // A short read means the index ended or has a partial trailing entry, and it ends the
            // scan.
            int len = idxFile.read(indexBuffer, 0, 12);
            if (len != 12)
              break;
            indexC.getDataFromBuffer(indexBuffer, 0);
            // Entries dated at or after timeStamp are skipped rather than ending the scan.
            if (indexC.mPubDate < timeStamp)
            {
              // an entry with zero start and length is the "MoreFeed" marker
              if ((indexC.mStart == 0) && (indexC.mLength == 0))
              {
                QzoneFeed moreFeed = new QzoneFeed();
                moreFeed.feedname = "MoreFeed";
                moreFeed.pubdate = indexC.mPubDate;
                feedList.add(moreFeed);
                break;
              }
              // stop at entries older than 168 hours or pointing past the data file
              if ((DateUtil.getHourOffset(indexC.mPubDate) > 168L) || (indexC.mStart + indexC.mLength > dataLen))
                break;
              // E.g. an 8000-byte record replaces the 5120-byte buffer with an 8000-byte one.
              if (indexC.mLength > curDataMaxLen)
              {
                curDataMaxLen = indexC.mLength;
                dataBuffer = new byte[curDataMaxLen];
              }
              dataFile.seek(indexC.mStart);
              int dataReadLen = dataFile.read(dataBuffer, 0, indexC.mLength);
              if (dataReadLen != indexC.mLength)
                break;
              // A record that decodes to null is left out, but the scan still moves on.
              QzoneFeed feed = ByteBufferTofeed(dataBuffer);
              if (feed != null)
                feedList.add(feed);
              if (feedList.size() >= num)
              {
                // A pointer below the length means at least one more index entry follows, which
                // may itself be a marker.
                if (idxFile.getFilePointer() < idxFile.length())
                {
                  QzoneFeed moreFeed = new QzoneFeed();
                  moreFeed.feedname = "MoreFeed";
                  moreFeed.pubdate = indexC.mPubDate;
                  feedList.add(moreFeed);
                }
                break;
              }
            }
          }
        }
      }
      else
      {
        // If either file fails to open, this uin's cache is deleted.
        deleteFile(fileName);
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
    if (idxFile != null)
      closeRandomAccessFile(idxFile);
    if (dataFile != null)
      closeRandomAccessFile(dataFile);
    return feedList;
  }

  /**
   * Returns false for a null or empty list. Otherwise it returns true only if both files open and
   * the writes finish without any Throwable, which is swallowed. The list is taken as newest
   * first, since its first and last dates serve as its upper and lower bounds.
   */
  public boolean saveData(List<QzoneFeed> feedList, long uin)
  {
    boolean ret = false;
    if ((feedList == null) || (feedList.size() == 0))
    {
      ret = false;
    }
    else
    {
      String fileName = String.valueOf(uin) + File.separator + "FeedPassv";
      // Compaction runs before the handles open, so every offset read below refers to the
      // compacted data file.
      cleanData(fileName);
      RandomAccessFile idxFile = openRandomAccessFile(fileName, 0, false);
      RandomAccessFile idxFileNew = null;
      RandomAccessFile dataFile = openRandomAccessFile(fileName, 1, false);
      try
      {
        if ((idxFile != null) && (dataFile != null))
        {
          byte[] indexBuffer = new byte[12];
          byte[] newIndexBuffer = new byte[12];
          IndexClass indexC = new IndexClass();
          QzoneFeed feed = null;
          // If either file is empty, both are reset and the list is written from scratch.
          if ((idxFile.length() == 0L) || (dataFile.length() == 0L))
          {
            idxFile.setLength(0L);
            dataFile.setLength(0L);
            for (int i = 0; i < feedList.size(); i++)
            {
              QzoneFeed feed1 = feedList.get(i);
              // A marker item writes an entry with zero start and length plus its date, and ends
              // the list; items after it are not stored.
              if (feed1.feedname.compareToIgnoreCase("MoreFeed") == 0)
              {
                indexC.setData(0, 0, feed1.pubdate);
                indexC.setDataToByteBuffer(newIndexBuffer, 0);
                idxFile.write(newIndexBuffer);
                break;
              }
              byte[] dataBuffer = feedToByteBuffer(feed1);
              if ((dataBuffer != null) && (dataBuffer.length > 0))
              {
                // The start is the data file's length before this write. E.g. with 2000 bytes
                // present, the record gets start 2000 and fills 2000 up to 2000 + length.
                indexC.setData((int)dataFile.length(), dataBuffer.length, feed1.pubdate);
                indexC.setDataToByteBuffer(newIndexBuffer, 0);
                dataFile.write(dataBuffer);
                idxFile.write(newIndexBuffer);
              }
            }
          }
          else
          {
            idxFile.seek(0L);
            // Moves the data pointer to the end, so each write lands at the offset its entry
            // records.
            dataFile.seek((int)dataFile.length());
            idxFile.seek(0L);
            // The first entry gives the cache's newest date and the last entry its oldest.
            idxFile.read(indexBuffer, 0, 12);
            indexC.getDataFromBuffer(indexBuffer, 0);
            int indexFirstTime = indexC.mPubDate;
            idxFile.seek(idxFile.length() - 12L);
            idxFile.read(indexBuffer, 0, 12);
            indexC.getDataFromBuffer(indexBuffer, 0);
            int indexLastTime = indexC.mPubDate;
            int listFirstTime = feedList.get(0).pubdate;
            int listLastTime = feedList.get(-1 + feedList.size()).pubdate;
            idxFile.seek(0L);
            int len;
            // With the cache spanning 500 down to 100, a list 900..600 takes this branch, 90..40
            // takes the append branch and 700..300 the merge. A list whose newest date equals 500
            // matches no branch, so nothing is written, yet true is returned.
            if (listLastTime > indexFirstTime)
            {
              // the whole list is newer than the cache: write it first, then the old index
              idxFileNew = openNewRandomAccessFile(fileName, 0);
              idxFileNew.setLength(0L);
              for (int i = 0; i < feedList.size(); i++)
              {
                feed = feedList.get(i);
                if (feed.feedname.compareToIgnoreCase("MoreFeed") == 0)
                {
                  indexC.setData(0, 0, feed.pubdate);
                  indexC.setDataToByteBuffer(newIndexBuffer, 0);
                  idxFileNew.write(newIndexBuffer);
                  break;
                }
                byte[] dataBuffer = feedToByteBuffer(feed);
                if ((dataBuffer != null) && (dataBuffer.length > 0))
                {
                  indexC.setData((int)dataFile.length(), dataBuffer.length, feed.pubdate);
                  indexC.setDataToByteBuffer(newIndexBuffer, 0);
                  dataFile.write(dataBuffer);
                  idxFileNew.write(newIndexBuffer);
                }
              }
              // Old entries, a marker included, are copied unchanged after the new ones, since
              // their data offsets stay valid.
              idxFile.seek(0L);
              len = idxFile.read(indexBuffer, 0, 12);
              while (len == 12)
              {
                idxFileNew.write(indexBuffer);
                len = idxFile.read(indexBuffer, 0, 12);
              }
            }
            else
            {
              if (listFirstTime < indexLastTime)
              {
                // the list is older than the cache: append it, dropping a trailing marker first
                idxFile.seek(idxFile.length() - 12L);
                idxFile.read(indexBuffer, 0, 12);
                indexC.getDataFromBuffer(indexBuffer, 0);
                if ((indexC.mStart == 0) && (indexC.mLength == 0))
                  idxFile.setLength(idxFile.length() - 12L);
                // After the truncation the pointer moves to the new end, so the new entries follow
                // the last real one.
                idxFile.seek(idxFile.length());
                boolean bEnd = true;
                for (int i = 0; i < feedList.size(); i++)
                {
                  feed = feedList.get(i);
                  if (feed.feedname.compareToIgnoreCase("MoreFeed") == 0)
                  {
                    bEnd = false;
                    break;
                  }
                  byte[] dataBuffer = feedToByteBuffer(feed);
                  if ((dataBuffer != null) && (dataBuffer.length > 0))
                  {
                    indexC.setData((int)dataFile.length(), dataBuffer.length, feed.pubdate);
                    indexC.setDataToByteBuffer(newIndexBuffer, 0);
                    dataFile.write(dataBuffer);
                    idxFile.write(newIndexBuffer);
                  }
                }
                // If the list stopped at a marker, a new marker is written dated one below that
                // marker item's own date.
                if (!bEnd)
                {
                  indexC.setData(0, 0, -1 + feed.pubdate);
                  indexC.setDataToByteBuffer(newIndexBuffer, 0);
                  idxFile.write(newIndexBuffer);
                }
              }
              else if (listFirstTime != indexFirstTime)
              {
                // the list overlaps the cache: merge both by publish date into a new index
                boolean crackFlag = true;
                idxFileNew = openNewRandomAccessFile(fileName, 0);
                idxFileNew.setLength(0L);
                int curPos = 0;
                QzoneFeed feed1 = feedList.get(curPos);
                idxFile.seek(0L);
                dataFile.seek(dataFile.length());
                len = idxFile.read(indexBuffer, 0, 12);
                // Runs while either side has something left: an old entry in indexBuffer (len ==
                // 12) or the list item feed1.
                while ((len == 12) || (feed1 != null))
                {
                  if ((len == 12) && (feed1 == null))
                  {
                    // If the list runs out without ever meeting an equal date, one marker, dated
                    // one below the list's last item, is put between the list's entries and the
                    // older cached ones.
                    if (crackFlag)
                    {
                      IndexClass newIndexC = new IndexClass();
                      newIndexC.setData(0, 0, -1 + feedList.get(-1 + feedList.size()).pubdate);
                      newIndexC.setDataToByteBuffer(newIndexBuffer, 0);
                      idxFileNew.write(newIndexBuffer);
                      crackFlag = false;
                    }
                    idxFileNew.write(indexBuffer);
                    len = idxFile.read(indexBuffer, 0, 12);
                    continue;
                  }
                  if ((len != 12) && (feed1 != null))
                  {
                    // The old index has run out, so the rest of the list is written as it is.
                    if (feed1.feedname.compareToIgnoreCase("MoreFeed") == 0)
                    {
                      indexC.setData(0, 0, feed1.pubdate);
                      indexC.setDataToByteBuffer(newIndexBuffer, 0);
                      idxFileNew.write(newIndexBuffer);
                      feed1 = null;
                      continue;
                    }
                    byte[] dataBuffer = feedToByteBuffer(feed1);
                    if ((dataBuffer != null) && (dataBuffer.length > 0))
                    {
                      indexC.setData((int)dataFile.length(), dataBuffer.length, feed1.pubdate);
                      indexC.setDataToByteBuffer(newIndexBuffer, 0);
                      dataFile.write(dataBuffer);
                      idxFileNew.write(newIndexBuffer);
                    }
                    curPos++;
                    if (curPos < feedList.size())
                      feed1 = feedList.get(curPos);
                    else
                      feed1 = null;
                    continue;
                  }
                  indexC.getDataFromBuffer(indexBuffer, 0);
                  // The cached entry is newer than the list item. It is kept only if it falls
                  // outside the list's date range and is not a marker, so entries inside that
                  // range are dropped.
                  if (indexC.mPubDate > feed1.pubdate)
                  {
                    if (((indexC.mPubDate > listFirstTime) || (indexC.mPubDate < listLastTime)) && ((indexC.mStart != 0) || (indexC.mLength != 0)))
                      idxFileNew.write(indexBuffer);
                    len = idxFile.read(indexBuffer, 0, 12);
                    continue;
                  }
                  // The list item is newer, so it is written first, and the same cached entry is
                  // compared again with the next item.
                  if (indexC.mPubDate < feed1.pubdate)
                  {
                    // A marker in the list ends the list side; the remaining cached entries go
                    // through the first branch of the loop.
                    if (feed1.feedname.compareToIgnoreCase("MoreFeed") == 0)
                    {
                      feed1 = null;
                      continue;
                    }
                    byte[] dataBuffer = feedToByteBuffer(feed1);
                    if ((dataBuffer != null) && (dataBuffer.length > 0))
                    {
                      indexC.setData((int)dataFile.length(), dataBuffer.length, feed1.pubdate);
                      indexC.setDataToByteBuffer(newIndexBuffer, 0);
                      dataFile.write(dataBuffer);
                      idxFileNew.write(newIndexBuffer);
                      curPos++;
                      if (curPos < feedList.size())
                      {
                        feed1 = feedList.get(curPos);
                        continue;
                      }
                      feed1 = null;
                    }
                    continue;
                  }
                  // Equal dates: the list item takes the cached entry's place and both sides
                  // advance. This match also suppresses the gap marker.
                  if (indexC.mPubDate == feed1.pubdate)
                    crackFlag = false;
                  if (feed1.feedname.compareToIgnoreCase("MoreFeed") == 0)
                  {
                    feed1 = null;
                    continue;
                  }
                  byte[] dataBuffer = feedToByteBuffer(feed1);
                  if ((dataBuffer != null) && (dataBuffer.length > 0))
                  {
                    indexC.setData((int)dataFile.length(), dataBuffer.length, feed1.pubdate);
                    indexC.setDataToByteBuffer(newIndexBuffer, 0);
                    dataFile.write(dataBuffer);
                    idxFileNew.write(newIndexBuffer);
                    curPos++;
                    if (curPos < feedList.size())
                      feed1 = feedList.get(curPos);
                    else
                      feed1 = null;
                    len = idxFile.read(indexBuffer, 0, 12);
                  }
                }
              }
            }
          }
          ret = true;
        }
        else
        {
          // If either file fails to open, both are deleted instead of written.
          deleteFile(fileName);
        }
      }
      catch (Throwable e)
      {
      }
      finally
      {
        if (idxFile != null)
          closeRandomAccessFile(idxFile);
        // The new index is closed before deleteOldFile runs for mode 0.
        if (idxFileNew != null)
        {
          closeRandomAccessFile(idxFileNew);
          deleteOldFile(fileName, 0);
        }
        if (dataFile != null)
          closeRandomAccessFile(dataFile);
      }
    }
    return ret;
  }

  /**
   * Searches for entries dated feed.pubdate and decodes each record. At the first whose date,
   * opuin and feedname all match, it appends feed's new encoding to the data file and points that
   * same entry at it. The old bytes stay in the data file until cleanData compacts it. A null feed
   * does nothing.
   */
  public void replaceData(QzoneFeed feed, long uin)
  {
    if (feed != null)
    {
      String fileName = String.valueOf(uin) + File.separator + "FeedPassv";
      RandomAccessFile idxFile = openRandomAccessFile(fileName, 0, false);
      RandomAccessFile dataFile = openRandomAccessFile(fileName, 1, false);
      try
      {
        byte[] indexBuffer = new byte[12];
        byte[] dataBuffer = new byte[5120];
        int curDataMaxLen = 5120;
        IndexClass indexC = new IndexClass();
        int len = idxFile.read(indexBuffer, 0, 12);
        while (len == 12)
        {
          indexC.getDataFromBuffer(indexBuffer, 0);
          if (feed.pubdate == indexC.mPubDate)
          {
            // An entry that points past the end of the data file ends the search.
            if (indexC.mStart + indexC.mLength > dataFile.length())
              break;
            if (indexC.mLength > curDataMaxLen)
            {
              curDataMaxLen = indexC.mLength;
              dataBuffer = new byte[curDataMaxLen];
            }
            dataFile.seek(indexC.mStart);
            len = dataFile.read(dataBuffer, 0, indexC.mLength);
            if (len != indexC.mLength)
              break;
            QzoneFeed tmpFeed = ByteBufferTofeed(dataBuffer);
            if (tmpFeed == null)
              break;
            if ((feed.pubdate == tmpFeed.pubdate) && (feed.opuin == tmpFeed.opuin) && (feed.feedname.compareToIgnoreCase(tmpFeed.feedname) == 0))
            {
              // append the new data and point the existing index entry at it
              dataBuffer = feedToByteBuffer(feed);
              if ((dataBuffer != null) && (dataBuffer.length > 0))
              {
                indexC.setData((int)dataFile.length(), dataBuffer.length, feed.pubdate);
                indexC.setDataToByteBuffer(indexBuffer, 0);
                dataFile.seek(dataFile.length());
                dataFile.write(dataBuffer);
                // The last index read moved the pointer past this entry, so stepping back 12 bytes
                // overwrites that same entry.
                idxFile.seek(idxFile.getFilePointer() - 12L);
                idxFile.write(indexBuffer);
                break;
              }
              continue;
            }
          }
          len = idxFile.read(indexBuffer, 0, 12);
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
        if (idxFile != null)
          closeRandomAccessFile(idxFile);
        if (dataFile != null)
          closeRandomAccessFile(dataFile);
      }
    }
  }

  /**
   * Missing or empty files remove the cache. Otherwise the index is capped at 3600 bytes, and once
   * the data passes 1 MiB, the records still referenced are copied into new files.
   */
  private void cleanData(String fileName)
  {
    RandomAccessFile idxFile = openRandomAccessFile(fileName, 0, false);
    RandomAccessFile idxFileNew = null;
    RandomAccessFile dataFile = openRandomAccessFile(fileName, 1, false);
    RandomAccessFile dataFileNew = null;
    try
    {
      if ((idxFile == null) || (dataFile == null))
      {
        deleteFile(fileName);
        return;
      }
      if ((idxFile.length() <= 0L) || (dataFile.length() <= 0L))
      {
        deleteFile(fileName);
        return;
      }
      if (idxFile.length() > 3600L)
        idxFile.setLength(3600L);
      if (dataFile.length() > 1048576L)
      {
        // rewrite the files, copying only the data still referenced by the index
        idxFileNew = openNewRandomAccessFile(fileName, 0);
        dataFileNew = openNewRandomAccessFile(fileName, 1);
        byte[] indexBuffer = new byte[12];
        byte[] dataBuffer = new byte[5120];
        int curDataBufferLen = 5120;
        IndexClass indexC = new IndexClass();
        while (idxFile.read(indexBuffer, 0, 12) == 12)
        {
          indexC.getDataFromBuffer(indexBuffer, 0);
          // Markers have length 0, so they are skipped and do not reach the new index.
          if (indexC.mLength > 0)
          {
            if (indexC.mLength > curDataBufferLen)
            {
              curDataBufferLen = indexC.mLength;
              dataBuffer = new byte[curDataBufferLen];
            }
            dataFile.seek(indexC.mStart);
            int dataLen = dataFile.read(dataBuffer, 0, indexC.mLength);
            // A short read stops the copy; entries after it are not carried into the new files.
            if (dataLen != indexC.mLength)
              break;
            // Starts are renumbered from 0 in the new data file. E.g. records of 300 and 200 bytes
            // get starts 0 and 300, keeping their lengths and dates.
            indexC.setData((int)dataFileNew.length(), dataLen, indexC.mPubDate);
            indexC.setDataToByteBuffer(indexBuffer, 0);
            idxFileNew.write(indexBuffer);
            dataFileNew.write(dataBuffer, 0, dataLen);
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
      if (idxFile != null)
        closeRandomAccessFile(idxFile);
      if (idxFileNew != null)
      {
        closeRandomAccessFile(idxFileNew);
        deleteOldFile(fileName, 0);
      }
      if (dataFile != null)
        closeRandomAccessFile(dataFile);
      if (dataFileNew != null)
      {
        closeRandomAccessFile(dataFileNew);
        deleteOldFile(fileName, 1);
      }
    }
  }

  /**
   * Puts the feed under the key "feed" with utf8 as the encode name and encodes it. A null feed
   * gives null, which callers treat as nothing to store.
   */
  private byte[] feedToByteBuffer(QzoneFeed feed)
  {
    byte[] newBuffer;
    if (feed == null)
    {
      newBuffer = null;
    }
    else
    {
      UniAttribute uniParameter = new UniAttribute();
      uniParameter.setEncodeName("utf8");
      uniParameter.put("feed", feed);
      newBuffer = uniParameter.encode();
    }
    return newBuffer;
  }

  /**
   * The reverse of feedToByteBuffer. Callers pass their reused read buffer, which can be longer
   * than the record it holds.
   */
  private QzoneFeed ByteBufferTofeed(byte[] buffer)
  {
    UniAttribute uniParameter = new UniAttribute();
    uniParameter.setEncodeName("utf8");
    uniParameter.decode(buffer);
    QzoneFeed feed = (QzoneFeed)uniParameter.get("feed");
    return feed;
  }

  /**
   * One 12-byte index entry, converted field by field in the order start, length, pubdate through
   * the base class's reverse int conversions.
   */
  class IndexClass
  {
    /**
     * Each field is -1 until it is filled; a start and length of 0 mark a marker entry.
     */
    int mStart = -1;
    int mLength = -1;
    int mPubDate = -1;

    public IndexClass()
    {
    }

    /**
     * Returns the offset just past the entry, e.g. 0 in gives 12 out.
     */
    public int getDataFromBuffer(byte[] buffer, int offset)
    {
      this.mStart = reverseByteArrayToInt(buffer, offset);
      offset += 4;
      this.mLength = reverseByteArrayToInt(buffer, offset);
      offset += 4;
      this.mPubDate = reverseByteArrayToInt(buffer, offset);
      offset += 4;
      return offset;
    }

    public void setData(int start, int length, int pubdate)
    {
      this.mStart = start;
      this.mLength = length;
      this.mPubDate = pubdate;
    }

    /**
     * Writes the three fields into buffer and returns the offset after them, offset + 12.
     */
    public int setDataToByteBuffer(byte[] buffer, int offset)
    {
      offset = reverseIntToByteArray(this.mStart, buffer, offset);
      offset = reverseIntToByteArray(this.mLength, buffer, offset);
      offset = reverseIntToByteArray(this.mPubDate, buffer, offset);
      return offset;
    }
  }
}
