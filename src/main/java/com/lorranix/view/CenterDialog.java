/*
 * Confirmation dialog built from the center_dailog layout: constructors only store texts and
 * flags, and show() calls init to build a fresh AlertDialog.Builder, then creates and shows the
 * dialog. init wires the close icon and buttons. Button names, the close-icon flag and the
 * listener are read when show runs, so setters must be called before it. Each button click first
 * calls the listener, if one is set, and then dismisses the dialog.
 */
package com.lorranix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.util.AppLog;

public class CenterDialog
{

  private Context context;

  private String title;

  private String topTitle;

  private boolean isOnePositiveButton;

  private OnCenterDialogListener onCenterDialogListener;

  private AlertDialog.Builder builder;

  private AlertDialog alertDialog;

  private String positiveButtonName;
  private String negativeButtonName;

  private ImageView iv_close;
  /**
   * Only the constructor taking closeIcon first sets this; with the other constructors it stays
   * false and the icon keeps the layout's own visibility.
   */
  private boolean closeIcon;

  public CenterDialog(Context context, String topTitle, String title, boolean isOnePositiveButton)
  {
    this.positiveButtonName = "确定";
    this.negativeButtonName = "取消";
    this.context = context;
    this.title = title;
    this.topTitle = topTitle;
    this.isOnePositiveButton = isOnePositiveButton;
  }

  public CenterDialog(Context context, String topTitle, String title)
  {
    this(context, topTitle, title, false);
  }

  public CenterDialog(Context context, String title, boolean isOnePositiveButton)
  {
    this(context, null, title, isOnePositiveButton);
  }

  public CenterDialog(Context context, String title)
  {
    this(context, null, title);
  }

  public CenterDialog(boolean closeIcon, Context context, String dialogtitle, String title)
  {
    this(context, dialogtitle, title);
    this.closeIcon = closeIcon;
  }

  public void setOnCenterDialogListener(OnCenterDialogListener onCenterDialogListener)
  {
    this.onCenterDialogListener = onCenterDialogListener;
  }

  public void show()
  {
    // With no context nothing is built, so getAlertDialog and getBuilder keep their earlier
    // values, which are null before any successful show.
    if (context == null)
    {
      return;
    }
    init();
    if (context != null)
    {
      // Each show replaces the field with a new dialog, so getAlertDialog returns the latest one.
      alertDialog = builder.create();
      alertDialog.show();
    }
  }

  public AlertDialog getAlertDialog()
  {
    return alertDialog;
  }

  public AlertDialog.Builder getBuilder()
  {
    return builder;
  }

  private void init()
  {
    builder = new AlertDialog.Builder(context);

    View view = View.inflate(context, R.layout.center_dailog, null);
    iv_close = (ImageView) view.findViewById(R.id.iv_close);
    if (closeIcon)
    {
      iv_close.setVisibility(View.VISIBLE);
      iv_close.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          AppLog.i("TT", "---onclick-close-");
          // Reads the field, which holds the dialog created in show right after init.
          alertDialog.dismiss();
        }
      });
    }
    TextView topTitleView = (TextView) view.findViewById(R.id.textView1);
    TextView titleView = (TextView) view.findViewById(R.id.textView2);

    // A null or empty topTitle hides the header view rather than showing blank text.
    if (TextUtils.isEmpty(topTitle))
    {
      topTitleView.setVisibility(View.GONE);
    }
    else
    {
      topTitleView.setText(topTitle);
    }

    titleView.setText(title);

    builder.setView(view);

    // Single-button mode omits the negative button, so only onClickPositiveButton can fire.
    if (!isOnePositiveButton)
    {
      builder.setNegativeButton(negativeButtonName, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int whichButton)
        {
          AppLog.d("dingdong", "点击了清除缓存");
          if (onCenterDialogListener != null)
            onCenterDialogListener.onClickNegativeButton();
          dialog.dismiss();
        }
      });
    }

    builder.setPositiveButton(positiveButtonName, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int whichButton)
      {
        if (onCenterDialogListener != null)
          onCenterDialogListener.onClickPositiveButton();
        dialog.dismiss();
      }
    });

  }

  public interface OnCenterDialogListener
  {
    public void onClickPositiveButton();

    public void onClickNegativeButton();
  }

  public void setPositiveButtonName(String positiveButtonName)
  {
    this.positiveButtonName = positiveButtonName;
  }

  public void setNegativeButtonName(String negativeButtonName)
  {
    this.negativeButtonName = negativeButtonName;
  }

}
