/*
 * Builds and shows a DialogStyle dialog that lists note groups through NewNoteCreateGroupAdapter,
 * and returns it so the caller can dismiss it. A tap on a row only forwards its position to
 * onItemClick; the dialog stays open, and onClick is not called here.
 */
package com.lorranix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorranix.R;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.ui.newnote.NewNoteCreateGroupAdapter;

import java.util.List;

public class DialogUtil
{

  private DialogUtil()
  {
  }

  public static Dialog showListDialog(final Context context, List<NoteGroupBean> groups, final OnDialogListener dialogListener)
  {
    NewNoteCreateGroupAdapter mAdapter = new NewNoteCreateGroupAdapter(context, groups);
    // Dialog样式
    final Dialog dlg = new Dialog(context, R.style.DialogStyle);
    // 加载布局
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
    View view = inflater.inflate(R.layout.new_note_create_group_edit, null);
    // A minimum width far beyond any screen makes the content take the widest width the window
    // allows.
    view.setMinimumWidth(10000);
    ListView listview = (ListView) view.findViewById(R.id.new_note_create_group_listview);
    listview.setAdapter(mAdapter);
    // 为列表绑定监听器
    listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
      {
        // dialogListener must not be null, since it is called here without a check.
        dialogListener.onItemClick(position);
      }
    });
    // 获取Dialog布局窗体参数
    Window w = dlg.getWindow();
    WindowManager.LayoutParams lp = w.getAttributes();
    lp.x = 0; // 新位置X坐标
    // With CENTER gravity this is an offset from the centered position, not an absolute
    // coordinate.
    lp.y = -1000; // 新位置Y坐标
    lp.gravity = Gravity.CENTER;
    dlg.onWindowAttributesChanged(lp);
    dlg.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog

    //设置dialog的类型
    dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

    dlg.setContentView(view);
    if (context != null)
    {
      dlg.show();
    }

    return dlg;
  }

  /**
   * 对外部提供点击是需要执行的回调方法
   * 点击确定 可已知道是进入什么页面
   * 
   */
  public interface OnDialogListener
  {
    public void onClick(int groupType);

    public void onItemClick(int groupType);
  }

}
