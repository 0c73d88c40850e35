/*
 * Screen for adding a relative (spouse, child, sibling or father, chosen by the integer tag in the
 * intent extras) or editing a stored one (tag 4), then sending the record to the server. initData
 * reads the extras, fills the form and keeps baseline copies of the relation, alive/dead and
 * spouse values. The pickers write pending new* values beside those baselines, and memberChanged
 * compares the two before Back or Up discards edits. memberEdit validates the form, builds a
 * NewFamilyMember and posts it through AddDataManager or UpdateDataManager; when a cropped head
 * image exists, updateHead uploads it afterwards and HttpResponse closes the screen.
 */
package com.lorranix.ui.family;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.adapter.ParentSelectAdapter;
import com.lorranix.cache.ImageLoader;
import com.lorranix.data.AddDataManager;
import com.lorranix.data.DataManager;
import com.lorranix.data.UpdateDataManager;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.service.DateIWheelViewService;
import com.lorranix.service.DeathDateIWheelViewService;
import com.lorranix.util.AppLog;
import com.lorranix.util.BitmapUtil;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;
import com.lorranix.wheel.widget.DateWheelView;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the SimpleDateFormat instances below (sdfY, sdfM, sdfD, format,
 * dateFormat), which are built without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class FamilyTreeDetailMemberEdit extends BaseActivity {

    private ImageView mFamilyTreeDetailMemberEditHead;
    private Button mFamilyTreeDetailMemberEditDelete, mFamilyMemberNotDeath,
            mFamilyMemberDeath, mFamilyMemberCancel;
    private TextView mFamilyTreeDetailMemberEditSex, mFamilyTreeDetailMemberEditBirthday,
            mFamilyTreeDetailMemberEditDeath;
    private RelativeLayout mBasicinfoLayout, mFamilyTreeDetailMemberEditSexR, mDeathDate,
            mFamilyTreeDetailMemberEditLiveR, mFamilyTreeDetailMemberEditBirthdayR;
    /**
     * Mode selector read from the extras: 0 spouse, 1, 2, 5 and 6 child or sibling (all submitted
     * as FAMILY_MEMBER_ADD_SON_DAUGHTER), 3 father, 4 edit; it stays -1 when the activity starts
     * without extras.
     */
    private int tag = -1;
    /**
     * Generation levels from the extras; level == minLevel - 1 forces tag 3, a member added under
     * tags 1, 2, 5 or 6 is stored at level + 1, and a negative level changes the wording of the
     * delete warning.
     */
    private int level, minLevel;
    // 当前级别层级
    private String name = "", memberid = "", nickname = "", parent = "",
            newparent = "", motherid = "", partnerid = "", parentid = "", parentblood = "",
            newparentblood = "", motherblood = "", newmotherblood = "",
            spouseinfo = "", newspouseinfo = "";
    /**
     * Epoch milliseconds; the add modes start it at the current time, the edit path takes the
     * extra, and memberEdit overwrites it from the birth wheel once that wheel exists. Zero means
     * no stored birthday.
     */
    private long birthDate = 0l;
    /**
     * Epoch milliseconds of the death date; zero means none stored. memberEdit replaces it from
     * the death wheel, or with the current time when the member is marked dead and that wheel was
     * never opened.
     */
    private long deathDate = 0l;
    private ImageLoader imageLoader;
    /**
     * Sex code from the extras: in edit mode 2 selects the female label and head and any other
     * value the male ones; in spouse mode it is the partner's code, so 1 gives a female default.
     */
    private int sex;
    /**
     * Set to 1 in every mode except a spouse whose partner's directLine is not 1; sent unchanged
     * with the save.
     */
    private int kinrelation;// 亲系
    /**
     * Worked out per mode in initData (edit mode copies it from the extras) and sent as it stands.
     */
    private int directline ;// 直系
    private RelativeLayout mMotherBloodLayout, mParentLayout, mFatherBloodLayout, mSpouseRelation;// 与配偶、父亲、母亲的关系
    private ImageView mFatherMotherBloodLine;
    /**
     * List inside the parent chooser panel; its adapter is built from mothermembers in
     * setParentSpouseisVisivle.
     */
    private ListView mParentSelectListview;
    private Button mParentSelectCancel;
    private RelativeLayout mFamilyTreeDetailMemberEditSpouseRelationSelect,
            mFamilyTreeDetailMemberEditDeathSelect,
            mFamilyTreeDetailMemberEditParentSelect,
            mFamilyTreeDetailMemberEditFatherRelationSelect,
            mFamilyTreeDetailMemberEditMotherRelationSelect, mFamilyTreeDetailMemberEditNameLayout,//姓名
            mFamilyTreeDetailMembereditRelationLayout;// 与亲人的关系
    private TextView mFamilyTreeDetailMemberEditParentName, mFamilyTreeDetailMemberEditParentLeft;
    private Button mFamilyMemberSpouseNow, mFamilyMemberSpouseBefore, mFamilyMemberSpouseCancel,
            mFamilyMemberFatherBloodRelation1,
            mFamilyMemberFatherBloodRelation2, mFamilyMemberFatherBloodRelation3,
            mFamilyMemberFatherBloodRelation4, mFamilyMemberFatherBloodCancel,
            mFamilyMemberMotherBloodRelation1, mFamilyMemberMotherBloodRelation2,
            mFamilyMemberMotherBloodRelation3, mFamilyMemberMotherBloodRelation4,
            mFamilyMemberMotherBloodCancel;
    private Button mFamilySexMan, mFamilySexWoman, mFamilySexCancel;

    /**
     * Three wheels for the birth date and three for the death date; they are bound to their
     * services in hideSex, not in initView.
     */
    private DateWheelView mFamilyTreeDetailMemberEditYearSelect, mFamilyTreeDetailMemberEditMonthSelect,
            mFamilyTreeDetailMemberEditDaySelect,
            mFamilyTreeDetailMemberEditDeathYearSelect,
            mFamilyTreeDetailMemberEditDeathMonthSelect,
            mFamilyTreeDetailMemberEditDeathDaySelect;
    private EditText mFamilyTreeDetailMemberEditName, mFamilyTreeDetailMemberEditRelation;
    /**
     * Captured once in initView, so hideSex's today defaults stay the date the screen opened even
     * if it stays open past midnight.
     */
    private Calendar calendar;
    /**
     * Split a millisecond date into digit strings for seeding the wheels: the 15th day of the 3rd
     * month gives "03" and "15", which hideSex turns into the indexes 2 and 14.
     */
    private SimpleDateFormat sdfY, sdfM, sdfD;
    /**
     * Scratch values handed to the wheels' setDate: month and day are zero-based indexes, and for
     * the death wheel the year is in places passed as an offset from minYear.
     */
    private int curYear, curMonth, curDay;
    private RelativeLayout mFamilyTreeDetailMemberEditSexLayout,
            mFamilyTreeDetailMemberEditBirthdayWheelLayout,
            mFamilyTreeDetailMemberEditDeathWheelLayout;
    /**
     * Overlay made visible with each sliding panel and hidden again by hideAnimationView; tapping
     * it closes all the panels.
     */
    private View mHanftransView;
    /**
     * Wheel services are created lazily by hideSex the first time each wheel opens; while a
     * service is still null, memberEdit leaves the matching date as initData set it.
     */
    private DateIWheelViewService dateBirthdayWheel;
    private DeathDateIWheelViewService dateDeathWheel ;
    /**
     * Points at the same service as dateDeathWheel; hideSex uses it only to read back the previous
     * selection before rebinding the wheel.
     */
    private DeathDateIWheelViewService oldDateDeathWheel;
    /**
     * Parses the "year-month-day" strings that memberEdit builds from the wheel selections.
     */
    private DateFormat format;
    private ScrollView mFamilyTreeDetailEditScroll;
    /**
     * Record of the stored mother in edit mode; its name seeds parent and newparent.
     */
    private NewFamilyMember familyMember;
    private TextView mFamilyTreeDetailMemberEditSelectParenthood;
    private TextView mFamilyTreeDetailMemberEditSelectSpousehood;
    private TextView mFamilyTreeLiveLabelSelect;
    private int timeTag;// 标记点击出生日期还是逝去日期 0代表点中出生日期, 1代表死亡日期
    /**
     * Candidates for the second parent, filled in setParentSpouseisVisivle; both the chooser
     * adapter and the list's item click index this same list, so they must stay in step.
     */
    List<NewFamilyMember> mothermembers ;
    /**
     * Records found for the first parent's id; the first entry's sex decides how the relation rows
     * are labelled.
     */
    List<NewFamilyMember> parentMembers;
    /**
     * First year of the death wheel, taken from the birth year so a death cannot be picked in an
     * earlier year; 0 until hideSex computes it.
     */
    private int minYear;
    /**
     * Intent extras kept after initData for memberChanged's comparisons, the spouse label and the
     * fallback head URL in HttpResponseError.
     */
    private Bundle bundle;
    private TextView mFamilyTreeDetailMemberEditFatherBloodName,
            mFamilyTreeDetailMemberEditMotherBloodName;
    private TextView mFamilyTreeDetailMemberEditFatherBloodLeft,
            mFamilyTreeDetailMemberEditMotherBloodLeft;
    private TextView mFamilyMemberMotherRelationTitle,
            mFamilyMemberFatherRelationTitle;
    /**
     * Saved alive/dead state (1 dead, 0 alive); newisDead holds the picker's pending choice and
     * memberEdit copies it into isDead before submitting.
     */
    private int isDead = 0;
    private int newisDead =0;
    /**
     * True until the birth wheel is first seeded from birthDate in edit mode; after that the
     * wheel's own last selection is reused.
     */
    private boolean isFirstBirth = true;
    /**
     * Last birth-wheel selection read back in hideSex, with month and day 1-based; -1 until then.
     */
    private int birthYear = -1;
    private int birthMonth = -1;
    private int birthDay = -1;
    /**
     * True until the death wheel is first seeded from deathDate in edit mode.
     */
    private boolean isFirstDeath = true;
    /**
     * Last death-wheel selection read back in hideSex, 1-based like the birth values; -1 until
     * then.
     */
    private int deathYear = -1;
    private int deathMonth = -1;
    private int deathDay = -1;
    /**
     * Set once a cropped head bitmap is shown; memberChanged then reports a change whatever else
     * differs.
     */
    private boolean headChanged = false;
    private RelativeLayout family_tree_detail_member_edit_death_r;
    /**
     * Its checked state is sent as the birthday reminder flag, 1 or 0; edit mode restores it from
     * birthWarned.
     */
    private CheckBox family_tree_detail_member_b_day;//生日
    /**
     * Sent as the death-day reminder flag, 1 or 0; edit mode restores it from deathWarned.
     */
    private CheckBox family_tree_detail_member_d_day;//忌日
    /**
     * Sex label shown when the screen opened, the baseline for detecting a sex change; son and
     * brother modes leave it empty.
     */
    private String oldsex = "";
    /**
     * Parses the birthday and death labels back into dates for the wheels; a label in another
     * layout throws ParseException, which is only printed and leaves the wheel unseeded.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public final String[] STORE_IMAGES = new String[]{"_display_name", "_data", "longitude", "_id",
            "bucket_id", "bucket_display_name", "orientation"};

    /**
     * Restores the camera output Uri first, because the camera app can run while this activity is
     * destroyed; the form is then built by initSelf.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        setContentView(R.layout.new_family_tree_detail_member_edit);
        initSelf();
    }

    /**
     * Keeps imageUri across recreation so the REQUEST_CAMERA result can still locate the captured
     * file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * Order matters: initData writes into the views that initView looks up, and listeners come
     * last, so text that initData sets is not cut by the length watchers added in initEvent.
     */
    public void initSelf() {
        initView();
        initData();
        initEvent();
    }

    /**
     * Binds the fields to their layout views; must run after setContentView and before initData.
     */
    public void initView() {
        mHanftransView = findViewById(R.id.hanftrans_view);
        mFamilyTreeDetailEditScroll = (ScrollView) findViewById(R.id.family_tree_detail_edit_scroll);
        mFamilyTreeDetailMemberEditHead = (ImageView) findViewById(R.id.family_tree_detail_edit_head);
        mFamilyTreeDetailMemberEditName = (EditText) findViewById(R.id.family_tree_detail_member_edit_name);
        mFamilyTreeDetailMemberEditRelation = (EditText) findViewById(R.id.family_tree_detail_member_edit_relation);
        mFamilyTreeDetailMemberEditSelectParenthood = (TextView) findViewById(R.id.family_tree_detail_member_edit_select_parenthood);
        mFamilyTreeDetailMemberEditSelectSpousehood = (TextView) findViewById(R.id.family_tree_detail_member_edit_select_spousehood);
        mFamilyTreeDetailMemberEditSex = (TextView) findViewById(R.id.family_tree_detail_member_edit_sex);
        mFamilyTreeDetailMemberEditBirthday = (TextView) findViewById(R.id.family_tree_detail_member_edit_birthday);
        mFamilyTreeDetailMemberEditDeath = (TextView) findViewById(R.id.family_tree_detail_member_edit_death);
        mFamilyTreeLiveLabelSelect = (TextView) findViewById(R.id.live_label_select);
        mFamilyTreeDetailMemberEditParentLeft = (TextView) findViewById(R.id.family_tree_detail_member_edit_parent_left);
        mFamilyTreeDetailMemberEditParentName = (TextView) findViewById(R.id.family_tree_detail_member_edit_parent_name);
        mFamilyTreeDetailMemberEditFatherBloodLeft = (TextView) findViewById(R.id.family_tree_detail_member_edit_father_blood_left);
        mFamilyTreeDetailMemberEditFatherBloodName = (TextView) findViewById(R.id.family_tree_detail_member_edit_father_blood_name);
        mFamilyTreeDetailMemberEditMotherBloodLeft = (TextView) findViewById(R.id.family_tree_detail_member_edit_mother_blood_left);
        mFamilyTreeDetailMemberEditMotherBloodName = (TextView) findViewById(R.id.family_tree_detail_member_edit_mother_blood_name);
        mFamilyMemberMotherRelationTitle = (TextView) findViewById(R.id.family_member_mother_relation_title);
        mFamilyMemberFatherRelationTitle = (TextView) findViewById(R.id.family_member_father_relation_title);
        mFamilyTreeDetailMemberEditDelete = (Button) findViewById(R.id.family_tree_detail_member_edit_delete);
        mBasicinfoLayout = (RelativeLayout) findViewById(R.id.basicinfo_layout);
        mFamilyTreeDetailMemberEditSexR = (RelativeLayout) findViewById(R.id.family_tree_detail_member_edit_sex_r);
        mDeathDate = (RelativeLayout) findViewById(R.id.death_date);
        mFamilyTreeDetailMemberEditLiveR = (RelativeLayout) findViewById(R.id.family_tree_detail_member_edit_live_r);
        mFamilyTreeDetailMemberEditBirthdayR = (RelativeLayout) findViewById(R.id.family_tree_detail_member_edit_birthday_r);
        mParentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        mFatherBloodLayout = (RelativeLayout) findViewById(R.id.father_blood_layout);
        mFatherMotherBloodLine = (ImageView) findViewById(R.id.father_mother_blood_line);
        mMotherBloodLayout = (RelativeLayout) findViewById(R.id.mother_blood_layout);
        mSpouseRelation = (RelativeLayout) findViewById(R.id.spouse_relation);
        mParentSelectListview = (ListView) findViewById(R.id.parent_select_listview);
        mParentSelectCancel = (Button) findViewById(R.id.parent_select_cancel);
        mFamilyTreeDetailMemberEditSpouseRelationSelect = (RelativeLayout) findViewById(R.id.family_tree_detail_member_edit_spouse_relation_select);
        mFamilyTreeDetailMemberEditDeathSelect = (RelativeLayout) findViewById(R.id.family_tree_detail_member_edit_death_select);
        mFamilyTreeDetailMemberEditParentSelect = (RelativeLayout) findViewById(R.id.family_tree_detail_member_edit_parent_select);
        mFamilyTreeDetailMemberEditFatherRelationSelect = (RelativeLayout) findViewById(R.id.family_tree_detail_member_edit_father_relation_select);
        mFamilyTreeDetailMemberEditMotherRelationSelect = (RelativeLayout) findViewById(R.id.family_tree_detail_member_edit_mother_relation_select);
        mFamilyTreeDetailMemberEditNameLayout=(RelativeLayout) findViewById(R.id.family_tree_detail_member_edit_name_r);
        mFamilyTreeDetailMembereditRelationLayout =(RelativeLayout) findViewById(R.id.family_tree_detail_member_edit_relation_r);
        mFamilyMemberSpouseNow = (Button) findViewById(R.id.family_member_spouse_now);
        mFamilyMemberSpouseBefore = (Button) findViewById(R.id.family_member_spouse_before);
        mFamilyMemberSpouseCancel = (Button) findViewById(R.id.family_member_spouse_cancel);
        mFamilyMemberFatherBloodRelation1 = (Button) findViewById(R.id.family_member_father_blood_relation1);
        mFamilyMemberFatherBloodRelation2 = (Button) findViewById(R.id.family_member_father_blood_relation2);
        mFamilyMemberFatherBloodRelation3 = (Button) findViewById(R.id.family_member_father_blood_relation3);
        mFamilyMemberFatherBloodRelation4 = (Button) findViewById(R.id.family_member_father_blood_relation4);
        mFamilyMemberFatherBloodCancel = (Button) findViewById(R.id.family_member_father_blood_cancel);
        mFamilyMemberMotherBloodRelation1 = (Button) findViewById(R.id.family_member_mother_blood_relation1);
        mFamilyMemberMotherBloodRelation2 = (Button) findViewById(R.id.family_member_mother_blood_relation2);
        mFamilyMemberMotherBloodRelation3 = (Button) findViewById(R.id.family_member_mother_blood_relation3);
        mFamilyMemberMotherBloodRelation4 = (Button) findViewById(R.id.family_member_mother_blood_relation4);
        mFamilyMemberMotherBloodCancel = (Button) findViewById(R.id.family_member_mother_blood_cancel);
        mFamilyMemberNotDeath = (Button) findViewById(R.id.family_member_not_death);
        mFamilyMemberDeath = (Button) findViewById(R.id.family_member_death);
        mFamilyMemberCancel = (Button) findViewById(R.id.family_member_death_cancel);
        mFamilySexMan = (Button) findViewById(R.id.family_sex_man);
        mFamilySexWoman = (Button) findViewById(R.id.family_sex_woman);
        mFamilySexCancel = (Button) findViewById(R.id.family_sex_cancel);
        mFamilyTreeDetailMemberEditYearSelect = (DateWheelView) findViewById(R.id.family_tree_detail_member_edit_year_select);
        mFamilyTreeDetailMemberEditMonthSelect = (DateWheelView) findViewById(R.id.family_tree_detail_member_edit_month_select);
        mFamilyTreeDetailMemberEditDaySelect = (DateWheelView) findViewById(R.id.family_tree_detail_member_edit_day_select);
        mFamilyTreeDetailMemberEditDeathYearSelect = (DateWheelView) findViewById(R.id.family_tree_detail_member_edit_death_year_select);
        mFamilyTreeDetailMemberEditDeathMonthSelect = (DateWheelView) findViewById(R.id.family_tree_detail_member_edit_death_month_select);
        mFamilyTreeDetailMemberEditDeathDaySelect = (DateWheelView) findViewById(R.id.family_tree_detail_member_edit_death_day_select);
        mFamilyTreeDetailMemberEditSexLayout = (RelativeLayout) findViewById(R.id.family_tree_detail_member_edit_sex_layout);
        mFamilyTreeDetailMemberEditBirthdayWheelLayout = (RelativeLayout) findViewById(R.id.family_tree_detail_member_edit_birthday_wheel_layout);
        mFamilyTreeDetailMemberEditDeathWheelLayout = (RelativeLayout) findViewById(R.id.family_tree_detail_member_edit_death_wheel_layout);
        family_tree_detail_member_b_day=(CheckBox) findViewById(R.id.family_tree_detail_member_b_day);
        family_tree_detail_member_d_day=(CheckBox) findViewById(R.id.family_tree_detail_member_d_day);
        family_tree_detail_member_edit_death_r=(RelativeLayout) findViewById(R.id.family_tree_detail_member_edit_death_r);
        calendar = Calendar.getInstance();
        sdfY = new SimpleDateFormat("yyyy");
        sdfM = new SimpleDateFormat("MM");
        sdfD = new SimpleDateFormat("dd");

        // Same pattern as dateFormat but a separate instance; memberEdit uses this one for the
        // wheel strings.
        format = new SimpleDateFormat("yyyy-MM-dd");

    }

    /**
     * Most clickable rows and buttons go to the inherited onclick helper, and their ids are the
     * cases in onClick; the listeners below close panels when tapped, cap the two text fields and
     * store the chosen second parent.
     */
    public void initEvent() {
        /**
         * 点击事件
         */
        onclick(mFamilyTreeDetailMemberEditHead, mBasicinfoLayout, mFamilyTreeDetailMemberEditSexR,
                mFamilyTreeDetailMemberEditDelete, mFamilyTreeDetailMemberEditLiveR,
                mSpouseRelation, mFamilyTreeDetailMemberEditBirthdayR, mDeathDate,
                mFamilyTreeDetailMemberEditBirthday, mFamilyTreeDetailMemberEditDeath,
                family_tree_detail_member_edit_death_r,mFamilySexMan, mFamilySexWoman,
                mFamilySexCancel, mFamilyMemberNotDeath, mFamilyMemberDeath,
                mFamilyMemberCancel, mParentLayout, mFatherBloodLayout,
                mMotherBloodLayout, mFamilyTreeDetailMemberEditSpouseRelationSelect,
                mFamilyMemberSpouseNow, mFamilyMemberSpouseBefore, mFamilyMemberSpouseCancel,
                mFamilyMemberFatherBloodRelation1, mFamilyMemberFatherBloodRelation2,
                mFamilyMemberFatherBloodRelation3, mFamilyMemberFatherBloodRelation4,
                mFamilyMemberFatherBloodCancel, mFamilyMemberMotherBloodRelation1,
                mFamilyMemberMotherBloodRelation2, mFamilyMemberMotherBloodRelation3,
                mFamilyMemberMotherBloodRelation4, mFamilyMemberMotherBloodCancel,
                mParentSelectCancel);

        // Focusing the name field closes the date wheels and the sex panel so they do not sit
        // under the keyboard.
        mFamilyTreeDetailMemberEditName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    hide();

                }
            }
        });
        // Caps the name at 16 characters: pasting 20 keeps the first 16. Deleting inside
        // afterTextChanged fires the watcher again, but the second pass finds 16 and stops.
        mFamilyTreeDetailMemberEditName.addTextChangedListener(new TextWatcher() {
            private int editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editEnd = mFamilyTreeDetailMemberEditName.length();
                if (editEnd > 16) {
                    s.delete(16, editEnd);
                }
            }
        });
        // Focusing the relation field closes the wheels and the sex panel, as for the name field.
        mFamilyTreeDetailMemberEditRelation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    hide();

                }
            }
        });
        // Caps the relation name at 6 characters, matching memberEdit's nickname check; typing a
        // 9th character removes characters 7 to 9.
        mFamilyTreeDetailMemberEditRelation.addTextChangedListener(new TextWatcher() {
            private int editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editEnd = mFamilyTreeDetailMemberEditRelation.length();
                if (editEnd > 6) {
                    s.delete(6, editEnd);
                }
            }
        });
        // A tap on an already focused field fires no focus change, so clicks close the wheels too.
        mFamilyTreeDetailMemberEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();

            }
        });
        mFamilyTreeDetailMemberEditRelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();

            }
        });
        //日期选择其他区域默认消失
        mFamilyTreeDetailMemberEditNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        // Tapping the relation row outside the field also closes the wheels.
        mFamilyTreeDetailMembereditRelationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        // Tapping the overlay closes every sliding panel and wheel at once; hideAnimationView also
        // hides the overlay itself.
        mHanftransView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAnimationView(FamilyTreeDetailMemberEdit.this,
                        mFamilyTreeDetailMemberEditDeathSelect);
                hideAnimationView(FamilyTreeDetailMemberEdit.this,
                        mFamilyTreeDetailMemberEditDeathWheelLayout);
                hideAnimationView(FamilyTreeDetailMemberEdit.this,
                        mFamilyTreeDetailMemberEditSexLayout);
                hideAnimationView(FamilyTreeDetailMemberEdit.this,
                        mFamilyTreeDetailMemberEditBirthdayWheelLayout);
                hideView(FamilyTreeDetailMemberEdit.this,
                        mDeathDate);
                hideAnimationView(FamilyTreeDetailMemberEdit.this,
                        mFamilyTreeDetailMemberEditParentSelect);
                hideAnimationView(FamilyTreeDetailMemberEdit.this,
                        mFamilyTreeDetailMemberEditFatherRelationSelect);
                hideAnimationView(FamilyTreeDetailMemberEdit.this,
                        mFamilyTreeDetailMemberEditMotherRelationSelect);
                hideAnimationView(FamilyTreeDetailMemberEdit.this,
                        mFamilyTreeDetailMemberEditSpouseRelationSelect);
            }
        });
        // Each panel closes when its own background is tapped; its buttons keep their ids and are
        // handled in onClick.
        mFamilyTreeDetailMemberEditDeathSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAnimationView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditDeathSelect);
            }
        });
        mFamilyTreeDetailMemberEditDeathWheelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAnimationView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditDeathWheelLayout);
            }
        });
        mFamilyTreeDetailMemberEditSexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAnimationView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditSexLayout);
            }
        });
        mFamilyTreeDetailMemberEditBirthdayWheelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAnimationView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditBirthdayWheelLayout);
            }
        });
        mFamilyTreeDetailMemberEditParentSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAnimationView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditParentSelect);
            }
        });
        mFamilyTreeDetailMemberEditFatherRelationSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAnimationView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditFatherRelationSelect);
            }
        });
        mFamilyTreeDetailMemberEditMotherRelationSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAnimationView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditMotherRelationSelect);
            }
        });
        // This listener replaces the one given to the same view through onclick, because a view
        // holds a single click listener.
        mFamilyTreeDetailMemberEditSpouseRelationSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAnimationView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditSpouseRelationSelect);
            }
        });
        // The position indexes mothermembers directly; motherid is what memberEdit sends, and
        // newparent is what memberChanged compares with parent.
        mParentSelectListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFamilyTreeDetailMemberEditParentName.setText(mothermembers.get(position).getName());
                motherid = mothermembers.get(position).getMemberId();
                newparent = mothermembers.get(position).getName();
                AppLog.d("dingdongkai", "select   motherid==" + motherid);
                hideAnimationView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditParentSelect);
            }
        });

    }

    /**
     * Decides the mode from the extras and seeds the form plus the baselines for memberChanged;
     * without extras nothing is set and tag stays -1.
     */
    @SuppressLint("NewApi")
    @TargetApi(9)
    public void initData() {

        imageLoader = new ImageLoader(this);
        bundle = getIntent().getExtras();
        if (bundle != null) {
            level = bundle.getInt("level");
            minLevel = bundle.getInt("minLevel");
            AppLog.d("SEA", "level = " + level + "    minLevel =  " + minLevel);

            // The level rule wins over the tag extra: with minLevel -2, level -3 gives tag 3 and
            // the name is pre-filled from the extras.
            if (level == minLevel - 1) {
                tag = 3;
                mFamilyTreeDetailMemberEditName.setText(bundle.getString("name"));
            } else {
                tag = bundle.getInt("tag");
            }
            memberid = bundle.getString("memberId");
            // Hidden for every add mode; only the edit path can show it again.
            mFamilyTreeDetailMemberEditDelete.setVisibility(View.GONE);
            // The add modes start with today as the birthday; the edit path later replaces the
            // value and, when non-zero, the label.
            birthDate = System.currentTimeMillis();
            mFamilyTreeDetailMemberEditBirthday.setText(Tool.getDateStr(birthDate));
            if (tag == 0) { // 添加配偶
                actionBar.setTitle(R.string.family_tree_detail_member_edit_top_spouse);
                mFamilyTreeLiveLabelSelect.setText(R.string.family_tree_detail_member_edit_live);
                mDeathDate.setVisibility(View.GONE);
                actionBar.setTitle(R.string.family_tree_detail_member_edit_top_spouse);
                // kinrelation mirrors whether the partner's directLine is 1, and the new spouse is
                // itself sent with directline 0.
                directline = bundle.getInt("directLine");
                if (1 == directline) {
                    kinrelation = 1;
                } else {
                    kinrelation = 0;
                }
                directline=0;
                sex = bundle.getInt("sex");
                if (sex == 1) {// 根据配偶信息设置性别
                    mFamilyTreeDetailMemberEditHead.setImageResource(R.drawable.family_edit_head_nv);
                    mFamilyTreeDetailMemberEditSex.setText("女");
                    oldsex = "女";

                } else {
                    mFamilyTreeDetailMemberEditHead.setImageResource(R.drawable.family_edit_head_nan);
                    oldsex = "男";
                    mFamilyTreeDetailMemberEditSex.setText("男");
                }

                mParentLayout.setVisibility(View.GONE);
                mFatherBloodLayout.setVisibility(View.GONE);
                mFatherMotherBloodLine.setVisibility(View.GONE);
                mMotherBloodLayout.setVisibility(View.GONE);
                mSpouseRelation.setVisibility(View.VISIBLE);
                // The label's text is read back so the baseline spouseinfo equals what is shown.
                mFamilyTreeDetailMemberEditSelectSpousehood.setText("现任");
                spouseinfo = mFamilyTreeDetailMemberEditSelectSpousehood.getText().toString();

            } else if (1 == tag) { // 添加儿子
                mFamilyTreeLiveLabelSelect.setText(R.string.family_tree_detail_member_edit_live);
                mDeathDate.setVisibility(View.GONE);
                kinrelation = 1;
                // directline is 1 when the logged-in user has no members stored at level + 1, as
                // for the first child on that level; otherwise 0.
                List<NewFamilyMember> newMemebers = NewFamilyMemberService.getNewFamilyMembersByLevel(this,
                        level + 1, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());

                if (newMemebers == null || newMemebers.size() == 0) {
                    directline = 1;
                } else {
                    directline = 0;
                }
                // Both blood relations default to 亲生 and are read back from the labels into the
                // baselines.
                mFamilyTreeDetailMemberEditFatherBloodName.setText("亲生");
                mFamilyTreeDetailMemberEditMotherBloodName.setText("亲生");
                motherblood = mFamilyTreeDetailMemberEditMotherBloodName.getText().toString();
                parentblood = mFamilyTreeDetailMemberEditFatherBloodName.getText().toString();
                actionBar.setTitle(R.string.family_tree_detail_member_edit_top_son);
                mFamilyTreeDetailMemberEditHead.setImageResource(R.drawable.family_edit_head_nan);
                mFamilyTreeDetailMemberEditSex.setText("男");
                // partnerid is still empty in add modes, so the helper treats this member as the
                // parent and has no preselected second parent.
                setParentSpouseisVisivle(memberid, partnerid);
            } else if (2 == tag) { // 添加女儿
                mFamilyTreeLiveLabelSelect.setText(R.string.family_tree_detail_member_edit_live);
                mDeathDate.setVisibility(View.GONE);
                kinrelation = 1;
                directline = 0;
                actionBar.setTitle(R.string.family_tree_detail_member_edit_top_daughter);
                mFamilyTreeDetailMemberEditHead.setImageResource(R.drawable.family_edit_head_nv);
                mFamilyTreeDetailMemberEditSex.setText("女");
                oldsex = "女";
                mFamilyTreeDetailMemberEditMotherBloodName.setText("亲生");
                mFamilyTreeDetailMemberEditFatherBloodName.setText("亲生");
                motherblood = mFamilyTreeDetailMemberEditMotherBloodName.getText().toString();
                parentblood = mFamilyTreeDetailMemberEditFatherBloodName.getText().toString();
                setParentSpouseisVisivle(memberid, partnerid);
            } else if (3 == tag) { // 添加父亲
                // A father gets no parent, blood or spouse rows, so all five rows are hidden.
                mFamilyTreeLiveLabelSelect.setText(R.string.family_tree_detail_member_edit_live);
                mDeathDate.setVisibility(View.GONE);
                kinrelation = 1;
                directline = 1;
                actionBar.setTitle(R.string.family_tree_detail_member_edit_top_memeber);
                mFamilyTreeDetailMemberEditSex.setText("男");
                mFamilyTreeDetailMemberEditHead.setImageResource(R.drawable.family_edit_head_nan);
                oldsex = "男";
                mParentLayout.setVisibility(View.GONE);
                mFatherBloodLayout.setVisibility(View.GONE);
                mFatherMotherBloodLine.setVisibility(View.GONE);
                mMotherBloodLayout.setVisibility(View.GONE);
                mSpouseRelation.setVisibility(View.GONE);

            } else if (6 == tag) { // 添加姐妹
                mFamilyTreeLiveLabelSelect.setText(R.string.family_tree_detail_member_edit_live);
                mDeathDate.setVisibility(View.GONE);
                kinrelation = 1;
                directline = 0;
                mFamilyTreeDetailMemberEditFatherBloodName.setText("亲生");
                mFamilyTreeDetailMemberEditMotherBloodName.setText("亲生");
                motherblood = mFamilyTreeDetailMemberEditMotherBloodName.getText().toString();
                parentblood = mFamilyTreeDetailMemberEditFatherBloodName.getText().toString();
                AppLog.d("dingdongkai", "姐妹motherblood ==" + motherblood);
                actionBar.setTitle(R.string.family_tree_detail_member_edit_top_sister);
                mFamilyTreeDetailMemberEditHead.setImageResource(R.drawable.family_edit_head_nv);
                mFamilyTreeDetailMemberEditSex.setText("女");
                setParentSpouseisVisivle(memberid, partnerid);

                oldsex = "女";

            } else if (5 == tag) { // 添加兄弟
                mFamilyTreeLiveLabelSelect.setText(R.string.family_tree_detail_member_edit_live);
                mDeathDate.setVisibility(View.GONE);
                kinrelation = 1;
                // The level + 1 lookup is made, but directline stays 0 whatever it returns.
                List<NewFamilyMember> newMemebers = NewFamilyMemberService.getNewFamilyMembersByLevel(this,
                        level + 1, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
                directline = 0;
                AppLog.d("ddk", "directline========0");
                if (newMemebers != null && newMemebers.size() != 0) {
                    for (NewFamilyMember mem : newMemebers) {
                        if (1 == mem.getSex()) {
                            directline = 0;
                            AppLog.d("ddk", "directline========0");
                        }
                    }
                }
                mFamilyTreeDetailMemberEditFatherBloodName.setText("亲生");
                mFamilyTreeDetailMemberEditMotherBloodName.setText("亲生");
                motherblood = mFamilyTreeDetailMemberEditMotherBloodName.getText().toString();
                parentblood = mFamilyTreeDetailMemberEditFatherBloodName.getText().toString();
                AppLog.d("dingdongkai", "兄弟motherblood ==" + motherblood);
                actionBar.setTitle(R.string.family_tree_detail_member_edit_top_brother);
                mFamilyTreeDetailMemberEditHead.setImageResource(R.drawable.family_edit_head_nan);
                mFamilyTreeDetailMemberEditSex.setText("男");
                setParentSpouseisVisivle(memberid, partnerid);
            } else {
                // Any other tag takes the edit path and loads the member's stored values from the
                // extras; among these, memberEdit submits only tag 4.
                mFamilyTreeDetailMemberEditName.setText(bundle.getString("name"));
                mFamilyTreeDetailMemberEditRelation.setText(bundle.getString("nickname"));
                sex = bundle.getInt("sex");
                birthDate = bundle.getLong("birthday");
                deathDate = bundle.getLong("deathdate");
                partnerid = bundle.getString("partnerid");
                directline = bundle.getInt("directLine");
                parentid = bundle.getString("parentid");
                motherid = bundle.getString("motherid");
                isDead = bundle.getInt("isDead");
                family_tree_detail_member_b_day.setChecked(bundle.getInt("birthWarned") == 1);
                family_tree_detail_member_d_day.setChecked(bundle.getInt("deathWarned") == 1);

                AppLog.d("dingdongkai", "motherid=1==" + motherid);
                AppLog.d("dingdong", "传过来的birthDate===" + birthDate
                        + "传过来的Tool.getDateStr(birthDate)===" + Tool.getDateStr(birthDate));
                // The pending alive/dead value starts equal to the saved one, so memberChanged
                // sees no change yet.
                newisDead = isDead;
                // The title differs when the member being edited is the logged-in user.
                if (memberid.equals(UserDaoService.getLoginUser(context).getUserId())) {
                    actionBar.setTitle(R.string.family_tree_detail_member_edit_top);
                } else {
                    actionBar.setTitle(R.string.family_tree_detail_member_edit_family_top);
                }

                // A stored motherid is resolved to a name so parent and newparent start equal; an
                // id with no local record leaves both empty.
                if (motherid == null || "".equals(motherid)) {
                } else {
                    List<NewFamilyMember> members = new ArrayList<NewFamilyMember>();
                    members = NewFamilyMemberService.getNewFamilyMembersByMemberId(this, motherid);
                    if (members == null || members.size() == 0) {
                    } else {
                        familyMember = members.get(0);
                        parent = familyMember.getName();
                        newparent = parent;
                    }
                }
                // Only code 2 shows female; any other code, including a missing extra read as 0,
                // shows male.
                if (sex == 2) {
                    mFamilyTreeDetailMemberEditHead.setImageResource(R.drawable.family_edit_head_nv);
                    mFamilyTreeDetailMemberEditSex.setText("女");
                    oldsex = "女";

                } else {
                    mFamilyTreeDetailMemberEditHead.setImageResource(R.drawable.family_edit_head_nan);
                    mFamilyTreeDetailMemberEditSex.setText("男");
                    oldsex = "男";

                }
                if (isDead == 1) {// 1代表逝去
                    mFamilyTreeLiveLabelSelect.setText(R.string.family_tree_detail_member_edit_die);
                    // A dead member shows the death row with the stored date in the label.
                    mDeathDate.setVisibility(View.VISIBLE);
                    mFamilyTreeDetailMemberEditDeath.setText(Tool.getDateStr(deathDate));
                } else {// 0 代表健在
                    mFamilyTreeLiveLabelSelect.setText(R.string.family_tree_detail_member_edit_live);
                    mDeathDate.setVisibility(View.GONE);
                }
                // A zero birthday keeps today's date in the label from above.
                if (0 == bundle.getLong("birthday")) {

                } else {
                    mFamilyTreeDetailMemberEditBirthday.setText(Tool.getDateStr(bundle.getLong("birthday")));
                }

                // A stored head URL replaces the default head drawable set just above.
                if (!TextUtils.isEmpty(bundle.getString("headUrl"))) {
                    imageLoader.DisplayImage(bundle.getString("headUrl"), mFamilyTreeDetailMemberEditHead,
                            false);
                }

                // In edit mode subTitle holds the father-side blood relation; an empty value shows
                // 亲生, and the displayed text becomes the baseline.
                parentblood = bundle.getString("subTitle");
                motherblood = bundle.getString("motherblood");

                if (TextUtils.isEmpty(motherblood)) {
                    mFamilyTreeDetailMemberEditMotherBloodName.setText("亲生");
                } else {
                    mFamilyTreeDetailMemberEditMotherBloodName.setText(motherblood);
                }
                motherblood = mFamilyTreeDetailMemberEditMotherBloodName.getText().toString();
                if (TextUtils.isEmpty(parentblood)) {
                    mFamilyTreeDetailMemberEditFatherBloodName.setText("亲生");
                } else {
                    mFamilyTreeDetailMemberEditFatherBloodName.setText(parentblood);
                }
                parentblood = mFamilyTreeDetailMemberEditFatherBloodName.getText().toString();
                // The delete button appears only for members other than the logged-in user.
                if (memberid.equals(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId())) {
                    mFamilyTreeDetailMemberEditDelete.setVisibility(View.GONE);
                } else {
                    mFamilyTreeDetailMemberEditDelete.setVisibility(View.VISIBLE);
                }

                // In edit mode the stored parent and mother ids decide which relation rows show.
                setParentSpouseisVisivle(parentid, motherid);

            }
            // Pending values start equal to the baselines; the pickers change only the new* copies
            // until memberEdit.
            newparentblood = parentblood;
            newmotherblood = motherblood;
            newspouseinfo = spouseinfo;
            AppLog.d("dingdongkai", "motherblood=22" + motherblood + "newmotherblood==" + newmotherblood);
        }
    }

    /**
     * Each picker button stores a pending value and updates its label; the stored originals change
     * only in memberEdit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header back button asks before leaving when memberChanged reports edits,
            // otherwise leaves at once.
            case R.id.common_head_left_btn: // 左部 按钮
                if (memberChanged()) {
                    showDialog(this, "返回后，编辑的信息会丢失！");
                } else {

                    imageUri = null;
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            // 选择生死
            case R.id.family_member_not_death: // 在世
                // Only newisDead changes here; isDead keeps the saved state until memberEdit
                // copies it over.
                mDeathDate.setVisibility(View.GONE);
                newisDead = 0;
                mFamilyTreeLiveLabelSelect
                        .setText(R.string.family_tree_detail_member_edit_live);
                hideAnimationView(this, mFamilyTreeDetailMemberEditDeathSelect);
                break;
            case R.id.family_member_death: // 逝去
                // Choosing dead resets the death label to today, even if another date was shown.
                mDeathDate.setVisibility(View.VISIBLE);
                newisDead = 1;
                mFamilyTreeLiveLabelSelect
                        .setText(R.string.family_tree_detail_member_edit_die);
                mFamilyTreeDetailMemberEditDeath.setText(Tool.getDateStr(System
                        .currentTimeMillis()));
                hideAnimationView(this, mFamilyTreeDetailMemberEditDeathSelect);
                break;
            case R.id.family_member_death_cancel: // 取消
                hideAnimationView(this, mFamilyTreeDetailMemberEditDeathSelect);
                break;

            // 编辑栏
            case R.id.basicinfo_layout: // 编辑栏
                hide();
                camera();
                break;
            case R.id.family_tree_detail_edit_head: // 头像
                hide();
                camera();
                break;
            case R.id.family_tree_detail_member_edit_sex_r: // 点击性别栏
                showSexSelect();
                break;
            case R.id.family_tree_detail_member_edit_sex: // 性别信息
                showSexSelect();
                break;
            // The birthday row toggles the reminder checkbox; the date itself opens from the
            // birthday label.
            case R.id.family_tree_detail_member_edit_birthday_r:// 生日
                if(family_tree_detail_member_b_day.isChecked()){
                    family_tree_detail_member_b_day.setChecked(false);
                }else{
                    family_tree_detail_member_b_day.setChecked(true);
                }
                break;
            case R.id.family_tree_detail_member_edit_birthday: // 生日
                // timeTag 0 tells hideSex to seed the birth wheel; the death wheel is closed first
                // so one wheel shows at a time.
                closeIm();
                timeTag = 0;
                hideView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditDeathWheelLayout);
                hideSex();
                showView(this, mFamilyTreeDetailMemberEditBirthdayWheelLayout);
                break;
            // The live row toggles the alive/dead panel, closing the relation and spouse panels
            // before opening it.
            case R.id.family_tree_detail_member_edit_live_r: // 寿命信息
                hide();
                if (mFamilyTreeDetailMemberEditDeathSelect.isShown()) {
                    hideAnimationView(this, mFamilyTreeDetailMemberEditDeathSelect);
                } else {
                    hideAnimationView(FamilyTreeDetailMemberEdit.this,
                            mFamilyTreeDetailMemberEditFatherRelationSelect);
                    hideAnimationView(FamilyTreeDetailMemberEdit.this,
                            mFamilyTreeDetailMemberEditParentSelect);
                    hideAnimationView(FamilyTreeDetailMemberEdit.this,
                            mFamilyTreeDetailMemberEditMotherRelationSelect);
                    hideAnimationView(FamilyTreeDetailMemberEdit.this,
                            mFamilyTreeDetailMemberEditSpouseRelationSelect);
                    showAnimationView(this, mFamilyTreeDetailMemberEditDeathSelect);

                }
                break;
            // The death row toggles the death-day reminder checkbox.
            case R.id.family_tree_detail_member_edit_death_r://去世
                if(family_tree_detail_member_d_day.isChecked()){
                    family_tree_detail_member_d_day.setChecked(false);
                }else{
                    family_tree_detail_member_d_day.setChecked(true);
                }
                break;
            case R.id.family_tree_detail_member_edit_death: // 去世
                // timeTag 1 makes hideSex seed the death wheel, whose first year depends on the
                // birth date.
                closeIm();
                String deathday = mFamilyTreeDetailMemberEditDeath.getText().toString();
                AppLog.d("edit", "deathday1111==" + deathday);
                timeTag = 1;
                showView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditDeathWheelLayout);
                hideView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditBirthdayWheelLayout);
                hideSex();
                String birthday = mFamilyTreeDetailMemberEditBirthday.getText().toString();
                AppLog.d("edit", "deathday==" + birthday);
                // An empty birthday label leaves the birth wheel as it is.
                if ("".equals(birthday)) {

                } else {
                    Calendar calendar = Calendar.getInstance();
                    Date d;
                    try {
                        d = dateFormat.parse(birthday);
                        calendar.setTime(d);
                        // The birthday wheels are set back to the birthday label by their own
                        // service (its years start at 1900, the death wheel's at the birth year).
                        // Month and day are zero-based indexes: the 15th day of the 3rd month
                        // gives month 2, day 14.
                        if (dateBirthdayWheel != null) dateBirthdayWheel.setDate(mFamilyTreeDetailMemberEditYearSelect,
                                mFamilyTreeDetailMemberEditMonthSelect,
                                mFamilyTreeDetailMemberEditDaySelect, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // The spouse row toggles the current/former panel.
            case R.id.spouse_relation://现任 前任
                hide();
                if (mFamilyTreeDetailMemberEditSpouseRelationSelect.isShown()) {
                    hideAnimationView(this, mFamilyTreeDetailMemberEditSpouseRelationSelect);
                } else {
                    showAnimationView(this, mFamilyTreeDetailMemberEditSpouseRelationSelect);
                }
                break;
            // Deleting needs a network connection; the confirmation dialog then runs memberDelete.
            case R.id.family_tree_detail_member_edit_delete://删除
                hide();
                if (Tool.isHaveInternet(this)) {
                    showDeleteDialog(this);
                } else {
                    ToastUtil.shortToast(this, "网络不给力");
                }
                break;

            // 显示父亲母亲的关系

            case R.id.family_member_father_blood_relation1: // 亲生
                // The father-side buttons 1 to 4 set newparentblood to 亲生, 领养, 过继 or 其他; only the
                // pending value and its label change.
                hideAnimationView(this, mFamilyTreeDetailMemberEditFatherRelationSelect);

                newparentblood = "亲生";
                mFamilyTreeDetailMemberEditFatherBloodName.setText(newparentblood);

                break;
            case R.id.family_member_father_blood_relation2: // 领养
                hideAnimationView(this, mFamilyTreeDetailMemberEditFatherRelationSelect);

                newparentblood = "领养";
                mFamilyTreeDetailMemberEditFatherBloodName.setText(newparentblood);

                break;
            case R.id.family_member_father_blood_relation3: // 过继
                hideAnimationView(this, mFamilyTreeDetailMemberEditFatherRelationSelect);

                newparentblood = "过继";
                mFamilyTreeDetailMemberEditFatherBloodName.setText(newparentblood);

                break;
            case R.id.family_member_father_blood_relation4: // 其他
                hideAnimationView(this, mFamilyTreeDetailMemberEditFatherRelationSelect);

                newparentblood = "其他";
                mFamilyTreeDetailMemberEditFatherBloodName.setText(newparentblood);

                break;
            case R.id.family_member_father_blood_cancel: // 取消
                hideAnimationView(this, mFamilyTreeDetailMemberEditFatherRelationSelect);
                break;
            case R.id.family_member_mother_blood_relation1: // 亲生
                // The mother-side buttons set newmotherblood in the same way; motherblood is
                // replaced only when memberEdit submits.
                hideAnimationView(this, mFamilyTreeDetailMemberEditMotherRelationSelect);

                newmotherblood = "亲生";
                mFamilyTreeDetailMemberEditMotherBloodName.setText(newmotherblood);
                break;
            case R.id.family_member_mother_blood_relation2: // 领养
                hideAnimationView(this, mFamilyTreeDetailMemberEditMotherRelationSelect);

                newmotherblood = "领养";
                mFamilyTreeDetailMemberEditMotherBloodName.setText(newmotherblood);

                break;
            case R.id.family_member_mother_blood_relation3: // 过继
                hideAnimationView(this, mFamilyTreeDetailMemberEditMotherRelationSelect);

                newmotherblood = "过继";
                mFamilyTreeDetailMemberEditMotherBloodName.setText(newmotherblood);

                break;
            case R.id.family_member_mother_blood_relation4: // 其他
                hideAnimationView(this, mFamilyTreeDetailMemberEditMotherRelationSelect);

                newmotherblood = "其他";
                mFamilyTreeDetailMemberEditMotherBloodName.setText(newmotherblood);

                break;
            case R.id.family_member_mother_blood_cancel: // 取消
                hideAnimationView(this, mFamilyTreeDetailMemberEditMotherRelationSelect);
                break;
            case R.id.parent_select_cancel: // 取消
                hideAnimationView(this, mFamilyTreeDetailMemberEditParentSelect);
                break;
            // 性别
            case R.id.family_sex_man: // 性别男
                // The sex buttons change only the label; memberEdit maps 女 to 2 and 男 to 1. The
                // panel opens only in spouse mode.
                mFamilyTreeDetailMemberEditSex.setText("男");
                hideAnimationView(this, mFamilyTreeDetailMemberEditSexLayout);

                break;
            case R.id.family_sex_woman: // 性别女
                mFamilyTreeDetailMemberEditSex.setText("女");
                hideAnimationView(this, mFamilyTreeDetailMemberEditSexLayout);

                break;
            case R.id.family_sex_cancel: // 取消
                hideAnimationView(this, mFamilyTreeDetailMemberEditSexLayout);
                break;
            case R.id.family_member_spouse_now://现任
                // newspouseinfo takes 现任 or 前任 and is sent as the subtitle in spouse mode.
                hideAnimationView(this, mFamilyTreeDetailMemberEditSpouseRelationSelect);
                newspouseinfo = "现任";
                mFamilyTreeDetailMemberEditSelectSpousehood.setText(newspouseinfo);

                break;
            case R.id.family_member_spouse_before://前任
                hideAnimationView(this, mFamilyTreeDetailMemberEditSpouseRelationSelect);
                newspouseinfo = "前任";
                mFamilyTreeDetailMemberEditSelectSpousehood.setText(newspouseinfo);
                break;
            case R.id.family_member_spouse_cancel: // 取消
                hideAnimationView(this, mFamilyTreeDetailMemberEditSpouseRelationSelect);
                break;
            case R.id.parent_layout://点击父亲母亲
                // The parent row toggles the chooser, closing both blood panels before opening it.
                if (mFamilyTreeDetailMemberEditParentSelect.isShown()) {
                    hideAnimationView(this, mFamilyTreeDetailMemberEditParentSelect);
                } else {
                    hideAnimationView(FamilyTreeDetailMemberEdit.this,
                            mFamilyTreeDetailMemberEditFatherRelationSelect);
                    hideAnimationView(FamilyTreeDetailMemberEdit.this,
                            mFamilyTreeDetailMemberEditMotherRelationSelect);
                    showAnimationView(this, mFamilyTreeDetailMemberEditParentSelect);
                }
                break;
            case R.id.father_blood_layout://生父关系
                // The father-side blood row toggles its panel, closing the mother-side and parent
                // panels first.
                if (mFamilyTreeDetailMemberEditFatherRelationSelect.isShown()) {
                    hideAnimationView(this, mFamilyTreeDetailMemberEditFatherRelationSelect);
                } else {
                    hideAnimationView(FamilyTreeDetailMemberEdit.this,
                            mFamilyTreeDetailMemberEditMotherRelationSelect);
                    hideAnimationView(FamilyTreeDetailMemberEdit.this,
                            mFamilyTreeDetailMemberEditParentSelect);
                    showAnimationView(this, mFamilyTreeDetailMemberEditFatherRelationSelect);
                }

                break;
            case R.id.mother_blood_layout://生母关系
                // The mother-side blood row toggles its panel, closing the father-side and parent
                // panels first.
                if (mFamilyTreeDetailMemberEditMotherRelationSelect.isShown()) {
                    hideAnimationView(this, mFamilyTreeDetailMemberEditMotherRelationSelect);
                } else {
                    hideAnimationView(FamilyTreeDetailMemberEdit.this,
                            mFamilyTreeDetailMemberEditFatherRelationSelect);
                    hideAnimationView(FamilyTreeDetailMemberEdit.this,
                            mFamilyTreeDetailMemberEditParentSelect);
                    showAnimationView(this, mFamilyTreeDetailMemberEditMotherRelationSelect);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Hides the soft keyboard using the name field's window token, which serves for the whole
     * window.
     */
    public void closeIm() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
           imm.hideSoftInputFromWindow(mFamilyTreeDetailMemberEditName.getWindowToken(),0);

        }
    }

    /**
     * 判断是否修改了成员信息
     *
     * @return true 已修改 false 未修改
     */
    public boolean memberChanged() {
        // Returns true at the first difference found, checking the head image first. In edit mode
        // (tag 4) fields are compared with the extras; in the add modes with the defaults the form
        // started from: empty name and nickname, today's birthday, and the relation baselines.
        AppLog.d("dingding", "isdead==" + isDead+ "newisdead=="+newisDead);
        if (headChanged) {
            AppLog.d("dingding", "head");
            return true;
        } else if (tag == 4) {
            // An edited name differs from the extra; a missing extra counts as changed.
            if (!mFamilyTreeDetailMemberEditName.getText().toString().equals(bundle.getString("name"))) {
                AppLog.d("dingding", "name=" + mFamilyTreeDetailMemberEditName.getText().toString() + "bundle" + bundle.getString("name"));
                return true;
            }
            // The sex label is compared with the label shown when the screen opened.
            if (!oldsex.equals(mFamilyTreeDetailMemberEditSex.getText())) {
                AppLog.d("dingding", "sex");
                return true;
            }
            // A pending alive/dead choice that differs from the saved state is a change.
            if (isDead != newisDead) {
                AppLog.d("dingding", "isDead");
                return true;
            }
            if (tag == 0 || tag == 1 || tag == 2 || tag == 3 || tag == 6 || tag == 5) {
                if (!Tool.getDateStr(System.currentTimeMillis()).equals(mFamilyTreeDetailMemberEditBirthday.getText().toString())) {
                    AppLog.d("dingding", "birthday");
                    return true;
                }
            } else {
                // The reference birthday is the extra, or today when the extra is 0, matching what
                // initData put in the label; a 0 extra with today's label counts as unchanged.
                if (!Tool.getDateStr(0 == bundle.getLong("birthday") ? System.currentTimeMillis() : bundle.getLong("birthday")).equals(mFamilyTreeDetailMemberEditBirthday.getText().toString())) {
                    AppLog.d("dingding", "birthday");
                    return true;
                }
            }


            // The death date is compared only when the saved state is dead.
            if (isDead == 1) {
                if (tag == 0 || tag == 1 || tag == 2 || tag == 3 || tag == 6 || tag == 5) {
                    if (!Tool.getDateStr(System.currentTimeMillis()).equals(mFamilyTreeDetailMemberEditDeath.getText().toString())) {
                        AppLog.d("dingding", "deathdate");
                        return true;
                    }
                } else {
                    if (!Tool.getDateStr(bundle.getLong("deathdate")).equals(mFamilyTreeDetailMemberEditDeath.getText().toString())) {
                        AppLog.d("dingding", "deathdate");
                        return true;
                    }
                }
            }
            // The relation field is compared with the stored nickname extra.
            if (!mFamilyTreeDetailMemberEditRelation.getText().toString().equals(bundle.getString("nickname"))) {
                AppLog.d("dingding", "nickname");
                return true;
            }
            AppLog.d("dingding", "parentblood==" + parentblood + "newparentblood===" + newparentblood);
            // A different second parent or a different blood relation on either side counts as a
            // change.
            if (!parent.equals(newparent) || !parentblood.equals(newparentblood) || !motherblood.equals(newmotherblood)) {
                return true;
            }
            if (!parentblood.equals(newparentblood)) {
                AppLog.d("dingding", "newparentblood");
                return true;
            }
            AppLog.d("dingding", "spouseinfo==" + spouseinfo + "newspouseinfo===" + newspouseinfo);

            // A different spouse status is the last check in edit mode.
            if (spouseinfo.equals(newspouseinfo)) {
            } else {
                AppLog.d("dingding", "newspouseinfo");
                return true;
            }
        } else {
            // Tag 3 can carry a pre-filled name from the extras, so that is its reference; the
            // other add modes count any non-empty name as a change.
            if (tag == 3) {
                if (mFamilyTreeDetailMemberEditName.getText().toString().equals(bundle.getString("name"))) {
                } else {
                    AppLog.d("dingding", "name");
                    return true;
                }
            } else {//add默认姓名判断
                if (mFamilyTreeDetailMemberEditName.getText().toString() == null|| mFamilyTreeDetailMemberEditName.getText().toString().equals("")){
                }else {
                    AppLog.d("dingding", "name");
                    return true;
                }
            }
            // Sex can change only in spouse mode, so only that mode compares it.
            if (tag == 0) {
                if (!oldsex.equals(mFamilyTreeDetailMemberEditSex.getText())) {
                    AppLog.d("dingding", "sex");
                    return true;
                }
            }
            if (isDead != newisDead) {
                AppLog.d("dingding", "isDead");
                return true;
            }
            // In the add modes the birthday label started at today, so any other date is a change.
            if (!Tool.getDateStr(System.currentTimeMillis()).equals(mFamilyTreeDetailMemberEditBirthday.getText()
                    .toString())) {
                AppLog.d("dingding", "birthday");
                return true;

            }
            // A dead state with a non-empty death label counts as a change in the add modes.
            if (isDead == 1 && mFamilyTreeDetailMemberEditDeath.getText().toString() != null && !mFamilyTreeDetailMemberEditDeath.getText().toString().equals("")) {    //isDead为死亡时，看逝世日期是否为空
                AppLog.d("dingding", "deathdate");
                return true;
            }
            // Any typed relation name is a change, since the add modes start with it empty.
            if (mFamilyTreeDetailMemberEditRelation.getText().toString() != null&& !mFamilyTreeDetailMemberEditRelation.getText().toString().equals("")) {
                AppLog.d("dingding", "nickname");
                return true;
            }

            AppLog.d("dingding", "parentblood==" + parentblood + "newparentblood===" + newparentblood);
            // The second parent and the blood relations are compared with their baselines.
            if (newparent.equals(parent)) {
            } else {
                AppLog.d("dingding","newparent");
                return true;
            }
            if (newparentblood.equals(parentblood)) {
            } else {
                AppLog.d("dingding", "newparentblood");
                return true;
            }
            if (newmotherblood.equals(motherblood)) {
            } else {
                AppLog.d("dingding", "newparentblood");
                return true;
            }
            AppLog.d("dingding", "spouseinfo==" + spouseinfo + "newspouseinfo===" + newspouseinfo);
            // A changed spouse status is the last add-mode check; reaching the end means no edits.
            if (newspouseinfo.equals(spouseinfo)) {
            } else {
                AppLog.d("dingding", "newspouseinfo");
                return true;
            }
        }
        return false;
    }


    /**
     * 显示性别选择框
     */

    public void showSexSelect() {
        // Closes both wheels, then opens the sex panel only in spouse mode (tag 0); the other
        // modes keep sex fixed and show a toast instead.
        mFamilyTreeDetailMemberEditBirthdayWheelLayout.setVisibility(View.GONE);
        mFamilyTreeDetailMemberEditDeathWheelLayout.setVisibility(View.GONE);

        if (tag == 0) {
            showAnimationView(this, mFamilyTreeDetailMemberEditSexLayout);
            //完成后输入法消失
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when some view has focus, since getCurrentFocus can be
            // null.
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            ToastUtil.shortToast(this, "性别不能进行修改！");
        }
    }

    /**
     * 当弹出其他框时，默认日期框消失
     */

    public void hide() {
        // Hides the two wheels and the sex panel at once, without animation and without touching
        // the overlay.
        AppLog.d("dingding", "hide==============");
        hideView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditBirthdayWheelLayout);
        hideView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditDeathWheelLayout);
        hideView(FamilyTreeDetailMemberEdit.this, mFamilyTreeDetailMemberEditSexLayout);

    }

    /**
     * 隐藏性别并初始化日期选择
     */
    public void hideSex() {
        // Hides the sex panel, then seeds the wheel chosen by timeTag with the date it should
        // show, creating its service on first use; it ends by hiding the keyboard and scrolling to
        // the bottom.
        mFamilyTreeDetailMemberEditSexLayout.setVisibility(View.GONE);
        // Defaults are the opening date as zero-based month and day: the 7th day of the 9th month
        // gives 8 and 6.
        curYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH);
        curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        // Edit mode reads the stored epoch values; the other modes read the labels instead.
        if (tag == 4) {
            if (timeTag == 0) {
                // 生日信息
                if (dateBirthdayWheel == null) {
                    // Created once; the false and 0 arguments are the birth-wheel settings, and
                    // the label passed in is the one the service writes to.
                    dateBirthdayWheel = new DateIWheelViewService();
                    dateBirthdayWheel.getBirthday(false, 0, mFamilyTreeDetailMemberEditYearSelect,
                            mFamilyTreeDetailMemberEditMonthSelect,
                            mFamilyTreeDetailMemberEditDaySelect,
                            mFamilyTreeDetailMemberEditBirthday);
                }

                // With no stored birthday the wheel shows the opening date.
                if (birthDate == 0l) { // 无生日时使用当前日期
                    dateBirthdayWheel.setDate(mFamilyTreeDetailMemberEditYearSelect,
                            mFamilyTreeDetailMemberEditMonthSelect,
                            mFamilyTreeDetailMemberEditDaySelect, curYear, curMonth, curDay);
                } else {
                    // The first opening uses birthDate, the 15th day of the 3rd month giving month
                    // 2 and day 14; later openings reuse the wheel's own 1-based selection,
                    // reduced by 1 to indexes.
                    if (isFirstBirth) { // 首次使用传入的日期
                        curYear = Integer.parseInt(sdfY.format(birthDate));
                        curMonth = Integer.parseInt(sdfM.format(birthDate)) - 1;
                        curDay = Integer.parseInt(sdfD.format(birthDate)) - 1;
                        isFirstBirth = false;
                    } else {
                        birthYear = Integer.parseInt(dateBirthdayWheel.selectYear);
                        birthMonth = Integer.parseInt(dateBirthdayWheel.selectMonth);
                        birthDay = Integer.parseInt(dateBirthdayWheel.selectDay);

                        curYear = birthYear;
                        curMonth = birthMonth - 1;
                        curDay = birthDay - 1;
                    }

                    dateBirthdayWheel.setDate(mFamilyTreeDetailMemberEditYearSelect,
                            mFamilyTreeDetailMemberEditMonthSelect,
                            mFamilyTreeDetailMemberEditDaySelect, curYear, curMonth, curDay);
                }
            } else {// 去世信息
                // With no stored birthday the death wheel's first year comes from the birthday
                // label; an empty label keeps the previous minYear.
                if (birthDate == 0l) {
                    String birthday = mFamilyTreeDetailMemberEditBirthday.getText().toString();
                    AppLog.d("edit", "birthday==" + birthday);
                    if ("".equals(birthday)) {

                    } else {
                        Calendar calendar = Calendar.getInstance();
                        Date d;
                        try {
                            d = dateFormat.parse(birthday);
                            calendar.setTime(d);
                            minYear = calendar.get(Calendar.YEAR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    // Once the birth wheel exists its selected year wins over birthDate, so a
                    // changed birth year moves the death wheel's first year.
                    if (dateBirthdayWheel == null) {
                        minYear = Integer.parseInt(sdfY.format(birthDate));
                    } else {
                        minYear = Integer.parseInt(dateBirthdayWheel.selectYear);
                    }
                }
                // Created once with minYear; on later openings the previous selection is read back
                // into the cur values before the service is rebound with the current minYear.
                if (dateDeathWheel == null) {
                    dateDeathWheel = new DeathDateIWheelViewService();
                    dateDeathWheel.getBirthday(true, minYear,
                            mFamilyTreeDetailMemberEditDeathYearSelect,
                            mFamilyTreeDetailMemberEditDeathMonthSelect,
                            mFamilyTreeDetailMemberEditDeathDaySelect,
                            mFamilyTreeDetailMemberEditDeath);
                } else {
                    oldDateDeathWheel = dateDeathWheel;
                    deathYear = Integer.parseInt(oldDateDeathWheel.selectYear);
                    deathMonth = Integer.parseInt(oldDateDeathWheel.selectMonth);
                    deathDay = Integer.parseInt(oldDateDeathWheel.selectDay);
                    curYear = deathYear;
                    curMonth = deathMonth - 1;
                    curDay = deathDay - 1;

                    AppLog.d(
                            "dingding",
                            "22223333curYear==" + curYear + "curMonth===" + curMonth + "curDay=="
                                    + curDay + "minYear==" + minYear);
                    dateDeathWheel.getBirthday(true, minYear,
                            mFamilyTreeDetailMemberEditDeathYearSelect,
                            mFamilyTreeDetailMemberEditDeathMonthSelect,
                            mFamilyTreeDetailMemberEditDeathDaySelect,
                            mFamilyTreeDetailMemberEditDeath);
                }

                // With no stored death date the cur values (opening date, or the last selection
                // when rebinding) are passed as they stand.
                if (deathDate == 0l) {
                    dateDeathWheel.setDate(mFamilyTreeDetailMemberEditDeathYearSelect,
                            mFamilyTreeDetailMemberEditDeathMonthSelect,
                            mFamilyTreeDetailMemberEditDeathDaySelect, curYear, curMonth, curDay);
                } else {
                    // The first opening uses the stored death date; after that the values read
                    // back from the old selection are kept.
                    if (isFirstDeath) { // 首次使用传入的日期
                        curYear = Integer.parseInt(sdfY.format(deathDate));
                        curMonth = Integer.parseInt(sdfM.format(deathDate)) - 1;
                        curDay = Integer.parseInt(sdfD.format(deathDate)) - 1;
                        isFirstDeath = false;
                    }

                    // Here the year is an offset from minYear: minYear 1950 with year 2010 passes
                    // 60.
                    dateDeathWheel.setDate(mFamilyTreeDetailMemberEditDeathYearSelect,
                            mFamilyTreeDetailMemberEditDeathMonthSelect,
                            mFamilyTreeDetailMemberEditDeathDaySelect, curYear - minYear, curMonth,
                            curDay);
                }

            }
        } else {
            // Outside edit mode the birth wheel follows the birthday label; an empty label shows
            // the opening date.
            if (timeTag == 0) {
                if (dateBirthdayWheel == null) {
                    dateBirthdayWheel = new DateIWheelViewService();
                    dateBirthdayWheel.getBirthday(false, 0, mFamilyTreeDetailMemberEditYearSelect,
                            mFamilyTreeDetailMemberEditMonthSelect,
                            mFamilyTreeDetailMemberEditDaySelect,
                            mFamilyTreeDetailMemberEditBirthday);
                }
                String birthday = mFamilyTreeDetailMemberEditBirthday.getText().toString();
                AppLog.d("edit", "birthday==" + birthday);
                if ("".equals(birthday)) {
                    dateBirthdayWheel.setDate(mFamilyTreeDetailMemberEditYearSelect,
                            mFamilyTreeDetailMemberEditMonthSelect,
                            mFamilyTreeDetailMemberEditDaySelect, curYear, curMonth, curDay);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    Date d;
                    try {
                        d = dateFormat.parse(birthday);
                        calendar.setTime(d);
                        dateBirthdayWheel.setDate(mFamilyTreeDetailMemberEditYearSelect,
                                mFamilyTreeDetailMemberEditMonthSelect,
                                mFamilyTreeDetailMemberEditDaySelect, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // The death wheel's first year comes from the birthday label until the birth wheel
                // exists, then from its selected year.
                if (dateBirthdayWheel == null) {
                    String birthday = mFamilyTreeDetailMemberEditBirthday.getText().toString();
                    AppLog.d("edit", "birthday==" + birthday);
                    if ("".equals(birthday)) {

                    } else {
                        Calendar calendar = Calendar.getInstance();
                        Date d;
                        try {
                            d = dateFormat.parse(birthday);
                            calendar.setTime(d);
                            minYear = calendar.get(Calendar.YEAR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    minYear = Integer.parseInt(dateBirthdayWheel.selectYear);
                }
                String deathday = mFamilyTreeDetailMemberEditDeath.getText().toString();
                // The service is bound with the current minYear each time, so a changed birth year
                // is applied before the date is set.
                if (dateDeathWheel == null) {
                    dateDeathWheel = new DeathDateIWheelViewService();
                    dateDeathWheel.getBirthday(true, minYear,
                            mFamilyTreeDetailMemberEditDeathYearSelect,
                            mFamilyTreeDetailMemberEditDeathMonthSelect,
                            mFamilyTreeDetailMemberEditDeathDaySelect,
                            mFamilyTreeDetailMemberEditDeath);
                } else {
                    dateDeathWheel.getBirthday(true, minYear,
                            mFamilyTreeDetailMemberEditDeathYearSelect,
                            mFamilyTreeDetailMemberEditDeathMonthSelect,
                            mFamilyTreeDetailMemberEditDeathDaySelect,
                            mFamilyTreeDetailMemberEditDeath);
                }
                AppLog.d("edit", "deathday==" + deathday);
                // An empty death label shows the opening date, its year passed as an offset from
                // minYear.
                if ("".equals(deathday)) {
                    dateDeathWheel.setDate(mFamilyTreeDetailMemberEditDeathYearSelect,
                            mFamilyTreeDetailMemberEditDeathMonthSelect,
                            mFamilyTreeDetailMemberEditDeathDaySelect, curYear - minYear, curMonth,
                            curDay);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    Date d;
                    try {
                        d = dateFormat.parse(deathday);
                        calendar.setTime(d);
                        dateDeathWheel.setDate(mFamilyTreeDetailMemberEditDeathYearSelect,
                                mFamilyTreeDetailMemberEditDeathMonthSelect,
                                mFamilyTreeDetailMemberEditDeathDaySelect, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Both getCurrentFocus and its window token are checked before hiding the keyboard.
        if ((getCurrentFocus()!=null)&&(getCurrentFocus().getWindowToken() != null)) {
            //完成后输入法消失
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }else {
            AppLog.d("dingdongkai","getCurrentFocus().getWindowToken()==null");
        }
        // Posted so it runs after the newly shown wheel has been laid out and the content height
        // includes it.
        mFamilyTreeDetailEditScroll.post(new Runnable() { // 滚动到最下面

                    @Override
                    public void run() {
                        mFamilyTreeDetailEditScroll.scrollTo(0, mFamilyTreeDetailEditScroll
                                .getChildAt(0).getHeight());
                    }
                });
    }

    /*
     * 成员编辑
     */
    public void memberEdit() {

        // Without a network connection only a toast appears. Otherwise it commits the pending
        // alive/dead choice, rebuilds dates from any opened wheel, checks death after birth, name
        // length 2 to 16 and nickname up to 6, then dispatches by tag to the add or update call.
        if (!Tool.isHaveInternet(this)) {
            ToastUtil.shortToast(this, "网络不给力！");
        } else {
             // Committed before the date check, so the validation and the request use the newly
             // chosen state.
             isDead=newisDead;
            try {
                // 日期判断
                    if (isDead != 0) { // 逝去
                        // Dead with no death wheel ever opened uses the current time as the death
                        // date.
                        if (dateDeathWheel == null) {
                            AppLog.d("dingding", "dateDeathWheel = = null");
                            deathDate = System.currentTimeMillis();
                        } else {
                            // The wheel strings are joined as year-month-day and parsed with
                            // format; a parse failure is only printed and the previous value is
                            // kept.
                            deathDate = format.parse(
                                    dateDeathWheel.selectYear + "-" + dateDeathWheel.selectMonth + "-"
                                            + dateDeathWheel.selectDay).getTime();
                        }
                    }
                    // The birth date is rebuilt only when the birth wheel was opened; otherwise
                    // initData's value is sent.
                    if (dateBirthdayWheel != null) {
                        birthDate = format.parse(
                                dateBirthdayWheel.selectYear + "-" + dateBirthdayWheel.selectMonth + "-"
                                        + dateBirthdayWheel.selectDay).getTime();

                    }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A death date earlier than the birth date stops the save; a death one day before
            // birth gives a negative difference.
            if (isDead == 1 && (deathDate - birthDate) < 0) {
                ToastUtil.shortToast(this, "死亡日期要大于出生日期！");
            } else {
                nickname = mFamilyTreeDetailMemberEditRelation.getText().toString().trim();
                name = mFamilyTreeDetailMemberEditName.getText().toString().trim();
                name = Tool.replaceBackSpace(name);
                int editEnd = 0;
                // An empty name gets its own message before the length check.
                if (name.length() == 0) {
                    ToastUtil.shortToast(this,
                            getResources().getString(R.string.entry_real_name));
                    return;
                }
                editEnd = name.length();
                // Name length must be 2 to 16 after trimming: a one-character name is rejected.
                if (editEnd < 2 || editEnd > 16) {
                    ToastUtil.shortToast(this,
                            getResources().getString(R.string.invalid_digit_realname));
                } else if (nickname.length() > 6) {
                    ToastUtil.shortToast(this,
                            "称呼小于6位字符");
                } else {
                    newparent = parent;
                    // From here the pending relation choices become the values that are sent.
                    parentblood = newparentblood;
                    spouseinfo = newspouseinfo;
                    motherblood = newmotherblood;
                    NewFamilyMember newFamilyMember = new NewFamilyMember();
                    newFamilyMember.setName(name);
                    // A label matching neither 女 nor 男 leaves sex unset on the record.
                    if ("女".equals(mFamilyTreeDetailMemberEditSex.getText())) {
                        newFamilyMember.setSex(2);
                    } else if ("男".equals(mFamilyTreeDetailMemberEditSex.getText())) {
                        newFamilyMember.setSex(1);
                    }
                    newFamilyMember.setNickName(nickname);
                    newFamilyMember.setDirectLine(directline);
                    newFamilyMember.setKinRelation(kinrelation);
                    newFamilyMember.setMemberId(memberid);
                    // Zero dates are sent as 3600000 instead; the same substitution follows for
                    // deathDate.
                    if (birthDate == 0l) {
                        birthDate = 3600000;
                    }
                    AppLog.d("dingdongkai", "motherid===" + motherid);
                    newFamilyMember.setBirthDate(birthDate);
                    newFamilyMember.setMotherId(motherid);
                    newFamilyMember.setIsDead(isDead);
                    newFamilyMember.setIsBirthWarned(family_tree_detail_member_b_day.isChecked() ? 1 : 0);
                    newFamilyMember.setIsDeathWarned(family_tree_detail_member_d_day.isChecked() ? 1 : 0);
                    if (deathDate == 0l) {
                        deathDate = 3600000;
                    }
                    AppLog.d("dingdong", "deathDate===" + deathDate + "死亡日期===" + Tool.getDateStr(deathDate));
                    newFamilyMember.setDeathDate(deathDate);
                    // The progress dialog stays up until a callback or the head upload closes it.
                    Tool.ShowSmallProgressDialog(this, "数据正在处理中，请稍后", true);

                    if (tag == 0) {
                        AppLog.d("dingdongkai", "spouseinfo==" + spouseinfo);
                        // A spouse is stored at the member's own level, with the member it was
                        // opened from as partner and the spouse status as subtitle.
                        newFamilyMember.setLevel(level);
                        newFamilyMember.setPartnerId(memberid);
                        newFamilyMember.setSubTitle(spouseinfo);
                        AddDataManager am = new AddDataManager();
                        am.addData(this, newFamilyMember, HttpRequestID.FAMILY_MEMBER_ADD_SPOUSE,
                                new DataManager.IAddDataCallBack() {

                                    @Override
                                    public void onAddDataSuccessCallBack(final String message,
                                                                         HttpRequestID requestID) {

                                        // Callbacks hop to the UI thread. With a cropped head the
                                        // success message becomes memberid and updateHead finishes
                                        // the screen after uploading; without one the detail
                                        // screen and this one close here.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (bitmap != null) {
                                                    memberid = message;
                                                    updateHead();
                                                } else {
                                                    if (FamilyTreeDetail.instance != null) {
                                                        FamilyTreeDetail.instance.finish();
                                                    }
                                                    isRefresh = true;
                                                    imageUri = null;
                                                    finish();
                                                    overridePendingTransition(R.anim.push_right_in,
                                                            R.anim.push_right_out);
                                                    Tool.closeSMallProgressDialog();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAddDataErrorCallBack(final Object code,
                                                                       HttpRequestID requestID) {
                                        // On failure the returned code is shown as a toast and the
                                        // form stays open for another try.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                ToastUtil.shortToast(
                                                        FamilyTreeDetailMemberEdit.this, code + "");
                                                Tool.closeSMallProgressDialog();
                                            }
                                        });
                                    }

                                });
                    } else if (1 == tag
                            || 2 == tag
                            || 6 == tag
                            || 5 == tag) {
                        // Children and siblings are stored at level + 1 with the opened member as
                        // parent, the father-side blood relation as subtitle and the mother-side
                        // one as mother relation.
                        AppLog.d("dingdongkai", "motherblood=submit" + motherblood);
                        AppLog.d("ddk", "directline========memberedit===" + directline);
                        newFamilyMember.setDirectLine(directline);
                        newFamilyMember.setLevel(level + 1);
                        newFamilyMember.setParentId(memberid);
                        newFamilyMember.setSubTitle(parentblood);
                        newFamilyMember.setMotherrelation(motherblood);

                        AddDataManager am = new AddDataManager();
                        am.addData(this, newFamilyMember, HttpRequestID.FAMILY_MEMBER_ADD_SON_DAUGHTER,
                                new DataManager.IAddDataCallBack() {

                                    @Override
                                    public void onAddDataSuccessCallBack(final String message,
                                                                         HttpRequestID requestID) {

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (bitmap != null) {
                                                    memberid = message;
                                                    updateHead();
                                                } else {
                                                    if (FamilyTreeDetail.instance != null) {
                                                        FamilyTreeDetail.instance.finish();
                                                    }
                                                    isRefresh = true;
                                                    imageUri = null;
                                                    finish();
                                                    overridePendingTransition(R.anim.push_right_in,
                                                            R.anim.push_right_out);
                                                    Tool.closeSMallProgressDialog();
                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onAddDataErrorCallBack(final Object code,
                                                                       HttpRequestID requestID) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                ToastUtil.shortToast(
                                                        FamilyTreeDetailMemberEdit.this, code + "");
                                                Tool.closeSMallProgressDialog();
                                            }
                                        });
                                    }

                                });
                    } else if (3 == tag) {
                        // A father is sent with the level from the extras and no parent or partner
                        // ids.
                        newFamilyMember.setLevel(level);
                        AddDataManager am = new AddDataManager();
                        am.addData(this, newFamilyMember, HttpRequestID.FAMILY_MEMBER_ADD_FATHER,
                                new DataManager.IAddDataCallBack() {

                                    @Override
                                    public void onAddDataSuccessCallBack(final String message,
                                                                         HttpRequestID requestID) {

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (bitmap != null) {
                                                    memberid = message;
                                                    updateHead();
                                                } else {
                                                    if (FamilyTreeDetail.instance != null) {
                                                        FamilyTreeDetail.instance.finish();
                                                    }
                                                    isRefresh = true;
                                                    imageUri = null;
                                                    finish();
                                                    overridePendingTransition(R.anim.push_right_in,
                                                            R.anim.push_right_out);
                                                    Tool.closeSMallProgressDialog();
                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onAddDataErrorCallBack(final Object code,
                                                                       HttpRequestID requestID) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                ToastUtil.shortToast(
                                                        FamilyTreeDetailMemberEdit.this, code + "");
                                                Tool.closeSMallProgressDialog();
                                            }
                                        });
                                    }

                                });
                    } else if (4 == tag) {
                        // Edit sends both parent ids and both blood relations; subTitle holds the
                        // spouse status for a member with a partner and no parent, otherwise the
                        // father-side relation, mirroring how initData read it.
                        AppLog.d("dingdongkai", "motherid=edit    " + motherid);
                        newFamilyMember.setDirectLine(directline);
                        newFamilyMember.setLevel(level);
                        newFamilyMember.setParentId(parentid);
                        newFamilyMember.setMotherId(motherid);
                        newFamilyMember.setMotherrelation(motherblood);
                        newFamilyMember.setPartnerId(partnerid);
                        if (TextUtils.isEmpty(parentid) && !TextUtils.isEmpty(partnerid)) {
                            newFamilyMember.setSubTitle(spouseinfo);
                        } else {
                            newFamilyMember.setSubTitle(parentblood);
                        }
                        AppLog.d("dingding", "subTitle==456==" + newFamilyMember.getSubTitle());


                        UpdateDataManager um = new UpdateDataManager();
                        um.updateData(this, newFamilyMember, HttpRequestID.FAMILY_MEMBER_EDIT,
                                new DataManager.IUpdateDataCallBack() {

                                    @Override
                                    public void onUpdateDataSuccessCallBack(final String memberid,
                                                                            HttpRequestID requestID) {
                                        // Without a new head, success reopens the detail screen
                                        // with the member read back from local storage by id and
                                        // the same minLevel.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (bitmap != null) {
                                                    updateHead();
                                                } else {
                                                    isRefresh = true;
                                                    imageUri = null;
                                                    if (FamilyTreeDetail.instance != null) {
                                                        FamilyTreeDetail.instance.finish();
                                                    }
                                                    List<NewFamilyMember> members = NewFamilyMemberService
                                                            .getNewFamilyMembersByMemberId(context, memberid);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("member", members.get(0));
                                                    bundle.putInt("minLevel", minLevel);
                                                    Intent intent = new Intent(FamilyTreeDetailMemberEdit.this,
                                                            FamilyTreeDetail.class);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    finish();
                                                    overridePendingTransition(R.anim.push_right_in,
                                                            R.anim.push_right_out);
                                                    Tool.closeSMallProgressDialog();
                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onUpdateDataErrorCallBack(int code,
                                                                          HttpRequestID requestID) {
                                        // An update failure keeps the form open and shows a
                                        // network message.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                ToastUtil.shortToast(FamilyTreeDetailMemberEdit.this, "网络不给力！");
                                                Tool.closeSMallProgressDialog();
                                            }
                                        });
                                    }

                                });

                    }

                }
            }
        }
    }

    /*
     * 成员删除
     */
    public void showDeleteDialog(Context context) {
        // A negative level warns that the member, spouse and elders are deleted, otherwise spouse
        // and juniors; a member with no parent but a partner, or no parent at level minLevel, gets
        // a plain prompt.
        String str = (level < 0) ? "您确定要把此人、配偶及长辈成员都删除吗？"
                : "您确定要把此人、配偶及晚辈成员都删除吗？";
        AppLog.d("dingding", "level === " + level);
        if (TextUtils.isEmpty(parentid) && !TextUtils.isEmpty(partnerid)) {
            str = "您确定要删除此人吗？";
        } else if (TextUtils.isEmpty(parentid) && level == minLevel) {
            str = "您确定要删除此人吗？";
        }
        CenterDialog centerDialog = new CenterDialog(context, str);
        centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
            @Override
            public void onClickPositiveButton() {
                memberDelete();

            }

            @Override
            public void onClickNegativeButton() {
            }
        });
        centerDialog.show();

    }

    /**
     * Sends only the member id with FAMILY_MEMBER_DELETE; success closes the detail screen and
     * this one with the refresh flag set, failure keeps the screen and shows a toast.
     */
    public void memberDelete() {
        Tool.ShowSmallProgressDialog(this, "删除过程中，请稍后...", true);
        NewFamilyMember newFamilyMember = new NewFamilyMember();
        newFamilyMember.setMemberId(memberid);

        UpdateDataManager um = new UpdateDataManager();
        um.updateData(this, newFamilyMember, HttpRequestID.FAMILY_MEMBER_DELETE,
                new DataManager.IUpdateDataCallBack() {

                    @Override
                    public void onUpdateDataSuccessCallBack(final String message,
                                                            HttpRequestID requestID) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (FamilyTreeDetail.instance != null) {
                                    FamilyTreeDetail.instance.finish();
                                }
                                isRefresh = true;
                                imageUri = null;
                                Tool.closeSMallProgressDialog();
                                finish();
                            }
                        });

                    }

                    @Override
                    public void onUpdateDataErrorCallBack(int code,
                                                          HttpRequestID requestID) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Tool.closeSMallProgressDialog();
                                ToastUtil.shortToast(FamilyTreeDetailMemberEdit.this, "家谱成员删除失败！");
                            }
                        });
                    }

                });

    }

    /**
     * 拍照裁切
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {

        // Asks the crop activity for a 1:1 crop scaled to 320 by 320 and returned inline as the
        // "data" extra; the result arrives under request code 6.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 6);
    }

    /**
     * Latest cropped head; when non-null at save time, updateHead uploads it before the screen
     * closes.
     */
    private Bitmap bitmap = null;
    /**
     * Camera output location, set only while a capture is pending and cleared once the result is
     * handled or the screen closes.
     */
    private Uri imageUri = null;

    // 照相Flag定义
    private final int REQUEST_CAMERA = 1;
    // 相册选图
    private final int REQUEST_GALLERY = 2;

    /**
     * Item 0 picks from the gallery and item 1 captures with the camera; both need external
     * storage mounted.
     */
    public void camera() {
        CharSequence[] items = {"相册", "拍照"};
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // sd卡是否存在
                        String status = Environment.getExternalStorageState();

                        if (status.equals(Environment.MEDIA_MOUNTED)) {
                            if (item == 1) {
                                // The capture is written to image.jpg in the user's images folder,
                                // the same path onActivityResult reads and deleteHeadCache
                                // removes.
                                imageUri = Uri.fromFile(new File(new FileDirManager(UserDaoService
                                        .getLoginUser(context).getUserId()).getImagesDir(),
                                        "image.jpg"));
                                Intent getImageByCamera = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                        imageUri);
                                getImageByCamera.putExtra(
                                        MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                startActivityForResult(getImageByCamera,
                                        REQUEST_CAMERA);
                            } else {

                                // The gallery pick returns a content Uri in the result's data,
                                // passed straight to the crop step.
                                Intent getImage = new Intent(Intent.ACTION_PICK,
                                        null);
                                getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                getImage.putExtra("return-data", true);
                                startActivityForResult(getImage, REQUEST_GALLERY);
                            }
                        } else {
                            ToastUtil.shortToast(FamilyTreeDetailMemberEdit.this.context, "请确认已经插入SD卡");
                        }

                    }
                }).create();
        dlg.show();
    }

    /**
     * Three results chain together: a camera capture or gallery pick leads to a crop, and the crop
     * result (code 6) becomes the head bitmap. Cancelled or empty results restore the last head.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // A null imageUri means no capture is pending, as after the instance state held none.
            if (imageUri == null) {
                setLastHead();
                AppLog.d("dingdongkai","imageUri=====null");
            } else {
                String path = new FileDirManager(UserDaoService.getLoginUser(context).getUserId()).getImagesDir() + "/image.jpg";
                int orientation = Tool.readPictureDegree(path);
                AppLog.d("dingdongkai", "orientation===" + orientation + "   path===" + path + "      imageUri" + imageUri.toString());
                Bitmap bit = null;
                // The decoded image is rotated by the degree Tool.readPictureDegree reports for
                // the file, so a non-zero value turns it upright before cropping.
                if (Math.abs(orientation) > 0) {
                    bit = BitmapUtil.getBitmapFromUri(FamilyTreeDetailMemberEdit.this, imageUri);
                    bit = Tool.rotaingImageView(orientation, bit);
                } else {
                    bit = BitmapUtil.getBitmapFromUri(FamilyTreeDetailMemberEdit.this, imageUri);
                }
                // The file can go once the bitmap is decoded, since the crop works from a
                // media-store copy.
                imageUri = null;
                deleteHeadCache();
                if (bit == null) {
                    setLastHead();
                    AppLog.d("dingdongkai","bit==null   文件不存在！");

                } else {
                    // The bitmap is inserted into the media store to get a content Uri the crop
                    // activity can open.
                    Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
                            getContentResolver(), bit, null, null));

                    startPhotoZoom(uri);
                }
            }

        } else if (requestCode == REQUEST_GALLERY) {

            try {

                if (data != null) {
                    Uri originalUri = data.getData();

                    startPhotoZoom(originalUri);

                } else {
                    setLastHead();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 6) {
            if (data != null) {
                // The crop returns its 320 by 320 bitmap inline; showing it sets headChanged so
                // leaving asks first.
                bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    mFamilyTreeDetailMemberEditHead.setImageBitmap(bitmap);

                    headChanged = true;
                    // The temporary capture file is removed after a successful crop.
                    File file = new File(new FileDirManager(UserDaoService.getLoginUser(context)
                            .getUserId()).getImagesDir(), "image.jpg");
                    if (file.exists()) {
                        file.delete();
                    }

                } else {
                    setLastHead();
                }
            } else {
                setLastHead();
            }
        }
    }

    /**
     * Removes the temporary capture file image.jpg from the user's images folder if present.
     */
    public void deleteHeadCache() {
        File file = new File(
                (new FileDirManager(UserDaoService.getLoginUser(context)
                        .getUserId())).getImagesDir(), "image.jpg");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Re-shows the last cropped head after 500 ms when one exists; with no earlier crop the view
     * keeps its current image.
     */
    public void setLastHead() {

        if (bitmap != null) {
            mFamilyTreeDetailMemberEditHead.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mFamilyTreeDetailMemberEditHead.setImageBitmap(bitmap);
                }
            }, 500);
        }
    }

    /**
     * Uploads bitmap for memberid with the login's client token and server auth; the answer
     * arrives in HttpResponse or HttpResponseError under FAMILY_MEMBER_HEAD_EDIT. memberid must
     * already be the saved member's id, which is why the add callbacks set it first.
     */
    public void updateHead() {

        WebParameters params = new WebParameters();
        params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance())
                .getClientToken());
        params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance())
                .getServerAuth());
        params.add("memberid", memberid);
        params.setBitmap(bitmap);
        params.add("content-type", "image/*");

        HttpRequestByPost("family/uploadHeadImage", params,
                HttpRequestID.FAMILY_MEMBER_HEAD_EDIT);

    }

    /**
     * Handles only the head upload reply: success 1 stores the returned headPortrait on the local
     * record and closes the screen; any other value or a malformed reply goes to
     * HttpResponseError.
     */
    @Override
    public void HttpResponse(String jsonString, HttpRequestID requestID) {
        if (HttpRequestID.FAMILY_MEMBER_HEAD_EDIT == requestID) {

            try {

                JSONObject jsonObject = new JSONObject(jsonString);

                int success = jsonObject.getInt("success");
                if (success == 1) {
                    // The new head path is saved on the first local record for memberid before the
                    // screen closes.
                    String head = jsonObject.getJSONObject("data").getString("headPortrait");
                    NewFamilyMember mem = NewFamilyMemberService.getNewFamilyMembersByMemberId(this,
                            memberid).get(0);
                    mem.setHeadPortrait(head);
                    NewFamilyMemberService.updateNewFamilyMember(this, mem);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            isRefresh = true;
                            imageUri = null;
                            if (FamilyTreeDetail.instance != null) {
                                FamilyTreeDetail.instance.finish();
                            }

                            // Only edit mode reopens the detail screen with the refreshed record;
                            // add modes just close.
                            if (4 == tag) {

                                List<NewFamilyMember> members = NewFamilyMemberService
                                        .getNewFamilyMembersByMemberId(context, memberid);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("member", members.get(0));
                                bundle.putInt("minLevel", minLevel);
                                Intent intent = new Intent(FamilyTreeDetailMemberEdit.this, FamilyTreeDetail.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            finish();
                            overridePendingTransition(R.anim.push_right_in,
                                    R.anim.push_right_out);
                            Tool.closeSMallProgressDialog();
                        }
                    });
                } else {
                    HttpResponseError(0, requestID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                HttpResponseError(0, requestID);
            }

        }
    }

    /**
     * On a failed upload the toast appears and the head reverts to the extras' headUrl; the form
     * stays open.
     */
    @Override
    public void HttpResponseError(int errorCode, HttpRequestID requestID) {
        if (HttpRequestID.FAMILY_MEMBER_HEAD_EDIT == requestID) {
            Tool.closeSMallProgressDialog();
            runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtil.shortToast(FamilyTreeDetailMemberEdit.this, "头像上传失败！");
                    imageLoader.DisplayImage(bundle.getString("headUrl"), mFamilyTreeDetailMemberEditHead,
                            true);
                }
            });

        }
    }

    /**
     * Confirmation before discarding edits; the positive button clears imageUri and closes the
     * screen, the negative one keeps it.
     */
    public void showDialog(Context context, String str) {
        CenterDialog centerDialog = new CenterDialog(context, str);
        centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
            @Override
            public void onClickPositiveButton() {
                imageUri = null;
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

            }

            @Override
            public void onClickNegativeButton() {
            }
        });
        centerDialog.show();

    }

    /**
     * Edit mode relabels the add action as 保存 (save); the same item triggers memberEdit in every
     * mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.new_note_create_menu, menu);
        if (tag == 4) {
            menu.findItem(R.id.action_add).setTitle("保存");
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * The add action closes the wheels and submits. Up first closes an open alive/dead panel, then
     * asks before discarding changes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        boolean flag = false;
        if (paramMenuItem.getItemId() == R.id.action_add) {
            hide();
            memberEdit();
            flag = true;

        } else if (paramMenuItem.getItemId() == android.R.id.home) {
            // The Up button first closes the live/dead picker if it is open,
            // and otherwise asks before discarding changes.
            if (mFamilyTreeDetailMemberEditDeathSelect.getVisibility() == View.VISIBLE) {
                hideAnimationView(this, mFamilyTreeDetailMemberEditDeathSelect);
            } else if (memberChanged()) {
                flag = true;
                showDialog(this, "您确定要放弃保存吗？");
            } else {
                flag = true;
                imageUri = null;
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }

        } else {
            flag = super.onOptionsItemSelected(paramMenuItem);
        }
        return flag;
    }

    /**
     * Back mirrors Up: an open alive/dead panel is closed without leaving, otherwise the change
     * check decides between the discard dialog and finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mFamilyTreeDetailMemberEditDeathSelect.getVisibility() == View.VISIBLE) {
                hideAnimationView(this, mFamilyTreeDetailMemberEditDeathSelect);
                return false;
            } else {
                if (memberChanged()) {
                    showDialog(this, "您确定要放弃保存吗？");
                } else {
                    imageUri = null;
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Parameters shadow the fields of the same names; the mother id is written to the field only
     * when defaulted. With a parent id, rows show by how many second-parent candidates exist;
     * without one, the spouse row shows only when partnerid is set.
     */
    @SuppressLint("NewApi")
    public void setParentSpouseisVisivle(String parentid, String motherid) {
        if (!TextUtils.isEmpty(parentid)) {
            AppLog.d("dingdonkai", "parentid!=null");
            parentMembers = NewFamilyMemberService.getNewFamilyMembersByMemberId(this, parentid);
            mothermembers = NewFamilyMemberService.getMotherNewFamilyMemberByMemberId(this, parentid);
            // No stored parent record hides all five relation rows.
            if (parentMembers == null || parentMembers.size() <= 0) {
                mSpouseRelation.setVisibility(View.GONE);
                mParentLayout.setVisibility(View.GONE);
                mFatherBloodLayout.setVisibility(View.GONE);
                mFatherMotherBloodLine.setVisibility(View.GONE);
                mMotherBloodLayout.setVisibility(View.GONE);
            } else {

                // No candidates hides the chooser, the separator and the mother-side row; the
                // father-side row stays.
                if (mothermembers == null || mothermembers.size() == 0) {
                    mParentLayout.setVisibility(View.GONE);
                    mFatherMotherBloodLine.setVisibility(View.GONE);
                    mMotherBloodLayout.setVisibility(View.GONE);
                } else {
                    // A single candidate needs no chooser and becomes the default mother id when
                    // none was given.
                    if (mothermembers.size() == 1) {
                        mParentLayout.setVisibility(View.GONE);
                        mFatherMotherBloodLine.setVisibility(View.VISIBLE);
                        mMotherBloodLayout.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(motherid)) {
                            this.motherid = mothermembers.get(0).getMemberId();
                        }
                        motherblood = mFamilyTreeDetailMemberEditMotherBloodName.getText().toString();

                    } else {
                        // Several candidates fill the chooser; the first is the default when no
                        // mother id was given, otherwise the given id's name is shown.
                        ParentSelectAdapter adapter = new ParentSelectAdapter(context, mothermembers);
                        mParentSelectListview.setAdapter(adapter);
                        mParentLayout.setVisibility(View.VISIBLE);
                        mFatherMotherBloodLine.setVisibility(View.VISIBLE);
                        mMotherBloodLayout.setVisibility(View.VISIBLE);
                        if (motherid == null || motherid.equals("")) {
                            this.motherid = mothermembers.get(0).getMemberId();
                            mFamilyTreeDetailMemberEditParentName.setText(mothermembers.get(0).getName());
                        } else {
                            List<NewFamilyMember> mothers = NewFamilyMemberService.getNewFamilyMembersByMemberId(context, motherid);
                            if (mothers.size() > 0) {
                                mFamilyTreeDetailMemberEditParentName.setText(mothers.get(0).getName());
                            }
                        }

                    }
                }
                // When the first parent is female (2) the rows are relabelled so the first blood
                // row refers to the mother and the chooser picks the father.
                if (parentMembers.get(0).getSex() == 2) {
                    mFamilyMemberFatherRelationTitle.setText("与母亲的血缘关系");
                    mFamilyTreeDetailMemberEditParentLeft.setText("选择父亲");
                    mFamilyTreeDetailMemberEditFatherBloodLeft.setText(R.string.family_tree_detail_member_edit_mother_blood);
                    mFamilyTreeDetailMemberEditMotherBloodLeft.setText(R.string.family_tree_detail_member_edit_father_blood);
                } else {
                    mFamilyTreeDetailMemberEditParentLeft.setText("选择母亲");
                    mFamilyTreeDetailMemberEditFatherBloodLeft.setText(R.string.family_tree_detail_member_edit_father_blood);
                    mFamilyTreeDetailMemberEditMotherBloodLeft.setText(R.string.family_tree_detail_member_edit_mother_blood);
                }

            }

        } else {
            // Without a parent id only a spouse can have relation rows; its status label comes
            // from the subTitle extra when that is not empty.
            if (partnerid.isEmpty()) {
                mSpouseRelation.setVisibility(View.GONE);
            } else {
                spouseinfo = bundle.getString("subTitle");
                mSpouseRelation.setVisibility(View.VISIBLE);
                if (spouseinfo.isEmpty()) {

                } else {
                    mFamilyTreeDetailMemberEditSelectSpousehood.setText(spouseinfo);
                }
            }
            // The displayed spouse status becomes the baseline whether or not the extra filled it.
            spouseinfo = mFamilyTreeDetailMemberEditSelectSpousehood.getText().toString();
            AppLog.d("dingdongkai", "spouseinfo==111=" + spouseinfo);
            mParentLayout.setVisibility(View.GONE);
            mFatherBloodLayout.setVisibility(View.GONE);
            mFatherMotherBloodLine.setVisibility(View.GONE);
            mMotherBloodLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Opens a sliding panel with the overlay and slide-up animation, first closing both date
     * wheels; a panel already shown is left alone.
     */
    public void showAnimationView(Activity activity, RelativeLayout view) {
        if (!view.isShown()) {
            mFamilyTreeDetailMemberEditBirthdayWheelLayout.setVisibility(View.GONE);
            mFamilyTreeDetailMemberEditDeathWheelLayout.setVisibility(View.GONE);
            mHanftransView.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            view.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_in_2));
        }

    }

    /**
     * Closes a shown panel with the slide-down animation and hides the overlay; a hidden panel is
     * left alone.
     */
    public void hideAnimationView(Activity activity, RelativeLayout view) {
        AppLog.d("xiaomi", "xinxin.....");
        if (view.isShown()) {
            mHanftransView.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            view.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_out_2));
        }

    }

    /**
     * Shows a view without overlay or animation, closing both date wheels first so one wheel shows
     * at a time.
     */
    public void showView(Activity activity, RelativeLayout view) {
        if (!view.isShown()) {
            mFamilyTreeDetailMemberEditBirthdayWheelLayout.setVisibility(View.GONE);
            mFamilyTreeDetailMemberEditDeathWheelLayout.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Hides a shown view without animation and without touching the overlay.
     */
    public void hideView(Activity activity, RelativeLayout view) {
        AppLog.d("xiaomi", "xinxin.....");
        if (view.isShown()) {
            view.setVisibility(View.GONE);
        }

    }
}
