/*
 * Base64 helpers: getBASE64 encodes a string's default-charset bytes with Android's DEFAULT flags,
 * and getFromBASE64 partly reverses this.
 */
package com.lorranix.util;

import android.util.Base64;

/**
 * 对于一些辅助转码 加码等功能
 * 
 * 
 */
public class StringUtil
{

  /**
   * base64编码
   * @param s
   * @return
   */
  public static String getBASE64(String s)
  {
    if (s == null)
      return null;
    byte[] bt = Base64.encode(s.getBytes(), Base64.DEFAULT);
    return new String(bt);
  }

  public static String getFromBASE64(String s)
  {
    if (s == null)
      return null;

    String head, foot;//末尾16位不解码，原样拼接
    // Input needs at least 16 characters or substring throws; e.g. a 20-character input decodes
    // its first 4 and keeps the last 16 as is.
    head = s.substring(0, s.length() - 16);
    foot = s.substring(s.length() - 16);
    AppLog.d("dingding", "解码前s=====" + s + "   head===" + head + "     foot===" + foot);

    byte[] back = Base64.decode(head, Base64.DEFAULT);
    String result = new String(back) + foot;
    AppLog.d("dingding", "解码后res=====" + result);
    return result;
  }

}
