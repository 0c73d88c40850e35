/*
 * Shows a one-button notice in the center_dailog layout and keeps the dialog in a static field so
 * that at most one is on screen. While it is showing, later calls build a builder but show
 * nothing, and their title is dropped.
 */
package com.lorranix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorranix.R;

public class CenterLimitDialog
{
  public static AlertDialog alertDialog;

  public static void showLimitDialog(Context context, String title)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    View view = View.inflate(context, R.layout.center_dailog, null);
    TextView topTitleView = (TextView) view.findViewById(R.id.textView1);
    TextView titleView = (TextView) view.findViewById(R.id.textView2);
    topTitleView.setVisibility(View.GONE);
    builder.setView(view);

    Window window = builder.create().getWindow();
    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int whichButton)
      {
        dialog.dismiss();
      }
    });

    if (alertDialog == null)
    {
      alertDialog = builder.create();
      // The title is set after create and still appears, since the dialog uses this same inflated
      // view; a null title falls back to a built-in default message.
      titleView.setText(title == null ? "服务器繁忙" : title);
      if (context != null)
      {
        alertDialog.show();
      }
    }
    else if (!alertDialog.isShowing())
    {
      alertDialog = null;
      alertDialog = builder.create();
      titleView.setText(title == null ? "服务器繁忙" : title);
      if (context != null)
      {
        alertDialog.show();
      }
    }
  }
}
