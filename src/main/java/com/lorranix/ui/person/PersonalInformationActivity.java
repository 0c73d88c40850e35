/*
 * Shows the logged-in user's profile and lets each field be edited, then saved to the server from
 * an action-bar Save item. onCreate binds the views and click handlers, fills the fields from the
 * stored user through initData, and then sends a MODIFY_PERSONAL_INFO query whose success runs
 * initData again. Most rows open a sub-activity for result, with request codes 1000 to 1006 that
 * onActivityResult matches against the child's result code. The birthday row instead toggles an
 * inline three-wheel date picker. The private fields are the working copy that onClick passes out
 * as extras, onActivityResult overwrites and submitPersonalInfos sends.
 */
package com.lorranix.ui.person;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.service.DateIWheelViewService;
import com.lorranix.ui.account.AccountEditPostAdressActivity;
import com.lorranix.ui.account.AccountOneItemActivity;
import com.lorranix.ui.register.SelectSexActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.wheel.widget.DateWheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PersonalInformationActivity extends BaseActivity {
    /**
     * Editable working copies of the profile: initData loads them from the stored user,
     * onActivityResult replaces them with edited values, and submitPersonalInfos sends them as
     * request parameters.
     */
    private String realName;
    private String idCard;
    private String birthDay;
    private String email;
    private String phone;

    private String provinceStr;
    private String cityStr;
    private String districtStr;
    private String countryStr;
    private String addressdetail;
    private int provinceid;
    private int cityid;
    private int districtid;
    /**
     * Display string only, never sent: initData builds it by concatenating the area parts and the
     * detail, and the address editor's result replaces it with its returned retStr.
     */
    private String deliveryAdress;
    private String inviter;
    private String introuduction;
    /**
     * Display code treats 1 as male and 2 as female; any other value leaves the sex label with
     * whatever text the layout gives it.
     */
    private int sex;

    /**
     * ll_date_wheel holds the year, month and day wheels; the birthday row toggles it, and every
     * other row and the Save item hide it first so it never stays open behind another action.
     */
    private RelativeLayout rl_realname, rl_idcard, rl_sex, rl_birth, rl_email, rl_phone,
            rl_post_adress, rl_inviter, rl_introduction, ll_date_wheel;
    private TextView tv_your_account, tv_real_name, tv_idcard, tv_sex,
            tv_birthday, tv_email, tv_phone, tv_adress, tv_inviter, tv_introduction;
    private TextView user_level;
    private ImageView iv_idcard_icon, iv_inviter_icon;

    private Context mContext;
    /**
     * Snapshot of the stored login user, reloaded on each initData call; isChangeInfos compares
     * the working fields against it.
     */
    private UserBean user;
    private DateWheelView selectYear;
    private DateWheelView selectMonth;
    private DateWheelView seletcDay;

    /**
     * getBirthday receives the three wheels together with tv_birthday, and setDate positions the
     * wheels on a given year, month and day.
     */
    private DateIWheelViewService dateBirthdayWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be found before initEvents attaches listeners and initData
        // writes to them, and queryInfos goes last because its success callback calls initData
        // again.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_information);
        mContext = this;
        initViews();
        initEvents();
        initData();
        queryInfos();
    }

    /** Formats the given time as yyyy-MM-dd; an unset date (0 or local epoch) yields today. */
    @SuppressLint("SimpleDateFormat")
    private String dateFormat(long date) {
        String times = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // The two values -28800000 and 0 are both treated as no birthdate, so the label shows the
        // current date instead.
        if (date == -28800000 || date == 0) {
            times = formatter.format(c.getTime());
        } else {
            // Any other value is read as milliseconds and formatted in the device's default time
            // zone.
            c.setTimeInMillis(date);
            times = formatter.format(c.getTime());
        }
        return times;
    }

    private void initViews() {
        tv_your_account = (TextView) findViewById(R.id.tv_your_account);
        tv_real_name = (TextView) findViewById(R.id.tv_real_name);
        tv_idcard = (TextView) findViewById(R.id.tv_idcard);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_adress = (TextView) findViewById(R.id.tv_adress);
        tv_inviter = (TextView) findViewById(R.id.tv_inviter);
        tv_introduction = (TextView) findViewById(R.id.tv_introduction);
        iv_idcard_icon = (ImageView) findViewById(R.id.iv_idcard_icon);
        rl_realname = (RelativeLayout) findViewById(R.id.rl_realname);
        rl_idcard = (RelativeLayout) findViewById(R.id.rl_idcard);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_birth = (RelativeLayout) findViewById(R.id.rl_birth);
        rl_email = (RelativeLayout) findViewById(R.id.rl_email);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_post_adress = (RelativeLayout) findViewById(R.id.rl_post_adress);
        rl_inviter = (RelativeLayout) findViewById(R.id.rl_inviter);
        iv_inviter_icon = (ImageView) findViewById(R.id.iv_inviter_icon);
        rl_introduction = (RelativeLayout) findViewById(R.id.rl_introduction);
        user_level = (TextView) findViewById(R.id.user_level);
        ll_date_wheel = (RelativeLayout) findViewById(R.id.ll_date_wheel);
        selectYear = (DateWheelView) findViewById(R.id.selectYear);
        selectMonth = (DateWheelView) findViewById(R.id.selectMonth);
        seletcDay = (DateWheelView) findViewById(R.id.seletcDay);
        dateBirthdayWheel = new DateIWheelViewService();
    }

    private void initEvents() {
        // The eight editable rows are registered through BaseActivity's onclick helper, and the QR
        // row gets this activity as its listener directly; all of these clicks end up in onClick
        // below.
        onclick(rl_introduction, rl_inviter, rl_post_adress, rl_phone,
                rl_email, rl_birth, rl_sex, rl_realname);
        findViewById(R.id.rl_two_dimention_code).setOnClickListener(this);
    }

    private void initData() {
        getSupportActionBar().setTitle(R.string.my_info);
        // A logged-in user is required here, since its fields are read immediately with no null
        // check.
        user = UserDaoService.getLoginUser(EternalApp.getInstance());
        tv_your_account.setText(user.getUserName());
        realName = user.getRealName();
        if (!TextUtils.isEmpty(realName)) {
            tv_real_name.setText(realName);
        } else {
            tv_real_name.setText(R.string.not_filled);
        }
        idCard = user.getSID();
        String idCardStr = "";
        if (!TextUtils.isEmpty(idCard)) {
            // Only a 19- or 16-character ID is shown, with its last character dropped: a
            // 16-character ID shows its first 15. Any other length leaves idCardStr empty, so the
            // label is blank.
            if (idCard.length() == 19) {
                idCardStr = idCard.substring(0, idCard.length() - 1);
            }
            if (idCard.length() == 16) {
                idCardStr = idCard.substring(0, idCard.length() - 1);
            }
            tv_idcard.setTextColor(Color.parseColor("#D1D1D1"));
            tv_idcard.setText(idCardStr);
            // When an ID is on record the row is greyed and made non-clickable, so it cannot be
            // edited from this screen.
            rl_idcard.setClickable(false);
            rl_idcard.setFocusable(false);
        } else {
            rl_idcard.setClickable(true);
            rl_idcard.setFocusable(true);
            tv_idcard.setHint(R.string.entry_idcard);
            iv_idcard_icon.setVisibility(View.VISIBLE);
            // With no ID on record the edit icon is shown, and the 15dp right padding keeps the
            // text clear of it.
            tv_idcard.setPadding(0, 0, Tool.dip2px(mContext, 15), 0);
        }
        sex = user.getSex();
        if (sex == 1) {
            tv_sex.setText(getResources().getString(R.string.male));
        }
        if (sex == 2) {
            tv_sex.setText(getResources().getString(R.string.female));
        }
        birthDay = dateFormat(user.getBirthDate());
        AppLog.i("TT", "---birthDay--" + birthDay);
        tv_birthday.setText(birthDay);
        email = user.getEmail();
        if (!TextUtils.isEmpty(email)) {
            tv_email.setText(email);
        } else {
            tv_email.setHint(R.string.email_hint);
        }
        phone = user.getMobile();
        tv_phone.setText(phone);
        countryStr = user.getCountry();
        provinceStr = user.getProvince();
        cityStr = user.getCity();
        districtStr = user.getDistrict();
        addressdetail = user.getAddressDetail();
        provinceid = user.getProvinceid();
        cityid = user.getCityid();
        districtid = user.getDistrictid();
        // Plain concatenation with no separators; Java string concatenation turns any null part
        // into the text null.
        deliveryAdress = provinceStr + cityStr + districtStr + addressdetail;

        // The area-required message appears only when province, city and district are all empty
        // but a detail address exists; if everything is empty the empty concatenation is shown.
        if (TextUtils.isEmpty(user.getDistrict())
                && TextUtils.isEmpty(user.getProvince())
                && TextUtils.isEmpty(user.getCity())
                && !TextUtils.isEmpty(user.getAddressDetail())) {
            tv_adress.setText(R.string.area_cannot_empty);
        } else {
            tv_adress.setText(deliveryAdress);
        }

        inviter = user.getInvitation();
        // Once an inviter is on record, the row is greyed, made non-clickable and loses its icon.
        // A successful submit returning an invitation locks the row the same way.
        if (!TextUtils.isEmpty(inviter)) {
            tv_inviter.setTextColor(Color.parseColor("#D1D1D1"));
            tv_inviter.setText(inviter);
            rl_inviter.setClickable(false);
            iv_inviter_icon.setVisibility(View.GONE);
        } else {
            tv_inviter.setHint(R.string.not_filled);
        }

        introuduction = user.getIntro();
        if (!TextUtils.isEmpty(introuduction)) {
            tv_introduction.setText(introuduction);
        } else {
            tv_introduction.setHint(R.string.not_filled);
        }

        // Membership is checked before volunteer status; a user who is neither leaves the level
        // label as the layout sets it.
        if (user.isMember()) {
            user_level.setText(R.string.user_level_formal);
        } else if (user.isVolunteer()) {
            user_level.setText(R.string.user_level_volunteer);
        }
    }

    @Override
    public void onClick(View view) {
        // When Tool.avoidFastClick(600) reports a repeat click inside its window, the whole
        // handler is skipped, including the network check at the end.
        if (Tool.avoidFastClick(600)) {
            return;
        }
        // A single Bundle serves every branch. Each branch tests the view id separately and fills
        // the bundle only for its own target activity.
        Bundle bundle = new Bundle();

        if (view.getId() == R.id.rl_two_dimention_code) {
            if (ll_date_wheel.getVisibility() == View.VISIBLE) {
                ll_date_wheel.setVisibility(View.GONE);
            }

            // The QR screen opens only if the stored user has a temporary auth code, which it
            // receives as the CorrelationCode extra; a second, 800 ms fast-click check guards the
            // launch.
            if (!TextUtils.isEmpty(UserDaoService.getLoginUser(EternalApp.getInstance()).getTempAuthCode())) {
                if (!Tool.avoidFastClick(800)) {
                    AppLog.i("TT", "creat QR");
                    Intent codeIntent = new Intent(mContext, DisplayQR.class);
                    codeIntent.putExtra("CorrelationCode", UserDaoService.getLoginUser(EternalApp.getInstance())
                            .getTempAuthCode());
                    startActivity(codeIntent);
                }
            } else {
                ToastUtil.shortToast(mContext, getResources().getString(R.string.connection_code));
            }
        }

        if (view.getId() == R.id.rl_realname) {
            if (ll_date_wheel.getVisibility() == View.VISIBLE) {
                ll_date_wheel.setVisibility(View.GONE);
            }

            bundle.putString("realName", realName);
            bundle.putString("flag", "REALNAME");
            Intent realnameIntent = new Intent(mContext, AccountOneItemActivity.class);
            realnameIntent.putExtras(bundle);
            // Each row uses its own request code, and onActivityResult pairs it with a result
            // code; real name uses 1000 with result 2005.
            startActivityForResult(realnameIntent, 1000);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        if (view.getId() == R.id.rl_sex) {
            if (ll_date_wheel.getVisibility() == View.VISIBLE) {
                ll_date_wheel.setVisibility(View.GONE);
            }

            bundle.putInt("sex", sex);
            bundle.putString("flag", "EDIT");
            Intent sexIntent = new Intent(mContext, SelectSexActivity.class);
            sexIntent.putExtras(bundle);
            // The sex picker replies with the chosen sex as its result code (1 or 2), so no extras
            // come back for it.
            startActivityForResult(sexIntent, 1001);
        }

        if (view.getId() == R.id.rl_birth) {
            // The birthday row toggles the wheel. A tap while it is open closes it; a tap while it
            // is closed opens and initialises it.
            if (ll_date_wheel.getVisibility() == View.VISIBLE) {
                ll_date_wheel.setVisibility(View.GONE);
            } else {
                ll_date_wheel.setVisibility(View.VISIBLE);
                // Opening first copies the label into birthDay, then lets getBirthday set up the
                // wheels. If a stored birthdate exists, the wheels are moved to the label's date.
                birthDay = tv_birthday.getText().toString().trim();
                dateBirthdayWheel.getBirthday(false, 0, selectYear, selectMonth, seletcDay, tv_birthday);
                AppLog.i("TT", "--birthDay--" + birthDay);
                if (UserDaoService.getLoginUser(EternalApp.getInstance()).getBirthDate() != -28800000) {
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        // If parsing fails, c keeps the current time, so the wheels are positioned
                        // on today.
                        date = sdf.parse(birthDay);
                        c.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    AppLog.i("TT", "--Year--" + c.get(Calendar.YEAR));
                    AppLog.i("TT", "--Month--" + c.get(Calendar.MONTH));
                    AppLog.i("TT", "--Day--" + (c.get(Calendar.DATE) - 1));
                    // The day goes in minus one and the month as Calendar's zero-based value:
                    // 1990-05-15 reaches setDate as 1990, 4 and 14.
                    dateBirthdayWheel.setDate(selectYear, selectMonth, seletcDay,
                            c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) - 1);
                }


            }
        }

        if (view.getId() == R.id.rl_email) {
            if (ll_date_wheel.getVisibility() == View.VISIBLE) {
                ll_date_wheel.setVisibility(View.GONE);
            }

            bundle.putString("flag", "EMAIL");
            bundle.putString("email", email);
            Intent emailIntent = new Intent(mContext, AccountOneItemActivity.class);
            emailIntent.putExtras(bundle);
            startActivityForResult(emailIntent, 1002);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        if (view.getId() == R.id.rl_phone) {
            if (ll_date_wheel.getVisibility() == View.VISIBLE) {
                ll_date_wheel.setVisibility(View.GONE);
            }

            bundle.putString("flag", "PHONE");
            bundle.putString("phone", phone);
            Intent phoneIntent = new Intent(mContext, AccountOneItemActivity.class);
            phoneIntent.putExtras(bundle);
            startActivityForResult(phoneIntent, 1003);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        if (view.getId() == R.id.rl_post_adress) {
            if (ll_date_wheel.getVisibility() == View.VISIBLE) {
                ll_date_wheel.setVisibility(View.GONE);
            }

            // The address editor gets the current text parts, the numeric area ids and an
            // EDITE_INFOS tag; its reply comes back under request code 1004.
            bundle.putString("tag", "EDITE_INFOS");
            bundle.putString("provinceStr", provinceStr);
            bundle.putString("cityStr", cityStr);
            bundle.putString("districtStr", districtStr);
            bundle.putString("detail_adress", addressdetail);
            bundle.putInt("provinceid", provinceid);
            bundle.putInt("cityid", cityid);
            bundle.putInt("districtid", districtid);
            Intent adressIntnet = new Intent(mContext, AccountEditPostAdressActivity.class);
            adressIntnet.putExtras(bundle);
            startActivityForResult(adressIntnet, 1004);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        if (view.getId() == R.id.rl_inviter) {
            if (ll_date_wheel.getVisibility() == View.VISIBLE) {
                ll_date_wheel.setVisibility(View.GONE);
            }
            bundle.putString("flag", "INVITER");
            bundle.putString("inviter", inviter);
            Intent inviterIntent = new Intent(mContext, AccountOneItemActivity.class);
            inviterIntent.putExtras(bundle);
            startActivityForResult(inviterIntent, 1005);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        if (view.getId() == R.id.rl_introduction) {
            if (ll_date_wheel.getVisibility() == View.VISIBLE) {
                ll_date_wheel.setVisibility(View.GONE);
            }
            bundle.putString("flag", "INTRODUCTION");
            bundle.putString("intro", introuduction);
            Intent intoducionIntent = new Intent(mContext, AccountOneItemActivity.class);
            intoducionIntent.putExtras(bundle);
            startActivityForResult(intoducionIntent, 1006);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        // ------INTERNET---------

        if (!Tool.isHaveInternet(mContext)) {
            ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
            return;
        } else {
            if (view.getId() == R.id.tv_retrieva) {
                if (ll_date_wheel.getVisibility() == View.VISIBLE) {
                    ll_date_wheel.setVisibility(View.GONE);
                }
                getVerificationBynet();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch needs both the expected request code and the child's matching result code.
        // Any other pair, such as a cancelled child, leaves every field and label unchanged.
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1000 && resultCode == 2005) {
            Bundle bundle = intent.getExtras();
            realName = bundle.getString("userName");
            tv_real_name.setText(realName);
        }

        // No extras are read for sex: the result code itself carries the choice.
        if (requestCode == 1001 && resultCode == 1) {
            sex = 1;
            tv_sex.setText(getResources().getString(R.string.male));
        }
        if (requestCode == 1001 && resultCode == 2) {
            sex = 2;
            tv_sex.setText(getResources().getString(R.string.female));
        }

        if (requestCode == 1003 && resultCode == 2001) {
            Bundle bundle = intent.getExtras();
            phone = bundle.getString("PHONE");
            tv_phone.setText(phone);
        }

        if (requestCode == 1002 && resultCode == 2002) {
            Bundle bundle = intent.getExtras();
            email = bundle.getString("EMAIL");
            tv_email.setText(email);
        }

        // The address editor returns a ready display string (retStr) along with the separate parts
        // and ids, so the label and the fields to be submitted are updated together.
        if (requestCode == 1004 && resultCode == 2003) {
            Bundle bundle = intent.getExtras();
            deliveryAdress = bundle.getString("retStr");
            provinceStr = bundle.getString("provinceStr");
            cityStr = bundle.getString("cityStr");
            districtStr = bundle.getString("districtStr");
            provinceid = bundle.getInt("provinceid");
            cityid = bundle.getInt("cityid");
            districtid = bundle.getInt("districtid");
            addressdetail = bundle.getString("addressdetail");
            tv_adress.setText(deliveryAdress);
        }

        if (requestCode == 1005 && resultCode == 2006) {
            Bundle bundle = intent.getExtras();
            inviter = bundle.getString("inviter");
            tv_inviter.setText(inviter);
            // An empty inviter is written as the label's text rather than as a hint, unlike
            // initData.
            if (TextUtils.isEmpty(inviter)) {
                tv_inviter.setText(getResources().getString(R.string.not_filled));
            }
        }

        if (requestCode == 1006 && resultCode == 2007) {
            Bundle bundle = intent.getExtras();
            introuduction = bundle.getString("introduction");
            tv_introduction.setText(introuduction);
            if (TextUtils.isEmpty(introuduction)) {
                tv_introduction.setText(getResources().getString(R.string.not_filled));
            }
        }

    }

    private void queryInfos() {
        // Sends a MODIFY_PERSONAL_INFO request with no parameters. Errors and database callbacks
        // are ignored.
        final DataManager dataManager = new SearchDataManager();

        dataManager.getData(mContext, null, HttpRequestID.MODIFY_PERSONAL_INFO,
                new DataManager.IDataCallBack() {
                    @Override
                    public void onServerDataErrorCallBack(int code, HttpRequestID requestID) {
                    }

                    @Override
                    public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
                        final UserBean bean = (UserBean) obj;
                        final String message = bean.getMessage();
                        int success = bean.getSuccess();
                        // The callback may arrive off the main thread, so both outcomes post their
                        // view work through runOnUiThread. Success 0 shows the server's message.
                        if (success == 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ToastUtil.shortToast(mContext, message);
                                }
                            });
                        }

                        if (success == 1) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Success 1 re-runs initData, which reads the user from
                                    // UserDaoService again. It is skipped if the activity is
                                    // already finishing, so views of a closing screen are never
                                    // touched.
                                    if (!PersonalInformationActivity.this.isFinishing()) {
                                        initData();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onDBDataCallBack(Object obj) {
                    }

                });
    }

    private void getVerificationBynet() {

    }

    private void submitPersonalInfos() {
        // Offline, the method only shows a toast and sends nothing; a progress dialog already
        // opened by the caller stays up.
        if (!Tool.isHaveInternet(mContext)) {
            ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
            return;
        } else {
            final DataManager dataManager = new SearchDataManager();
            Bundle bundle = new Bundle();
            // The auth tokens come from the stored user, while all the profile values come from
            // the working fields, including edits not yet saved.
            bundle.putString("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            bundle.putString("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            bundle.putString("operation", "modify");
            bundle.putString("perfect", "");
            bundle.putString("flag", "1");
            bundle.putString("realname", realName);
            bundle.putInt("sex", sex);
            bundle.putString("email", email);
            bundle.putString("mobile", phone);
            // birthDay is a yyyy-MM-dd string copied from the label; isChangeInfos refreshes it
            // just before this method is called from the Save item.
            bundle.putString("birthdate", birthDay);

            // The country is always sent as the localized country_china string with id 86,
            // whatever countryStr holds.
            bundle.putString("country", getResources().getString(R.string.country_china));
            bundle.putString("province", provinceStr);
            bundle.putString("city", cityStr);
            bundle.putString("district", districtStr);
            bundle.putInt("countryid", 86);
            bundle.putInt("provinceid", provinceid);
            bundle.putInt("cityid", cityid);
            bundle.putInt("districtid", districtid);
            bundle.putString("addressdetail", addressdetail);
            bundle.putString("invitation", inviter);
            bundle.putString("intro", introuduction);

            dataManager.getData(mContext, bundle, HttpRequestID.MANAGE_USER_INFO,
                    new DataManager.IDataCallBack() {
                        @Override
                        public void onServerDataErrorCallBack(int code, HttpRequestID requestID) {
                            // Every outcome closes the small progress dialog and invalidates the
                            // options menu on the UI thread; the error path also shows the network
                            // error toast.
                            runOnUiThread(new Runnable() {
                                @SuppressLint("NewApi")
                                public void run() {
                                    Tool.closeSMallProgressDialog();
                                    invalidateOptionsMenu();
                                    ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
                                }
                            });
                        }

                        @Override
                        public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
                            final UserBean bean = (UserBean) obj;
                            final String message = bean.getMessage();
                            int success = bean.getSuccess();
                            if (success == 0) {
                                runOnUiThread(new Runnable() {
                                    @SuppressLint("NewApi")
                                    public void run() {
                                        Tool.closeSMallProgressDialog();
                                        invalidateOptionsMenu();
                                        ToastUtil.shortToast(mContext, message);
                                    }
                                });
                            }

                            if (success == 1) {
                                runOnUiThread(new Runnable() {
                                    @SuppressLint("NewApi")
                                    public void run() {
                                        Tool.closeSMallProgressDialog();
                                        invalidateOptionsMenu();
                                        ToastUtil.shortToast(mContext, message);
                                        // After a successful save that returns an invitation, the
                                        // inviter row is locked the same way initData locks it.
                                        if (!TextUtils.isEmpty(bean.getInvitation())) {
                                            rl_inviter.setClickable(false);
                                            iv_inviter_icon.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDBDataCallBack(Object obj) {
                        }

                    });
        }
    }

    @Override
    public void HttpResponse(String jsonString, HttpRequestID requestID) {

    }

    /**
     * Returns true unless every field matches the stored user. An empty email, area part, address
     * detail, inviter or intro counts as unchanged. A stored real name or phone that is null
     * matches only null.
     */
    private boolean isChangeInfos() {
        boolean isChange = true;
        // birthDay is taken from the label here, the only place a wheel-picked date reaches it
        // before submitPersonalInfos sends it, whatever else has changed.
        birthDay = tv_birthday.getText().toString().trim();
        if (TextUtils.equals(user.getRealName(), realName)
                && sex == user.getSex()) {
            // A birthday that differs from the stored one counts as a change.
            if (!tv_birthday.getText().toString().trim().equals(dateFormat(user.getBirthDate()))) {
                birthDay = tv_birthday.getText().toString().trim();
            } else {
                // Most optional fields count as unchanged when empty; for example, an empty email
                // matches any stored email.
                if ((TextUtils.isEmpty(email)
                        || email.equals(user.getEmail()))
                        && TextUtils.equals(phone, user.getMobile())
                        && (TextUtils.isEmpty(provinceStr)
                        || provinceStr.equals(user.getProvince()))
                        && (TextUtils.isEmpty(cityStr)
                        || cityStr.equals(user.getCity()))
                        && (TextUtils.isEmpty(districtStr)
                        || districtStr.equals(user.getDistrict()))
                        && (TextUtils.isEmpty(addressdetail)
                        || addressdetail.equals(user.getAddressDetail()))
                        && (TextUtils.isEmpty(inviter)
                        || inviter.equals(user.getInvitation()))
                        && (TextUtils.isEmpty(UserDaoService.getLoginUser(EternalApp.getInstance()).getIntro())
                        || UserDaoService.getLoginUser(EternalApp.getInstance()).getIntro().equals(introuduction))
                        && (TextUtils.isEmpty(introuduction)
                        || introuduction.equals(user.getIntro()))
                        ) {
                    isChange = false;
                }
            }
        }
        return isChange;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void HttpResponseError(int code, HttpRequestID requestID) {
        AppLog.i("TT", "-HttpResponseError-");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single Save item, shown in the action bar when there is room;
        // onOptionsItemSelected recognises it by Constant.ACTIONBAR_ITEM_ID_1.
        menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Save handling runs in this order: fast-click guard, close the wheel, network check, then
        // the change check and the submit.
        if (item.getItemId() == Constant.ACTIONBAR_ITEM_ID_1) {
            if (Tool.avoidFastClick(600)) {
                return result;
            }
            if (ll_date_wheel.getVisibility() == View.VISIBLE) {
                ll_date_wheel.setVisibility(View.GONE);
            }
            if (!Tool.isHaveInternet(mContext)) {
                ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
                return result;
            }
            // isChangeInfos must run before submitting because it updates birthDay. Both
            // branches submit, and only the changed path shows the progress dialog that the
            // callbacks close.
            if (isChangeInfos()) {
                AppLog.i("TT", "--request--");
                Tool.ShowSmallProgressDialog(mContext, getResources().getString(R.string.progress_dialog), true);
                submitPersonalInfos();
            } else {
                submitPersonalInfos();
            }
        }
        // Every item, Save included, is finally passed to the superclass, and its return value
        // becomes the result.
        result = super.onOptionsItemSelected(item);
        return result;
    }
}
