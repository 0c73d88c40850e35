/*
 * Collects a user's profile (real name, ID card number with a type label, sex, birthday, email,
 * phone, region, detail address, inviter, introduction), validates it and submits it as a "modify"
 * request through DataManager. Typing a valid 15- or 18-digit ID fills in birthday and sex from
 * its digits. A date wheel and an area wheel share the screen: opening one hides the other, and
 * touches on other fields or empty space hide both. After a successful save the user is stored
 * locally, and the "flag" extra decides what comes next: finish with a result, go to the main
 * screen, or look up a goods record and open an order confirmation. onCreate must run initViews
 * before initEvents and initDate, because both read the views it binds.
 */
package com.lorranix.ui.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.User;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.area.NewAreaService;
import com.lorranix.db.bean.ProInfoBean;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.service.DateIWheelViewService;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.person.AbstractSpinerAdapter;
import com.lorranix.ui.person.SpinerPopWindow;
import com.lorranix.ui.register.SelectSexActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.IdcardValidator;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;
import com.lorranix.wheel.widget.DateWheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 类注释:完善信息
 */

@SuppressLint("SimpleDateFormat")
public class PerfectInfosActivity extends BaseActivity implements AbstractSpinerAdapter.IOnItemSelectListener {

	/** 真实姓名 **/
	private EditText et_real_name;
	/** 身份证号 **/
	private EditText et_id_card;
	/**下拉菜单**/
	private TextView tv_spinner;
	/**下拉按钮**/
	private LinearLayout ll_spinner;
	/**提示三角箭头**/
	private ImageView iv_direction;
	/**省市地区显示**/
	private TextView tv_adress;
	/**省市地区选择模块**/
	private LinearLayout rl_area_wheel;
	/** 性别**/
	private RelativeLayout rl_sex;
	/** 生日 **/
	private RelativeLayout rl_birth;
	/** 生日显示**/
	private TextView tv_birth;
	/** 邮箱 **/
	private EditText et_email;
	/** 手机号码 **/
	private EditText et_phone;
	/** 地址 **/
	private RelativeLayout rl_adress;
	/** 详细地址 **/
	private EditText et_detail_adress;
	/** 邀请人 **/
	private EditText et_invited;
	private EditText et_introduction;
	/** 提交 **/
	private Button bt_submit;

	private TextView tv_show_sex;

	/**
	 * Form values copied out of the widgets by check() (idCard also by the ID watcher). The submit
	 * request and the goods queries read these fields, so they hold what the last check() call
	 * saw.
	 */
	private String realName;
	private String idCard;
	private String birthDay;
	private String email;
	private String phone;
	private String postAdress;
	private String detail_adress;
	private String inviter;
	private String introduction;

	/** 显示协议的类型--正式用户或者志愿者 */
	private TextView protocl_type;
	/**
	 * Same object as this activity; it is kept so that anonymous listeners and callbacks can pass
	 * a Context without qualifying "this".
	 */
	private Context mContext;
	/**
	 * ID-type labels loaded from R.array.idcard_flag in initViews. A position in this list is what
	 * the spinner popup passes back to onItemClick.
	 */
	private List<String> flags = new ArrayList<String>();
	/**
	 * Drop-down anchored under ll_spinner; this activity is its item listener, so a pick arrives
	 * through onItemClick and then setContent.
	 */
	private SpinerPopWindow mSpinerPopWindow;

	/** 协议Layout **/
	private RelativeLayout rl_protocl;
	/**
	 * Form container; it is bound in initViews.
	 */
	private ScrollView sl;
	/**
	 * Device ANDROID_ID and the check string Tool derives from it together with "android"; both
	 * are set in initDate.
	 */
	private String CLIENTTOKEN;
	private String CHECKSTR;
	/** 完善信息标志位 **/
	private String FLAG;

	/** 出生年月日时间选择 **/
	private DateWheelView selectYear,selectMonth,seletcDay;
	/**
	 * Container for the three date wheels; onClick for rl_birth toggles its visibility, and most
	 * other interactions hide it.
	 */
	private RelativeLayout ll_date_wheel;
	/**
	 * Helper that loads a year, month and day into the three DateWheelViews through setDate.
	 */
	private DateIWheelViewService dateBirthdayWheel;


	/**
	 * Region names, set only by the area wheel's onSelectName callback, so they stay null until
	 * the user picks an area.
	 */
	private String provinceStr, cityStr, districtStr;
	/**
	 * Region ids sent as provinceid, cityid and districtid on submit. The defaults 1, 2 and 3 stay
	 * in place until onSelectId replaces them.
	 */
	private int provinceid = 1, cityid = 2, districtid = 3;
	/**
	 * Area picker that runs inside rl_area_wheel and reports both the names and the ids of the
	 * selected province, city and district.
	 */
	private NewAreaService areaService;

	/**
	 * Selected ID-type label. It starts as "A" and is replaced whenever setContent runs; check()
	 * appends it to idCard before submission.
	 */
	private String value = "A";

	/**
	 * 1 means male and 2 means female. The same codes are sent to SelectSexActivity, come back as
	 * its result codes, and go out as the "sex" request field.
	 */
	private int sex = 1;
	/**
	 * Logged-in user read from the local database; the submit request takes its client token and
	 * server auth from here.
	 */
	private UserBean userBean;

