/*
 * Runs on its own thread to obtain the skin list. It sends an HTTP GET with one custom header,
 * writes the body to skinconfig.xml in the app's files directory, parses that file with
 * SkinHandler and stores the items in ThemeSettingActivity.mySkinlistItems. Outcomes reach the
 * DownloadHandler as sendFinished or sendError(message). In onlyparse mode the local file is
 * parsed first, and the network is used only when that parse returns false. The field in carries
 * the response from run into SaveConfigToLoacal.
 */
package com.tencent.q1.skindownload;

import android.content.Context;

import com.tencent.q1.ThemeSettingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProxySelector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * @类名: 下载对象类
 */

public class DownloadProcessor extends Thread {

	public static final String SKINCONFIGNAME = "skinconfig.xml";
	public static final String TAG = "DownloadProcessor";
	
	private HttpGet mMethod = null;
	private DownloadHandler mHandler;
	private InputStream in;
	private String murlstring;
	private String mheadtag;
	private String mheadvalue;
	private Context mcon_;
	private Boolean monlyparse = false;
	
	/**
	 * Set to true whenever run reaches the network step; nothing here resets it, and it is shared
	 * by all instances and threads.
	 */
	public static Boolean needupdateTimeStamp = false;
	
	public DownloadProcessor(final String urlstring, final String headtag,
			final String headvalue, final DownloadHandler handler, Context con_, boolean onlyparse) {
		mHandler = handler;
		murlstring = urlstring;
		mheadtag = headtag;
		mheadvalue = headvalue;
		mcon_ = con_;
		monlyparse = onlyparse;		
	}

	/**
	 * Builds a fresh client for each run that knows only plain http on port 80 and holds one
	 * connection at a time; run shuts it down afterwards.
	 */
	private HttpClient getClient() {

		HttpParams params = new BasicHttpParams();		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(
		        new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		SingleClientConnManager cm = new SingleClientConnManager(params, schemeRegistry);
		
		DefaultHttpClient client = new DefaultHttpClient(cm, params);
		// Through the system proxy settings, as Android's own DefaultHttpClient routes
		client.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));
		return client;
	}

	// The real work done by the thread
	@Override
	public void run() {
		// When the local parse succeeds the thread ends here after one sendFinished. When it
		// fails, sendFinished is still sent and the download follows, so the handler can then get
		// a second sendFinished or a sendError.
		if (monlyparse) {
			boolean fromServer = false;
			if (false == Parsexml(mcon_)) {
				fromServer = true;
			}
			
			if (null != mHandler) mHandler.sendFinished();
			if (fromServer == false) return;			
		}		
		
		needupdateTimeStamp = true;
		
		HttpClient cli = getClient();
		HttpGet method = new HttpGet(murlstring);

		HttpContext localContext = new BasicHttpContext();

		mMethod = method;
		mMethod.addHeader(mheadtag, mheadvalue);

		try {
			HttpResponse resp = cli.execute(mMethod, localContext);

			// ==== Check failure
			StatusLine status = resp.getStatusLine();
			// Any status other than 200 goes to the catch below, so the handler gets the status
			// line in its error text.
			if (status.getStatusCode() != 200) {
				throw new Exception("HTTP GET failed: " + status);
			}
			
			HttpUriRequest currentRequest = (HttpUriRequest) localContext.getAttribute("http.request");  
	        
			// ==== Receive data
			HttpEntity ent = resp.getEntity();
	        // Without an entity, in keeps its earlier value; if that is null, the read in
	        // SaveConfigToLoacal fails and the save returns false.
	        if (ent != null) {
				in = ent.getContent();
			}
	        
	        //==== Save the Content into file 
			if (false == SaveConfigToLoacal()) {
			    throw new Exception("\u6587\u4ef6\u4e0b\u8f7d\u4fdd\u5b58\u9519\u8bef!");
			}

			// Parsing comes only after the file is fully written and closed, because Parsexml
			// reads the file rather than the network stream.
			if (false == Parsexml(mcon_)) {
				throw new Exception("xml\u6587\u4ef6\u89e3\u6790\u9519\u8bef!");
			}
			
			if (null != mHandler) mHandler.sendFinished();
		} catch (Exception e) {
			// Status, save and parse failures all arrive here and are reported as e.toString().
			if (null != mHandler) mHandler.sendError(e.toString());
			return;
		} finally {
			mMethod = null;
			cli.getConnectionManager().shutdown();
		}
	}

	/**
	 * Copies the whole response stream into skinconfig.xml, replacing any earlier file, and closes
	 * both streams on every path. Returns false if the file cannot be opened, a read or write
	 * fails, or a close fails; a close failure overrides a completed copy.
	 */
	private Boolean SaveConfigToLoacal() {
		File tSkinconfigFile = new File(mcon_.getFilesDir(), SKINCONFIGNAME);
		    
		    OutputStream fos = null;
			try {
				fos = new FileOutputStream(tSkinconfigFile);
			} catch (Exception e) {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e1) {
					return false;
				}
				return false;
			}   
		// 保存流数据到本地.
		// 读取服务器数据并写入到客户端...
		byte[] buf = new byte[2048];
		int len = 0;
		long sum = 0;
		try {
			while ((len = in.read(buf)) >= 0) {
				sum += len;
				fos.write(buf, 0, len);
			}		
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Parses the saved skinconfig.xml and, on success, replaces
	 * ThemeSettingActivity.mySkinlistItems and returns true; the given context also replaces
	 * mcon_. Only IO, SAX and parser-configuration errors become false, so runtime exceptions from
	 * the handler reach the caller.
	 */
	public Boolean Parsexml(Context context) {
		// skin xml parse is here
		try {
			mcon_ = context;			
			/* 获取SAXParserFactory */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// SkinHandler matches element names by localName
			spf.setNamespaceAware(true);
			/* 获取SAXParser */
			SAXParser sp;
			sp = spf.newSAXParser();
			/* 获取XML读取器 */
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities from the downloaded file
			try {
				// If the parser rejects either feature, parsing continues with its default entity
				// handling.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser does not support these features
			}
			/* 创建SkinHandler实例 */
			SkinHandler mySkinHandler = new SkinHandler();
			/* 将mySkinHandler交给XMLReader */
			mySkinHandler.setContext(mcon_);
			xr.setContentHandler(mySkinHandler);
	        /* 解析 */
			
			File tSkinconfigFile = new File(mcon_.getFilesDir(),
					SKINCONFIGNAME);
			// A missing file returns false, which in onlyparse mode makes run download it.
			if (tSkinconfigFile.exists() == false) {
				return false;
			}

			InputStream instream = new FileInputStream(tSkinconfigFile);
			xr.parse(new InputSource(instream));
			
			ThemeSettingActivity.mySkinlistItems = mySkinHandler.getSkinlistItemSet().getMySkinlistItems();
		} catch (IOException e) {			
			return false;
		} catch (SAXException e) {
			return false;
		} catch (ParserConfigurationException e) {
			return false;
		}

		return true;
	}

}
