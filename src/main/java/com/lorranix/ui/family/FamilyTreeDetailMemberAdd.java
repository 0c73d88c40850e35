/*
 * Shows one family-tree member described by the launching Intent's extras and offers buttons that
 * open FamilyTreeDetailMemberEdit to add a spouse, son, daughter, brother or sister. onCreate runs
 * initSelf, which finds the views, registers click listeners and then fills the views. initData
 * copies the extras into fields and shows an age or lifespan computed with fullMonths. It also
 * decides which add buttons are visible from parentid, level, sex, directLine and the logged-in
 * user. onClick forwards those fields as extras, with a tag that names the relation being added;
 * for a sibling it forwards the parent's record from the local store instead.
 */
package com.lorranix.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.AppLog;
import com.lorranix.util.Tool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 家族树成员的添加亲属界面：显示成员信息，
 * 可为其添加配偶、儿子、女儿、兄弟、姐妹。
 */
public class FamilyTreeDetailMemberAdd extends BaseActivity {

    //成员头像    名字   性别    生日日期    死亡日期  关系   父母 身份
    private ImageView mFamilyTreeDetailHead = null;
    private TextView mFamilyTreeDetailName = null;
    private ImageView mFamilyTreeDetailSex = null;
    private TextView mFamilyTreeDetailBirthday = null;
    private TextView mFamilyTreeDetailMemberDeathDate = null;
    private TextView mFamilyTreeDetailRelation = null;
    private TextView mFamilyTreeDetailMemberParent = null;
    private TextView mFamilyTreeDetailMemberInfo = null;
    private RelativeLayout mFamilyTreeDetailMemberAddSpouse = null;
    private LinearLayout mFamilyTreeDetailMemberAddSon = null;
    private LinearLayout mFamilyTreeDetailMemberAddDaughter = null;
    private LinearLayout mFamilyTreeDetailMemberAddBrother = null;
    private LinearLayout mFamilyTreeDetailMemberAddSister = null;

    private ImageLoader imageLoader = null;

    /**
     * Set in initData and cleared in onDestroy only while it still points to this activity, so an
     * older instance being destroyed cannot wipe a newer one. The sibling handlers pass it as the
     * Context for the member lookup.
     */
    public static FamilyTreeDetailMemberAdd instance = null;

    /**
     * These fields are filled only from the launching Intent's extras in initData. When there are
     * no extras they keep these defaults and the views keep their layout content.
     */
    private String headUrl = null;
    private String name = null;
    /**
     * 1 shows the male icon; any other value shows the female icon and a red name. 2 together with
     * directLine 0 hides the son and daughter buttons.
     */
    private int sex = 0;
    /**
     * 1 measures a lifespan up to deathdate and shows a date range. Any other value measures the
     * age up to the current time.
     */
    private int isDead = 0;
    private String memberId = null;
    /**
     * 2 hides the son and daughter buttons, and so does 0 or below together with directLine 0.
     * Sibling additions forward the parent's level instead of this one.
     */
    private int level = 0;
    /**
     * Forwarded unchanged to the edit screen by every add case, including the sibling cases.
     */
    private int minLevel = 0;
    private int directLine = 0;
    /**
     * Epoch milliseconds, as fed to Calendar.setTimeInMillis and divided by the milliseconds in a
     * day.
     */
    private long birthday = 0;
    private long deathdate = 0;

