/*
 * Downloads a URL with an HTTP GET into a local file and reports progress to a QqProgressDialog.
 * The dialog's iMessage text and curSize are updated, and an empty message is sent to its handler.
 * getConnect routes the request through the platform's default proxy only in certain network
 * states. Cancellation is signalled by the dialog's static iIsCanceled flag. Callers read
 * statusCode after execute returns.
 */
package com.tencent.q1;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.tencent.q1.widget.QqProgressDialog;

import org.apache.http.HttpStatus;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class DlHttpCmd {
	/**
	 * Used as the total in the progress text when the server reports no positive content length.
	 * It is static, so it is shared by every instance.
	 */
	public static int maxSize = 0;
	public HttpURLConnection iHttpURLConnection = null;
	/**
	 * Starts at 400 and is set back to 400 on any IOException, so 200 after execute means the
	 * response was OK and no IO error followed.
	 */
	public int statusCode = HttpStatus.SC_BAD_REQUEST;
	public String anid = null;
	public DataInputStream iInputStream = null;
	public String mediaUrl = null;
	private QqProgressDialog idlDialog = null;
	private int timeOut = 15000;

	public DlHttpCmd(QqProgressDialog dlDialog) {
		this.idlDialog = dlDialog;
	}

	private HttpURLConnection getConnect(String url) throws IOException {
		HttpURLConnection conn;
		ConnectivityManager cm = (ConnectivityManager) UICore.getInstance()
				.getCurContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		int nType = 0;
		if (info == null) {
			nType = 0;
		} else {
			nType = info.getType();
		}

		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();

		// Type 0 is ConnectivityManager.TYPE_MOBILE and is also assumed when there is no active
		// network, so the default proxy is used only then and only when one is configured.
		if ((host != null) && (port != -1) && nType == 0) {
			java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP,
					new InetSocketAddress(host, port));
			conn = (HttpURLConnection) (new URL(url)).openConnection(p);
		} else {
			URL urlcon = new URL(url);
			conn = (HttpURLConnection) urlcon.openConnection();
		}

		return conn;
	}

	public void execute(String url, String path) {

		File iFile = null;
		FileOutputStream fs = null;

		try {
			this.iHttpURLConnection = getConnect(url);
			this.iHttpURLConnection.setConnectTimeout(this.timeOut);
			if (this.iHttpURLConnection == null) {
			} else {
				this.iHttpURLConnection.setRequestMethod("GET");
				this.iHttpURLConnection.setDoInput(true);
				this.statusCode = this.iHttpURLConnection.getResponseCode();

				if (HttpStatus.SC_OK == this.statusCode) {

					int len = iHttpURLConnection.getContentLength();
					if (len > 0) {
						this.idlDialog.iMessage = 0 + "K/" + len / 1024 + "K";
					} else {
						this.idlDialog.iMessage = 0 + "K/" + maxSize / 1024
								+ "K";
					}
					this.idlDialog.iMessage = 0 + "K/" + len + "K";
					idlDialog.iMessageHandler.sendEmptyMessage(0);

					// Any existing file at path is removed and recreated, so the download always
					// starts from an empty file.
					iFile = new File(path);
					if (iFile.exists()) {
						iFile.delete();
					}
					iFile.createNewFile();
					fs = new FileOutputStream(path);
					int bytesum = 0;
					int byteread = 0;
					int j = 0;
					byte[] buffer = new byte[1024];
					while ((byteread = this.iHttpURLConnection.getInputStream()
							.read(buffer)) != -1) {
						// Checked after each read. On cancel the partial file is deleted, and
						// statusCode keeps the response code.
						if (QqProgressDialog.iIsCanceled) {
							fs.close();
							if(iFile.exists()){
								iFile.delete();
							}
							return;
						}
						bytesum += byteread;
						fs.write(buffer, 0, byteread);
						len = iHttpURLConnection.getContentLength();
						if (len > 0) {
							this.idlDialog.iMessage = bytesum / 1024 + "K/"
									+ len / 1024 + "K";
						} else {
							this.idlDialog.iMessage = bytesum / 1024 + "K/"
									+ maxSize / 1024 + "K";
						}
						// Whole kilobytes, rounded down: 3000 bytes gives 2.
						this.idlDialog.curSize = bytesum / 1024;
						// The handler is notified on chunks 0, 3, 6 and so on, which limits UI
						// updates to one every three reads.
						if (j % 3 == 0) {
							idlDialog.iMessageHandler.sendEmptyMessage(0);
						}
						j++;
					}

					fs.close();

				}

			}

		} catch (IOException e) {
			// Closes the stream and deletes any partial file, so a failed download leaves nothing
			// at path.
			this.statusCode = HttpStatus.SC_BAD_REQUEST;
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException ignored) {
				}
			}
			if (iFile != null && iFile.exists()) {
				iFile.delete();
			}
		}

	}

	public void execute(String url) {

		// Uses the shared destination path from ThemeSettingActivity.
		execute(url, ThemeSettingActivity.dlFilePath);
		
	}
}
