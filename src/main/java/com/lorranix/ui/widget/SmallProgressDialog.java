/*
 * Shows a small dialog with a message, a progress bar and a cancel image, laid out from
 * view_toast_login. The views exist only after onCreate has run, so setText and getNotification
 * are meant for use once the dialog has been shown. Tapping the cancel image calls the listener
 * given to setOnCancelListener and then dismisses the dialog.
 */
package com.lorranix.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorranix.R;

public class SmallProgressDialog extends Dialog implements View.OnClickListener {

    private TextView notification;
    private ProgressBar progressbar;
    private ImageView cancel;
    /**
     * Copy of the listener passed to setOnCancelListener, kept so the cancel image can call it
     * directly.
     */
    private DialogInterface.OnCancelListener cancelListener;

    public SmallProgressDialog(Context context) {
        super(context);
    }

    public SmallProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SmallProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_toast_login);
        initView();
    }

    /**
     * 初始化视图界面
     */
    private void initView() {
        cancel = (ImageView) findViewById(R.id.cancel);
        notification = (TextView) findViewById(R.id.notification);
        progressbar = (ProgressBar) findViewById(R.id.progress);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel:
            // Without a listener the cancel image does nothing, because the dialog is dismissed
            // only inside this branch.
            if (cancelListener != null) {
                cancelListener.onCancel(SmallProgressDialog.this);
                this.dismiss();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // The listener is also handed to the superclass, so cancels that Dialog handles itself
        // reach the same listener.
        super.setOnCancelListener(listener);
        cancelListener = listener;

    }

    public TextView getNotification() {
        return notification;
    }

    public void setNotification(TextView notification) {
        this.notification = notification;
    }

    public void setText(String string) {
        notification.setText(string);
    }

}
