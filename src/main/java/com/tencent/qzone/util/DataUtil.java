/*
 * Helpers that turn ids and content uris into other forms: a comma-joined list of numbers, and
 * image uris looked up through the media store. Both uri helpers query the given uri, read the _ID
 * of its first row and build a new uri from it. makeThumbUri then goes one step further, to the
 * mini thumbnail table.
 */
package com.tencent.qzone.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

public class DataUtil {
  /**
   * Needs at least one element, because uins[0] is read before the loop; an empty array throws.
   * For {1, 2, 3} it returns "1,2,3".
   */
  public static String getUinList(long[] uins) {
    StringBuffer uinlist = new StringBuffer();
    uinlist.append(uins[0]);
    for (int i = 1; i < uins.length; i++) {
      uinlist.append("," + uins[i]);
    }
    return uinlist.toString();
  }

  /**
   * Returns null when the query finds no row. The id comes from the _ID column and is
   * appended to the media content uri.
   */
  public static Uri getThumbUri(Context context, final Uri normal) {
    Cursor c = context.getContentResolver().query(normal, null, null, null, null);

    Uri thumbUri = null;
    if (c != null && c.getCount() > 0) {
      c.moveToFirst();
      // An _ID of 42 yields the external images uri with "42" appended as its last path segment.
      int thumbid = c.getInt(c.getColumnIndex(Media._ID));
      c.close();
      thumbUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, "" + thumbid);

    }

    return thumbUri;
  }

  /**
   * Falls back to the given uri when either lookup finds no row. Otherwise the image _ID found
   * through normal is used to query its MINI_KIND thumbnail, and that thumbnail row's own _ID, say
   * 7, gives the thumbnails content uri ending in /7.
   */
  public static Uri makeThumbUri(Context context, final Uri normal) {

    Cursor c = context
        .getContentResolver()
        .query(normal, null, null, null, null);

    Uri thumbUri = normal;
    if (c != null && c.getCount() > 0) {
      c.moveToFirst();
      int thumbid = c.getInt(c.getColumnIndex(Media._ID));
      c.close();
      c = Thumbnails.queryMiniThumbnail(context.getContentResolver(), thumbid, Thumbnails.MINI_KIND, null);
      if (c != null && c.getCount() > 0) {
        c.moveToFirst();
        thumbid = c.getInt(c.getColumnIndex(Thumbnails._ID));
        c.close();
        thumbUri = Uri.withAppendedPath(Thumbnails.EXTERNAL_CONTENT_URI, "" + thumbid);
      }

    }

    return thumbUri;
  }
}
