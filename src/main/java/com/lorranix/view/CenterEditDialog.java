/*
 * Text-entry dialog: show() calls init, which creates the AlertDialog first and then sets its view
 * and buttons directly on it, and then shows it. The positive button passes the trimmed edit-box
 * text to the listener. When a listener exists, the negative button closes the dialog through
 * setClose before calling onClickNegativeButton. setnotClose and setClose set the private mShowing
 * field of the dialog's superclass by reflection, so both act on the dialog built by show.
 */
package com.lorranix.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorranix.R;

import java.lang.reflect.Field;

/**
 * 修改编辑便签名称的弹窗
 */
public class CenterEditDialog
{

  private Context context;

  private String group;

  private String title;

  private OnCenterDialogListener onCenterDialogListener;

  private AlertDialog.Builder builder;

  /**
   * Package-visible and replaced on every show, so setnotClose and setClose act on the latest
   * dialog.
   */
  AlertDialog dialog;

  private String positiveButtonName;
  private String negativeButtonName;

  private boolean isOnePositiveButton;

  /**
   * group prefills the edit box, and title is shown above it.
   */
  public CenterEditDialog(Context context, String group, String title, boolean isOnePositiveButton)
  {
    this.positiveButtonName = "确定";
    this.negativeButtonName = "取消";
    this.context = context;
    this.title = title;
    this.group = group;
    this.isOnePositiveButton = isOnePositiveButton;
  }

  public CenterEditDialog(Context context, String group, String title)
  {
    this(context, group, title, false);
  }

  public CenterEditDialog(Context context, String title, boolean isOnePositiveButton)
  {
    this(context, null, title, isOnePositiveButton);
  }

  public CenterEditDialog(Context context, String title)
  {
    this(context, null, title);
  }

  public void setOnCenterDialogListener(OnCenterDialogListener onCenterDialogListener)
  {
    this.onCenterDialogListener = onCenterDialogListener;
  }

  public void show()
  {
    if (context == null)
    {
      return;
    }
    init();
    if (context != null)
    {
      dialog.show();
    }
  }

  public AlertDialog.Builder getBuilder()
  {
    return builder;
  }

  @SuppressLint("NewApi")
  private void init()
  {
    builder = new AlertDialog.Builder(context);
    dialog = builder.create();

    View view = View.inflate(context, R.layout.note_group_center_edit, null);
    TextView mTitleTv = (TextView) view.findViewById(R.id.note_group_center_edit_title);
    final EditText mGroupNameEt = (EditText) view.findViewById(R.id.note_group_center_edit_name);

    mTitleTv.setText(title);
    mGroupNameEt.setText(group);
    dialog.setView(view);

    dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonName, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface arg0, int arg1)
      {
        // Trimmed, so input made only of spaces reaches the listener as an empty string.
        if (onCenterDialogListener != null)
          onCenterDialogListener.onClickPositiveButton(mGroupNameEt.getText().toString().trim());
      }
    });

    if (!isOnePositiveButton)
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonName, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface arg0, int arg1)
      {
        if (onCenterDialogListener != null)
        {
          // Runs before the callback, so the dialog has already been dismissed when
          // onClickNegativeButton runs.
          setClose();
          onCenterDialogListener.onClickNegativeButton();
        }
      }
    });
  }

  public void setnotClose()
  {
    try
    {
      // Reflection errors, and a null dialog before show, are caught and only printed, leaving the
      // flag unchanged.
      Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
      field.setAccessible(true);
      field.set(dialog, false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void setClose()
  {
    try
    {
      // Sets the flag back to true before dismissing, undoing an earlier setnotClose.
      Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
      field.setAccessible(true);
      field.set(dialog, true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Outside the try, so calling setClose before show throws on the null dialog.
    dialog.dismiss();
  }

  /**
   * 对外部提供点确定时需要执行的回调方法
   *
   */
  public interface OnCenterDialogListener
  {
    public void onClickPositiveButton(String groupNameStr);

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
