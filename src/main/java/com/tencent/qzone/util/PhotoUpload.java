/*
 * Writes a multipart/form-data body to a caller-owned stream, one part per setParameter call, and
 * closes the body with post. Each part starts with "--" plus the boundary, and writeName supplies
 * the line break after it, so the caller must pass the same boundary it declared in its content
 * type. Every text piece is encoded as UTF-8, while file and uri contents are copied raw in 1 KB
 * chunks. post must come last; nothing here writes after it.
 */
package com.tencent.qzone.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class PhotoUpload {
  public PhotoUpload(OutputStream os, String boundary) {
    this.outputStream = os;
    this.boundary = boundary;
  }

  /**
   * Gives a text part: the header line, a blank line, the value, then a line break that the next
   * boundary follows.
   */
  public void setParameter(String name, String value) throws IOException {
    boundary();
    writeName(name);
    newline();
    newline();
    write(value);
    newline();
  }

  private void boundary() throws IOException {
    write("--");
    write(boundary);
  }

  protected void write(String s) throws IOException {
    outputStream.write(s.getBytes(CHARSET));
  }

  protected void newline() throws IOException {
    write("\r\n");
  }

  private void writeName(String name) throws IOException {
    newline();
    write("Content-Disposition: form-data; name=\"");
    write(name);
    write('"');
  }

  /**
   * OutputStream.write(int) keeps only the low 8 bits, so this suits ASCII characters such as the
   * quote it is used for.
   */
  protected void write(char c) throws IOException {
    outputStream.write(c);
  }

  /**
   * The filename is the file's full path. The content type is guessed from that name, for example
   * image/jpeg for a .jpg, with application/octet-stream when no guess is made.
   */
  public void setParameter(String name, File file) throws IOException {
    boundary();
    writeName(name);
    write("; filename=\"");
    write(file.getPath());
    write('"');
    newline();
    write("Content-Type: ");
    String as = URLConnection.guessContentTypeFromName(file.getPath());
    if (as == null) {
      as = "application/octet-stream";
    }
    write(as);
    newline();
    newline();
    // The FileInputStream opened here is closed once the copy ends.
    InputStream is = new FileInputStream(file);
    try {
      pipe(is, outputStream);
    } finally {
      is.close();
    }
    newline();
  }

  /**
   * Unlike the File form, the content type here is always application/octet-stream and the
   * filename is the whole uri string.
   */
  public void setParameter(String name, Uri uri, Context c) throws IOException {
    boundary();
    writeName(name);
    write("; filename=\"");
    write(uri.toString());
    write('"');
    newline();
    write("Content-Type: ");
    String as = "application/octet-stream";
    write(as);
    newline();
    newline();
    InputStream is = c.getContentResolver().openInputStream(uri);
    try {
      pipe(is, outputStream);
    } finally {
      if (is != null) {
        is.close();
      }
    }
    newline();
  }

  /**
   * Copies until read returns -1, then flushes the target; the source stream is left open for the
   * caller to close.
   */
  private static void pipe(InputStream is, OutputStream os) throws IOException {
    byte AB[] = new byte[1024];
    int j = 0;
    synchronized (is) {
      int i;
      while ((i = is.read(AB, 0, AB.length)) >= 0) {
        os.write(AB, 0, i);
        j += i;
      }
    }
    os.flush();
    AB = null;
  }

  /**
   * The closing delimiter is the boundary with a trailing "--". The stream is flushed but not
   * closed.
   */
  public void post() throws IOException {
    boundary();
    write("--");
    newline();
    outputStream.flush();
  }

  private OutputStream outputStream;
  private String boundary;
  private URLConnection connection;
  private static final String CHARSET = "UTF-8";
}
