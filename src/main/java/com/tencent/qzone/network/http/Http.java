package com.tencent.qzone.network.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Plain GET helpers for pictures (portraits, photos, captcha), through the system's mobile proxy
 * when one is set.
 */
public class Http {
    private static final int TIME_OUT = 15000;

    /**
     * The proxy Android reports for the mobile network, or null to connect directly.
     */
    @SuppressWarnings("deprecation")
    public static InetSocketAddress getProxy() {
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        if (host == null || port == -1) {
            return null;
        }
        return new InetSocketAddress(host, port);
    }

    /**
     * The body of a GET; the caller closes the stream.
     */
    public static InputStream openFileHttpInput(String url) throws IOException {
        InetSocketAddress proxy = getProxy();
        HttpURLConnection conn;
        if (proxy == null) {
            conn = (HttpURLConnection) new URL(url).openConnection();
        } else {
            conn = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, proxy));
        }
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("http " + conn.getResponseCode() + " " + url);
        }
        return conn.getInputStream();
    }

    public static byte[] openFileHttpByte(String url) throws IOException {
        InputStream is = openFileHttpInput(url);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                baos.write(buf, 0, n);
            }
            return baos.toByteArray();
        } finally {
            is.close();
        }
    }
}
