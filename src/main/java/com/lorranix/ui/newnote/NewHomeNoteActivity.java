/*
 * Shows one note's title and content, taken from the MessageBean passed in the launching Intent
 * under the key "message". onCreate reads the bean, then initSelf binds the views and wires the
 * two buttons before initData fills in the text, so the views exist before they are written. The
 * back button and back key close only this screen, while the close button also finishes the note
 * list screen through its static instance.
 */
package com.lorranix.ui.newnote;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.AppLog;

/** 
 * @ClassName: NewHomeNoteActivity 
 * @Description: 显示单条便签的标题和内容
 */
@SuppressLint("HandlerLeak")
@TargetApi(11)
public class NewHomeNoteActivity extends BaseActivity
{
	private TextView mNoteTitle;
	
	private TextView mContent;
	
	private ImageView mHomeBack;
	
	private ImageView mHomeClose;
	
	/**
	 * Parcelable received from NewHomeNoteListActivity, which sets its uid before sending; it is
	 * null when the Intent carries no "message" entry, and initData then leaves the views empty.
	 */
	private MessageBean mBean;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_note);
		// The key "message" must match the one NewHomeNoteListActivity puts into the Bundle.
		mBean = (MessageBean) this.getIntent().getExtras().getParcelable("message");
		initSelf();
	}

	/** 
	 * @Title: initSelf 
	 * @Description: 初始化控件和数据
	 */
	private void initSelf()
	{
		findViewById();
		initData();
	}

	/**
	 * @Title: findViewById
	 * @Description: 查询控件，设置监听
	 */
	private void findViewById()
	{
		mNoteTitle = (TextView) findViewById(R.id.home_note_title);
		mContent = (TextView) findViewById(R.id.home_content);
		mHomeBack = (ImageView) findViewById(R.id.home_note_back);
		mHomeClose = (ImageView) findViewById(R.id.home_close);
		mHomeBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// Close leaves the whole note feature and not just this detail page.
		mHomeClose.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The list screen clears its static instance in onDestroy, so this check skips
				// finishing it when it is already gone.
				if(NewHomeNoteListActivity.getInstance() != null)
				{
					NewHomeNoteListActivity.getInstance().finish();
				}
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	/** 
	 * @Title: initData 
	 * @Description: 显示传入便签的标题和内容
	 */
	private void initData()
	{
		if (mBean != null)
		{
			mNoteTitle.setText(mBean.getTitle());
			// Each line break is doubled to put a blank line between paragraphs, e.g. "a\nb" is
			// shown as "a\n\nb".
			mContent.setText(mBean.getContent().replace("\n", "\n\n"));
			AppLog.d("dingdong", "uid==" + mBean.getUid());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v)
	{
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID)
	{
		
	}

	@Override
	public void HttpResponseError(int code, HttpRequestID requestID)
	{
		
	}
}
