/*
 * Keeps a per-user cache of Mood objects on disk as two files: an index of 12-byte records (start,
 * length, pubdate) and a data file of UniAttribute-encoded moods that the index points into.
 * getData walks the index and decodes the moods older than a pubdate cursor, up to a count.
 * saveData encodes a list and always appends its blobs to the data file, then either rewrites the
 * index or extends it so records stay newest-first. A record with start 0 and length 0 marks a
 * break where more moods exist but are not cached. Both public calls first run cleanData, which
 * caps the index and compacts the data file. Every exception is swallowed.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.Mood;

import com.tencent.q1.jce.wup.UniAttribute;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class MoodAccess extends BaseAccess {

	/**
	 * On disk this marker never has a data blob; getData turns such an index record back into a
	 * Mood carrying only moodid and pubdate.
	 */
	public static final String MORE_MARK = "MoreMood"; //"MoreMood"为查看更多的标志. 索引中对应一条start=0,len=0的数据

	// 文件名
	final String FILE_NAME = "Mood";
	
	// 索引数据长度(start+len+pubdate)
	final int INDEX_LENGTH = 12;
	
	// 文件数据分配的每条数据最大内存空间
	final int DATA_MAX_LENGTH = 5 * 1024; //最大5k
	// 文件索引数最大数量
	final int INDEX_MAX_NUM = 2000; 
	// 数据文件最大长度
	final int DATA_MAX_LEN = 1024 * 1024;

	// 单例
	static MoodAccess mThis = null;

	// 获取单例
	public static MoodAccess getInstance() {
		if (mThis == null) {
			mThis = new MoodAccess();
		}
		return mThis;
	}

	// 判断心情缓存文件是否存在
	public boolean cacheExsit(long uin) {
		// The index file and the data file share this path; openRandomAccessFile picks between
		// them with the slot argument 0 or 1.
		String strFileName = String.valueOf(uin) + File.separator + FILE_NAME;
		return fileExsit(strFileName);
	}

	// 读取心情缓存
	public List<Mood> getData(long uin, int nPubDate, int nNum) {
		List<Mood> listData = new ArrayList<Mood>();
		
		String strFileName = String.valueOf(uin) + File.separator + FILE_NAME;

		// Runs before the files are opened here, so the read sees an index capped at 2000 records;
		// if either file was empty or could not be opened, cleanData deletes both and this call
		// returns an empty list.
		cleanData(strFileName);
		
		RandomAccessFile rIndexFile, rDataFile;

		// 0为索引文件, 1为数据文件
		rIndexFile = openRandomAccessFile(strFileName, 0, true);
		rDataFile = openRandomAccessFile(strFileName, 1, true);
		try {
			// If either file cannot be opened, both are deleted and the empty list is returned.
			if (rIndexFile == null || rDataFile == null) {
				deleteFile(strFileName);
			} else {

				long indexLen, dataLen;
				indexLen = rIndexFile.length();
				dataLen = rDataFile.length();

				if (indexLen <= 0 || dataLen <=0) {
					
				} else {

					byte[] bLocalIndexBuffer = new byte[INDEX_LENGTH];
					int nLocalIndexBufferLen = bLocalIndexBuffer.length;
					byte[] bDataBuffer = new byte[DATA_MAX_LENGTH];
					int nDataBufferLen = DATA_MAX_LENGTH;

					// 从头读取索引
					rIndexFile.seek(0);
					int nlen = -1;

					IndexClass indexC = new IndexClass();
					
					// Only full 12-byte records are used; a partial record at the end stops the
					// loop.
					while ((nlen = rIndexFile.read(bLocalIndexBuffer, 0, nLocalIndexBufferLen)) == nLocalIndexBufferLen) {
						indexC.getDataFromBuffer(bLocalIndexBuffer, 0);
						
						// Records are stored in descending pubdate order, so nPubDate works as a
						// paging cursor: passing the pubdate of the last mood already shown
						// returns the moods after it.
						if(indexC.mPubDate < nPubDate) {
							
							// 查看更多
							if(indexC.mStart == 0 && indexC.mLength == 0) {
								Mood moreMood = new Mood();
								moreMood.moodid = MORE_MARK;
								moreMood.pubdate = indexC.mPubDate;
								listData.add(moreMood);
								break;
							}
							
							// 读取数据
							if((indexC.mStart + indexC.mLength) > dataLen)	break;
							else if (indexC.mLength > nDataBufferLen) {
								nDataBufferLen = indexC.mLength;
								bDataBuffer = new byte[nDataBufferLen];
							}

							rDataFile.seek(indexC.mStart);
							nlen = rDataFile.read(bDataBuffer, 0, indexC.mLength);
							if (nlen != indexC.mLength)	break;

							Mood mood = ByteBufferToMood(bDataBuffer);
							
							// A record that decodes to null is skipped, and the scan goes on.
							if(mood != null) {
								listData.add(mood);
							}
							
							// Example with nNum 10: after the tenth mood, if index bytes remain, a
							// marker with that mood's pubdate is added, so calling again with that
							// pubdate resumes at the eleventh record.
							if(listData.size() >= nNum) {
								
								// 最后条数据添加查看更多
								if(rIndexFile.getFilePointer() < rIndexFile.length()) {
									Mood moreMood = new Mood();
									moreMood.moodid = MORE_MARK;
									moreMood.pubdate = indexC.mPubDate;
									listData.add(moreMood);
								}
								break;
							}
						}
					}
				}
			}

		} catch (IOException e) {
			
		} catch (Exception e) {
			
		} catch (Throwable e) {
			
		} finally {

			if (rIndexFile != null)
				closeRandomAccessFile(rIndexFile);
			if (rDataFile != null)
				closeRandomAccessFile(rDataFile);

		}
		return listData;
	}

	// 保存心情缓存
	public boolean saveData(List<Mood> listData, long uin) {
		
		boolean isSuccess = false;
		
		// Returns false without opening or changing any file.
		if (listData == null || listData.size() == 0)	return isSuccess;

		String strFileName = String.valueOf(uin) + File.separator + FILE_NAME;
		
		// Runs before rDataFile.length() is used below as the offset for new blobs, so offsets
		// refer to the data file as compacted.
		cleanData(strFileName);

		RandomAccessFile rIndexFile, rIndexFileNew, rDataFile;
		rIndexFileNew = null;

		rIndexFile = openRandomAccessFile(strFileName, 0, false);
		rDataFile = openRandomAccessFile(strFileName, 1, false);

		try {
			// isSuccess stays false here, so a failed open returns false after both files are
			// deleted.
			if (rIndexFile == null || rDataFile == null) {
				deleteFile(strFileName);
			} else {

				byte[] bLocalIndexBuffer = new byte[INDEX_LENGTH];
				int nLocalIndexBufferLen = bLocalIndexBuffer.length;
				byte[] bGlobalIndexBuffer = new byte[INDEX_LENGTH];

				IndexClass indexLoc = new IndexClass();
				int IndexFirstTime = -1;
				int IndexLastTime = -1;

				Mood mood = null;

				// 1.文件或索引里没有数据, 直接写入
				if (rIndexFile.length() == 0 || rDataFile.length() == 0) {
					
					// 清空文件数据, 写入保存的数据
					rIndexFile.setLength(0);
					rDataFile.setLength(0);
					
					for (int i = 0; i < listData.size(); ++i) {
						mood = listData.get(i);
						
						// 更多数据
						if(mood.moodid.compareToIgnoreCase(MORE_MARK) == 0) {
							// The marker's pubdate is the list's final element's pubdate minus
							// one; for example 1000 gives 999, so a getData call with cursor 1000
							// still reaches the marker.
							indexLoc.setData(0, 0, listData.get(listData.size() - 1).pubdate - 1);
							indexLoc.setDataToByteBuffer(bLocalIndexBuffer, 0);
							rIndexFile.write(bLocalIndexBuffer);
							// Any list entries after the marker are not saved.
							break;
						}
						
						byte[] data = moodToByteBuffer(mood);

						// 写数据和索引
						if (data != null && data.length > 0) {
							// Each blob goes at the current end of the data file, and its index
							// record stores that offset as an int.
							indexLoc.setData((int) rDataFile.length(),
									data.length, mood.pubdate);
							indexLoc.setDataToByteBuffer(bLocalIndexBuffer, 0);
							rDataFile.write(data);
							rIndexFile.write(bLocalIndexBuffer);
						}
					}
				}
				// 2.已有缓存数据
				else {

					rIndexFile.seek(0);
					// Puts the data pointer at the end, so every write below appends and lands at
					// the offset that length() reports.
					rDataFile.seek((int) rDataFile.length());

					rIndexFile.seek(0);
					// Reads the first (newest) and last (oldest) cached pubdates; the last record
					// may be a marker.
					rIndexFile.read(bLocalIndexBuffer, 0,
							nLocalIndexBufferLen);
					indexLoc.getDataFromBuffer(bLocalIndexBuffer, 0);
					IndexFirstTime = indexLoc.mPubDate;

					rIndexFile.seek(rIndexFile.length()
							- nLocalIndexBufferLen);
					rIndexFile.read(bLocalIndexBuffer, 0,
							nLocalIndexBufferLen);
					indexLoc.getDataFromBuffer(bLocalIndexBuffer, 0);
					IndexLastTime = indexLoc.mPubDate;

					// The list is expected newest-first, like the index.
					int listFristTime = listData.get(0).pubdate;
					int listLastTime = listData.get(listData.size() - 1).pubdate;

					rIndexFile.seek(0);

					// 2.1缓存数据都比列表数据旧,列表数据写在前面,缓存索引接在后面
					if (listLastTime > IndexFirstTime) {
						
						// In the finally block this file is closed and then deleteOldFile is
						// called for slot 0.
						rIndexFileNew = openNewRandomAccessFile(strFileName, 0);
						
						// 清空新索引文件, 写入保存的数据
						rIndexFileNew.setLength(0);
						
						// 列表数据写入缓存
						for (int i = 0; i < listData.size(); ++i) {
							mood = listData.get(i);
							
							// 更多数据
							if(mood.moodid.compareToIgnoreCase(MORE_MARK) == 0) {
								indexLoc.setData(0, 0, listData.get(listData.size() - 1).pubdate - 1);
								indexLoc.setDataToByteBuffer(bLocalIndexBuffer, 0);
								rIndexFileNew.write(bLocalIndexBuffer);
								break;
							}
							
							byte[] data = moodToByteBuffer(mood);

							// 写数据和索引
							if (data != null && data.length > 0) {
								indexLoc.setData((int) rDataFile.length(),
										data.length, mood.pubdate);
								indexLoc.setDataToByteBuffer(bLocalIndexBuffer, 0);
								rDataFile.write(data);
								rIndexFileNew.write(bLocalIndexBuffer);
							}
						}
						
						// 其他数据的索引保存，不保存数据
						rIndexFile.seek(0);
						int len = -1;
						while((len = rIndexFile.read(bLocalIndexBuffer, 0, nLocalIndexBufferLen)) == nLocalIndexBufferLen) {
							rIndexFileNew.write(bLocalIndexBuffer);
						}
					}
					// 2.2列表数据都比缓存数据旧，直接加最后
					else if (listFristTime < IndexLastTime) {
						
						// 读取最后一条索引
						rIndexFile.seek(rIndexFile.length()
								- nLocalIndexBufferLen);
						rIndexFile.read(bLocalIndexBuffer, 0,
								nLocalIndexBufferLen);
						indexLoc.getDataFromBuffer(bLocalIndexBuffer, 0);
						
						// 去掉末尾的"更多"标志
						if (indexLoc.mStart == 0 && indexLoc.mLength == 0) {
							rIndexFile.setLength(rIndexFile.length()
									- nLocalIndexBufferLen);
						}

						rIndexFile.seek(rIndexFile.length());
						boolean isListEnd = true;
						
						// 列表数据从最后面加上去
						for (int i = 0; i < listData.size(); ++i) {
							mood = listData.get(i);
							
							// 更多数据
							if(mood.moodid.compareToIgnoreCase(MORE_MARK) == 0) {
								isListEnd = false;
								break;
							}
							
							byte[] data = moodToByteBuffer(mood);

							// 写数据和索引
							if (data != null && data.length > 0) {
								indexLoc.setData((int) rDataFile.length(),
										data.length, mood.pubdate);
								indexLoc.setDataToByteBuffer(bLocalIndexBuffer, 0);
								rDataFile.write(data);
								rIndexFile.write(bLocalIndexBuffer);
							}
						}
						
						// 列表带更多标志时, 最后加更多数据标志
						if(!isListEnd) {
							// mood is still the marker entry the loop stopped on, so here the
							// marker keeps that entry's own pubdate rather than the minus-one
							// value used elsewhere.
							indexLoc.setData(0, 0, mood.pubdate);
							indexLoc.setDataToByteBuffer(bLocalIndexBuffer, 0);
							rIndexFile.write(bLocalIndexBuffer);
						}
						
					}
					// 2.3 列表数据插缓存
					else {
						
						// Overlapping case: the old index and the list are merged like two
						// descending sequences into a new index, and the list's blobs are appended
						// to the data file.
						rIndexFileNew = openNewRandomAccessFile(strFileName, 0);
						rIndexFileNew.setLength(0);
						
						// 列表数据和缓存数组置位
						int i = 0;
						mood = listData.get(i);
						
						int len;

						rIndexFile.seek(0);
						rDataFile.seek(rDataFile.length());
						
						// 从缓存开始比较列表
						len = rIndexFile.read(bLocalIndexBuffer, 0,
								nLocalIndexBufferLen);
						
						// True while the last step did not pair equal pubdates, meaning the list
						// and the cache do not meet; it decides whether a marker goes before
						// leftover cache records.
						boolean crackFlag = true;
						
						// len equal to a full record means a cached record is pending in
						// bLocalIndexBuffer; a non-null mood means a list entry is pending; the
						// loop runs until both are used up.
						while (len == nLocalIndexBufferLen || mood != null) {
							
							// A.缓存未更新到最后,而列表数据已更新到最后,直接把缓存数据写到新文件
							if (len == nLocalIndexBufferLen && mood == null) {
								
								// 列表与缓存之间不连续时, 先写入更多标记
								if(crackFlag) {
									// 写入更多标记
									IndexClass newMoreIndexClass = new IndexClass();
									newMoreIndexClass.setData(0, 0, listData.get(listData.size() - 1).pubdate - 1);
									newMoreIndexClass.setDataToByteBuffer(bGlobalIndexBuffer, 0);
									rIndexFileNew.write(bGlobalIndexBuffer);
									crackFlag = false;
									
									// 略过开始和长度都为0的索引
									do{
										// Leading markers in the rest of the cache are skipped, so
										// the new marker is not followed by another one.
										indexLoc.getDataFromBuffer(bLocalIndexBuffer, 0);
										if(indexLoc.mStart == 0 && indexLoc.mLength == 0) {}
										else	break;
									}while((len = rIndexFile.read(bLocalIndexBuffer, 0, nLocalIndexBufferLen)) == nLocalIndexBufferLen);
									
									// If the cache ran out while skipping, continue re-tests the
									// loop condition, which is now false.
									if(len != nLocalIndexBufferLen)	continue;
								}
								
								rIndexFileNew.write(bLocalIndexBuffer);
								len = rIndexFile.read(bLocalIndexBuffer, 0,
										nLocalIndexBufferLen);
							}
							// B.列表数据未更新到最后,而缓存数据已更新到最后,把列表数据写到数据文件和新索引文件
							else if ((len != nLocalIndexBufferLen) && mood != null) {
								
								// 更多数据
								if(mood.moodid.compareToIgnoreCase(MORE_MARK) == 0) {
									
									// 写入更多标记
									IndexClass newMoreIndexClass = new IndexClass();
									newMoreIndexClass.setData(0, 0, listData.get(listData.size() - 1).pubdate - 1);
									newMoreIndexClass.setDataToByteBuffer(bGlobalIndexBuffer, 0);
									rIndexFileNew.write(bGlobalIndexBuffer);
									// A list marker ends the list side; the remaining loop only
									// finishes the cache, which is already exhausted in this
									// branch.
									mood = null;
									continue;
								}

								byte[] data = moodToByteBuffer(mood);
								
								// 写数据和索引
								if (data != null && data.length > 0) {
									indexLoc.setData((int) rDataFile.length(),
											data.length, mood.pubdate);
									indexLoc.setDataToByteBuffer(bLocalIndexBuffer, 0);
									rDataFile.write(data);
									rIndexFileNew.write(bLocalIndexBuffer);

									if (++i < listData.size()) {
										mood = listData.get(i);
									}
									else	mood = null;
								}
							}
							// C.正常情况下对比
							else {
								
								// Re-decoded every pass, because the branches below reuse indexLoc
								// for records they write.
								indexLoc.getDataFromBuffer(bLocalIndexBuffer, 0);
								
								// a.缓存数据大于列表数据直接把缓存索引写入新索引文件
								if(indexLoc.mPubDate > mood.pubdate) {
									
									crackFlag = true;
									
									// 只保留比列表最新数据还新的缓存索引
									if(indexLoc.mPubDate > listFristTime) {
										
										// 更多标记跳过, 其他数据写索引文件
										if (indexLoc.mStart == 0 && indexLoc.mLength == 0) {}
										else {
											rIndexFileNew.write(bLocalIndexBuffer);
										}
									}
									len = rIndexFile.read(bLocalIndexBuffer, 0,
											nLocalIndexBufferLen);
								}
								// b.列表数据大于缓存数据写数据文件和索引文件,并且保持列表数据和缓存数据并排
								else if(indexLoc.mPubDate < mood.pubdate) {
									
									// 更多数据
									if(mood.moodid.compareToIgnoreCase(MORE_MARK) == 0) {
										// The list side ends, and crackFlag keeps its previous
										// value, so branch A adds a marker unless the last step
										// matched equal pubdates.
										mood = null;
										continue;
									}
									
									crackFlag = true;
									
									byte[] data = moodToByteBuffer(mood);
									
									// 写数据和索引, 不覆盖当前读到的缓存索引
									if (data != null && data.length > 0) {
										indexLoc.setData((int) rDataFile.length(),
												data.length, mood.pubdate);
										indexLoc.setDataToByteBuffer(bGlobalIndexBuffer, 0);
										rDataFile.write(data);
										rIndexFileNew.write(bGlobalIndexBuffer);
		
										if (++i < listData.size()) {
											mood = listData.get(i);
										}
										else	mood = null;
									}
								}
								// c.两边相等,直接把列表数据覆盖缓存数据
								else {
									
									// 更多数据
									if(mood.moodid.compareToIgnoreCase(MORE_MARK) == 0) {
										mood = null;
										continue;
									}
									
									// Equal pubdates mean the list meets the cache here, so
									// leftover cached records follow with no marker; the cached
									// record is replaced by the list's copy at its new data
									// offset.
									crackFlag = false;
									
									byte[] data = moodToByteBuffer(mood);
									
									// 写数据和索引
									if (data != null && data.length > 0) {
										indexLoc.setData((int) rDataFile.length(),
												data.length, mood.pubdate);
										indexLoc.setDataToByteBuffer(bLocalIndexBuffer, 0);
										rDataFile.write(data);
										rIndexFileNew.write(bLocalIndexBuffer);
									}

									if (++i < listData.size()) {
										mood = listData.get(i);
									}
									else	mood = null;
									
									len = rIndexFile.read(bLocalIndexBuffer, 0,
											nLocalIndexBufferLen);
								}
							}
						}
					}
				}

				// Reached only when no exception was thrown; a failure part-way leaves whatever
				// was already written and returns false.
				isSuccess = true;
			}
		} catch (IOException e) {
			
		} catch (Exception e) {
			
		} catch (Throwable e) {
			
		} finally {

			if (rIndexFile != null)	closeRandomAccessFile(rIndexFile);
			if (rIndexFileNew != null) {
				closeRandomAccessFile(rIndexFileNew);
				// Runs only when a new index was opened, which happens only in the prepend and
				// merge cases.
				deleteOldFile(strFileName, 0);
			}
			if (rDataFile != null)	closeRandomAccessFile(rDataFile);

		}
		
		return isSuccess;
	}

	// 清除心情缓存
	private void cleanData(String strFileName) {
		RandomAccessFile rIndexFile, rIndexFileNew, rDataFile, rDataFileNew;

		rIndexFileNew = rDataFileNew = null;
		rIndexFile = openRandomAccessFile(strFileName, 0, false);
		rDataFile = openRandomAccessFile(strFileName, 1, false);

		try {
			if (rIndexFile == null || rDataFile == null) {
				deleteFile(strFileName);
			} else {

				// 文件或索引空,删除
				if (rIndexFile.length() <= 0 || rDataFile.length() <= 0) {
					deleteFile(strFileName);
				} else {

					// 2000 records are 24000 bytes, a whole number of records, so the cut removes
					// the oldest records and never leaves a partial record.
					if(rIndexFile.length() > INDEX_MAX_NUM * INDEX_LENGTH) {
						rIndexFile.setLength(INDEX_MAX_NUM * INDEX_LENGTH);
					}
					
					// 数据超限,重构数据
					if (rDataFile.length() > DATA_MAX_LEN) {
						
						rIndexFileNew = openNewRandomAccessFile(strFileName, 0);
						rDataFileNew = openNewRandomAccessFile(strFileName, 1);
						
						int nLocalIndexBufferLen = INDEX_LENGTH;
						byte[] bLocalIndexBuffer = new byte[nLocalIndexBufferLen];
						int dataBufferMaxLen = DATA_MAX_LENGTH;
						int dataBufferLen = dataBufferMaxLen;
						byte[] bDataBuffer = new byte[dataBufferLen];

						int nIndexLen = -1;

						IndexClass indexC = new IndexClass();

						while ((nIndexLen = rIndexFile.read(bLocalIndexBuffer, 0,nLocalIndexBufferLen)) == nLocalIndexBufferLen) {
							indexC.getDataFromBuffer(bLocalIndexBuffer, 0);

							// 索引数据错误,或此记录无效
							if (indexC.mLength <= 0)
								continue;

							if (indexC.mLength > dataBufferMaxLen) {
								dataBufferMaxLen = indexC.mLength;
								bDataBuffer = new byte[dataBufferMaxLen];
							}
							dataBufferLen = indexC.mLength;

							// 读数据错误
							rDataFile.seek(indexC.mStart);
							int nDataLen = rDataFile.read(bDataBuffer, 0,
									dataBufferLen);
							// After a short read, later records are not copied into the new index.
							if (nDataLen != dataBufferLen)
								break;

							// 写入新索引和新数据
							indexC.setData((int) rDataFileNew.length(), nDataLen,
									indexC.mPubDate);
							indexC.setDataToByteBuffer(bLocalIndexBuffer, 0);
							rIndexFileNew.write(bLocalIndexBuffer);
							rDataFileNew.write(bDataBuffer, 0, nDataLen);
						}

					}

				}
			}

		} catch (IOException e) {
			
		} catch (Exception e) {
			
		} catch (Throwable e) {
			
		} finally {

			if (rIndexFile != null)
				closeRandomAccessFile(rIndexFile);
			if (rIndexFileNew != null) {
				closeRandomAccessFile(rIndexFileNew);
				deleteOldFile(strFileName, 0);
			}
			if (rDataFile != null)
				closeRandomAccessFile(rDataFile);
			if (rDataFileNew != null) {
				closeRandomAccessFile(rDataFileNew);
				deleteOldFile(strFileName, 1);
			}

		}
	}
	
	//将mood转换为byte[]
	private byte[] moodToByteBuffer(Mood mood) {
		byte[] byteMood = null;
		if (mood != null) {			
			UniAttribute uniAttribute = new UniAttribute();
			// Encoding and decoding both use utf8 and the key "mood"; changing either makes
			// existing cache files unreadable.
			uniAttribute.setEncodeName("utf8");
			uniAttribute.put("mood", mood);
			byteMood = uniAttribute.encode();	
		}
		
		return byteMood;
	}
	
	//将byte[]转换为mood
	private Mood ByteBufferToMood(byte[] byteMood) {
		
		UniAttribute uniAttribute = new UniAttribute();
		uniAttribute.setEncodeName("utf8");
		uniAttribute.decode(byteMood);
		// A decode failure throws, and getData's catch blocks then return the moods read so far.
		Mood mood = (Mood)uniAttribute.get("mood");
		
		return mood;
	}

	// 本地索引类
	class IndexClass {

		/**
		 * A value of -1 means the record has not been loaded or set yet.
		 */
		int mStart = -1;
		int mLength = -1;
		int mPubDate = -1;

		/**
		 * Reads three 4-byte ints in the order start, length, pubdate, 12 bytes matching
		 * INDEX_LENGTH, and returns the offset just past them.
		 */
		public int getDataFromBuffer(byte[] buffer, int offset) {
			mStart = reverseByteArrayToInt(buffer, offset);
			offset += 4;
			mLength = reverseByteArrayToInt(buffer, offset);
			offset += 4;
			mPubDate = reverseByteArrayToInt(buffer, offset);
			offset += 4;

			return offset;
		}

		public void setData(int start, int length, int pubdate) {
			mStart = start;
			mLength = length;
			mPubDate = pubdate;
		}

		public int setDataToByteBuffer(byte[] buffer, int offset) {
			// Must use the same field order and the same int byte order as getDataFromBuffer, or
			// existing index files will decode wrongly.
			offset = reverseIntToByteArray(mStart, buffer, offset);
			offset = reverseIntToByteArray(mLength, buffer, offset);
			offset = reverseIntToByteArray(mPubDate, buffer, offset);

			return offset;
		}
	}
}
