/*
 * Keeps a per-account disk cache of feeds as a pair of files. The index file holds 12-byte entries
 * (data offset, length, publish date), newest date first. The data file holds UniAttribute-encoded
 * feed records, only ever appended. getData walks the index from the top and decodes feeds older
 * than a caller-given timestamp, adding a "MoreFeed" placeholder when it stops early. saveData
 * first calls cleanData to cap the index and compact an oversized data file, then writes,
 * prepends, appends or merges the new list by publish date. An index entry with zero start and
 * zero length stands for a MoreFeed placeholder rather than a stored record.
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

public class FeedInitvAccess extends BaseAccess
{
  final String FILE_NAME = "FeedInitv";
  final String MORE_MARK = "MoreFeed";
  /**
   * Every index entry is three ints, so 12 bytes. The byte caps used below are entry counts: 3000
   * bytes is 250 entries in getData, and 3600 bytes is 300 entries in cleanData.
   */
  final int INDEX_LENGTH = 12;
  final int INDEX_MAX_NUM = 300;
  /**
   * Once the data file grows past this many bytes (1 MiB), cleanData copies only the records still
   * indexed into new files.
   */
  final int DATA_MAX_LEN = 1048576;
  /**
   * Starting size of the read buffer; it is replaced with a larger one whenever an entry's length
   * exceeds it.
   */
  final int DATA_MAX_LENGTH = 5120;
  final int MAX_NUM = 250;
  /**
   * Lazily created shared instance returned by getInstance.
   */
  static FeedInitvAccess mThis = null;

  public static FeedInitvAccess getInstance()
  {
    if (mThis == null)
      mThis = new FeedInitvAccess();
    return mThis;
  }

  public boolean cacheExsit(long uin)
  {
    String fileName = String.valueOf(uin) + File.separator + "FeedInitv";
    return super.fileExsit(fileName);
  }

  /**
   * Returns feeds published strictly before timeStamp, in index order, up to num real feeds. Any
   * IO or decode failure is swallowed, and whatever was collected so far is returned.
   */
  public List<QzoneFeed> getData(long uin, int timeStamp, int num)
  {
    ArrayList<QzoneFeed> feedList = new ArrayList<QzoneFeed>();
    String fileName = String.valueOf(uin) + File.separator + "FeedInitv";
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
          // Caps the index at 250 entries before reading, so older entries past that point are
          // dropped for good.
          if (indexLen > 3000L)
            idxFile.setLength(3000L);
          byte[] indexBuffer = new byte[12];
          byte[] dataBuffer = new byte[5120];
          int curDataMaxLen = 5120;
          IndexClass indexC = new IndexClass();
          idxFile.seek(0L);
          int len;
          while (true)
          {
            len = idxFile.read(indexBuffer, 0, 12);
            if (len != 12)
              break;
            indexC.getDataFromBuffer(indexBuffer, 0);
            // Marker entries hold no data. They and entries at or after timeStamp are skipped
            // without counting toward num.
            if ((indexC.mPubDate >= timeStamp) || ((indexC.mStart == 0) && (indexC.mLength == 0)))
              continue;
            // entries older than 168 hours end the read
            if (DateUtil.getHourOffset(indexC.mPubDate) > 168L)
              break;
            // An entry pointing past the end of the data file ends the whole read rather than
            // being skipped.
            if (indexC.mStart + indexC.mLength > dataLen)
              break;
            if (indexC.mLength > curDataMaxLen)
            {
              dataBuffer = new byte[indexC.mLength];
              curDataMaxLen = indexC.mLength;
            }
            dataFile.seek(indexC.mStart);
            len = dataFile.read(dataBuffer, 0, indexC.mLength);
            if (len != indexC.mLength)
              break;
            // The reused buffer is handed over whole; null results from decoding are simply not
            // added.
            QzoneFeed feed = ByteBufferTofeed(dataBuffer);
            if (feed != null)
              feedList.add(feed);
            if (feedList.size() < num)
              continue;
            // When num feeds are collected and more index bytes remain, a placeholder is appended
            // dated with the last feed's date, e.g. stopping at date 500 yields a MoreFeed with
            // pubdate 500. If the index is exhausted, no placeholder is added.
            if (idxFile.getFilePointer() >= idxFile.length())
              break;
            QzoneFeed moreFeed = new QzoneFeed();
            moreFeed.feedname = "MoreFeed";
            moreFeed.pubdate = indexC.mPubDate;
            feedList.add(moreFeed);
            break;
          }
        }
      }
      else
        deleteFile(fileName);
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
   * Returns true only when the chosen write path finishes without throwing. An empty or null list,
   * a file that fails to open, or any exception leaves it false. The list is expected newest
   * first, optionally ending with a MoreFeed placeholder.
   */
  public boolean saveData(List<QzoneFeed> feedList, long uin)
  {
    boolean ret = false;
    if ((feedList == null) || (feedList.size() == 0))
      return ret;

    String fileName = String.valueOf(uin) + File.separator + "FeedInitv";
    cleanData(fileName);
    RandomAccessFile IndexFile = openRandomAccessFile(fileName, 0, false);
    RandomAccessFile IndexFileNew = null;
    RandomAccessFile DataFile = openRandomAccessFile(fileName, 1, false);
    try
    {
      byte[] indexBuffer = new byte[12];
      byte[] newIndexBuffer = new byte[12];

      IndexClass iIndex = new IndexClass();   // 12byte 数据内容的封装 mStart mLength mPubDate(发表日期)
      QzoneFeed iFeed = null;
      if ((IndexFile == null) || (DataFile == null))
      {
        deleteFile(fileName);
      }
      else
      {
        // First write, or one of the files is empty: both are reset and the list is written in
        // order.
        if ((IndexFile.length() == 0L) || (DataFile.length() == 0L))
        {
          // 首次写入缓存
          IndexFile.setLength(0L);
          DataFile.setLength(0L);
          for (int j = 0; j < feedList.size(); j++)
          {
            iFeed = feedList.get(j);
            if (iFeed.feedname.compareToIgnoreCase("MoreFeed") == 0)
            {
              // The marker is dated one below the last list element's pubdate, and nothing after
              // the placeholder is written.
              iIndex.setData(0, 0, feedList.get(feedList.size() - 1).pubdate - 1);
              iIndex.setDataToByteBuffer(newIndexBuffer, 0);
              IndexFile.write(newIndexBuffer);
              break;
            }
            byte[] ss = feedToByteBuffer(iFeed);
            if ((ss != null) && (ss.length > 0))
            {
              // The offset is the current data length, so each record lands at the end of the data
              // file.
              iIndex.setData((int)DataFile.length(), ss.length, iFeed.pubdate);
              iIndex.setDataToByteBuffer(newIndexBuffer, 0);
              DataFile.write(ss);
              IndexFile.write(newIndexBuffer);
            }
          }
        }
        else
        {
          IndexFile.seek(0L);
          DataFile.seek((int)DataFile.length());

          IndexFile.seek(0L);

          IndexFile.read(indexBuffer, 0, 12);
          iIndex.getDataFromBuffer(indexBuffer, 0);
          int IndexFirstTime = iIndex.mPubDate;   //newest time

          // Reads the final index entry to learn the oldest cached date; it may be a marker, whose
          // date is still used.
          IndexFile.seek(IndexFile.length() - 12);
          IndexFile.read(indexBuffer, 0, 12);      // 读取最后12byte.
          iIndex.getDataFromBuffer(indexBuffer, 0);
          int IndexLastTime = iIndex.mPubDate;

          int listFristTime = feedList.get(0).pubdate;
          int listLastTime = feedList.get(feedList.size() - 1).pubdate;
          IndexFile.seek(0L);
          int len;

          // The whole list is newer than the newest cached entry. A .new index gets the list
          // first, then every old entry copied unchanged.
          if (listLastTime > IndexFirstTime)  // 如果本次数据最后一条日期 > 已缓存最新一条日期
          {
            IndexFileNew = openNewRandomAccessFile(fileName, 0);// .new
            IndexFileNew.setLength(0L);

            for (int j = 0; j < feedList.size(); j++)
            {
              iFeed = feedList.get(j);

              if (iFeed.feedname.compareToIgnoreCase("MoreFeed") == 0)
              {
                // Unlike the first-write path, this marker keeps the placeholder's own pubdate.
                iIndex.setData(0, 0, iFeed.pubdate);
                iIndex.setDataToByteBuffer(newIndexBuffer, 0);
                IndexFileNew.write(newIndexBuffer);
                break;
              }

              byte[] ss = feedToByteBuffer(iFeed);
              if ((ss == null) || (ss.length <= 0))
              {
                continue;
              }

              iIndex.setData((int)DataFile.length(), ss.length, iFeed.pubdate);
              iIndex.setDataToByteBuffer(newIndexBuffer, 0);

              DataFile.write(ss);
              IndexFileNew.write(newIndexBuffer);
            }

            // 再把旧索引抄写到新索引之后
            IndexFile.seek(0L);
            len = IndexFile.read(indexBuffer, 0, 12);
            while (len == 12)
            {
              IndexFileNew.write(indexBuffer);
              len = IndexFile.read(indexBuffer, 0, 12);
            }
          }
          else if (listFristTime < IndexLastTime)  // 本次数据全部早于已缓存最后一条，则在indexfile末端追加数据
          {
            IndexFile.seek(IndexFile.length() - 12);
            IndexFile.read(indexBuffer, 0, 12);
            iIndex.getDataFromBuffer(indexBuffer, 0);

            // A trailing marker is removed first, so the appended feeds follow the last real entry
            // directly.
            if ((iIndex.mStart == 0) && (iIndex.mLength == 0)) { //有更多标记,最后一条is 12byte的 0
              IndexFile.setLength(IndexFile.length() - 12);
            }

            IndexFile.seek(IndexFile.length());
            boolean bEnd = true;

            for (int j = 0; j < feedList.size(); j++)
            {
              iFeed = feedList.get(j);

              if (iFeed.feedname.compareToIgnoreCase("MoreFeed") == 0)
              {
                bEnd = false;
                break;
              }

              byte[] ss = feedToByteBuffer(iFeed);

              if ((ss == null) || (ss.length <= 0))
              {
                continue;
              }
              iIndex.setData((int)DataFile.length(), ss.length, iFeed.pubdate);
              iIndex.setDataToByteBuffer(newIndexBuffer, 0);
              DataFile.write(ss);
              IndexFile.write(newIndexBuffer);
            }

            // iFeed still refers to the placeholder here, so the new trailing marker is dated one
            // below it. A list without a placeholder leaves no marker at the end.
            if (!bEnd)  // 本次数据带有更多标记时，末尾追加一个更多标志
            {
              int sesId = iFeed.pubdate - 1;
              iIndex.setData(0, 0, sesId);
              iIndex.setDataToByteBuffer(newIndexBuffer, 0);
              IndexFile.write(newIndexBuffer);
            }
          }
          else if (listFristTime != IndexFirstTime)      //插入类
          {
            boolean crackFlag = true;
            IndexFileNew = openNewRandomAccessFile(fileName, 0);//.new文件
            IndexFileNew.setLength(0L);
            int r = 0;
            QzoneFeed ci = feedList.get(r);// 本次要插入的第一条数据
            IndexFile.seek(0L);
            DataFile.seek(DataFile.length());
            len = IndexFile.read(indexBuffer, 0, 12);// 开始读取缓存中第一条数据
            // Two cursors walk newest first: indexBuffer over the cache and ci over the list.
            // Example: with cache 100,90,80 and list 95,90,85, 100 is copied, 95 is written, the
            // cached 90 is kept, 85 is written, and then 80 is copied. The result is
            // 100,95,90,85,80 with no marker, since the dates matched at 90.
            while ((len == 12) || (ci != null))
            {
              if ((len == 12) && (ci == null))
              {
                // Before the first leftover cached entry, a "more" marker is written once, dated
                // just below the new list's oldest feed. If any date matched a cached entry, crackFlag
                // was cleared and no marker is written.
                if (crackFlag)
                {
                  IndexClass idx2 = new IndexClass();
                  int sesId = feedList.get(feedList.size() - 1).pubdate - 1;
                  idx2.setData(0, 0, sesId);
                  idx2.setDataToByteBuffer(newIndexBuffer, 0);
                  IndexFileNew.write(newIndexBuffer);
                  crackFlag = false;
                }
                IndexFileNew.write(indexBuffer); //处理完新获取的Feed之后，抄写所有缓存数据到新的indexNew文档中去。
                len = IndexFile.read(indexBuffer, 0, 12);
              }
              else
              {
                if (len == 12)
                  iIndex.getDataFromBuffer(indexBuffer, 0);
                else
                  iIndex.setData(0, 0, Integer.MIN_VALUE); // 缓存已读完，其余数据追加到末尾

                if (iIndex.mPubDate > ci.pubdate)
                {
                  // A newer cached entry is kept only if it lies outside the list's date range and
                  // is not a marker. Entries inside the range are dropped because the list
                  // replaces them.
                  if ((iIndex.mPubDate > listFristTime || iIndex.mPubDate < listLastTime) && (iIndex.mStart != 0 || iIndex.mLength != 0))
                  {
                    IndexFileNew.write(indexBuffer);
                  }
                  len = IndexFile.read(indexBuffer, 0, 12);
                }
                else if (iIndex.mPubDate < ci.pubdate)
                {
                  // Reaching the placeholder ends the list side; leftover cache entries are then
                  // copied by the branch above.
                  if (ci.feedname.compareToIgnoreCase("MoreFeed") == 0)
                  {
                    ci = null;
                  }
                  else
                  {
                    byte[] ss = feedToByteBuffer(ci);
                    if ((ss != null) && (ss.length > 0))
                    {
                      iIndex.setData((int)DataFile.length(), ss.length, ci.pubdate);
                      iIndex.setDataToByteBuffer(newIndexBuffer, 0);
                      DataFile.write(ss);
                      IndexFileNew.write(newIndexBuffer);
                      r++;
                      if (r < feedList.size())
                      {
                        ci = feedList.get(r);
                      }
                      else
                      {
                        ci = null;
                      }
                    }
                  }
                }
                else
                {
                  // Equal dates keep the cached entry and its existing data, and the list feed is
                  // not re-encoded.
                  crackFlag = false;
                  IndexFileNew.write(indexBuffer);
                  r++;
                  if (r < feedList.size())
                  {
                    ci = feedList.get(r);
                  }
                  else
                  {
                    ci = null;
                  }
                  len = IndexFile.read(indexBuffer, 0, 12);
                }
              }
            }
          }
        }
        ret = true;
      }
    }
    catch (Throwable e)
    {
    }
    finally
    {
      // The index-kind deleteOldFile call runs only when a .new index was opened on one of the
      // rebuilding paths.
      if (IndexFile != null)
        closeRandomAccessFile(IndexFile);
      if (IndexFileNew != null)
      {
        closeRandomAccessFile(IndexFileNew);
        deleteOldFile(fileName, 0);
      }
      if (DataFile != null)
        closeRandomAccessFile(DataFile);
    }
    return ret;
  }

  /**
   * Enforces the size caps before each save. Empty or unopenable files cause the account's cache
   * to be deleted.
   */
  private void cleanData(String fileName)
  {
    RandomAccessFile idxFile = openRandomAccessFile(fileName, 0, false);
    RandomAccessFile idxFileNew = null;
    RandomAccessFile dataFile = openRandomAccessFile(fileName, 1, false);
    RandomAccessFile dataFileNew = null;
    try
    {
      if ((idxFile != null) && (dataFile != null))
      {
        if ((idxFile.length() > 0L) && (dataFile.length() > 0L))
        {
          // Truncation keeps the newest 300 entries, since entries are ordered newest first.
          if (idxFile.length() > 3600L)
            idxFile.setLength(3600L);
          // data file too large: copy the indexed records into new files
          if (dataFile.length() > 1048576L)
          {
            idxFileNew = openNewRandomAccessFile(fileName, 0);
            dataFileNew = openNewRandomAccessFile(fileName, 1);
            byte[] indexBuffer = new byte[12];
            byte[] dataBuffer = new byte[5120];
            int curDataBufferLen = 5120;
            IndexClass indexC = new IndexClass();
            while (true)
            {
              int len = idxFile.read(indexBuffer, 0, 12);
              if (len != 12)
                break;
              indexC.getDataFromBuffer(indexBuffer, 0);
              if (indexC.mLength <= 0)
                continue;
              if (indexC.mLength > curDataBufferLen)
              {
                dataBuffer = new byte[indexC.mLength];
                curDataBufferLen = indexC.mLength;
              }
              dataFile.seek(indexC.mStart);
              int dataLen = dataFile.read(dataBuffer, 0, indexC.mLength);
              // A short read stops the copy, leaving the new files with only the entries copied so
              // far.
              if (dataLen != indexC.mLength)
                break;
              indexC.setData((int)dataFileNew.length(), dataLen, indexC.mPubDate);
              indexC.setDataToByteBuffer(indexBuffer, 0);
              idxFileNew.write(indexBuffer);
              dataFileNew.write(dataBuffer, 0, dataLen);
            }
          }
        }
        else
        {
          deleteFile(fileName);
        }
      }
      else
      {
        deleteFile(fileName);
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
      // deleteOldFile is called separately for each kind, and only for a kind whose new file was
      // opened.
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
   * Wraps the feed under the key "feed" with utf8 encoding; ByteBufferTofeed reads it back under
   * the same key.
   */
  private byte[] feedToByteBuffer(QzoneFeed feed)
  {
    if (feed == null)
      return null;
    UniAttribute uniParameter = new UniAttribute();
    uniParameter.setEncodeName("utf8");
    uniParameter.put("feed", feed);
    byte[] newBuffer = uniParameter.encode();
    return newBuffer;
  }

  private QzoneFeed ByteBufferTofeed(byte[] buffer)
  {
    UniAttribute uniParameter = new UniAttribute();
    uniParameter.setEncodeName("utf8");
    uniParameter.decode(buffer);
    QzoneFeed feed = (QzoneFeed)uniParameter.get("feed");
    return feed;
  }

  /**
   * One 12-byte index entry. Its fields read -1 until they are set or decoded.
   */
  class IndexClass
  {
    int mStart = -1;
    int mLength = -1;
    int mPubDate = -1;

    public IndexClass()
    {
    }

    /**
     * Reads three ints at offset, 4 bytes each in the order start, length, date, and returns
     * offset plus 12.
     */
    public int getDataFromBuffer(byte[] buffer, int offset)
    {
      this.mStart = FeedInitvAccess.this.reverseByteArrayToInt(buffer, offset);
      offset += 4;
      this.mLength = FeedInitvAccess.this.reverseByteArrayToInt(buffer, offset);
      offset += 4;
      this.mPubDate = FeedInitvAccess.this.reverseByteArrayToInt(buffer, offset);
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
     * Writes the fields in the same order getDataFromBuffer reads them and returns the offset from
     * the last reverseIntToByteArray call.
     */
    public int setDataToByteBuffer(byte[] buffer, int offset)
    {
      offset = FeedInitvAccess.this.reverseIntToByteArray(this.mStart, buffer, offset);
      offset = FeedInitvAccess.this.reverseIntToByteArray(this.mLength, buffer, offset);
      offset = FeedInitvAccess.this.reverseIntToByteArray(this.mPubDate, buffer, offset);
      return offset;
    }
  }
}
