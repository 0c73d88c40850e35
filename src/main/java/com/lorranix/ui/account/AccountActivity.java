/*
 * Shows the account screen's rows and routes each tap to the next screen. Rows are hidden
 * according to the login user from UserDaoService: its lock state and its member and volunteer
 * flags. onCreate binds the views and listeners, and onResume repeats the same visibility checks
 * when the screen comes back. The application rows first ask whetherPerfectInformation. A user
 * without a mobile number or verification goes to PerfectInfosActivity, and anyone else goes to
 * ConfirmInfosActivity, both with a "flag" extra naming the request. The password row may stop a
 * running service after a confirmation dialog before opening SecretActivity.
 */
package com.lorranix.ui.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.more.SecretActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * <p>
 * Title: AccountActivity.java
 * </p>
 * <p>
 * Description: 账户
 * </p>
 */
public class AccountActivity extends BaseActivity
{
	private Context mContext;
	private RelativeLayout rl_apply_member;
	private RelativeLayout rl_apply_volunteer;
	private RelativeLayout rl_my_point;
	private RelativeLayout rl_apply_safe_keep;
	private RelativeLayout rl_my_order;
	private RelativeLayout rl_change_pwd;
	
	private View divide_line_second;
	private View divide_line_first;
	private View divide_volunteer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_main);
		mContext = this;
		rl_apply_member = (RelativeLayout) findViewById(R.id.rl_apply_member);
		rl_apply_volunteer = (RelativeLayout) findViewById(R.id.rl_apply_volunteer);
		rl_my_point = (RelativeLayout) findViewById(R.id.rl_my_point);
		rl_apply_safe_keep = (RelativeLayout) findViewById(R.id.rl_apply_safe_keep);
		rl_change_pwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);
		// The safe-keep row starts hidden for every user, and nothing in this class makes it
		// visible again.
		rl_apply_safe_keep.setVisibility(View.GONE);
		
		rl_my_order = (RelativeLayout) findViewById(R.id.rl_my_order);
		divide_line_second = (View)findViewById(R.id.divide_line_second);
		divide_line_first = (View)findViewById(R.id.divide_line_first);
		divide_volunteer = (View)findViewById(R.id.divide_volunteer);
		
		// A lock state equal to 2 hides all three application rows and all three dividers.
		if(UserDaoService.getLoginUser(EternalApp.getInstance()).getLockState() == 2){
			rl_apply_member.setVisibility(View.GONE);
			rl_apply_volunteer.setVisibility(View.GONE);
			rl_apply_safe_keep.setVisibility(View.GONE);
			divide_line_second.setVisibility(View.GONE);
			divide_line_first.setVisibility(View.GONE);
			divide_volunteer.setVisibility(View.GONE);
		}
		// Members and volunteers (next check) lose the member and volunteer rows and the two
		// dividers beside them. divide_line_second is left as it is.
		if(UserDaoService.getLoginUser(EternalApp.getInstance()).isMember()){
			divide_line_first.setVisibility(View.GONE);
			divide_volunteer.setVisibility(View.GONE);
			rl_apply_member.setVisibility(View.GONE);
			rl_apply_volunteer.setVisibility(View.GONE);
		}
		if(UserDaoService.getLoginUser(EternalApp.getInstance()).isVolunteer()){
			rl_apply_member.setVisibility(View.GONE);
			divide_line_first.setVisibility(View.GONE);
			rl_apply_volunteer.setVisibility(View.GONE);
			divide_volunteer.setVisibility(View.GONE);
		}
		// Listeners are set on all six rows, hidden or not. A row set to GONE gets no taps.
		rl_apply_member.setOnClickListener(this);
		rl_my_point.setOnClickListener(this);
		rl_apply_volunteer.setOnClickListener(this);
		rl_apply_safe_keep.setOnClickListener(this);
		rl_my_order.setOnClickListener(this);
		rl_change_pwd.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// These checks only ever set GONE, never VISIBLE, so a row hidden once stays hidden while
		// this activity lives, even if the user's state changes back.
		if(UserDaoService.getLoginUser(EternalApp.getInstance()).getLockState() == 2){
			rl_apply_member.setVisibility(View.GONE);
			rl_apply_volunteer.setVisibility(View.GONE);
			rl_apply_safe_keep.setVisibility(View.GONE);
			divide_line_second.setVisibility(View.GONE);
			divide_line_first.setVisibility(View.GONE);
			divide_volunteer.setVisibility(View.GONE);
		}
		if(UserDaoService.getLoginUser(EternalApp.getInstance()).isMember()){
			divide_line_first.setVisibility(View.GONE);
			divide_volunteer.setVisibility(View.GONE);
			rl_apply_member.setVisibility(View.GONE);
			rl_apply_volunteer.setVisibility(View.GONE);
		}
		if(UserDaoService.getLoginUser(EternalApp.getInstance()).isVolunteer()){
			rl_apply_member.setVisibility(View.GONE);
			divide_line_first.setVisibility(View.GONE);
			rl_apply_volunteer.setVisibility(View.GONE);
			divide_volunteer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the last login time as epoch milliseconds into a Calendar in the device's default time
	 * zone and formats it with minute precision.
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime()
	{
		DateFormat fmt =new SimpleDateFormat("yyyy.MM.dd HH:mm"); 
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(UserDaoService.getLoginUser(EternalApp.getInstance()).getLastLoginTime());
		return fmt.format(c.getTime());
	}

	@Override
	public void onClick(View v)
	{
		
		// When Tool.avoidFastClick(600) reports true, the whole tap is dropped before any branch
		// runs.
		if (Tool.avoidFastClick(600))
		{
			return;
		}
		// One Bundle serves whichever branch matches the clicked row's id. Each branch writes its
		// own "flag" or "from" key into it.
		Bundle bundle = new Bundle();
		if (v.getId() == R.id.rl_apply_member)
		{
	
			bundle.putString("flag", "APPLY_MEMBER");
			if (whetherPerfectInformation())
			{
				AppLog.i("TT","--跳转-确认信息---");
				// A user who is already a member gets a toast instead of the confirmation screen.
				if(UserDaoService.getLoginUser(EternalApp.getInstance()).isMember()){
					ToastUtil.shortToast(mContext, getResources().getString(R.string.already_be_member));
				}else{
					startActivity(mContext, ConfirmInfosActivity.class, bundle);
				}
				
			} else
			{
				AppLog.i("TT","--跳转-完善信息---");
				startActivity(mContext, PerfectInfosActivity.class, bundle);
			}
			
		}
		
		if(v.getId() == R.id.rl_apply_volunteer){
			bundle.putString("flag", "APPLY_VOLUNTEER");
			if (whetherPerfectInformation())
			{
				// A volunteer gets a toast and the method returns, so no screen is opened.
				if(UserDaoService.getLoginUser(EternalApp.getInstance()).isVolunteer()){
					ToastUtil.shortToast(mContext, getResources().getString(R.string.user_level_volunteer));
					return;
				}
				startActivity(mContext, ConfirmInfosActivity.class, bundle);
			} else
			{
				startActivity(mContext, PerfectInfosActivity.class, bundle);
			}
		}
		
		if(v.getId() == R.id.rl_apply_safe_keep){
			bundle.putString("flag", "APPLY_SAFE_KEEP");
			// Safe-keep skips the member and volunteer checks and only depends on profile
			// completeness.
			if (whetherPerfectInformation())
			{
				startActivity(mContext, ConfirmInfosActivity.class, bundle);
			} else
			{
				startActivity(mContext, PerfectInfosActivity.class, bundle);
			}
		}
		
		if(v.getId() == R.id.rl_my_order){
			bundle.putString("flag", "ORDERS");
			// The "ORDERS" flag is the only input passed to the tabbed screen.
			startActivity(mContext, ThreeTabFragmentActivity.class, bundle);
		}
		if(v.getId() == R.id.rl_my_point){
			// The point screen is opened with no extras.
			startActivity(mContext, MyPointActivity.class);
		}
		if (v.getId() == R.id.rl_change_pwd)
		{
			// If Tool.isService reports true, the user must confirm first. The positive button
			// stops the service and then opens SecretActivity, and the negative button does
			// nothing, so the user stays here.
			if (Tool.isService(context))
			{
				CenterDialog dialog = new CenterDialog(context, "有文件正在传输中，确定要停止并进行密码修改吗？");
				dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener()
				{
					
					@Override
					public void onClickPositiveButton()
					{
						Tool.StopService(context);
						bundle.putString("from", "modify_password");
						startActivity(context, SecretActivity.class, bundle);
					}
					
					@Override
					public void onClickNegativeButton()
					{
						
					}
				});
				dialog.show();
			} else
			{
				// Same extra as the dialog path, so SecretActivity receives "from" =
				// "modify_password" either way.
				bundle.putString("from", "modify_password");
				startActivity(context, SecretActivity.class, bundle);
			}
			
			
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(
		com.actionbarsherlock.view.MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// The home button is throttled with 800. A throttled press returns true, which
			// consumes the event without calling the base class.
			if(Tool.avoidFastClick(800)){
				return true;
			}else{
				return super.onOptionsItemSelected(item);
			}
			
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 标识是否有信息
	 */
	private boolean whetherPerfectInformation()
	{
		// Complete only when the mobile is neither null nor empty and verified is non-zero. An
		// empty mobile string or verified == 0 returns false.
		if ((TextUtils.isEmpty(UserDaoService.getLoginUser(EternalApp.getInstance()).getMobile()))
			|| (UserDaoService.getLoginUser(EternalApp.getInstance()).getVerified()==0))
		{
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * Left empty: this screen reacts to no HTTP responses or errors.
	 */
	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID)
	{
		
	}

	@Override
	public void HttpResponseError(int statusCode, HttpRequestID requestID)
	{
		
	}
}
