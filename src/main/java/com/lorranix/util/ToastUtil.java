/*
 * Shows a string as a short or long Android toast on the given context; each call builds and shows
 * a new toast at once, and nothing is kept between calls.
 */
package com.lorranix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil
{
  Context context;
  private static final boolean isShow = true;

  /**
   * 显示Toast，内容为字符串
   * 
   * @param content
   */
  @SuppressLint("ShowToast")
  public static void shortToast(Context context, String content)
  {
    Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
    toast.show();
  }

  /**
   * 显示Toast，内容为字符串
   * 
   * @param content
   */
  public static void longToast(Context context, String content)
  {
    Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
    toast.show();
  }

}
