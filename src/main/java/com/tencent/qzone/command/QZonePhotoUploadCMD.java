/*
 * Uploads one photo to a server as a multipart/form-data POST keyed by the session id, then
 * reports the outcome to the activity handler. The image comes from either a file path or a
 * content Uri, and the setters keep the two mutually exclusive. excute starts a background thread
 * and picks the matching upload overload. The live connection is kept in a volatile field so that
 * stopUploading can disconnect it from another thread, and isStop keeps a cancelled upload from
 * being reported as a failure. uploaded reads the reply and sends either a success or a failure
 * message.
 */
package com.tencent.qzone.command;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.tencent.gqq2010.DefaultSetting;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.network.http.Http;
import com.tencent.qzone.util.PhotoUpload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class QZonePhotoUploadCMD extends QZoneBaseCMD {
    /**
     * The response body counts as success when it contains this substring anywhere; uploaded uses
     * contains, not a regular-expression match.
     */
    public static final String SUCESS_REGEX = "result=0";
    private final String PhotoUploadUrl = "http://203.0.113.69:8094/upload.jsp?sid=";
    /**
     * The same boundary goes both into the Content-Type header and to PhotoUpload, so the parts
     * that are written match the declared boundary.
     */
    private final static String boundary = "----------7d4a6d158c9";
    /**
     * Appended to every filename sent, so a filename of "a" is posted as "a.jpg" whatever the real
     * image format is.
     */
    public final String FILE_EXT = ".jpg";
    /**
     * Written by the upload thread and read by stopUploading, which can run on a different thread.
     */
    volatile HttpURLConnection httpConnection;
    /**
     * Reset to false at the start of each upload, so a stop only affects the upload in progress.
     */
    volatile boolean isStop = false;
    private String filepath;
    private Uri fileUri;
    private String filename, filedesc, filetag, taotao;
    Context context;
    Boolean synctoqq = false;
    Boolean synctoMicroblog = false;

    /**
     * The text fields start as empty strings, so the length checks and concatenations in upload
     * never see null for them.
     */
    public QZonePhotoUploadCMD(Handler ahandler, Context context, boolean synctoqq, boolean synctoMicroblog) {
        onCreate(ahandler);
        filename = "";
        filedesc = "";
        filetag = "";
        taotao = "";
        this.context=context;
        this.synctoqq = synctoqq;
        this.synctoMicroblog = synctoMicroblog;
    }

    public String getFilepath() {
        return this.filepath;
    }

    /**
     * Clearing fileUri gives the path priority; excute checks filepath first, so whichever setter
     * was called last decides the source.
     */
    public void setFilepath(String filepath) {
        this.fileUri = null;
        this.filepath = filepath;
    }

    public Uri getFileUri() {
        return this.fileUri;
    }

    /**
     * Clearing filepath makes excute fall through to the Uri overload.
     */
    public void setFileUri(Uri fileUri) {
        this.filepath = null;
        this.fileUri = fileUri;
    }

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getTaoTao() {
        return this.taotao;
    }

    /**
     * Empty text is ignored rather than stored, so this setter cannot clear taotao once it is set.
     * A null argument throws NullPointerException.
     */
    public void setTaoTao(String tt) {
        if (tt.length() > 0) {
            this.taotao = tt;
        }
    }

    @Override
    public void excute() {
        new Thread(new Runnable() {
            public void run() {
                if (filepath != null) {
                    upload(filepath, filename, filedesc, filetag);
                } else {
                    upload(fileUri, filename, filedesc, filetag);
                }
            }
        }).start();
    }

    /**
     * Returns the raw response body. It returns null when the upload was stopped before posting or
     * when any exception occurs. Exceptions are reported as QZ_PHOTO_UPLOAD_FAILED unless the
     * upload was stopped.
     */
    public String upload(String filepath, String filename, String filedesc, String filetag) {
        String retStr = null;
        HttpURLConnection localHttpURLConnection = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        OutputStream os = null;
        try {
            isStop = false;
            // The session id from QZoneCheckData is read on every call and appended as the sid
            // query value.
            URL localURL = new URL(PhotoUploadUrl + QZoneCheckData.getInstance().getSid());
            InetSocketAddress proxy = Http.getProxy();

            // When Http supplies a proxy address, the request goes through it as an HTTP proxy;
            // otherwise a direct connection is opened.
            if (proxy == null) {
                localHttpURLConnection = (HttpURLConnection) localURL.openConnection();
            } else {
                Proxy ph = new Proxy(Proxy.Type.HTTP, proxy);
                localHttpURLConnection = (HttpURLConnection) localURL.openConnection(ph);
            }

            // Stored before any blocking I/O, so stopUploading can disconnect during connect,
            // write or read.
            this.httpConnection = localHttpURLConnection;
            // Allows 30 s to connect and 60 s for each read.
            localHttpURLConnection.setConnectTimeout(30000);
            localHttpURLConnection.setReadTimeout(60000);
            localHttpURLConnection.setDoOutput(true);
            localHttpURLConnection.setRequestProperty("Q-UA", DefaultSetting.getQUA());
            
            localHttpURLConnection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);

            // Opening the output stream with doOutput set sends the request as a POST.
            os = localHttpURLConnection.getOutputStream();

            PhotoUpload request = new PhotoUpload(os, boundary);
            // When mood text is present, the form uses album type 7, the taotao text, a tweet flag
            // and ttype 8. For example, taotao "hi" with synctoqq true sends taotao=qmhi, and with
            // it false sends taotao=hi.
            if (taotao.length() > 0) {
                request.setParameter("albumtype", "7");
                request.setParameter("filename", filename + FILE_EXT);
                request.setParameter("filedesc", filedesc);
                request.setParameter("filetag", filetag);
                if(synctoqq){
                    request.setParameter("taotao", "qm"+taotao);
                    
                }else{
                    request.setParameter("taotao", taotao);
                   
                }
                if(synctoMicroblog){
                    request.setParameter("tweet", "true");
                    
                }else{
                    request.setParameter("tweet", "false");
                   
                }
                request.setParameter("ttype", "8");
            } else {
                // Without mood text, only the album type 2 and the three file fields are sent.
                request.setParameter("albumtype", "2");
                request.setParameter("filename", filename + FILE_EXT);
                request.setParameter("filedesc", filedesc);
                request.setParameter("filetag", filetag);
            }
            // The photo part is added after the text fields, so it follows them in the form body.
            request.setParameter("picFile", new File(filepath));
            
            // This check runs after the body is assembled, so a stop issued while it was being
            // built skips posting and returns null without sending a message.
            if (!isStop) {
                request.post();
                retStr = uploaded(is, baos);
            }
        } catch (Exception exp) {
            // Disconnecting during a stop usually makes the pending I/O throw; isStop keeps that
            // exception from being reported as a failed upload.
            if (!isStop)
                mActivityHandler.sendEmptyMessage(QZoneContant.QZ_PHOTO_UPLOAD_FAILED);
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e1) {
                }

            if (baos != null)
                try {
                    baos.close();
                } catch (IOException e1) {
                }
            if (os != null)
                try {
                    os.close();
                } catch (IOException e1) {
                }
        }
        return retStr;
    }

    /**
     * Works like the path overload, except that the image part comes from a content Uri and no
     * Q-UA header is sent.
     */
    public String upload(Uri filePath, String filename, String filedesc, String filetag)
    {
    	String retStr = null;
        HttpURLConnection localHttpURLConnection = null;
        InputStream is = null;
        ByteArrayOutputStream baos  = null;
        OutputStream os = null;
        try {
            isStop = false;
            URL localURL = new URL(PhotoUploadUrl+QZoneCheckData.getInstance().getSid());
            InetSocketAddress proxy = Http.getProxy();
            if(proxy == null)localHttpURLConnection = (HttpURLConnection) localURL.openConnection();
            else{
            	Proxy ph = new Proxy(Proxy.Type.HTTP, proxy);
            	localHttpURLConnection = (HttpURLConnection) localURL.openConnection(ph);
            }
            this.httpConnection = localHttpURLConnection;
            localHttpURLConnection.setConnectTimeout(30 * 1000); 
            localHttpURLConnection.setReadTimeout(60 * 1000);
            /*
																	 * 允许Output输出
																	 */
            localHttpURLConnection.setDoOutput(true);
            localHttpURLConnection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);

            os = localHttpURLConnection.getOutputStream();
          
            PhotoUpload request = new PhotoUpload(os, boundary);
            if(taotao.length()>0){
            	request.setParameter("albumtype", "7");
            	request.setParameter("filename", filename+FILE_EXT);
            	request.setParameter("filedesc", filedesc);
            	request.setParameter("filetag", filetag);
             
        	  if(synctoqq){
                  request.setParameter("taotao", "qm"+taotao);
                  
              }else{
                  request.setParameter("taotao", taotao);
                 
              }
              if(synctoMicroblog){
                  request.setParameter("tweet", "true");
                  
              }else{
                  request.setParameter("tweet", "false");
                 
              }
              request.setParameter("ttype", "8");
            }else{
            	request.setParameter("albumtype", "2");
            	request.setParameter("filename", filename+FILE_EXT);
            	request.setParameter("filedesc", filedesc);
            	request.setParameter("filetag", filetag);
            }
            // The stored Context is passed along with the Uri so that PhotoUpload can read the
            // image content.
            request.setParameter("picFile", filePath, context);
            if (!isStop) {
                request.post();
                retStr = uploaded(is, baos);
            }
        } catch (Exception exp) {
            if (!isStop)
                mActivityHandler.sendEmptyMessage(QZoneContant.QZ_PHOTO_UPLOAD_FAILED);
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e1) {
                }
            if (baos != null)
                try {
                    baos.close();
                } catch (IOException e1) {
                }
            if (os != null)
                try {
                    os.close();
                } catch (IOException e1) {
                }
        }
        return retStr;
    }

    /**
     * Does nothing when no upload has opened a connection yet, so isStop stays false and a later
     * upload runs normally.
     */
    public void stopUploading() {
        if (httpConnection != null) {
            httpConnection.disconnect();
            isStop = true;
        }
    }

    /**
     * Reads the whole response into memory one byte at a time and decodes it with the platform
     * default charset. It returns null when stopped, in which case no message is sent.
     */
    private String uploaded(InputStream is, ByteArrayOutputStream baos) throws IOException {
        String retStr = null;

        if (!isStop) {
            is = this.httpConnection.getInputStream();
            baos = new ByteArrayOutputStream();
            int i = -1;
            while ((i = is.read()) != -1) {
                baos.write(i);
            }
            retStr = new String(baos.toByteArray());

            // On success, message 1001 is sent and QZoneFeedData is flagged through
            // setFeedDataInvalidDate(true). Both outcomes do anything only when a handler exists.
            if (retStr.contains(SUCESS_REGEX)) {
                if (mActivityHandler != null) {
                    mActivityHandler.sendEmptyMessage(1001);
                    QZoneFeedData.getInstance().setFeedDataInvalidDate(true);
                }
            } else {
                if (mActivityHandler != null) {
                    mActivityHandler.sendEmptyMessage(QZoneContant.QZ_PHOTO_UPLOAD_FAILED);
                }
            }
        }
        return retStr;
    }
}
