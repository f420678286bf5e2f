package com.tencent.qzone.network;

import android.os.Bundle;

import com.tencent.qzone.QZoneContant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one request packet to the QZone server on its own thread and hands the reply body to the
 * listener. The connection is opened without an explicit proxy, so the JVM proxy settings apply.
 */
public class QZoneNetTask extends Thread {
    private byte[] mRequest = null;

    private QZoneNetListener mListener = null;

    private Bundle mRequestBundle = null;

    public void setRequest(byte[] request) {
        mRequest = request;
    }

    public void setNetListener(QZoneNetListener listener) {
        mListener = listener;
    }

    public void setRequestBundle(Bundle bundle) {
        mRequestBundle = bundle;
    }

    public void run() {
        HttpURLConnection conn = null;
        byte[] data = null;
        try {
            conn = (HttpURLConnection) new URL(QZoneContant.QZ_HOST_Name).openConnection();
            conn.setConnectTimeout(QZoneContant.QZ_NET_TIME_OUT);
            conn.setReadTimeout(QZoneContant.QZ_NET_TIME_OUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(mRequest.length);
            mListener.onConnectionOpen();
            OutputStream os = conn.getOutputStream();
            os.write(mRequest);
            os.close();

            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                error(code, conn.getResponseMessage());
            } else {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1) {
                    baos.write(buf, 0, n);
                }
                is.close();
                data = baos.toByteArray();
            }
        } catch (Exception e) {
            error(-1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
                mListener.onConnectionClose();
            }
        }
        try {
            if (data != null) {
                mListener.onConnectionRecieveData(data, data.length);
            }
        } finally {
            mListener.onConnectionFinish(mRequestBundle);
        }
    }

    private void error(int code, String msg) {
        int type = mRequestBundle == null ? -1 : mRequestBundle.getInt(QZoneContant.QZ_REQUEST_TYPE, -1);
        mListener.onConnectionError(code, msg, type);
    }
}
