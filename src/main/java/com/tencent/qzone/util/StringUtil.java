/*
 * Small text helpers: whitespace folding for user text, and lookups from byte codes to fixed
 * Chinese display labels.
 */
package com.tencent.qzone.util;

import java.util.StringTokenizer;

public class StringUtil {

  /**
   * Turns CRLF and LF into spaces, then rebuilds the text from space-separated tokens, so runs of
   * spaces become one and the ends are trimmed; "a\r\n\n b" becomes "a b". Tabs and a lone CR stay
   * as they are. A null text throws.
   */
  public static String filterText(String text) {
    String moodText = text.toString().replace("\r\n", " ").replace("\n", " ");
    StringTokenizer tokens = new StringTokenizer(moodText, " ");
    StringBuffer sb = new StringBuffer();
    while (tokens.hasMoreTokens()) {
      sb.append(tokens.nextToken() + ' ');
    }
    return sb.toString().trim();
  }

  /**
   * Only 1 maps to the first label; every other value, including 0, maps to the second.
   */
  public static String getGender(byte result) {
    if (result == 1) {
      return "男";
    } else {
      return "女";
    }
  }

  /**
   * Codes 0 to 11 pick one of twelve labels; any other code, negative ones included, leaves "--".
   */
  public static String getAstroString(byte bye) {
    String res = "--";
    switch (bye) {
    case 0:
      res = "白羊座";
      break;
    case 1:
      res = "金牛座";
      break;
    case 2:
      res = "双子座";
      break;
    case 3:
      res = "巨蟹座";
      break;
    case 4:
      res = "狮子座";
      break;
    case 5:
      res = "处女座";
      break;
    case 6:
      res = "天秤座";
      break;
    case 7:
      res = "天蝎座";
      break;
    case 8:
      res = "射手座";
      break;
    case 9:
      res = "魔蝎座";
      break;
    case 10:
      res = "水瓶座";
      break;
    case 11:
      res = "双鱼座";
      break;
    }
    return res;
  }
}