    /**
     * Compared with the logged-in user's id to decide whether children may be added.
     */
    private String userId = null;
    private String nickname = null;
    private String mothername = null;
    private String subTitle = null;
    private String motherid = null;
    /**
     * An empty value hides the brother and sister buttons. Otherwise it is the member id used to
     * load the parent record when a sibling is added.
     */
    private String parentid = null;
    private String partnerid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_tree_detail_member_add);
        // Must follow setContentView, since initView looks up its views in that layout.
        initSelf();
    }


    /**
     * Left empty: nothing in this class starts a request.
     */
    @Override
    public void HttpResponse(String jsonString, HttpRequestID requestID) {

    }

    @Override
    public void HttpResponseError(int code, HttpRequestID requestID) {

    }

    public void initSelf() {
        // Must run first, because initEvent and initData dereference the view fields it assigns.
        initView();
        initEvent();
        initData();
    }

    public void initView() {
        mFamilyTreeDetailHead = (ImageView) findViewById(R.id.family_tree_detail_member_head);
        mFamilyTreeDetailName = (TextView) findViewById(R.id.family_tree_detail_member_name);
        mFamilyTreeDetailSex = (ImageView) findViewById(R.id.family_tree_detail_member_sex);
        mFamilyTreeDetailBirthday = (TextView) findViewById(R.id.family_tree_detail_member_birthday);
        mFamilyTreeDetailMemberDeathDate = (TextView) findViewById(R.id.family_tree_detail_member_death_date);
        mFamilyTreeDetailRelation = (TextView) findViewById(R.id.family_tree_detail_member_relation);
        mFamilyTreeDetailMemberParent = (TextView) findViewById(R.id.family_tree_detail_member_parent);
        mFamilyTreeDetailMemberInfo = (TextView) findViewById(R.id.family_tree_detail_member_info);
        mFamilyTreeDetailMemberAddSpouse = (RelativeLayout) findViewById(R.id.family_tree_detail_member_add_spouse);
        mFamilyTreeDetailMemberAddSon = (LinearLayout) findViewById(R.id.family_tree_detail_member_add_son);
        mFamilyTreeDetailMemberAddDaughter = (LinearLayout) findViewById(R.id.family_tree_detail_member_add_daughter);

        mFamilyTreeDetailMemberAddBrother = (LinearLayout) findViewById(R.id.family_tree_detail_member_add_brother);
        mFamilyTreeDetailMemberAddSister = (LinearLayout) findViewById(R.id.family_tree_detail_member_add_sister);

    }

    public void initEvent() {
        // Routes clicks on the head image and all five add buttons to onClick. onClick has no case
        // for the head image, so tapping it does nothing.
        onclick(mFamilyTreeDetailHead, mFamilyTreeDetailMemberAddSpouse, mFamilyTreeDetailMemberAddSon, mFamilyTreeDetailMemberAddDaughter,
                mFamilyTreeDetailMemberAddBrother, mFamilyTreeDetailMemberAddSister);
    }

    public void initData() {
        FamilyTreeDetailMemberAdd.instance = this;
        imageLoader = new ImageLoader(FamilyTreeDetailMemberAdd.this);
        Bundle bundle = this.getIntent().getExtras();
        // Without extras none of the fields or views below are touched.
        if (bundle != null) {
            headUrl = bundle.getString("headUrl");
            name = bundle.getString("name");
            sex = bundle.getInt("sex");
            isDead = bundle.getInt("isDead");
            memberId = bundle.getString("memberId");
            level = bundle.getInt("level");
            minLevel = bundle.getInt("minLevel");
            directLine = bundle.getInt("directLine");
            birthday = bundle.getLong("birthday");
            deathdate = bundle.getLong("deathdate");

            userId = bundle.getString("userId");
            nickname = bundle.getString("nickname");
            mothername = bundle.getString("mothername");

            subTitle = bundle.getString("subTitle");   //身份
            motherid = bundle.getString("motherid");   //mom_Id
            partnerid = bundle.getString("partnerid"); //partener_Id
            parentid = bundle.getString("parentid");

            // With no parent id there is no record for the brother and sister handlers to load, so
            // those buttons are hidden.
            if (parentid.isEmpty()) {
                mFamilyTreeDetailMemberAddBrother.setVisibility(View.GONE);
                mFamilyTreeDetailMemberAddSister.setVisibility(View.GONE);
            } else {
                mFamilyTreeDetailMemberAddBrother.setVisibility(View.VISIBLE);
                mFamilyTreeDetailMemberAddSister.setVisibility(View.VISIBLE);
            }


            // A null mother name and an empty one both fall back to the unknown label; the
            // identity line below follows the same rule.
            if (mothername != null && !mothername.equals("")) {
                mFamilyTreeDetailMemberParent.setText("母亲：" + mothername);
            } else {
                mFamilyTreeDetailMemberParent.setText("母亲：未知");
            }

            if (subTitle != null && !subTitle.equals("")) {
                mFamilyTreeDetailMemberInfo.setText("身份：" + subTitle);
            } else {
                mFamilyTreeDetailMemberInfo.setText("身份：未知");
            }

            //计算享年或当前年龄
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            // sdf only formats the years for the debug log line.
            if (isDead == 1) {  //表示已经去世了
                AppLog.d("dingding", "birthday====" + Integer.parseInt(sdf.format(deathdate)) + "deathdate===" + Integer.parseInt(sdf.format(birthday)));
                // Whole years are counted. A birthday in December and a death in January of the
                // next year gives 0.
                int year = fullMonths(birthday, deathdate) / 12;  //享年
                // Cascades from years to months to days and shows only the largest unit that
                // reaches at least one.
                if (year > 0) {
                    mFamilyTreeDetailMemberDeathDate.setText("享年" + year + "岁");
                } else {
                    // Reached only when no whole year passed. Whole months are counted: born on
                    // 3 March and died on 10 July gives 4.
                    int month = fullMonths(birthday, deathdate);
                    if (month > 0) {
                        mFamilyTreeDetailMemberDeathDate.setText("享年" + month + "个月");
                    } else {
                        // Reached only when no whole month passed either. Born on the
                        // 3rd and died on the 10th gives 7.
                        int day = (int) ((deathdate - birthday) / (24L * 60 * 60 * 1000));
                        // Elapsed milliseconds divided by one day and truncated, so 36 hours gives
                        // 129600000 / 86400000 = 1, and under 24 hours gives 0, which clears the
                        // text.
                        if (day > 0) {
                            mFamilyTreeDetailMemberDeathDate.setText("享年" + day + "天");
                        } else {
                            mFamilyTreeDetailMemberDeathDate.setText("");
                        }
                    }
                }
                // Dead members show a birth–death range, while living ones show only the birth
                // date.
                mFamilyTreeDetailBirthday.setText(Tool.getDateStr(birthday) + "—" + Tool.getDateStr(deathdate));
            } else {
                // Same cascade measured to the current time. When not even one day has passed, the
                // text is left as it was rather than cleared.
                int year = fullMonths(birthday, System.currentTimeMillis()) / 12;
                if (year > 0) {
                    mFamilyTreeDetailMemberDeathDate.setText(year + "岁");
                } else {
                    int month = fullMonths(birthday, System.currentTimeMillis());
                    if (month > 0) {
                        mFamilyTreeDetailMemberDeathDate.setText(month + "个月");
                    } else {
                        int day = (int) ((System.currentTimeMillis() - birthday) / (24L * 60 * 60 * 1000));
                        if (day > 0) {
                            mFamilyTreeDetailMemberDeathDate.setText(day + "天");
                        }
                    }
                }
                mFamilyTreeDetailBirthday.setText(Tool.getDateStr(birthday));
            }

            // Level 2 always hides the son and daughter buttons. At any other level they are shown
            // only when the member's userId equals the logged-in user's id, and getLoginUser is
            // called only in that branch with a non-null userId.
            if (2 == level) {
                mFamilyTreeDetailMemberAddSon.setVisibility(View.GONE);
                mFamilyTreeDetailMemberAddDaughter.setVisibility(View.GONE);
            } else if (userId != null && userId.equals(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId())) {
                mFamilyTreeDetailMemberAddSon.setVisibility(View.VISIBLE);
                mFamilyTreeDetailMemberAddDaughter.setVisibility(View.VISIBLE);
            } else {
                mFamilyTreeDetailMemberAddSon.setVisibility(View.GONE);
                mFamilyTreeDetailMemberAddDaughter.setVisibility(View.GONE);
            }

            // Runs after the block above, so it can hide buttons that block just showed. For
            // example, level 1, sex 2, directLine 0 and the user's own userId are shown above but
            // hidden here.
            if ((2 == sex && directLine == 0) || (level <= 0 && directLine == 0)) {
                mFamilyTreeDetailMemberAddSon.setVisibility(View.GONE);
                mFamilyTreeDetailMemberAddDaughter.setVisibility(View.GONE);
            }

            imageLoader.DisplayImage(headUrl, mFamilyTreeDetailHead, false);
            mFamilyTreeDetailName.setText(name);
            // Any value but 1, including the default 0 from a missing extra, takes the female
            // branch.
            if (sex == 1) {
                mFamilyTreeDetailSex.setImageResource(R.drawable.nan);
            } else {
                mFamilyTreeDetailSex.setImageResource(R.drawable.nv);
                mFamilyTreeDetailName.setTextColor(getResources().getColor(R.color.family_red));
            }
            mFamilyTreeDetailRelation.setText("称呼：" + nickname);
        }
    }

    @Override
    public void onClick(View v) {
        // Each add case starts FamilyTreeDetailMemberEdit with a tag naming the relation: 0
        // spouse, 1 son, 2 daughter, 5 brother, 6 sister.
        switch (v.getId()) {
            case R.id.family_tree_detail_member_add_spouse: {//配偶
                Intent intentSpouse = new Intent(FamilyTreeDetailMemberAdd.this, FamilyTreeDetailMemberEdit.class);
                intentSpouse.putExtra("level", level);
                intentSpouse.putExtra("minLevel", minLevel);
                intentSpouse.putExtra("memberId", memberId);
                // Only the spouse case forwards sex and directLine; the son and daughter cases
                // leave them out.
                intentSpouse.putExtra("sex", sex);
                intentSpouse.putExtra("tag", 0);
                intentSpouse.putExtra("directLine", directLine);

                intentSpouse.putExtra("subTitle", subTitle);
                intentSpouse.putExtra("isDead", isDead);
                intentSpouse.putExtra("motherid", motherid);
                intentSpouse.putExtra("partnerid", partnerid);
                intentSpouse.putExtra("birthday", birthday);
                intentSpouse.putExtra("deathdate", deathdate);
                FamilyTreeDetailMemberAdd.this.startActivity(intentSpouse);
                FamilyTreeDetailMemberAdd.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }
            case R.id.family_tree_detail_member_add_son: {//儿子
                Intent intentSon = new Intent(FamilyTreeDetailMemberAdd.this, FamilyTreeDetailMemberEdit.class);
                intentSon.putExtra("level", level);
                intentSon.putExtra("minLevel", minLevel);
                intentSon.putExtra("memberId", memberId);
                intentSon.putExtra("tag", 1);

                intentSon.putExtra("subTitle", subTitle);
                intentSon.putExtra("isDead", isDead);
                intentSon.putExtra("motherid", motherid);
                intentSon.putExtra("partnerid", partnerid);
                intentSon.putExtra("birthday", birthday);
                intentSon.putExtra("deathdate", deathdate);
                FamilyTreeDetailMemberAdd.this.startActivity(intentSon);
                FamilyTreeDetailMemberAdd.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }
            case R.id.family_tree_detail_member_add_daughter: {//女儿
                Intent intentDaughter = new Intent(FamilyTreeDetailMemberAdd.this, FamilyTreeDetailMemberEdit.class);
                intentDaughter.putExtra("level", level);
                intentDaughter.putExtra("minLevel", minLevel);
                intentDaughter.putExtra("memberId", memberId);
                intentDaughter.putExtra("tag", 2);

                intentDaughter.putExtra("subTitle", subTitle);
                intentDaughter.putExtra("isDead", isDead);
                intentDaughter.putExtra("motherid", motherid);
                intentDaughter.putExtra("partnerid", partnerid);
                intentDaughter.putExtra("birthday", birthday);
                intentDaughter.putExtra("deathdate", deathdate);
                FamilyTreeDetailMemberAdd.this.startActivity(intentDaughter);
                FamilyTreeDetailMemberAdd.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }
            // Header back button. It finishes with the same reverse slide that onKeyDown uses.
            case R.id.common_head_left_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // A brother is added as a child of this member's parent. The parent's level, id,
            // identity, links and dates replace this member's, while minLevel stays this member's
            // own.
            case R.id.family_tree_detail_member_add_brother: {//兄弟
                List<NewFamilyMember> parentList = NewFamilyMemberService.
                        getNewFamilyMembersByMemberId(FamilyTreeDetailMemberAdd.this.instance, parentid);
                // Only the first record returned for parentid is used.
                NewFamilyMember parentMember = parentList.get(0);
                Intent intentBrother = new Intent(FamilyTreeDetailMemberAdd.this, FamilyTreeDetailMemberEdit.class);
                intentBrother.putExtra("level", parentMember.getLevel());
                intentBrother.putExtra("minLevel", minLevel);
                intentBrother.putExtra("memberId", parentMember.getMemberId());
                intentBrother.putExtra("tag", 5);

                intentBrother.putExtra("subTitle", parentMember.getSubTitle());
                intentBrother.putExtra("isDead", parentMember.getIsDead());
                intentBrother.putExtra("motherid", parentMember.getMotherId());
                intentBrother.putExtra("partnerid", parentMember.getPartnerId());
                intentBrother.putExtra("birthday", parentMember.getBirthDate());
                intentBrother.putExtra("deathdate", parentMember.getDeathDate());
                FamilyTreeDetailMemberAdd.this.startActivity(intentBrother);
                FamilyTreeDetailMemberAdd.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }
            // Same flow as the brother case, but with tag 6.
            case R.id.family_tree_detail_member_add_sister: {//姐妹
                List<NewFamilyMember> list = NewFamilyMemberService.
                        getNewFamilyMembersByMemberId(FamilyTreeDetailMemberAdd.this.instance, parentid);
                NewFamilyMember member = list.get(0);
                Intent intentSister = new Intent(FamilyTreeDetailMemberAdd.this, FamilyTreeDetailMemberEdit.class);
                intentSister.putExtra("level", member.getLevel());
                intentSister.putExtra("minLevel", minLevel);
                intentSister.putExtra("memberId", member.getMemberId());
                intentSister.putExtra("tag", 6);

                intentSister.putExtra("subTitle", member.getSubTitle());
                intentSister.putExtra("isDead", member.getIsDead());
                intentSister.putExtra("motherid", member.getMotherId());
                intentSister.putExtra("partnerid", member.getPartnerId());
                intentSister.putExtra("birthday", member.getBirthDate());
                intentSister.putExtra("deathdate", member.getDeathDate());
                FamilyTreeDetailMemberAdd.this.startActivity(intentSister);
                FamilyTreeDetailMemberAdd.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;

        // Only the first back-key event finishes the screen. Repeats and other keys return false,
        // reporting them unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            FamilyTreeDetailMemberAdd.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

            flag = true;
        }

        return flag;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Counts whole calendar months in the default time zone, ignoring time of day. Example: 20 May
     * to 10 August of the next year gives 12 + 7 - 4 = 15. Because 10 < 20 it drops to 14. A 'to'
     * earlier than 'from' gives zero or a negative count.
     */
    private static int fullMonths(long from, long to) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(from);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(to);
        int months = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
        if (b.get(Calendar.DAY_OF_MONTH) < a.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        return months;
    }

}
