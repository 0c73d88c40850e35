/*
 * Runs the first step of member registration. The user fills in account, password, real name and
 * ID number, and picks an ID-type suffix from a popup list. Sex and birth date come from the typed
 * ID number, or from a sex-selection activity and an inline three-wheel date picker. checkInfos
 * reads every field back, checks it and normalises it into instance strings. The next-step button
 * then sends those strings in a Bundle as a first-registration request, and a success reply opens
 * VipRegisterMoreActivity with that same Bundle.
 */
package com.lorranix.ui.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.User;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.UserBean;
import com.lorranix.network.HttpRequestID;
import com.lorranix.service.DateIWheelViewService;
import com.lorranix.ui.person.AbstractSpinerAdapter;
import com.lorranix.ui.person.SpinerPopWindow;
import com.lorranix.util.AppLog;
import com.lorranix.util.IdcardValidator;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.util.VerifyUtil;
import com.lorranix.wheel.widget.DateWheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment that acts as its own click listener and as the selection listener of the ID-type popup,
 * so onClick and onItemClick below receive those events.
 */
@SuppressLint("SimpleDateFormat")
public class VipRegisterFragment extends SherlockFragment implements View.OnClickListener,
		AbstractSpinerAdapter.IOnItemSelectListener
{

	private EditText et_vip_count, et_vip_pw, et_vip_confirm_pw, et_real_name, et_vip_idcard;
	private LinearLayout ll_spinner;
	private RelativeLayout rl_sex, rl_birth;
	private TextView tv_show_sex, tv_spinner, tv_birth;
	private Button bt_vip_nextstep;
	private static final int REQUEST_CODE = 100;

	private SpinerPopWindow mSpinerPopWindow;
	private UserBean userBean;

	private ImageView iv_direction;
	/**
	 * ID-type suffixes loaded from R.array.idcard_flag; the popup shows them and setContent picks
	 * one by position.
	 */
	private List<String> flags = new ArrayList<String>();
	/**
	 * 1 means male and 2 means female; it starts as 1 and is changed by the ID parity digit or by
	 * the sex activity's result code.
	 */
	private int sex = 1;
	private Bundle registerBundle;
	/**
	 * Filled by checkInfos; after a successful check passWord holds the VerifyUtil.md5 result and
	 * pwd keeps the typed text.
	 */
	private String countName, passWord, confirmPw, realName, idCard, pwd, birthDay;
	/**
	 * Set to the device's Settings.Secure.ANDROID_ID in onCreate and sent as "clienttoken".
	 */
	private String CLIENTTOKEN = "";
	/**
	 * Suffix appended to the ID number in checkInfos; stays "A" until a popup item is chosen.
	 */
	private String value = "A";

	private DateIWheelViewService dateBirthdayWheel;
	private Context mContext;
	private LinearLayout ll_date_wheel;
	private DateWheelView selectYear;
	private DateWheelView selectMonth;
	private DateWheelView seletcDay;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needs an attached activity for its ContentResolver, which onCreate has.
		CLIENTTOKEN = Settings.Secure.getString(getActivity().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Each creation installs a fresh, empty UserBean as the login user.
		userBean = new UserBean();
		User.setLoginUser(userBean);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.vip_register, container, false);
		et_vip_count = (EditText) view.findViewById(R.id.et_vip_count);
		et_vip_pw = (EditText) view.findViewById(R.id.et_vip_pw);
		et_vip_confirm_pw = (EditText) view.findViewById(R.id.et_vip_confirm_pw);
		et_real_name = (EditText) view.findViewById(R.id.et_real_name);
		tv_birth = (TextView) view.findViewById(R.id.tv_birth);
		et_vip_idcard = (EditText) view.findViewById(R.id.et_vip_idcard);
		tv_show_sex = (TextView) view.findViewById(R.id.tv_show_sex);
		bt_vip_nextstep = (Button) view.findViewById(R.id.bt_vip_nextstep);

		tv_spinner = (TextView) view.findViewById(R.id.tv_spinner);
		rl_sex = (RelativeLayout) view.findViewById(R.id.rl_sex);
		ll_spinner = (LinearLayout) view.findViewById(R.id.ll_spinner);
		iv_direction = (ImageView) view.findViewById(R.id.iv_direction);
		rl_birth = (RelativeLayout) view.findViewById(R.id.rl_birth);

		// Copies the string array into the flags list that the popup window displays.
		String[] resourses = getResources().getStringArray(R.array.idcard_flag);
		for (int i = 0; i < resourses.length; i++)
		{
			flags.add(resourses[i]);
		}

		mSpinerPopWindow = new SpinerPopWindow(getActivity(), 1);
		mSpinerPopWindow.refreshData(flags, 0);
		// Popup item clicks come back through onItemClick, which calls setContent.
		mSpinerPopWindow.setItemListener(this);
		
		ll_date_wheel = (LinearLayout) view.findViewById(R.id.ll_date_wheel);
		selectYear = (DateWheelView) view.findViewById(R.id.selectYear);
		selectMonth = (DateWheelView) view.findViewById(R.id.selectMonth);
		seletcDay = (DateWheelView) view.findViewById(R.id.seletcDay);
		// Helper that positions and reads the year, month and day wheels used for the birth date.
		dateBirthdayWheel = new DateIWheelViewService();
		initEvents();
		return view;
	}

	private void initEvents()
	{
		rl_sex.setOnClickListener(this);
		bt_vip_nextstep.setOnClickListener(this);
		ll_spinner.setOnClickListener(this);
		rl_birth.setOnClickListener(this);

		et_vip_idcard.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			// Runs after every edit but parses only once the trimmed text is 15 or 18 characters
			// long and both IdcardValidator checks pass. It then fills tv_birth, sex and the wheel
			// positions from fixed character positions.
			@Override
			public void afterTextChanged(Editable s)
			{
				idCard = et_vip_idcard.getText().toString().trim();
				if (15 == idCard.length() || 18 == idCard.length())
				{

					boolean idcard = IdcardValidator.getInstance().isIdcard(idCard);
					if (idcard)
					{
						boolean verifyIdcard = IdcardValidator.getInstance().verifyIdcard(idCard);
						if (verifyIdcard)
						{

							String strYear = "";
							String strMonth = "";
							String strday = "";
							String strSex = "";
							if (idCard.length() == 15)
							{
								// A 15-character ID holds a two-digit year at index 6–7, prefixed
								// with "19" (for example "85" becomes "1985"), then month 8–9, day
								// 10–11 and the parity digit at index 14, the last character.
								strYear = "19" + idCard.substring(6, 8);
								strMonth = idCard.substring(8, 10);
								strday = idCard.substring(10, 12);
								strSex = idCard.substring(14, 15);
							}
							else if (idCard.length() == 18)
							{
								// An 18-character ID holds a four-digit year at index 6–9, month
								// 10–11, day 12–13 and the parity digit at index 16, the
								// second-to-last character.
								strYear = idCard.substring(6, 10);
								strMonth = idCard.substring(10, 12);
								strday = idCard.substring(12, 14);
								strSex = idCard.substring(16, 17);
							}
							// Digit-only guard so the Integer.valueOf calls below cannot throw
							// NumberFormatException.
							if (strYear.matches("^[0-9]+") && strMonth.matches("^[0-9]+") && strday.matches("^[0-9]+")
									&& strSex.matches("^[0-9]+"))
							{
								int year = Integer.valueOf(strYear);
								int month = Integer.valueOf(strMonth);
								int day = Integer.valueOf(strday);
								int gender = Integer.valueOf(strSex);
								tv_birth.setText(strYear + "-" + strMonth + "-" + strday);
								// An odd parity digit gives 1 (male text) and an even one gives 2
								// (female text); for example 7 gives 1 and 4 gives 2.
								sex = ((gender % 2) > 0 ? 1 : 2);
								if (sex == 1)
								{
									tv_show_sex.setText(getResources().getString(R.string.male));
								}
								else if (sex == 2)
								{
									tv_show_sex.setText(getResources().getString(R.string.female));
								}

								// The wheels take zero-based month and day indices, so 1990-02-15
								// is passed as year 1990, month 1, day 14.
								dateBirthdayWheel.setDate(selectYear, selectMonth, seletcDay, year, month - 1, day - 1);

							}
							else
							{
								ToastUtil.shortToast(getActivity(), getResources()
										.getString(R.string.invalid_format_idcard));
							}
						}
					}

				}

				// Only a fully cleared field resets the birth text; a partial edit keeps the date
				// derived from the last valid ID.
				if (TextUtils.isEmpty(idCard))
				{
					tv_birth.setText("");
				}
			}
		});
		// 点击空白关闭时间选择控件
		et_vip_count.setOnTouchListener(new View.OnTouchListener()
		{

			// Returning false lets the EditText still handle the touch, so it gains focus and the
			// keyboard as usual, after the date wheel is hidden.
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (ll_date_wheel.getVisibility() == View.VISIBLE)
					ll_date_wheel.setVisibility(View.GONE);
				return false;
			}
		});

		et_vip_pw.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (ll_date_wheel.getVisibility() == View.VISIBLE)
					ll_date_wheel.setVisibility(View.GONE);
				return false;
			}
		});

		et_vip_confirm_pw.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (ll_date_wheel.getVisibility() == View.VISIBLE)
					ll_date_wheel.setVisibility(View.GONE);
				return false;
			}
		});

		et_real_name.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (ll_date_wheel.getVisibility() == View.VISIBLE)
					ll_date_wheel.setVisibility(View.GONE);
				return false;
			}
		});

		et_vip_idcard.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (ll_date_wheel.getVisibility() == View.VISIBLE)
					ll_date_wheel.setVisibility(View.GONE);

				return false;
			}
		});

	}

	/**
	 * Checks the fields in screen order and stops at the first failure with a toast and false. It
	 * writes the countName…birthDay fields as it goes, so a failed run can leave some of them
	 * updated. Each call re-reads idCard from the view, so the suffix is appended once per call
	 * and never stacks.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean checkInfos()
	{
		boolean flag = false;
		Pattern pat = null;
		Matcher mat = null;
		boolean rs;
		countName = et_vip_count.getText().toString().trim();
		if (TextUtils.isEmpty(countName))
		{
			ToastUtil.shortToast(getActivity(), getResources().getString(R.string.entry_name));
			return flag;
		}
		else
		{
			// The 16-character limit applies to the value returned by Tool.replaceBackSpace, not
			// to the raw input.
			countName = Tool.replaceBackSpace(countName);
			if (countName.length() > 16)
			{
				ToastUtil.shortToast(getActivity(), getResources().getString(R.string.invalid_digit_count));
				return flag;
			}
		}

		passWord = et_vip_pw.getText().toString().trim();
		if (TextUtils.isEmpty(passWord))
		{
			ToastUtil.shortToast(getActivity(), getResources().getString(R.string.entry_pw));
			return flag;
		}
		else
		{
			// Accepts 6 to 16 characters inclusive: 5 characters fails, while 6 and 16 pass.
			if (passWord.length() < 6 || passWord.length() > 16)
			{
				ToastUtil.shortToast(getActivity(), getResources().getString(R.string.invalid_digit_pw));
				return flag;
			}
			// Matches a password that contains any character in the CJK ideograph range
			// U+4E00–U+9FA5; a match is rejected.
			String passWord_Pat = "^.*?[\u4e00-\u9fa5]+.*?$";
			pat = Pattern.compile(passWord_Pat);
			mat = pat.matcher(passWord);
			rs = mat.matches();
			if (rs)
			{
				ToastUtil.shortToast(getActivity(), getResources().getString(R.string.invalid_format_pw));
				return flag;
			}
		}

		confirmPw = et_vip_confirm_pw.getText().toString().trim();
		if (TextUtils.isEmpty(confirmPw))
		{
			ToastUtil.shortToast(getActivity(), getResources().getString(R.string.confirm_pw));
			return flag;
		}
		else
		{
			if (confirmPw.length() < 6 || confirmPw.length() > 16)
			{
				ToastUtil.shortToast(getActivity(), getResources().getString(R.string.pwd_confirm_not_same));
				return flag;
			}
			if (!passWord.equals(confirmPw))
			{
				ToastUtil.shortToast(getActivity(), getResources().getString(R.string.pwd_confirm_not_same));
				return flag;
			}
		}
		// The typed text is kept in pwd before passWord is overwritten with its hash; both are
		// sent.
		pwd = passWord;
		passWord = VerifyUtil.md5(passWord);

		realName = et_real_name.getText().toString().trim();
		if (TextUtils.isEmpty(realName))
		{
			ToastUtil.shortToast(getActivity(), getResources().getString(R.string.entry_real_name));
			return flag;
		}
		else
		{
			realName = Tool.replaceBackSpace(realName);
			// The real name must be 2 to 16 characters after Tool.replaceBackSpace.
			if (realName.length() < 2 || realName.length() > 16)
			{
				ToastUtil.shortToast(getActivity(), getResources().getString(R.string.invalid_digit_realname));
				return flag;
			}
		}

		idCard = et_vip_idcard.getText().toString().trim();
		if (TextUtils.isEmpty(idCard))
		{
			ToastUtil.shortToast(getActivity(), getResources().getString(R.string.entry_idcard));
			return flag;
		}
		else
		{
			boolean idcard = IdcardValidator.getInstance().isIdcard(idCard);
			if (!idcard)
			{
				ToastUtil.shortToast(getActivity(), getResources().getString(R.string.invalid_digit_idcard));
				return flag;
			}
			boolean verifyIdcard = IdcardValidator.getInstance().verifyIdcard(idCard);
			if (!verifyIdcard)
			{
				ToastUtil.shortToast(getActivity(), getResources().getString(R.string.invalid_format_idcard));
				// A failed checksum-style check also clears the birth text so a stale derived date
				// is not submitted.
				tv_birth.setText("");
				return flag;
			}
			else
			{
				// The chosen ID-type suffix, "A" by default, is appended here and sent as "sid".
				idCard += value;
			}
		}

		// The birth text comes from the ID watcher or from the date wheel and is expected in
		// yyyy-MM-dd form.
		birthDay = tv_birth.getText().toString().trim();
		AppLog.i("TT", "---birthDay--" + birthDay);
		if (TextUtils.isEmpty(birthDay))
		{
			ToastUtil.shortToast(getActivity(), getResources().getString(R.string.select_date));
			return flag;
		}
		
		if (!TextUtils.isEmpty(birthDay))
		{
			DateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			Date date = null;
			try
			{
				date = dateFormat.parse(birthDay);
				calendar.setTime(date);
				// The date parses to local midnight, so today's date passes because midnight is
				// already past, while tomorrow's date or any later date is rejected.
				if (calendar.getTimeInMillis() >= System.currentTimeMillis())
				{
					ToastUtil.shortToast(getActivity(), getResources().getString(R.string.invalid_date));
					return flag;
				}
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		flag = true;
		return flag;
	}

	/**
	 * Sizes the popup to the spinner row's width, shows it below that row and flips the arrow up;
	 * the dismiss listener flips the arrow back down however the popup closes.
	 */
	private void showSpinWindow()
	{
		mSpinerPopWindow.setWidth(ll_spinner.getWidth());
		mSpinerPopWindow.showAsDropDown(ll_spinner);
		iv_direction.setImageResource(R.drawable.narrow_up);
		mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				iv_direction.setImageResource(R.drawable.narrow_down);
			}
		});
	}

	/**
	 * Stores the chosen suffix in value, which checkInfos appends to the ID, and shows it in the
	 * spinner text.
	 */
	private void setContent(int pos)
	{
		if (pos >= 0 && pos <= flags.size())
		{
			value = flags.get(pos);
			tv_spinner.setText(value);
			iv_direction.setImageResource(R.drawable.narrow_down);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Every click is dropped when Tool.avoidFastClick(600) returns true, before any branch
		// runs.
		if (Tool.avoidFastClick(600))
			return;
		if (v.getId() == R.id.ll_spinner)
		{
			Tool.hideSoftInput(getActivity(), ll_spinner);
			if (ll_date_wheel.getVisibility() == View.VISIBLE)
				ll_date_wheel.setVisibility(View.GONE);
			showSpinWindow();

		}

		if (v.getId() == R.id.rl_sex)
		{
			if (ll_date_wheel.getVisibility() == View.VISIBLE)
				ll_date_wheel.setVisibility(View.GONE);
			// The current sex goes to SelectSexActivity; its answer returns through
			// onActivityResult under REQUEST_CODE.
			Intent intent = new Intent(getActivity(), SelectSexActivity.class);
			intent.putExtra("sex", sex);
			startActivityForResult(intent, REQUEST_CODE);
			getActivity().overridePendingTransition(R.anim.push_up_in_2, 0);
		}

		// Toggles the date wheel: a visible wheel is hidden; otherwise it is seeded and shown.
		// With no birth text, a valid ID number is required and its digits seed the wheel. With
		// birth text present, the parsed date seeds it.
		if (v.getId() == R.id.rl_birth)
		{
			Tool.hideSoftInput(mContext, rl_birth);
			AppLog.i("TT", "1--click--");
			String birthText = tv_birth.getText().toString().trim();
			String idStr = et_vip_idcard.getText().toString().trim();
			if (TextUtils.isEmpty(birthText))
			{
				if (TextUtils.isEmpty(idStr))
				{
					ToastUtil.shortToast(mContext, getResources().getString(R.string.entry_idcard));
				}
				else
				{
					boolean idcard = IdcardValidator.getInstance().isIdcard(idStr);
					if (!idcard)
					{
						ToastUtil.shortToast(mContext, getResources().getString(R.string.invalid_digit_idcard));
						return;
					}
					boolean verifyIdcard = IdcardValidator.getInstance().verifyIdcard(idStr);
					if (!verifyIdcard)
					{
						ToastUtil.shortToast(mContext, getResources().getString(R.string.invalid_format_idcard));
						return;
					}
					if (ll_date_wheel.getVisibility() == View.VISIBLE)
						ll_date_wheel.setVisibility(View.GONE);
					else
					{
						// getBirthday receives the three wheels and tv_birth before setDate
						// positions the wheels.
						dateBirthdayWheel.getBirthday(false, 0, selectYear, selectMonth, seletcDay, tv_birth);
						int year = 0;
						int month = 0;
						int day = 0;
						if (idStr.length() == 15)
						{
							// Uses the same character positions as the text watcher, so the wheel
							// opens on the date encoded in the ID.
							year = Integer.parseInt("19" + idStr.substring(6, 8));
							month = Integer.parseInt(idStr.substring(8, 10));
							day = Integer.parseInt(idStr.substring(10, 12));
						}
						else if (idStr.length() == 18)
						{
							year = Integer.parseInt(idCard.substring(6, 10));
							month = Integer.parseInt(idCard.substring(10, 12));
							day = Integer.parseInt(idCard.substring(12, 14));
						}
						dateBirthdayWheel.setDate(selectYear, selectMonth, seletcDay, year, month - 1, day - 1);
						ll_date_wheel.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date;
				try
				{
					date = dateFormat.parse(birthText);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					if (ll_date_wheel.getVisibility() == View.VISIBLE)
						ll_date_wheel.setVisibility(View.GONE);
					else
					{
						dateBirthdayWheel.getBirthday(false, 0, selectYear, selectMonth, seletcDay, tv_birth);
						// Calendar.MONTH is already zero-based, so only the day is decremented to
						// match the wheel's zero-based day index.
						dateBirthdayWheel.setDate(selectYear, selectMonth, seletcDay, calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1);
						ll_date_wheel.setVisibility(View.VISIBLE);
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}

			}
		}

		if (v.getId() == R.id.bt_vip_nextstep)
		{
			// Closes the keyboard and the date wheel before submitting, and returns early with a
			// toast when Tool.isHaveInternet reports no connection.
			Tool.hideSoftInput(getActivity(), bt_vip_nextstep);

			if (ll_date_wheel.getVisibility() == View.VISIBLE)
				ll_date_wheel.setVisibility(View.GONE);

			boolean haveInternet = Tool.isHaveInternet(getActivity());
			if (!haveInternet)
			{
				ToastUtil.shortToast(getActivity(), "网络不给力...");
				return;
			}
			boolean checkInfos = checkInfos();
			if (checkInfos)
			{
				// Reuses the Bundle held by EternalApp when there is one, else a new one; the keys
				// below are written into it and the same Bundle is later passed on to the next
				// screen.
				registerBundle = EternalApp.getInstance().getBundle();
				if (null == registerBundle)
				{
					registerBundle = new Bundle();
				}
				registerBundle.putString("role", "member");
				registerBundle.putString("flag", "first");
				registerBundle.putString("clienttoken", CLIENTTOKEN);
				registerBundle.putString("username", countName);
				// "password" carries the hash from checkInfos and "pwd" the typed text.
				registerBundle.putString("password", passWord);
				registerBundle.putString("pwd", pwd);
				registerBundle.putString("realname", realName);
				registerBundle.putString("sid", idCard);
				registerBundle.putInt("sex", sex);
				AppLog.i("TT", "--submit--" + birthDay);
				registerBundle.putString("birthdate", birthDay);
				// The progress dialog opened here is closed in every callback path below,
				// including when the fragment has no activity.
				Tool.ShowSmallProgressDialog(mContext,
						getResources().getString(R.string.progress_dialog), true);
				DataManager dataManager = new SearchDataManager();
				dataManager.getData(getActivity(), registerBundle, HttpRequestID.VIP_FIRST_REGISTRATION,
						new DataManager.IDataCallBack()
						{

							@Override
							public void onServerDataErrorCallBack(int dataState, HttpRequestID requestID)
							{
								// getActivity returns null once the fragment is detached; then
								// only the dialog is closed and nothing is shown.
								final Activity activity = getActivity();
								if (activity == null)
								{
									Tool.closeSMallProgressDialog();
									return;
								}
								activity.runOnUiThread(new Runnable()
								{

									@Override
									public void run()
									{
										Tool.closeSMallProgressDialog();
										ToastUtil.shortToast(activity, activity.getResources().getString(
												R.string.network_error));
									}
								});

							}

							@Override
							public void onServerDataCallBack(Object obj, HttpRequestID requestID)
							{
								// The reply Bundle carries an int "success" and a "message"; 1
								// opens the next step, 0 toasts the message, and any other value
								// only closes the dialog.
								Bundle data = ((Bundle) obj);
								final String message = data.getString("message");
								int success = data.getInt("success");
								Tool.closeSMallProgressDialog();
								final Activity activity = getActivity();
								if (activity == null)
								{
									return;
								}
								if (success == 1)
								{
									// UI work is posted with runOnUiThread so it runs on the main
									// thread.
									activity.runOnUiThread(new Runnable()
									{

										@Override
										public void run()
										{
											Intent intent = new Intent(activity,
													VipRegisterMoreActivity.class);
											// Passes this fragment's registerBundle, the same
											// object that was sent with the request.
											intent.putExtra("bundle", VipRegisterFragment.this.registerBundle);
											activity.startActivity(intent);
											activity.overridePendingTransition(R.anim.push_left_in,
													R.anim.push_left_out);
										}
									});
								}
								else if (success == 0)
								{
									activity.runOnUiThread(new Runnable()
									{

										@Override
										public void run()
										{
											ToastUtil.shortToast(activity, message);
										}
									});

								}
							}

							@Override
							public void onDBDataCallBack(Object obj)
							{

							}
						});

			}

		}
	}

	/**
	 * Called by the popup with the clicked index; setContent applies its own bounds check.
	 */
	@Override
	public void onItemClick(int pos)
	{
		setContent(pos);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 selects male and 2 selects female; any other code, such as the 0 that
		// Android returns when the activity is cancelled, leaves sex and its text unchanged.
		if (requestCode == REQUEST_CODE && resultCode == 1)
		{
			sex = 1;
			tv_show_sex.setText(getResources().getString(R.string.male));
		}
		if (requestCode == REQUEST_CODE && resultCode == 2)
		{
			sex = 2;
			tv_show_sex.setText(getResources().getString(R.string.female));
		}
	}

}