	/**
	 * FLAG stays null when the intent has no extras. In that case none of the string comparisons
	 * later in the class match, and the flag-specific branches are skipped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_perfect_infos);
		mContext = PerfectInfosActivity.this;
		if (getIntent().getExtras() != null) {
			FLAG = getIntent().getExtras().getString("flag");
			AppLog.i("TT", "--FLAG--" + FLAG);
		}
		initViews();
		initEvents();
		initDate();
	}

	/**
	 * Configures the protocol row and the button label by FLAG, caches device tokens, and wires
	 * the area wheel's callbacks into the region fields.
	 */
	private void initDate() {
		userBean = UserDaoService.getLoginUser(EternalApp.getInstance());

		// "LoginActivity" hides the protocol row. The member and upgrade flags show it with the
		// formal-member protocol text, and "APPLY_VOLUNTEER" shows it with the volunteer text.
		if ("LoginActivity".equals(FLAG)) {
			rl_protocl.setVisibility(View.GONE);
			bt_submit.setText(R.string.submit);
		} else if ("APPLY_MEMBER".equals(FLAG) || "UPGRADE_PAY".equals(FLAG)) {
			rl_protocl.setVisibility(View.VISIBLE);
			protocl_type.setText(R.string.protocol_formal);

		} else if ("APPLY_VOLUNTEER".equals(FLAG)) {
			rl_protocl.setVisibility(View.VISIBLE);
			protocl_type.setText(R.string.protocol_volenteer);
		} else if ("PersonalInfo".equals(FLAG)) {
			bt_submit.setText(R.string.submit);
		}

		CLIENTTOKEN = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		CHECKSTR = Tool.getCheckStr(CLIENTTOKEN, "android");
		Bundle bundle = new Bundle();
		bundle.putString("provinceStr", provinceStr);
		bundle.putString("cityStr", cityStr);
		bundle.putString("districtStr", districtStr);
		bundle.putString("detail_adress", "");
		bundle.putInt("provinceid", provinceid);
		bundle.putInt("cityid", cityid);
		bundle.putInt("districtid", districtid);

		// The area wheel draws into rl_area_wheel, so that view has to be bound by initViews
		// before this line runs.
		areaService = new NewAreaService(mContext, rl_area_wheel);
		areaService.setOnSelectArea(new NewAreaService.OnSelectArea() {

			@Override
			public void onSelectName(String province, String city,
					String counties) {
				provinceStr= province;
				cityStr= city;
				districtStr= counties;
				// Region names joined with no separator for postAdress, while the label shows them
				// with spaces. check() later rebuilds postAdress and adds the detail address.
				postAdress= province+city+counties;
				tv_adress.setText(province+" "+city+" "+counties);
			}

			@Override
			public void onSelectId(int provinceId, int cityId, int countiesId) {
				provinceid = provinceId;
				cityid = cityId;
				districtid = countiesId;
			}
		});

		getSupportActionBar().setTitle(R.string.pefect_info);
	}

	/**
	 * Binds every widget, fills the ID-type list, and builds the spinner popup and the date-wheel
	 * helper.
	 */
	private void initViews() {
		sl = (ScrollView) findViewById(R.id.sl);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		et_id_card = (EditText) findViewById(R.id.et_id_card);
		ll_spinner = (LinearLayout) findViewById(R.id.ll_spinner);
		tv_spinner = (TextView) findViewById(R.id.tv_spinner);
		iv_direction = (ImageView) findViewById(R.id.iv_direction);
		tv_adress = (TextView) findViewById(R.id.tv_adress);
		rl_area_wheel = (LinearLayout) findViewById(R.id.rl_area_wheel);

		// Copies the resource array into the flags list so the popup and setContent work from the
		// same positions.
		String[] flag = getResources().getStringArray(R.array.idcard_flag);
		for (int i = 0; i < flag.length; i++) {
			flags.add(flag[i]);
		}
		mSpinerPopWindow = new SpinerPopWindow(mContext, 1);
		mSpinerPopWindow.refreshData(flags, 0);
		mSpinerPopWindow.setItemListener(this);

		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		rl_birth = (RelativeLayout) findViewById(R.id.rl_birth);
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		et_email = (EditText) findViewById(R.id.et_email);
		et_phone = (EditText) findViewById(R.id.et_phone);
		rl_adress = (RelativeLayout) findViewById(R.id.rl_adress);
		et_detail_adress = (EditText) findViewById(R.id.et_detail_adress);
		et_invited = (EditText) findViewById(R.id.et_invited);
		et_introduction = (EditText) findViewById(R.id.et_introduction);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		tv_show_sex = (TextView) findViewById(R.id.tv_show_sex);

		rl_protocl = (RelativeLayout) findViewById(R.id.rl_protocl);
		protocl_type = (TextView) findViewById(R.id.protocl_type);

		ll_date_wheel = (RelativeLayout) findViewById(R.id.ll_date_wheel);
		selectYear = (DateWheelView) findViewById(R.id.selectYear);
		selectMonth = (DateWheelView) findViewById(R.id.selectMonth);
		seletcDay = (DateWheelView) findViewById(R.id.seletcDay);
		dateBirthdayWheel = new DateIWheelViewService();

	}

	/**
	 * Stores the label at pos into value, shows it in tv_spinner, and puts the arrow back to
	 * pointing down now that the popup has closed.
	 */
	private void setContent(int pos) {
		if (pos >= 0 && pos <= flags.size()) {
			value = flags.get(pos);
			tv_spinner.setText(value);
			iv_direction.setImageResource(R.drawable.narrow_down);
		}
	}

