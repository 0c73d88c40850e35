/*
 * Builds, but does not show, a dialog from the bottom_dailog layout that lists strings through
 * DialogAdapter under a title; the caller must call show on the returned dialog. Picking a row
 * dismisses the dialog and then reports its index, while tapping outside cancels it and reports
 * onCancel.
 */
package com.lorranix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.adapter.DialogAdapter;

import java.util.ArrayList;

public class DialogUtils
{
 

  
  

  // 选择框
  public static Dialog creatListViewDialog(Context context, CharSequence title, 
      
 final ArrayList<String> items, final DialogListener dialogListener)
  {
    
    final Dialog dlg = new Dialog(context);
    Window win = dlg.getWindow();
    // A fresh LayoutParams replaces the window attributes, placing the window at x 0 and y equal
    // to the screen height, as wide as the screen.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.x = 0;
    params.y = EternalApp.screenHeight;
    params.width = EternalApp.screenWidth;
    win.setAttributes(params);

    LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bottom_dailog, null);
    
    ListView list = (ListView) layout.findViewById(R.id.listview);
    DialogAdapter adapter = new DialogAdapter(context, items);

    list.setAdapter(adapter);
    
    TextView titlte = (TextView) layout.findViewById(R.id.textView1);
    titlte.setText(title);
    
    list.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        dlg.dismiss();

        if (dialogListener != null)
        {
          // Dismissing does not fire the cancel listener, so a row pick reports only
          // onListItemClick, not onCancel.
          dialogListener.onListItemClick(position);
        }
      }
    });
    // 设置可以被取消
    dlg.setCanceledOnTouchOutside(true);
    // With a null listener no callbacks are installed, and picks or cancels only close the dialog.
    if (dialogListener != null)
    {
      dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface dialog)
        {
          dialogListener.onCancel();
        }
      });
    }
    //设置dialog的类型
    dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    dlg.setContentView(layout);
    return dlg;
  }
 
  /**
   * 对外部提供点击是需要执行的回调方法
   * 点击确定 可已知道是进入什么页面
   */
  public interface DialogListener
  {
    public void onListItemClick(int which);

    public void onCancel();
  }
}
