/*
 * Caches pages of an album's photos on disk as a pair of files per user and album: an index of
 * 12-byte records (data offset, data length, publish time) and a data file of UniAttribute-encoded
 * Photo bytes. A record with offset 0 and length 0 is a marker meaning more photos exist past that
 * point, and callers see it as a Photo whose photoid is MORE_MARK. saveData first runs cleanData
 * to cap the index and compact an oversized data file, then prepends, appends or merges the new
 * list by comparing its publish times with the cached ones. Those branches assume both the index
 * and the list are ordered newest first. getData walks the index from its start to return one page
 * older than a given time, and file opening, replacing and deleting go through BaseAccess helpers
 * with type 0 for the index and 1 for the data.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.Photo;

import com.tencent.q1.jce.wup.UniAttribute;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class PhotoListAccess extends BaseAccess
{
    //每条索引长度12，包括数据起始位置4、数据长度4、发表时间戳4
    final String FILE_NAME="PhotoListDataAccess";//前缀
    /**
     * Each record is three 4-byte ints, so record n starts at byte 12*n of the index file.
     */
    final int INDEX_LENGTH=12;			    //索引长度	
    /**
     * Starting size of the read buffers in getData and cleanData; a longer record makes them
     * allocate a buffer of exactly that length, which is kept for later records.
     */
    final int DATA_MAX_LENGTH=10240;    //默认数据缓冲长度，数据更长时重新分配
    /**
     * cleanData truncates the index to this many records, 12*2000 = 24000 bytes, dropping the
     * records at the end.
     */
    final int INDEX_MAX_NUM=2000;	//最多保留2000条索引
    /**
     * When the data file is longer than 2*1024*1024 = 2097152 bytes, cleanData rewrites it with
     * only the bytes that index records still point to.
     */
    final int DATA_MAX_LEN=2*1024*1024; //2M

    final String PHOTOLIST="PHOTOLIST";
    
    
    /**
     * saveData turns a Photo with this photoid into a zero offset, zero length index record, and
     * getData turns such records back into a Photo with this photoid.
     */
    public static final String MORE_MARK = "MorePhoto";
    static PhotoListAccess mThis=null;
    
	/**
	 * Creates the shared instance on the first call and returns the same one afterwards; the
	 * constructor is public, so separate instances can also exist.
	 */
	public static PhotoListAccess getInstance(){
		if(mThis ==null){
			mThis = new PhotoListAccess();
		}
		return mThis;
	}

    public PhotoListAccess()
    {
		
    }
   
    public boolean cacheExsit(long selfId, String albumID)
	{
		String uinDir = String.valueOf(selfId) + File.separator;
		// The name depends only on albumID.hashCode(), and a null albumID throws
		// NullPointerException here.
		String fileName = uinDir + PHOTOLIST+ String.valueOf(albumID.hashCode());
		return super.fileExsit(fileName);
		
	}

    /**
     * Returns photos older than timestamp in index order, up to prepageNum, then a MORE_MARK photo
     * when index records remain or a marker is reached. The count is checked after adding, so a
     * prepageNum of 0 or less still yields one photo. Example: five records all older than
     * timestamp and prepageNum 3 give three photos; the file pointer is then 36 of 60 bytes, so a
     * MORE_MARK photo with the third record's time is appended.
     */
    public List<Photo> getData(long selfId,String albumID, int timestamp,int prepageNum){
    	
		List<Photo> list = new ArrayList<Photo>();
		
		String uinDir = String.valueOf(selfId)+File.separator;
		String fileName = uinDir+PHOTOLIST+ String.valueOf(albumID.hashCode());
		//文件类型：0为索引文件，1为数据文件
		RandomAccessFile oldIndexFile =openRandomAccessFile(fileName,0,true);
		RandomAccessFile dataFile=openRandomAccessFile(fileName,1,true);
		try
		{
			// If either file fails to open, the cache for this album is deleted and an empty list
			// is returned.
			if(oldIndexFile!=null&&dataFile!=null){
				long oldIndexFileLen=oldIndexFile.length();
				long oldDataFileLen=dataFile.length();
				//不是空包才读出数据
				if(oldIndexFileLen>0&&oldDataFileLen>0){
					int bytes = -1;
					int curDataBufferLen=DATA_MAX_LENGTH;
					byte[] byteBuffer = new byte[INDEX_LENGTH];
					byte[] largeBuffer =new byte[DATA_MAX_LENGTH];
					IndexClass mIndexClass=new IndexClass();
					oldIndexFile.seek(0);
					// A short final read of fewer than 12 bytes ends the loop, so a trailing
					// partial record is ignored.
					while((bytes = oldIndexFile.read(byteBuffer,0,INDEX_LENGTH)) == INDEX_LENGTH)
			        {
						mIndexClass.getDataFromBuffer(byteBuffer,0);
						//比较时间戳
						if(mIndexClass.mPubDate<timestamp){
							// A marker older than timestamp ends the page with a MORE_MARK photo
							// that carries the marker's time.
							if(mIndexClass.mStart==0&&mIndexClass.mLength==0){
				        		Photo more = new Photo();
				        		more.photoid = MORE_MARK;
				        		more.pubdate = mIndexClass.mPubDate;
				        		list.add(more);             		
				        		break;
								}
							// A record pointing past the end of the data file stops reading,
							// returning only what was gathered so far.
							if(mIndexClass.mStart+mIndexClass.mLength>oldDataFileLen){
								break;
							}
				        	//发表时间早于时间戳，读出数据
							if(mIndexClass.mLength>curDataBufferLen){
								largeBuffer=new byte[mIndexClass.mLength];
								curDataBufferLen=mIndexClass.mLength;
							}
							dataFile.seek(mIndexClass.mStart);
							int dataReadLenght=dataFile.read(largeBuffer,0,mIndexClass.mLength);
							if(dataReadLenght!=mIndexClass.mLength){
								break;
							}	
							Photo bufferPhoto = ByteBufferToPhoto(largeBuffer);
							if(bufferPhoto!=null)
					    		list.add(bufferPhoto);
					    	// The pointer test is true whenever at least one more record, real or
					    	// marker, follows the one just used.
					    	if (list.size()>=prepageNum)
					    	{
					    		if(oldIndexFile.getFilePointer()<oldIndexFile.length())
					    		{
					    			Photo more = new Photo();
					    			more.photoid = MORE_MARK;
					    			more.pubdate = mIndexClass.mPubDate;
					    			list.add(more);
					    		}
					    		break;
					    	}
					    }
					}
				}
			}else{
				//文件打开失败，要删除包
				deleteFile(fileName);
			}
		}catch (IOException ioe){ 			
				
		}catch (Exception e){
			
		}catch (Throwable e){
			
		}
		// Both files are closed whether or not reading failed, since every throwable is caught
		// above.
		if(oldIndexFile!=null)
			closeRandomAccessFile(oldIndexFile);
		if(dataFile!=null)
			closeRandomAccessFile(dataFile);
		return list;
	}
	
	/**
	 * Stores a newest-first list and returns true unless the list is null or empty, a file fails
	 * to open, or something throws. The branch is chosen by comparing the list's first and last
	 * publish times with the first and last cached records.
	 */
	public boolean saveData(List<Photo> list,long selfId,String albumID){
		
		boolean result = false;

		if (list==null) 
			return result;
		else if(list.size()==0)
			return result;
	
		
		String uinDir = String.valueOf(selfId)+File.separator;
		String fileName = uinDir+PHOTOLIST+ String.valueOf(albumID.hashCode());
		// The handles are opened only after cleanData returns, so they see the files it truncated,
		// replaced or deleted.
		cleanData(fileName);
		RandomAccessFile oldIndexFile=openRandomAccessFile(fileName,0,false);
		RandomAccessFile newIndexFile=null;
		RandomAccessFile oldDataFile=openRandomAccessFile(fileName,1,false);
		try{
			if(oldIndexFile!=null&&oldDataFile!=null){
				int readlen = -1;
				byte[] byteBuffer = new byte[INDEX_LENGTH];
				byte[] newByteBuffer = new byte[INDEX_LENGTH];
				IndexClass mIndexClass=new IndexClass();
				Photo photo=null;
				// Empty cache: both files are cut to zero and each photo is appended, its record
				// taking the data file length before the write as its offset.
				if(oldIndexFile.length()==0||oldDataFile.length()==0){
					//删除原索引和数据
					oldIndexFile.setLength(0);
					oldDataFile.setLength(0);
					//放进list数据
					for(int i=0;i<list.size();i++){
						photo = list.get(i);
						// A MORE_MARK entry ends the list: a marker is written with the list's
						// last publish time minus one and later entries are ignored.
						if (photo.photoid.compareToIgnoreCase(MORE_MARK) == 0)	
						{
							mIndexClass.setData(0,0,list.get(list.size()-1).pubdate-1);
					        mIndexClass.setDataToByteBuffer(newByteBuffer,0);
					        oldIndexFile.write(newByteBuffer);
							break;
						}
						byte[] dataBuffer=PhotoToByteBuffer(photo);
				        //不空进行下一步
						if(dataBuffer!=null&&dataBuffer.length>0){
							mIndexClass.setData((int)oldDataFile.length(),dataBuffer.length,photo.pubdate);
					        mIndexClass.setDataToByteBuffer(newByteBuffer,0);
					        oldDataFile.write(dataBuffer);
					        oldIndexFile.write(newByteBuffer);
						}
					}
				}else{					
					//不空进行下一步,判断时间戳
					oldIndexFile.seek(0);
					// Puts data writes at the end of the file, matching the offset each record
					// takes from length().
					oldDataFile.seek((int)oldDataFile.length());
					oldIndexFile.seek(0);
					oldIndexFile.read(byteBuffer,0,INDEX_LENGTH);
					mIndexClass.getDataFromBuffer(byteBuffer,0);
					int IndexFirstTime=mIndexClass.mPubDate;
					// The last record, at length minus 12, gives the cached tail's time.
					oldIndexFile.seek(oldIndexFile.length()-12);
					oldIndexFile.read(byteBuffer,0,INDEX_LENGTH);
					mIndexClass.getDataFromBuffer(byteBuffer,0);
					int IndexLastTime=mIndexClass.mPubDate;
					
					int listFristTime=list.get(0).pubdate;
					int listLastTime=list.get(list.size()-1).pubdate;
					oldIndexFile.seek(0);
					
					// Example: cached times 90..50 and a list 120..100; since 100 > 90, the new
					// records go into a fresh index file ahead of copies of every old record, and
					// their data is appended to the existing data file.
					if(listLastTime>IndexFirstTime){
						//全部时间戳大于原索引第一条，放在索引前面，数据也放在数据尾部，新建索引文件			
						newIndexFile=openNewRandomAccessFile(fileName,0);
						//写入新文件中 
						newIndexFile.setLength(0);
						for(int i=0;i<list.size();i++){
							photo = list.get(i);
							if (photo.photoid.compareToIgnoreCase(MORE_MARK) == 0)	
							{
								mIndexClass.setData(0,0,list.get(list.size()-1).pubdate-1);
						        mIndexClass.setDataToByteBuffer(newByteBuffer,0);
						        newIndexFile.write(newByteBuffer);
								break;
							}
							byte[] dataBuffer=PhotoToByteBuffer(photo);
					        //不空进行下一步
							if(dataBuffer!=null&&dataBuffer.length>0){
								mIndexClass.setData((int)oldDataFile.length(),dataBuffer.length,photo.pubdate);
						        mIndexClass.setDataToByteBuffer(newByteBuffer,0);
						        oldDataFile.write(dataBuffer);
						        newIndexFile.write(newByteBuffer);
							}
						}
						//把老的复制过来
						oldIndexFile.seek(0);
						readlen = oldIndexFile.read(byteBuffer,0,INDEX_LENGTH);
			    		while (readlen==INDEX_LENGTH) {
			    			newIndexFile.write(byteBuffer);	      			         			
			    			readlen = oldIndexFile.read(byteBuffer,0,INDEX_LENGTH);
			    		}
			    		
		        		
					}else if(listFristTime<IndexLastTime)
					{
						//最后一个索引是结束标志时将其删除
						oldIndexFile.seek(oldIndexFile.length()-12);
						oldIndexFile.read(byteBuffer,0,INDEX_LENGTH);
						mIndexClass.getDataFromBuffer(byteBuffer,0);
						if(mIndexClass.mStart==0&&mIndexClass.mLength==0){
							oldIndexFile.setLength(oldIndexFile.length()-12);
						}
						//定位到索引尾部
						oldIndexFile.seek(oldIndexFile.length());
                        // Stays true unless the list holds a MORE_MARK entry, and only then is a
                        // new marker written after the appended records.
                        boolean bEnd = true;
                        
                        //在尾部增加数据
                        for(int i=0;i<list.size();i++){
                        	photo = list.get(i);
                            if (photo.photoid.compareToIgnoreCase(MORE_MARK) == 0)	
                            {
                            	bEnd = false;
                            	break;
                            }
                            byte[] dataBuffer=PhotoToByteBuffer(photo);
                	        //不空进行下一步
                            if(dataBuffer!=null&&dataBuffer.length>0){
                            	mIndexClass.setData((int)oldDataFile.length(),dataBuffer.length,photo.pubdate);
                    	        mIndexClass.setDataToByteBuffer(newByteBuffer,0);
                    	        oldDataFile.write(dataBuffer);
                    	        oldIndexFile.write(newByteBuffer);
                            }
                        }
                        if (bEnd == false)
                        {
                            //设置终结符
                          	mIndexClass.setData(0,0, photo.pubdate-1);
                    	    mIndexClass.setDataToByteBuffer(newByteBuffer,0);
                    	  	oldIndexFile.write(newByteBuffer);
                        }												
						
					}else{
						//需要按时间戳把新数据插到每一条指定位置	
						//新建索引文件			
		        		newIndexFile=openNewRandomAccessFile(fileName,0);
		        		//写入新文件中 
		        		byte[] dataBuffer=null;
        				//需要拆分       
        				boolean crackFlag=true;
        				// Overlapping times: old records and list entries are merged as two sorted
        				// runs into a new index file, and new photo data is appended to the
        				// existing data file. crackFlag is cleared only by an exact time match and
        				// decides whether a marker goes between the list's end and the remaining
        				// old records.
        				newIndexFile.setLength(0);
        				int curPos=0;
        				Photo curPhoto=list.get(curPos);
        				oldIndexFile.seek(0);
        				oldDataFile.seek(oldDataFile.length());
        				readlen = oldIndexFile.read(byteBuffer,0,INDEX_LENGTH);
        				// Runs until both the old index and the list are used up; curPhoto becomes
        				// null when the list ends or a MORE_MARK entry is reached.
        				while (readlen==INDEX_LENGTH||curPhoto!=null) {
	        				// List finished, old records left: when crackFlag is set, a marker
	        				// with the list's last time minus one is written once and old markers
	        				// at this point are skipped, then the rest of the old index is copied
	        				// unchanged.
	        				if(readlen==INDEX_LENGTH&&curPhoto==null){
		            			if(crackFlag){
		            				IndexClass newIndexClass=new IndexClass();
		            				newIndexClass.setData(0,0,list.get(list.size()-1).pubdate-1);
		            				newIndexClass.setDataToByteBuffer(newByteBuffer,0);
		            				newIndexFile.write(newByteBuffer);
		            				crackFlag=false;
		            				while (readlen==INDEX_LENGTH){
		    			        		mIndexClass.getDataFromBuffer(byteBuffer,0);
		    				        	if(mIndexClass.mStart!=0||mIndexClass.mLength!=0){
				                            break;
		    				        	}
		    			        		readlen = oldIndexFile.read(byteBuffer,0,INDEX_LENGTH);
		    			        	}	
		            				// If only markers remained, the old index is exhausted and the
		            				// loop ends without copying.
		            				if(readlen!=INDEX_LENGTH)
		            					continue;
		    			    	}
		            			newIndexFile.write(byteBuffer);						            			
				        		// 继续读            						
		    		         	readlen = oldIndexFile.read(byteBuffer,0,INDEX_LENGTH);
	        				}else if(readlen!=INDEX_LENGTH&&curPhoto!=null){
	        					// This checks photoid against MORE_MARK, as the other
	        					// branches do.
	        					if(curPhoto.photoid.compareToIgnoreCase(MORE_MARK)==0){
		            				// Old index finished: a MORE_MARK entry becomes a marker and
		            				// ends the list, and other photos are written as new records.
		            				IndexClass newIndexClass=new IndexClass();
		            				newIndexClass.setData(0,0,list.get(list.size()-1).pubdate-1);
		            				newIndexClass.setDataToByteBuffer(newByteBuffer,0);
		            				newIndexFile.write(newByteBuffer);		            				
		    		
		            				curPhoto=null;
	            				}else{
		        					dataBuffer=PhotoToByteBuffer(curPhoto);
						            if(dataBuffer!=null&&dataBuffer.length>0){   
						            	mIndexClass.setData((int)oldDataFile.length(),dataBuffer.length,curPhoto.pubdate);
						    	        mIndexClass.setDataToByteBuffer(newByteBuffer,0);
			        					oldDataFile.write(dataBuffer);
			        					newIndexFile.write(newByteBuffer);
			        					curPos++;
			        					if(curPos<list.size()){
			        						curPhoto=list.get(curPos);
			        					}else{		
			        						curPhoto=null;
			        					}	
			        					continue;
				            		}
	            				}
	        				}else{//readlen==INDEX_LENGTH&&curPhoto!=null
	        					//比较时间戳
		            			mIndexClass.getDataFromBuffer(byteBuffer,0);
		        				// Old record newer than the current photo: it is kept only if it
		        				// is newer than the whole list and is not a marker, so old records
		        				// inside the list's time span are dropped. Example: list 100, 90,
		        				// 80; old 120 is kept, old 95 is dropped once the current photo is
		        				// 90.
		        				if(mIndexClass.mPubDate>curPhoto.pubdate){
		        					crackFlag=true;
		        					//把存在的索引放到新的文件 
		        					if(mIndexClass.mPubDate>listFristTime&&(mIndexClass.mStart!=0||mIndexClass.mLength!=0)){
		        						newIndexFile.write(byteBuffer);
		        					}
		        					// 继续读    
				         			readlen = oldIndexFile.read(byteBuffer,0,INDEX_LENGTH);
		        				}else if(mIndexClass.mPubDate<curPhoto.pubdate){
		        					//把更新的索引和数据放到新文件和数据
		        					if(curPhoto.photoid.compareToIgnoreCase(MORE_MARK)==0){
		        						// A MORE_MARK entry ends the list here, and the
		        						// list-finished branch writes the marker if crackFlag is
		        						// set.
		        						curPhoto=null;
		        						continue;
		        					}
		        					// Old record older than the current photo: the photo is
		        					// written first, and since continue skips the index read, the
		        					// same old record is compared again with the next photo.
		        					crackFlag=true;
		        					dataBuffer=PhotoToByteBuffer(curPhoto);
		    			            if(dataBuffer!=null&&dataBuffer.length>0){   
		    			            	mIndexClass.setData((int)oldDataFile.length(),dataBuffer.length,curPhoto.pubdate);
		    			    	        mIndexClass.setDataToByteBuffer(newByteBuffer,0);
		        						oldDataFile.write(dataBuffer);
		        						newIndexFile.write(newByteBuffer);
		        						curPos++;
		        						if(curPos<list.size()){
		        							curPhoto=list.get(curPos);
		        						}else{
		        							curPhoto=null;
		        						}
		        						continue;
		            				}
		        				}else{//相等，那就用新的替代老的，放在新的
		        					if(curPhoto.photoid.compareToIgnoreCase(MORE_MARK)==0){
		        						curPhoto=null;
		        						continue;
		        					}
		        					// Equal times: the new photo replaces the old record, which is
		        					// read past without being copied, and no marker follows if the
		        					// list ends right here.
		        					crackFlag=false;
		        					dataBuffer=PhotoToByteBuffer(curPhoto);
		    			            if(dataBuffer!=null&&dataBuffer.length>0){   
		    			            	mIndexClass.setData((int)oldDataFile.length(),dataBuffer.length,curPhoto.pubdate);
		    			    	        mIndexClass.setDataToByteBuffer(newByteBuffer,0);
		        						oldDataFile.write(dataBuffer);
		        						newIndexFile.write(newByteBuffer);
		        					}
		        					curPos++;
	        						if(curPos<list.size()){
	        							curPhoto=list.get(curPos);
	        						}else{
	        							curPhoto=null;
	        						}
	        						//读老的包
	        						readlen = oldIndexFile.read(byteBuffer,0,INDEX_LENGTH);
	        					}
	        				}		            			
	        			}//while
						
					}
				}
				// Set on every path that did not throw, including one where nothing was written.
				result=true;
				 
			}else{
				//删除文件
				deleteFile(fileName);
			}                 
		}catch (Throwable e){
			
		}
		// A new index file is closed before deleteOldFile runs for the index type, and only when
		// one was opened; throwables are swallowed above, so this cleanup always runs.
		if(oldIndexFile!=null)
			closeRandomAccessFile(oldIndexFile);
		if(newIndexFile!=null){
			closeRandomAccessFile(newIndexFile);
			deleteOldFile(fileName,0);
		}
		if(oldDataFile!=null)
			closeRandomAccessFile(oldDataFile);
		return result;
	}
	/*
	 * 清理包：索引超过最大条数时截断，数据包超过最大长度时把有效数据重新写入新文件
	 */
	private void  cleanData(String fileName){
		RandomAccessFile oldIndexFile=openRandomAccessFile(fileName,0,false);
		boolean bOldData=false;
		RandomAccessFile newIndexFile=null;
		RandomAccessFile oldDataFile=openRandomAccessFile(fileName,1,false);
		boolean bNewData=false;
		RandomAccessFile newDataFile=null;
		// A break out of this labelled block skips the normal exit and lands on the close code
		// after it, where bOldData and bNewData are still false, so only the old files are closed
		// there.
		checkFile:{
		try{
			//缓存质量差，重新
			if(oldIndexFile==null||oldDataFile==null){
				//删除文件
				deleteFile(fileName);			
				break checkFile;
			}
			// Missing or empty files make the whole cache for this name get deleted.
			if(oldIndexFile.length()<=0||oldDataFile.length()<=0){
				//删除文件
				deleteFile(fileName);		
				break checkFile;
			}
			//如果索引大约长的包
			if(oldIndexFile.length()>INDEX_LENGTH*INDEX_MAX_NUM){
				// Example: a 30000-byte index of 2500 records becomes 24000 bytes, keeping the
				// first 2000.
				oldIndexFile.setLength(INDEX_LENGTH*INDEX_MAX_NUM);
			}	
			if(oldDataFile.length()>DATA_MAX_LEN){//需要清理数据，新建文件
				newIndexFile=openNewRandomAccessFile(fileName,0);
	        	newDataFile=openNewRandomAccessFile(fileName,1);
				byte[] byteBuffer = new byte[INDEX_LENGTH];
				byte[] dataBuffer =new byte[DATA_MAX_LENGTH];
				int curDataBufferLen=DATA_MAX_LENGTH;
			    IndexClass mIndexClass=new IndexClass();
				// Each record with a positive length has its bytes copied and gets a rewritten
				// record whose offset is the new file's length before the write, e.g. offset 5000
				// becomes 0 for the first copy; markers, with length 0, are dropped.
				while(oldIndexFile.read(byteBuffer,0,INDEX_LENGTH) == INDEX_LENGTH)
		        {
		        	mIndexClass.getDataFromBuffer(byteBuffer,0);
		        	if(mIndexClass.mLength>0){
			        	//判读读出数据如果超过缓存数据将重新分配
			        	if(mIndexClass.mLength>curDataBufferLen){
			        		dataBuffer =new byte[mIndexClass.mLength];
			        		curDataBufferLen=mIndexClass.mLength;
			        	}
			        	
			        	oldDataFile.seek(mIndexClass.mStart);						        	
			        	int dataLen=oldDataFile.read(dataBuffer,0,mIndexClass.mLength);
			        	// A short read stops the copy, leaving the new files with only the records
			        	// before it.
			        	if(dataLen==mIndexClass.mLength){
			        		mIndexClass.setData((int)newDataFile.length(),dataLen,mIndexClass.mPubDate);
			        		mIndexClass.setDataToByteBuffer(byteBuffer,0);
			        		newIndexFile.write(byteBuffer);
			        		newDataFile.write(dataBuffer,0,dataLen);
			        	}else{
			        		//数据读取错误
			        		break;
			        	}
		        	}
		        }	  
			}
		}catch (IOException ioe){ 
			//缓存质量差，重新
			if(oldIndexFile!=null)
				closeRandomAccessFile(oldIndexFile);
			// Each new file is closed before deleteOldFile runs for its type, in the same order
			// the normal exit uses.
			if(newIndexFile!=null){
				closeRandomAccessFile(newIndexFile);
				deleteOldFile(fileName,0);
			}
			if(oldDataFile!=null)
				closeRandomAccessFile(oldDataFile);
			if(newDataFile!=null){
				closeRandomAccessFile(newDataFile);
				deleteOldFile(fileName,1);
			}
			return;
		}catch (Exception e){
			if(oldIndexFile!=null)
				closeRandomAccessFile(oldIndexFile);
			if(newIndexFile!=null){
				closeRandomAccessFile(newIndexFile);
				deleteOldFile(fileName,0);
			}
			if(oldDataFile!=null)
				closeRandomAccessFile(oldDataFile);
			if(newDataFile!=null){
				closeRandomAccessFile(newDataFile);
				deleteOldFile(fileName,1);
			}
			return;
		}catch (Throwable e){
			if(oldIndexFile!=null)
				closeRandomAccessFile(oldIndexFile);
			if(newIndexFile!=null){
				closeRandomAccessFile(newIndexFile);
				deleteOldFile(fileName,0);
			}
			if(oldDataFile!=null)
				closeRandomAccessFile(oldDataFile);
			if(newDataFile!=null){
				closeRandomAccessFile(newDataFile);
				deleteOldFile(fileName,1);
			}
			// Other throwables get the same cleanup as the two catches above and are then
			// rethrown.
			throw e;
		}
		// Normal exit, reached whether or not compaction ran.
		if(oldIndexFile!=null)
			closeRandomAccessFile(oldIndexFile);
		if(newIndexFile!=null){
			closeRandomAccessFile(newIndexFile);
			deleteOldFile(fileName,0);
		}
		if(oldDataFile!=null)
			closeRandomAccessFile(oldDataFile);
		if(newDataFile!=null){
			closeRandomAccessFile(newDataFile);
			deleteOldFile(fileName,1);
		}
		return;
		}
		// Reached only through break checkFile.
		if(oldIndexFile!=null)
			closeRandomAccessFile(oldIndexFile);
		if(bOldData){
			closeRandomAccessFile(newIndexFile);
			deleteOldFile(fileName,0);
		}
		if(oldDataFile!=null)
			closeRandomAccessFile(oldDataFile);
		if(bNewData){
			closeRandomAccessFile(newDataFile);
			deleteOldFile(fileName,1);
		}
	}
	

    
    /**
     * Encodes the Photo under the key "photo"; ByteBufferToPhoto reads the same key, so the two
     * must change together. Returns null for a null photo, which callers treat as nothing to
     * write.
     */
    private byte[] PhotoToByteBuffer(Photo cmt)
 	{
	if(cmt==null)
		return null;
	UniAttribute out = new UniAttribute();
	out.setEncodeName("utf8");  
	out.put("photo",cmt);	
	return out.encode();
 	}
    private Photo ByteBufferToPhoto(byte[] buffer)
 	{
	// A value that is not a Photo fails the cast below, and getData's catch absorbs that.
	UniAttribute unaInBox = new UniAttribute();
	unaInBox.setEncodeName("utf8");
    unaInBox.decode(buffer);    
    Photo photo=(Photo)unaInBox.get("photo");
    return photo;
 	}	

    
    /**
     * One index record; fields hold -1 until setData or getDataFromBuffer fills them, and mStart
     * and mLength both 0 mean a marker.
     */
    class IndexClass{
    	//索引项：数据起始位置、数据长度、发表时间戳，与字节数组互相转换
		int mStart;
	    int mLength;
	    int mPubDate;
	    public IndexClass(){
	    	mStart=-1;
	    	mLength=-1;
	    	mPubDate=-1;
	    }
	    /**
	     * Reads ints at offSet, offSet+4 and offSet+8 and returns offSet+12, the start of the next
	     * record.
	     */
	    public int getDataFromBuffer(byte[] buffer, int offSet)
		{
	    	mStart= reverseByteArrayToInt(buffer, offSet);
			offSet += 4;
			mLength= reverseByteArrayToInt(buffer, offSet);
			offSet += 4;
			mPubDate= reverseByteArrayToInt(buffer, offSet);
			offSet += 4;
			return offSet;
		}
	    public void setData(int dataStart,int dataLength,int pubDate){
	    	mStart=dataStart;
			mLength=dataLength;
			mPubDate=pubDate;
	    }
	    /**
	     * Writes the fields in the order getDataFromBuffer reads them and returns the offset just
	     * after them.
	     */
	    public int setDataToByteBuffer(byte[] buffer, int offSet)
		{
			int offset = reverseIntToByteArray(mStart, buffer, offSet);
			offset = reverseIntToByteArray(mLength, buffer, offset);
			offset = reverseIntToByteArray(mPubDate, buffer, offset);
			return offset;
		}
	    	
    }

   
}