	/**
	 * Sizes the popup to the anchor's current width so it lines up under ll_spinner. The arrow
	 * points up while the popup is open, and the dismiss listener flips it back down.
	 */
	private void showSpinWindow() {
		mSpinerPopWindow.setWidth(ll_spinner.getWidth());
		mSpinerPopWindow.showAsDropDown(ll_spinner);
		iv_direction.setImageResource(R.drawable.narrow_up);
		mSpinerPopWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						iv_direction.setImageResource(R.drawable.narrow_down);
					}
				});
	}

	/**
	 * Registers the six clickable views whose ids onClick switches on, adds the ID-card watcher
	 * that fills in birthday and sex, and adds touch listeners that close the pickers.
	 */
	private void initEvents() {
		onclick(rl_protocl, ll_spinner, rl_sex, rl_birth, rl_adress, bt_submit);

		et_id_card.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The stored idCard tracks every edit. Parsing starts only when the length is
				// exactly 15 or 18 and both IdcardValidator checks pass; any other input leaves
				// the birthday and sex untouched.
				idCard = et_id_card.getText().toString().trim();
				if (15 == idCard.length() || 18 == idCard.length()) {
					if (IdcardValidator.getInstance().isIdcard(idCard)) {
						if (IdcardValidator.getInstance().verifyIdcard(idCard)) {
							// 获取身份证的信息,18位和15位的欧不同
							String strYear = "";
							String strMonth = "";
							String strday = "";
							String strSex = "";
							// A 15-digit ID holds a two-digit year at index 6–7, prefixed here
							// with "19"; for example "85" becomes 1985. An 18-digit ID holds a
							// four-digit year at 6–9, the month at 10–11, the day at 12–13 and the
							// sex digit at 16.
							if (idCard.length() == 15) {
								strYear = "19" + idCard.substring(6, 8) + "";
								strMonth = idCard.substring(8, 10) + "";
								strday = idCard.substring(10, 12) + "";
								strSex = idCard.substring(14, 15) + "";
							} else if (idCard.length() == 18) {
								strYear = idCard.substring(6, 10) + "";
								strMonth = idCard.substring(10, 12) + "";
								strday = idCard.substring(12, 14) + "";
								strSex = idCard.substring(16, 17) + "";
							}

							// Every part must be all digits before Integer.valueOf runs. Otherwise
							// a toast is shown and no NumberFormatException is thrown.
							if (strYear.matches("^[0-9]+")
									&& strMonth.matches("^[0-9]+")
									&& strday.matches("^[0-9]+")
									&& strSex.matches("^[0-9]+")) {

								int year = Integer.valueOf(strYear);
								int month = Integer.valueOf(strMonth);
								int day = Integer.valueOf(strday);
								int gender = Integer.valueOf(strSex);

								tv_birth.setText(strYear + "-" + strMonth + "-"
										+ strday);

								// An odd sex digit selects male and an even one selects female.
								// For example, 7 gives 7 % 2 = 1, so sex is 1; 4 gives 0, so sex
								// is 2.
								sex = gender % 2 > 0 ? 1 : 2;
								if (sex == 1) {
									tv_show_sex.setText(getResources()
											.getString(R.string.male));
								} else if (sex == 2) {
									tv_show_sex.setText(getResources()
											.getString(R.string.female));
								}

								// The month is passed zero-based and the day as day minus one,
								// which matches the Calendar.MONTH value and DAY_OF_MONTH − 1 that
								// the rl_birth click path uses. For example, digits 19900215 load
								// year 1990, month 1 and day 14.
								dateBirthdayWheel.setDate(selectYear, selectMonth, seletcDay, year, (month - 1), (day - 1));

							} else {
								ToastUtil.shortToast(
										PerfectInfosActivity.this,
										getResources().getString(
												R.string.invalid_format_idcard));
							}
						}

					}
				}

				// Clearing the ID field also clears the derived birthday, so rl_birth goes back to
				// requiring an ID.
				if (TextUtils.isEmpty(idCard)) {
					tv_birth.setText("");
				}
			}
		});

		// Each field's touch listener hides both pickers and returns false. Because of that false,
		// the EditText still handles the touch, takes focus and opens the keyboard; the six
		// listeners below repeat this pattern.
		et_real_name.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ll_date_wheel.getVisibility() == View.VISIBLE) {
					ll_date_wheel.setVisibility(View.GONE);
				}
				if (rl_area_wheel.getVisibility() == View.VISIBLE) {
					rl_area_wheel.setVisibility(View.GONE);
				}
				return false;
			}
		});

		et_id_card.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ll_date_wheel.getVisibility() == View.VISIBLE) {
					ll_date_wheel.setVisibility(View.GONE);
				}
				if (rl_area_wheel.getVisibility() == View.VISIBLE) {
					rl_area_wheel.setVisibility(View.GONE);
				}
				return false;
			}
		});

		et_email.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ll_date_wheel.getVisibility() == View.VISIBLE) {
					ll_date_wheel.setVisibility(View.GONE);
				}
				if (rl_area_wheel.getVisibility() == View.VISIBLE) {
					rl_area_wheel.setVisibility(View.GONE);
				}
				return false;
			}
		});

		et_phone.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ll_date_wheel.getVisibility() == View.VISIBLE) {
					ll_date_wheel.setVisibility(View.GONE);
				}
				if (rl_area_wheel.getVisibility() == View.VISIBLE) {
					rl_area_wheel.setVisibility(View.GONE);
				}
				return false;
			}
		});

		et_detail_adress.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ll_date_wheel.getVisibility() == View.VISIBLE) {
					ll_date_wheel.setVisibility(View.GONE);
				}
				if (rl_area_wheel.getVisibility() == View.VISIBLE) {
					rl_area_wheel.setVisibility(View.GONE);
				}
				return false;
			}
		});

		et_invited.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ll_date_wheel.getVisibility() == View.VISIBLE) {
					ll_date_wheel.setVisibility(View.GONE);
				}
				if (rl_area_wheel.getVisibility() == View.VISIBLE) {
					rl_area_wheel.setVisibility(View.GONE);
				}
				return false;
			}
		});

		et_introduction.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ll_date_wheel.getVisibility() == View.VISIBLE) {
					ll_date_wheel.setVisibility(View.GONE);
				}
				if (rl_area_wheel.getVisibility() == View.VISIBLE) {
					rl_area_wheel.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	/**
	 * 将获取的时间转化成2000-12-12格式
	 *
	 */
	@SuppressLint("SimpleDateFormat")
	private String dateFormat(long milliseconds) {
		// Calendar.getInstance() starts at the current time, so the else branch formats now. Any
		// other value is formatted as that instant in the default time zone, as yyyy-MM-dd.
		Calendar calendar = Calendar.getInstance();
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String s;
		// 东八区的 1970-01-01 00:00 时使用当前时间
		if (milliseconds != -28800000) {
			calendar.setTimeInMillis(milliseconds);
			s = dateFormat.format(calendar.getTime());
		} else {
			s = dateFormat.format(calendar.getTime());
		}
		return s;

	}

	/**
	 * Dispatches clicks from the six views registered in initEvents.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_adress:
			// Hides the keyboard before showing a picker so the keyboard does not cover it. A
			// second tap on the row closes the area wheel; opening it closes the date wheel.
			Tool.hideSoftInput(mContext, rl_adress);
			if (rl_area_wheel.getVisibility() == View.VISIBLE) {
				rl_area_wheel.setVisibility(View.GONE);
			} else {
				rl_area_wheel.setVisibility(View.VISIBLE);
				ll_date_wheel.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_sex:
			Tool.hideSoftInput(mContext, rl_sex);
			if (ll_date_wheel.getVisibility() == View.VISIBLE) {
				ll_date_wheel.setVisibility(View.GONE);
			}
			if (rl_area_wheel.getVisibility() == View.VISIBLE) {
				rl_area_wheel.setVisibility(View.GONE);
			}
			// Request code 100 is what onActivityResult checks for. The current sex is passed in
			// so the chooser can start from it.
			Intent intent = new Intent(mContext, SelectSexActivity.class);
			intent.putExtra("sex", this.sex);
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.push_up_in_2, 0);
			break;
		case R.id.rl_birth:
			Tool.hideSoftInput(mContext, rl_birth);
			AppLog.i("TT", "1--click--");
			// With no birthday shown, the wheel can only open after a valid ID has been entered,
			// and it is seeded from the ID's digits. With a birthday shown, that date is parsed
			// and used instead.
			String tv_time = tv_birth.getText().toString().trim();
			String idStr = et_id_card.getText().toString().trim();
			if (TextUtils.isEmpty(tv_time)) {
				if (TextUtils.isEmpty(idStr)) {
					ToastUtil.shortToast(mContext,
							getResources().getString(R.string.entry_idcard));
				} else {
					if (!IdcardValidator.getInstance().isIdcard(idStr)) {
						ToastUtil
								.shortToast(
										mContext,
										getResources()
												.getString(
														R.string.invalid_digit_idcard));

					} else if (!IdcardValidator.getInstance().verifyIdcard(
							idStr)) {
						ToastUtil.shortToast(mContext,
								getResources().getString(
										R.string.invalid_format_idcard));

					} else {
						// If the date wheel is already open, this tap closes it and leaves the
						// switch, so the row acts as a toggle.
						if (ll_date_wheel.getVisibility() == View.VISIBLE) {
							ll_date_wheel.setVisibility(View.GONE);
							break;
						}
						// In both opening paths, getBirthday is called on the wheels before
						// setDate loads the starting date.
						dateBirthdayWheel.getBirthday(false, 0, selectYear,
								selectMonth, seletcDay, tv_birth);

						int year = 0;
						int month = 0;
						int day = 0;
						if (idStr.length() == 15) {
							year = Integer.parseInt("19"
									+ idStr.substring(6, 8));
							month = Integer.parseInt(idStr.substring(8, 10));
							day = Integer.parseInt(idStr.substring(10, 12));
						} else if (idStr.length() == 18) {
							year = Integer
									.parseInt(idCard.substring(6, 10));
							month = Integer.parseInt(idCard.substring(10, 12));
							day = Integer.parseInt(idCard.substring(12, 14));
						}
						dateBirthdayWheel.setDate(selectYear, selectMonth,
								seletcDay, year, (month - 1), (day - 1));
						ll_date_wheel.setVisibility(View.VISIBLE);

						rl_area_wheel.setVisibility(View.GONE);

					}
				}

			} else {

				// Calendar.MONTH is already zero-based, so it is passed as is, while the day is
				// reduced by one, as in the ID path. If the text does not parse, only the stack
				// trace is printed and the wheel stays as it was.
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = dateFormat.parse(tv_time);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					if (ll_date_wheel.getVisibility() == View.VISIBLE) {
						ll_date_wheel.setVisibility(View.GONE);
					} else {
						dateBirthdayWheel.getBirthday(false, 0, selectYear,
								selectMonth, seletcDay, tv_birth);

						// 将单击事件交给activity,利用Service，将代码转走
						dateBirthdayWheel.setDate(selectYear, selectMonth,
								seletcDay, calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH),
								(calendar.get(Calendar.DAY_OF_MONTH) - 1));

						ll_date_wheel.setVisibility(View.VISIBLE);

						rl_area_wheel.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.rl_protocl:
			// Opens the protocol screen for the current application type: "FORMAL_USER" for member
			// or upgrade, "VOLUNTEER_USER" for volunteer. Other flags do nothing here.
			if ("APPLY_MEMBER".equals(FLAG) || "UPGRADE_PAY".equals(FLAG)) {
				Intent intentprotocol = new Intent(mContext,
						DisplayProtocolActivity.class);
				intentprotocol.putExtra("flag", "FORMAL_USER");
				startActivity(intentprotocol);
			} else if ("APPLY_VOLUNTEER".equals(FLAG)) {
				Intent intentprotocol = new Intent(mContext,
						DisplayProtocolActivity.class);
				intentprotocol.putExtra("flag", "VOLUNTEER_USER");
				startActivity(intentprotocol);
			}
			break;
		case R.id.ll_spinner:
			Tool.hideSoftInput(mContext, ll_spinner);
			showSpinWindow();
			break;
		case R.id.bt_submit:

			// The submit flow runs only when Tool.avoidFastClick(800) returns false.
			if (!Tool.avoidFastClick(800)) {

				Tool.hideSoftInput(mContext, bt_submit);
				// check() has to succeed first, because it is what fills realName, idCard,
				// birthDay, email, phone, detail_adress, inviter and introduction from the form.
				if (check()) {
					if (!Tool.isHaveInternet(mContext)) {
						ToastUtil.shortToast(mContext, "网络不给力");
					} else {
						AppLog.i("TT", "-----------perfect------");
						// The progress dialog is shown only while the activity is not finishing;
						// every callback path that follows closes it through
						// Tool.closeSMallProgressDialog.
						if (!isFinishing()) {
							Tool.ShowSmallProgressDialog(mContext, getResources().getString(R.string.progress_dialog), true);
						}
						DataManager dataManager = new SearchDataManager();
						Bundle bundle = new Bundle();
						bundle.putString("clienttoken",
								userBean.getClientToken());
						bundle.putString("serverauth", userBean.getServerAuth());
						// The request marks this as a modify operation with the perfect marker,
						// and sends the logged-in user's credentials together with the validated
						// form values.
						bundle.putString("operation", "modify");
						bundle.putString("perfect", "perfect");
						bundle.putString("flag", "");// modify操作的时候，不需要传
						bundle.putString("realname", realName);
						bundle.putString("sid", idCard);
						bundle.putInt("sex", sex);
						bundle.putString("email", email);
						bundle.putInt("checkmobile", 1);// 是否验证手机号(默认是必传的)
						bundle.putString("mobile", phone);
						bundle.putString("birthdate", birthDay);

						bundle.putString("country", getResources().getString(R.string.country_china));
						bundle.putString("province", provinceStr);
						bundle.putString("city", cityStr);
						bundle.putString("district", districtStr);

						bundle.putInt("countryid", 86);
						bundle.putInt("provinceid", provinceid);
						bundle.putInt("cityid", cityid);
						bundle.putInt("districtid", districtid);

						bundle.putString("addressdetail", detail_adress);
						bundle.putString("invitation", inviter);
						bundle.putString("intro", introduction);

						// The MANAGE_USER_INFO result comes back through this callback. The UI
						// work in it is mostly posted through runOnUiThread.
						dataManager.getData(mContext, bundle,
								HttpRequestID.MANAGE_USER_INFO,
								new DataManager.IDataCallBack() {

									@Override
									public void onServerDataErrorCallBack(final int code,
																		  HttpRequestID requestID) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Tool.closeSMallProgressDialog();
												ToastUtil
														.shortToast(
																mContext,
																getResources()
																		.getString(
																				R.string.network_error));
												// A failed request puts the submit button back into
												// a usable state so the user can try again.
												bt_submit.setEnabled(true);
												bt_submit.setClickable(true);
											}
										});
									}

									@Override
									public void onServerDataCallBack(Object obj,
																	 HttpRequestID requestID) {
										// success 0 shows the server message and leaves the user
										// on the form. success 1 saves the returned user and then
										// routes by FLAG; any other value does nothing.
										UserBean bean = (UserBean) obj;
										final String message = bean.getMessage();
										if (bean.getSuccess() == 0) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Tool.closeSMallProgressDialog();
													ToastUtil.shortToast(
															mContext, message);
													bt_submit.setEnabled(true);
													bt_submit.setClickable(true);
												}
											});

										}
										if (bean.getSuccess() == 1) {
											// The returned bean becomes the login user through
											// User.setLoginUser and User.loginUser, and it is also
											// written to the local user table by AddOrUpdata.
											User.setLoginUser(bean);

											// 第一次从登陆进入到完善信息，这里只需要将修改的用户信息插入到本地的用户的数据库
											UserDaoService.AddOrUpdata(mContext,
													bean);
											User.loginUser = bean;
											// Routing after a save: "LoginActivity" opens the main
											// circle screen, "FamilyTree" finishes with result
											// 2001, and "PersonalInfo" or "CircleMainActivity"
											// finish with result 2000 and the original intent.
											if ("LoginActivity".equals(FLAG)) {
												Tool.closeSMallProgressDialog();
												startActivity(mContext,
														CircleMainActivity.class);
												finish();
											} else if ("FamilyTree"
													.equals(FLAG)) {
												Tool.closeSMallProgressDialog();
												setResult(2001, getIntent());
												finish();
											} else if ("PersonalInfo"
													.equals(FLAG)) {
												Tool.closeSMallProgressDialog();
												setResult(2000, getIntent());
												finish();
											} else if ("APPLY_SAFE_KEEP"
													.equals(FLAG)) {
												// If the returned user has isBuyms set, a
												// confirmation dialog is shown and applySafeKeep
												// runs on confirm. Otherwise the code goes straight
												// to the goods query.
												if (bean.isBuyms()) {
													Tool.closeSMallProgressDialog();
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															CenterDialog centerDialog = new CenterDialog(mContext, getResources().getString(R.string.dialog_tip), getResources().getString(R.string.notice_safe_keep));
															centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
																@Override
																public void onClickPositiveButton() {
																	applySafeKeep();
																	bt_submit.setEnabled(true);
																	bt_submit.setClickable(true);
																}
																@Override
																public void onClickNegativeButton() {
																	bt_submit.setEnabled(true);
																	bt_submit.setClickable(true);
																}
															});
															centerDialog.show();
														}
													});
												} else {
													// 申请保管箱
													queryInfoOfMemoryStrick();
												}
											} else if ("APPLY_MEMBER"
													.equals(FLAG)
													|| "UPGRADE_PAY"
															.equals(FLAG)) { // 申请正式会员

												// Member and upgrade flows check the network again,
												// then ask for confirmation before queryInfoOfMember
												// runs. Either button re-enables submit.
												if (!Tool.isHaveInternet(mContext)) {
													ToastUtil.shortToast(mContext, "网络不给力");
												} else {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Tool.closeSMallProgressDialog();
															CenterDialog centerDialog = new CenterDialog(mContext, getResources().getString(R.string.dialog_tip), getResources().getString(R.string.notice_apply_member));
															centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
																@Override
																public void onClickPositiveButton() {
																	queryInfoOfMember();
																	bt_submit.setEnabled(true);
																	bt_submit.setClickable(true);
																}
																@Override
																public void onClickNegativeButton() {
																	bt_submit.setEnabled(true);
																	bt_submit.setClickable(true);
																}
															});
															centerDialog.show();
														}
													});
												}

											} else if ("APPLY_VOLUNTEER"
													.equals(FLAG)) {

												// The volunteer flow works the same way, but
												// confirmation leads to queryBadge.
												if (!Tool.isHaveInternet(mContext)) {
													ToastUtil.shortToast(mContext, "网络不给力");
												} else {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Tool.closeSMallProgressDialog();
															CenterDialog centerDialog = new CenterDialog(mContext, getResources().getString(R.string.dialog_tip), getResources().getString(R.string.notice_apply_volunter));
															centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
																@Override
																public void onClickPositiveButton() {
																	queryBadge();
																	bt_submit.setEnabled(true);
																	bt_submit.setClickable(true);
																}
																@Override
																public void onClickNegativeButton() {
																	bt_submit.setEnabled(true);
																	bt_submit.setClickable(true);
																}
															});
															centerDialog.show();
														}
													});
												}

											} else if ("CircleMainActivity".equals(FLAG)) { // 完善个人信息和邮箱手机号码时返回重载
												Tool.closeSMallProgressDialog();
												Intent intent = getIntent();
												setResult(2000, intent);
												finish();
											}
										}

									}

									@Override
									public void onDBDataCallBack(Object obj) {
									}

								});
					}
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Queries the volunteer goods record with QUERY_GOODS. On success it combines the goods name,
	 * amount, remark, price, postage and discount with the form's name, address and phone, then
	 * opens AccountConfirmOrderActivity. This depends on check() having already filled those form
	 * fields.
	 */
	private void queryBadge() {
		Bundle bundle = new Bundle();
		bundle.putString("flag", "special");
		bundle.putString("gtype", "volunteer");
		DataManager manager = new SearchDataManager();
		manager.getData(mContext, bundle, HttpRequestID.QUERY_GOODS, new DataManager.IDataCallBack() {

			@Override
			public void onServerDataErrorCallBack(int code, HttpRequestID requestID) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Tool.closeSMallProgressDialog();
						ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
						bt_submit.setEnabled(true);
						bt_submit.setClickable(true);
					}
				});
			}

			@Override
			public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
				ProInfoBean data = (ProInfoBean) obj;
				final String message = data.getMessage();
				final int success = data.getSuccess();
				if (success == 1) {
					// The bundle is final because the Runnable that opens the order screen on the
					// UI thread reads it.
					final Bundle bundle = new Bundle();
					bundle.putString("flag", FLAG);
					bundle.putString("detail_adress", detail_adress);
					bundle.putString("addresseeName", realName);
					bundle.putString("deliveryAdress", postAdress);
					bundle.putString("goodsName", data.getName());
					bundle.putInt("goodsAmount", data.getAmount());
					bundle.putString("remark", data.getRemark());
					bundle.putFloat("price", data.getPrice());
					bundle.putFloat("postPrice", data.getPostprice());
					bundle.putFloat("discount", data.getDiscount());
					bundle.putString("phone", phone);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Tool.closeSMallProgressDialog();
							startActivity(mContext, AccountConfirmOrderActivity.class, bundle);
						}
					});
				} else if (success == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Tool.closeSMallProgressDialog();
							ToastUtil.shortToast(mContext, message);
							bt_submit.setClickable(true);
							bt_submit.setEnabled(true);
						}
					});
				}

			}

			@Override
			public void onDBDataCallBack(Object obj) {
			}
		});
	}

	/**
	 * 申请正式用户
	 */
	private void queryInfoOfMember() {
		// Same goods query with gtype "member". On success, AccountConfirmOrderActivity is started
		// directly from the callback with the same keys that queryBadge uses.
		Bundle bundle = new Bundle();
		bundle.putString("flag", "special");
		bundle.putString("gtype", "member");
		DataManager manager = new SearchDataManager();
		manager.getData(mContext, bundle, HttpRequestID.QUERY_GOODS,
				new DataManager.IDataCallBack() {

					@Override
					public void onServerDataErrorCallBack(int code,
							HttpRequestID requestID) {
						// This error path shows only the network-error toast.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
							}
						});
					}

					@Override
					public void onServerDataCallBack(Object obj,
							HttpRequestID requestID) {
						final ProInfoBean data = (ProInfoBean) obj;
						final String message = data.getMessage();
						final int success = data.getSuccess();
						if (success == 1) {
							Bundle bundle = new Bundle();
							bundle.putString("flag", FLAG);
							bundle.putString("detail_adress", detail_adress);
							bundle.putString("addresseeName", realName);
							bundle.putString("deliveryAdress", postAdress);
							bundle.putString("goodsName", data.getName());
							bundle.putInt("goodsAmount", data.getAmount());
							bundle.putString("remark", data.getRemark());
							bundle.putFloat("price", data.getPrice());
							bundle.putFloat("postPrice", data.getPostprice());
							bundle.putFloat("discount", data.getDiscount());
							bundle.putString("phone", phone);
							startActivity(mContext,
									AccountConfirmOrderActivity.class, bundle);
						} else if (success == 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.shortToast(mContext, message);
								}
							});

						}

					}

					@Override
					public void onDBDataCallBack(Object obj) {
					}
				});
	}

	/**
	 * Queries the goods record for gtype "memory" with platform "android". On success it opens the
	 * order screen with flag "MEMORY_STRICK".
	 */
	private void queryInfoOfMemoryStrick() {
		DataManager dataManager = new SearchDataManager();
		Bundle bundle = new Bundle();
		bundle.putString("platform", "android");
		bundle.putString("flag", "special");
		bundle.putString("gtype", "memory");

		dataManager.getData(mContext, bundle, HttpRequestID.QUERY_GOODS,
				new DataManager.IDataCallBack() {

					@Override
					public void onServerDataErrorCallBack(int code,
							HttpRequestID requestID) {
						runOnUiThread(new Runnable() {
							@SuppressLint("NewApi")
							@Override
							public void run() {
								Tool.closeSMallProgressDialog();
								// The options menu is rebuilt along with the error toast.
								invalidateOptionsMenu();
								ToastUtil
										.shortToast(
												mContext,
												getResources()
														.getString(
																R.string.network_error));
							}
						});
					}

					@Override
					public void onServerDataCallBack(Object obj,
							HttpRequestID requestID) {
						// The addressee and phone come from the locally stored login user, which
						// was saved by AddOrUpdata before this runs, not from the form. The
						// address still comes from the form fields. Only success 1 is acted on.
						ProInfoBean bean = (ProInfoBean) obj;
						if (bean.getSuccess() == 1) {
							Bundle bundle = new Bundle();
							bundle.putString("flag", "MEMORY_STRICK");
							bundle.putString("addresseeName", UserDaoService
									.getLoginUser(EternalApp.getInstance())
									.getRealName());
							bundle.putString("deliveryAdress", postAdress);
							bundle.putString("detail_adress", detail_adress);
							bundle.putString("goodsName", bean.getName());
							bundle.putFloat("price", bean.getPrice());
							bundle.putFloat("discount", bean.getDiscount());
							bundle.putFloat("postprice", bean.getPostprice());
							bundle.putString("phone", UserDaoService
									.getLoginUser(EternalApp.getInstance())
									.getMobile());
							PerfectInfosActivity.startActivity(context,
									AccountConfirmOrderActivity.class, bundle);
						}
					}

					@Override
					public void onDBDataCallBack(Object obj) {

					}
				});
	}

	/**
	 * Called by the spinner popup with the chosen position.
	 */
	@Override
	public void onItemClick(int pos) {
		setContent(pos);
	}

	/**
	 * Runs the validation chain in order: name, ID, birthday, email, phone, region, detail
	 * address, inviter. The first failure shows its toast and returns false. Each step stores its
	 * trimmed value in a field, so only a call that returns true has filled all of them.
	 */
	public boolean check() {
		boolean flag = false;
		realName = et_real_name.getText().toString().trim();
		if (TextUtils.isEmpty(realName)) {
			ToastUtil.shortToast(mContext,
					getResources().getString(R.string.entry_real_name));
		} else {
			// The name length is checked after Tool.replaceBackSpace, and must be from 2 to 16
			// characters inclusive.
			realName = Tool.replaceBackSpace(realName);
			if (realName.length() >= 2 && realName.length() <= 16) {
				idCard = et_id_card.getText().toString().trim();
				if (TextUtils.isEmpty(idCard)) {
					ToastUtil.shortToast(mContext,
							getResources().getString(R.string.entry_idcard));
				} else {
					if (!IdcardValidator.getInstance().isIdcard(idCard)) {
						ToastUtil.shortToast(mContext, getResources()
								.getString(R.string.invalid_digit_idcard));

					} else if (!IdcardValidator.getInstance()
							.verifyIdcard(idCard)) {
						ToastUtil.shortToast(mContext, getResources()
								.getString(R.string.invalid_format_idcard));
						tv_birth.setText("");

					} else {
						// The selected type label is appended to the ID before it is sent as sid.
						// With the default label the sent value is the digits followed by "A".
						idCard += value;
						birthDay = tv_birth.getText().toString().trim();
						if (TextUtils.isEmpty(birthDay)) {
							ToastUtil.shortToast(mContext, getResources()
									.getString(R.string.select_date));

						} else {
							if (!TextUtils.isEmpty(birthDay)) {
								DateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd");
								Calendar calendar = Calendar.getInstance();
								try {
									Date date = dateFormat.parse(birthDay);
									calendar.setTime(date);
									long birthTimeInMillis = calendar
											.getTimeInMillis();
									long TimeInMillis = System
											.currentTimeMillis();
									// The birthday must be strictly before now. A date parsed to
									// midnight today is already in the past and passes, while
									// tomorrow's date is equal to or later than now and is
									// rejected.
									if (birthTimeInMillis >= TimeInMillis) {
										ToastUtil
												.shortToast(mContext,
														getResources()
																.getString(
																		R.string.invalid_date));
										return flag;
									}
								} catch (ParseException e) {
									// An unparseable birthday only prints the stack trace, and
									// validation goes on with email.
									e.printStackTrace();
								}
							}
							email = et_email.getText().toString().trim();
							if (TextUtils.isEmpty(email)) {
								ToastUtil
										.shortToast(mContext,
												getResources()
														.getString(
																R.string.email_notice));
							} else {
								if (!Tool.checkEmail(email)) {
									ToastUtil.shortToast(context,
											getResources().getString(
													R.string.error_email_format));
								} else {
									phone = et_phone.getText().toString()
											.trim();
									if (TextUtils.isEmpty(phone)) {
										ToastUtil
												.shortToast(mContext,
														getResources()
																.getString(
																		R.string.conection_phone));
									} else {
										if (!Tool.matchPhone(phone)) {
											ToastUtil
													.shortToast(
															PerfectInfosActivity.this,
															getResources()
																	.getString(
																			R.string.bad_format_phone));
											flag = Tool.matchPhone(phone);
										} else {
											// The region must have been picked on the area wheel;
											// the three names are compared against the empty
											// string.
											if ("".equals(provinceStr)
													|| "".equals(cityStr)
													|| "".equals(districtStr)) {
												ToastUtil.shortToast(this,
														getResources().getString(R.string.area_cannot_empty));
											} else {
												detail_adress = et_detail_adress.getText().toString().trim();
												if (TextUtils.isEmpty(detail_adress)) {
													ToastUtil.shortToast(this, getResources().getString(R.string.detail_adress_cannot_empty));
												} else {
													// The full postal address is the region names and
													// the detail address joined with no separators. The
													// goods queries send it as deliveryAdress.
													postAdress = provinceStr + cityStr + districtStr + detail_adress;
													inviter = et_invited.getText().toString().trim();
													// The inviter field is optional. If it is filled, it
													// must not equal the logged-in user's user name.
													if (!TextUtils.isEmpty(inviter)) {
														if (UserDaoService.getLoginUser(EternalApp.getInstance())
																.getUserName().equals(inviter)) {
															ToastUtil.shortToast(mContext,getResources().getString(R.string.inviter_cannot_yourself));
														} else {
															introduction = et_introduction.getText().toString().trim();
															flag = true;
														}
													} else {
														introduction = et_introduction.getText().toString().trim();
														flag = true;
													}
												}
											}
										}
									}

								}
							}

						}
					}

				}
			} else {
				ToastUtil.shortToast(mContext, getResources().getString(R.string.invalid_digit_realname));
			}

		}
		return flag;

	}

	/**
	 * Returns true when any field differs from the untouched form: text entered, the sex label not
	 * male, a birthday shown, or an address label different from def_adress. The back and home
	 * handlers use it to decide whether to ask before leaving.
	 */
	public boolean isEdite() {
		boolean flag = false;
		if (!TextUtils.isEmpty(et_real_name.getText().toString().trim())
				|| !TextUtils.isEmpty(et_id_card.getText().toString().trim())
				|| !tv_show_sex.getText().toString()
						.equals(getResources().getString(R.string.male))
				|| !TextUtils.isEmpty(tv_birth.getText().toString())
				|| !TextUtils
						.isEmpty(et_email.getText().toString().trim())
				|| !TextUtils
						.isEmpty(et_phone.getText().toString().trim())
				|| !tv_adress
						.getText()
						.toString()
						.trim()
						.replaceAll("\\s|t|　", "")
						.equals(getResources().getString(R.string.def_adress)
								.replaceAll("\\s|t|　", ""))
				|| !TextUtils
						.isEmpty(et_detail_adress.getText().toString().trim())
				|| !TextUtils
						.isEmpty(et_invited.getText().toString().trim())
				|| !TextUtils.isEmpty(et_introduction.getText().toString().trim())) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Touches that no child view consumed, on empty parts of the screen, close both pickers before
	 * normal handling continues.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (ll_date_wheel.getVisibility() == View.VISIBLE) {
			ll_date_wheel.setVisibility(View.GONE);
		}
		if (rl_area_wheel.getVisibility() == View.VISIBLE) {
			rl_area_wheel.setVisibility(View.GONE);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100 is handled; result codes 1 and 2 map straight to sex 1 and 2. Any other
		// result, such as backing out of the chooser, keeps the current choice.
		if (requestCode == 100 && resultCode == 1) {
			sex = 1;
			tv_show_sex.setText(getResources().getString(R.string.male));
		}
		if (requestCode == 100 && resultCode == 2) {
			sex = 2;
			tv_show_sex.setText(getResources().getString(R.string.female));
		}

	}

	/**
	 * Sends APPLY_LOCK with the stored user's client token and server auth. The response arrives
	 * as a Bundle with message, errorcode and success.
	 */
	public void applySafeKeep() {
		DataManager dataManager = new SearchDataManager();
		Bundle bundle = new Bundle();
		bundle.putString(
				"clienttoken",
				UserDaoService.getLoginUser(EternalApp.getInstance())
						.getClientToken());
		bundle.putString(
				"serverauth",
				UserDaoService.getLoginUser(EternalApp.getInstance())
						.getServerAuth());
		dataManager.getData(mContext, bundle, HttpRequestID.APPLY_LOCK,
				new DataManager.IDataCallBack() {

					@Override
					public void onServerDataErrorCallBack(int code,
							HttpRequestID requestID) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Tool.closeSMallProgressDialog();
								ToastUtil.shortToast(mContext, getResources()
										.getString(R.string.network_error));
								bt_submit.setEnabled(true);
								bt_submit.setClickable(true);

							}
						});
					}

					@Override
					public void onServerDataCallBack(Object obj,
							HttpRequestID requestID) {
						Bundle bundle = (Bundle) obj;
						final String message = bundle.getString("message");
						final String errorcode = bundle.getString("errorcode");
						final int success = bundle.getInt("success");
						// The message is shown for success 0 and for success 1 with errorcode
						// "9000". Both paths close the dialog and re-enable submit, while other
						// combinations show nothing.
						if (success == 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Tool.closeSMallProgressDialog();
									ToastUtil.shortToast(mContext, message);
									bt_submit.setEnabled(true);
									bt_submit.setClickable(true);
								}
							});
						}
						if (success == 1 && "9000".equals(errorcode)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Tool.closeSMallProgressDialog();
									ToastUtil.shortToast(mContext, message);
									bt_submit.setEnabled(true);
									bt_submit.setClickable(true);
								}
							});
						}
					}

					@Override
					public void onDBDataCallBack(Object obj) {
					}
				});
	}

	/**
	 * The personinfo menu, which includes action_continue, is inflated only when the activity was
	 * opened with the "LoginActivity" flag.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if ("LoginActivity".equals(FLAG)) {
			getSupportMenuInflater().inflate(R.menu.personinfo_menu, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home mirrors onBackPressed. For an unverified user (verified == 0) with edits, a
		// confirmation dialog is shown and true is returned to consume the event. Otherwise,
		// coming from login leads straight to the main circle screen.
		if (item.getItemId() == (android.R.id.home)) {
			AppLog.i("TT", "-- onBack--");
			userBean = UserDaoService.getLoginUser(EternalApp.getInstance());
			if (userBean != null && userBean.getVerified() == 0) {
				if (isEdite()) {
					CenterDialog centerDialog = new CenterDialog(mContext, getResources().getString(R.string.edite_notice));
					centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

						@Override
						public void onClickPositiveButton() {
							if ("LoginActivity".equals(FLAG)) {
								Intent intent = new Intent(mContext, CircleMainActivity.class);
								startActivity(intent);
							}
							finish();
						}

						@Override
						public void onClickNegativeButton() {
						}
					});
					centerDialog.show();
					return true;
				} else {
					if ("LoginActivity".equals(FLAG)) {
						Intent intent = new Intent(mContext, CircleMainActivity.class);
						finish();
						startActivity(intent);
					}
				}

			} else {
				if ("LoginActivity".equals(FLAG)) {
					Intent intent = new Intent(mContext, CircleMainActivity.class);
					finish();
					startActivity(intent);
				}
			}

		}

		// Continue hides the keyboard and, in the login flow, skips the form and goes to the main
		// circle screen.
		if (item.getItemId() == (R.id.action_continue)) {
			Tool.hideSoftInput(mContext, getCurrentFocus());
			if ("LoginActivity".equals(FLAG)) {
				Intent intent = new Intent(mContext, CircleMainActivity.class);
				finish();
				startActivity(intent);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hides the keyboard and both pickers, then decides whether to leave. While the confirmation
	 * dialog is shown, the method returns before super.onBackPressed, so the activity stays until
	 * the user confirms.
	 */
	@Override
	public void onBackPressed() {
		Tool.hideSoftInput(mContext, getCurrentFocus()
				.getApplicationWindowToken());
		if (ll_date_wheel.getVisibility() == View.VISIBLE) {
			ll_date_wheel.setVisibility(View.GONE);
		}
		if (rl_area_wheel.getVisibility() == View.VISIBLE) {
			rl_area_wheel.setVisibility(View.GONE);
		}

		userBean = UserDaoService.getLoginUser(EternalApp.getInstance());
		AppLog.i("TT", "--onback--verify" + (userBean != null ? userBean.getVerified() : ""));
		if (userBean != null && userBean.getVerified() == 0) {
			AppLog.i("TT", "--isEdite--" + isEdite());
			if (isEdite()) {
				CenterDialog centerDialog = new CenterDialog(mContext, getResources().getString(R.string.edite_notice));
				centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

					@Override
					public void onClickPositiveButton() {
						if ("LoginActivity".equals(FLAG)) {
							Intent intent = new Intent(mContext, CircleMainActivity.class);
							startActivity(intent);
						}
						finish();
					}

					@Override
					public void onClickNegativeButton() {
					}
				});
				centerDialog.show();
				return;
			} else {
				if ("LoginActivity".equals(FLAG)) {
					Intent intent = new Intent(mContext, CircleMainActivity.class);
					finish();
					startActivity(intent);
				}
			}

		} else {
			// Verified users, or a missing stored user, leave without a prompt; in the login flow
			// they are sent to the main circle screen first.
			if ("LoginActivity".equals(FLAG)) {
				Intent intent = new Intent(mContext, CircleMainActivity.class);
				finish();
				startActivity(intent);
			}
		}

		// Reached whenever no confirmation dialog was shown, and it performs the default back
		// handling.
		super.onBackPressed();
	}

	/**
	 * Left empty; the requests in this activity deliver their results through
	 * DataManager.IDataCallBack instead.
	 */
	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int code, HttpRequestID requestID) {

	}

}
