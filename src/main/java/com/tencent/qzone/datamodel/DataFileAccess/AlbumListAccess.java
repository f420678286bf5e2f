/*
 * Caches a user's album list on disk as two files under a path built from the uin: an index of
 * fixed 12-byte entries, and a data file of UniAttribute-encoded Album records that those entries
 * point into. getData walks the index from a given entry and decodes albums up to a requested
 * count. saveData first calls cleanData, which trims the index to its first 2000 entries and
 * compacts the data file once it passes 1048576 bytes. saveData then appends the new records and
 * splices their entries into the index. Record bytes are only appended, so superseded copies stay
 * in the data file until a compaction.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.Album;

import com.tencent.q1.jce.wup.UniAttribute;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class AlbumListAccess extends BaseAccess
{
  public static final String MORE_MARK = "MoreAlbum";
  /**
   * Lazily created shared instance returned by getInstance.
   */
  static AlbumListAccess mThis = null;
  final String FILE_NAME = "AlbumList";
  /**
   * 12 bytes per index entry: three 4-byte ints.
   */
  final int INDEX_LENGTH = 12;
  /**
   * 2000 entries times 12 bytes gives the 24000-byte index cap used in cleanData.
   */
  final int INDEX_MAX_NUM = 2000;
  final int DATA_MAX_LEN = 1048576;
  /**
   * Starting size of the read buffers; it grows when an entry is longer.
   */
  final int DATA_MAX_LENGTH = 5120;

  public static AlbumListAccess getInstance()
  {
    if (mThis == null)
      mThis = new AlbumListAccess();
    return mThis;
  }

  /**
   * Checks the same uin-based path that getData and saveData open.
   */
  public boolean cacheExsit(long uin)
  {
    String fileName = String.valueOf(uin) + File.separator + "AlbumList";
    return super.fileExsit(fileName);
  }

  /**
   * pos counts index entries, not bytes, and num caps how many decoded albums are collected before
   * the marker album is added. Any exception ends the read, and the albums gathered so far are
   * returned.
   */
  public List<Album> getData(long uin, int pos, int num)
  {
    ArrayList<Album> albumList = new ArrayList<Album>();
    String fileName = String.valueOf(uin) + File.separator + "AlbumList";
    RandomAccessFile idxFile = super.openRandomAccessFile(fileName, 0, true);
    RandomAccessFile dataFile = super.openRandomAccessFile(fileName, 1, true);
    try
    {
      // If either file fails to open, the cache for this uin is deleted and an empty list is
      // returned.
      if ((idxFile == null) || (dataFile == null))
      {
        super.deleteFile(fileName);
      }
      else
      {
        long indexLen = idxFile.length();
        long dataLen = dataFile.length();
        if ((indexLen > 0L) && (dataLen > 0L))
        {
          byte[] indexBuffer = new byte[12];
          byte[] dataBuffer = new byte[5120];
          int curDataMaxLen = 5120;
          IndexClass indexC = new IndexClass();
          // For example, pos 3 seeks to byte 36, the fourth entry.
          idxFile.seek(pos * 12);
          while (true)
          {
            if (idxFile.read(indexBuffer, 0, 12) != 12)
              break;
            indexC.getDataFromBuffer(indexBuffer, 0);
            // An entry that points past the end of the data file ends the scan rather than reading
            // a partial record.
            if (indexC.mStart + indexC.mLength > dataLen)
              break;
            // The larger buffer is kept for later entries, so it only ever grows.
            if (indexC.mLength > curDataMaxLen)
            {
              dataBuffer = new byte[indexC.mLength];
              curDataMaxLen = indexC.mLength;
            }
            dataFile.seek(indexC.mStart);
            if (dataFile.read(dataBuffer, 0, indexC.mLength) != indexC.mLength)
              break;
            Album album = ByteBufferToAlbum(dataBuffer);
            if (album != null)
              albumList.add(album);
            // The check runs after each add, so with num 0 or less the first decoded album is
            // still returned before the marker.
            if (albumList.size() >= num)
            {
              // marks that more albums follow in the cache
              Album moreAlbum = new Album();
              moreAlbum.albumid = "MoreAlbum";
              albumList.add(moreAlbum);
              break;
            }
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
    catch (Throwable e)
    {
    }
    finally
    {
      if (idxFile != null)
        super.closeRandomAccessFile(idxFile);
      if (dataFile != null)
        super.closeRandomAccessFile(dataFile);
    }
    return albumList;
  }

  /**
   * type 0 puts the given albums in front of the cached list; any other type places them at or
   * after the matching entry. Returns true only when both files opened and nothing was thrown, and
   * false for a null or empty list.
   */
  public boolean saveData(List<Album> albumList, long uin, int type)
  {
    if ((albumList == null) || (albumList.size() == 0))
      return false;
    boolean ret = false;
    String fileName = String.valueOf(uin) + File.separator + "AlbumList";
    // Trimming and compaction run before the files are reopened, so the offsets used below refer
    // to the compacted data file.
    cleanData(fileName);
    RandomAccessFile idxFile = super.openRandomAccessFile(fileName, 0, false);
    RandomAccessFile idxFileNew = null;
    RandomAccessFile dataFile = super.openRandomAccessFile(fileName, 1, false);
    try
    {
      if ((idxFile == null) || (dataFile == null))
      {
        super.deleteFile(fileName);
      }
      else
      {
        byte[] indexBuffer = new byte[12];
        byte[] newIndexBuffer = new byte[12];
        IndexClass indexC = new IndexClass();
        // With either file empty, the cache is rebuilt from scratch in list order.
        if ((idxFile.length() == 0L) || (dataFile.length() == 0L))
        {
          idxFile.setLength(0L);
          dataFile.setLength(0L);
          for (int i = 0; i < albumList.size(); i++)
          {
            Album album = albumList.get(i);
            // The marker album and anything after it are never stored.
            if (album.albumid.compareToIgnoreCase("MoreAlbum") == 0)
              break;
            byte[] dataBuffer = albumToByteBuffer(album);
            if ((dataBuffer == null) || (dataBuffer.length <= 0))
              continue;
            // The entry's offset is the data file's length before the write, because each record
            // is appended.
            indexC.setData((int)dataFile.length(), dataBuffer.length, album.albumid.hashCode());
            indexC.setDataToByteBuffer(newIndexBuffer, 0);
            dataFile.write(dataBuffer);
            idxFile.write(newIndexBuffer);
          }
        }
        else
        {
          idxFile.seek(0L);
          // Later writes to the data file go at its end, so existing records keep their offsets.
          dataFile.seek((int)dataFile.length());
          boolean have = false;
          idxFile.seek(0L);
          int len = idxFile.read(indexBuffer, 0, 12);
          Album edgeAlbum;
          // The album looked up in the index is the one where the new list meets the cached one:
          // its last element for type 0, its first for other types.
          if (type == 0)
            edgeAlbum = albumList.get(albumList.size() - 1);
          else
            edgeAlbum = albumList.get(0);
          // Matching compares String.hashCode values, so two ids with equal hashes count as the
          // same entry. On a match, the file pointer is left just past the matching entry.
          while (len == 12)
          {
            indexC.getDataFromBuffer(indexBuffer, 0);
            if (indexC.mAlbumId == edgeAlbum.albumid.hashCode())
            {
              have = true;
              break;
            }
            len = idxFile.read(indexBuffer, 0, 12);
          }
          int thePos;
          byte[] dataBuffer;
          if (type == 0)
          {
            // new albums go first, followed by the cached entries after the matching one
            if (have)
              thePos = (int)idxFile.getFilePointer();
            else
              thePos = 0;
            // The rebuilt index is written to a separate file, because the new entries must come
            // before the old ones.
            idxFileNew = super.openNewRandomAccessFile(fileName, 0);
            idxFileNew.setLength(0L);
            for (int i = 0; i < albumList.size(); i++)
            {
              Album album = albumList.get(i);
              if (album.albumid.compareToIgnoreCase("MoreAlbum") == 0)
                break;
              dataBuffer = albumToByteBuffer(album);
              if ((dataBuffer == null) || (dataBuffer.length <= 0))
                continue;
              indexC.setData((int)dataFile.length(), dataBuffer.length, album.albumid.hashCode());
              indexC.setDataToByteBuffer(newIndexBuffer, 0);
              dataFile.write(dataBuffer);
              idxFileNew.write(newIndexBuffer);
            }
            // Copies the old entries after the match, or all of them from 0 when none matched,
            // behind the new entries.
            idxFile.seek(thePos);
            while (idxFile.read(indexBuffer, 0, 12) == 12)
              idxFileNew.write(indexBuffer);
          }
          else
          {
            // new albums replace the index from the matching entry on, or are appended
            if (have)
            {
              // Steps back one entry so that the matching entry itself is replaced. For example, a
              // match in the third entry leaves the pointer at 36 and gives 24.
              thePos = (int)idxFile.getFilePointer();
              if (thePos > 0)
                thePos -= 12;
            }
            else
            {
              thePos = (int)idxFile.length();
            }
            // Cuts off the matching entry and everything after it. When there is no match, thePos
            // is the current length, so nothing is cut.
            idxFile.setLength(thePos);
            idxFile.seek(thePos);
            for (int i = 0; i < albumList.size(); i++)
            {
              Album album = albumList.get(i);
              if (album.albumid.compareToIgnoreCase("MoreAlbum") == 0)
                break;
              dataBuffer = albumToByteBuffer(album);
              if ((dataBuffer == null) || (dataBuffer.length <= 0))
                continue;
              indexC.setData((int)dataFile.length(), dataBuffer.length, album.albumid.hashCode());
              indexC.setDataToByteBuffer(indexBuffer, 0);
              dataFile.write(dataBuffer);
              idxFile.write(indexBuffer);
            }
          }
        }
        ret = true;
      }
    }
    catch (Throwable e)
    {
    }
    if (idxFile != null)
      super.closeRandomAccessFile(idxFile);
    // deleteOldFile runs for slot 0 only once the replacement index has been closed.
    if (idxFileNew != null)
    {
      super.closeRandomAccessFile(idxFileNew);
      super.deleteOldFile(fileName, 0);
    }
    if (dataFile != null)
      super.closeRandomAccessFile(dataFile);
    return ret;
  }

  /**
   * Any open failure, or either file being empty, deletes the whole cache for the path.
   */
  private void cleanData(String fileName)
  {
    RandomAccessFile idxFile = super.openRandomAccessFile(fileName, 0, false);
    RandomAccessFile idxFileNew = null;
    RandomAccessFile dataFile = super.openRandomAccessFile(fileName, 1, false);
    RandomAccessFile dataFileNew = null;
    try
    {
      if ((idxFile == null) || (dataFile == null))
      {
        super.deleteFile(fileName);
        return;
      }
      if ((idxFile.length() <= 0L) || (dataFile.length() <= 0L))
      {
        super.deleteFile(fileName);
        return;
      }
      // Keeps the first 2000 entries, dropping the oldest at the tail.
      if (idxFile.length() > 24000L)
        idxFile.setLength(24000L);
      // Compaction copies each indexed record into a new data file and rewrites its entry with the
      // new offset. Records no entry points to are left behind.
      if (dataFile.length() > 1048576L)
      {
        // rewrite the data file so that it only holds the indexed entries
        idxFileNew = super.openNewRandomAccessFile(fileName, 0);
        dataFileNew = super.openNewRandomAccessFile(fileName, 1);
        byte[] indexBuffer = new byte[12];
        byte[] dataBuffer = new byte[5120];
        int curDataBufferLen = 5120;
        IndexClass indexC = new IndexClass();
        while (idxFile.read(indexBuffer, 0, 12) == 12)
        {
          indexC.getDataFromBuffer(indexBuffer, 0);
          // Zero-length entries are dropped from the new index.
          if (indexC.mLength > 0)
          {
            if (indexC.mLength > curDataBufferLen)
            {
              dataBuffer = new byte[indexC.mLength];
              curDataBufferLen = indexC.mLength;
            }
            dataFile.seek(indexC.mStart);
            int dataLen = dataFile.read(dataBuffer, 0, indexC.mLength);
            // On a short read, compaction stops. Entries copied so far remain in the new files,
            // and later entries are not carried over.
            if (dataLen != indexC.mLength)
              break;
            // For example, three records of 100 bytes get new offsets 0, 100 and 200, whatever
            // their old positions.
            indexC.setData((int)dataFileNew.length(), dataLen, indexC.mAlbumId);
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
        super.closeRandomAccessFile(idxFile);
      if (idxFileNew != null)
      {
        super.closeRandomAccessFile(idxFileNew);
        super.deleteOldFile(fileName, 0);
      }
      if (dataFile != null)
        super.closeRandomAccessFile(dataFile);
      if (dataFileNew != null)
      {
        super.closeRandomAccessFile(dataFileNew);
        super.deleteOldFile(fileName, 1);
      }
    }
  }

  /**
   * Wraps the album under the key "album" with UTF-8 encoding. ByteBufferToAlbum reads it back
   * with the same key and encoding.
   */
  private byte[] albumToByteBuffer(Album album)
  {
    byte[] newBuffer = null;
    if (album == null)
      return newBuffer;
    UniAttribute uniParameter = new UniAttribute();
    uniParameter.setEncodeName("utf8");
    uniParameter.put("album", album);
    return uniParameter.encode();
  }

  /**
   * The whole buffer is handed to decode, including bytes past the record's length left from an
   * earlier, longer read.
   */
  private Album ByteBufferToAlbum(byte[] buffer)
  {
    UniAttribute uniParameter = new UniAttribute();
    uniParameter.setEncodeName("utf8");
    uniParameter.decode(buffer);
    return (Album)uniParameter.get("album");
  }

  // Index entry: data offset, data length and album id hash, 4 bytes each.
  class IndexClass
  {
    int mStart = -1;
    int mLength = -1;
    int mAlbumId = -1;

    public IndexClass()
    {
    }

    /**
     * Reads start, length and id hash from three consecutive 4-byte slots and returns the offset
     * just after them.
     */
    public int getDataFromBuffer(byte[] buffer, int offset)
    {
      this.mStart = AlbumListAccess.this.reverseByteArrayToInt(buffer, offset);
      int lengthOffset = offset + 4;
      this.mLength = AlbumListAccess.this.reverseByteArrayToInt(buffer, lengthOffset);
      int albumIdOffset = lengthOffset + 4;
      this.mAlbumId = AlbumListAccess.this.reverseByteArrayToInt(buffer, albumIdOffset);
      int end = albumIdOffset + 4;
      return end;
    }

    public void setData(int start, int length, int albumId)
    {
      this.mStart = start;
      this.mLength = length;
      this.mAlbumId = albumId;
    }

    /**
     * Writes in the same order that getDataFromBuffer reads, with each call returning the next
     * offset, and returns offset plus 12.
     */
    public int setDataToByteBuffer(byte[] buffer, int offset)
    {
      int lengthOffset = AlbumListAccess.this.reverseIntToByteArray(this.mStart, buffer, offset);
      int albumIdOffset = AlbumListAccess.this.reverseIntToByteArray(this.mLength, buffer, lengthOffset);
      int end = AlbumListAccess.this.reverseIntToByteArray(this.mAlbumId, buffer, albumIdOffset);
      return end;
    }
  }
}
