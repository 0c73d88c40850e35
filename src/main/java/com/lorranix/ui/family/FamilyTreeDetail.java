/*
 * Shows one family-tree member, passed in the launching intent's extras under "member", and lets
 * the logged-in owner change that member's head picture or open add and association screens. Each
 * onResume re-reads the extras, and initData fills the views from the member plus local-store
 * lookups of its mother and parent records. initData also picks which add, association and visit
 * controls show, based on owner, level, minLevel and directLine. The picture path runs getImgFrom,
 * then camera or gallery, onActivityResult, the crop started by startPhotoZoom (request 6), the
 * upload in updateHead, and HttpResponse, which writes the new URL to the local record. The static
 * instance field is non-null only between onCreate and onDestroy, and several store lookups use it
 * as their context.
 */
package com.lorranix.ui.family;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.util.AppLog;
import com.lorranix.util.BitmapUtil;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.RoundedImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on actionBar, context, isRefresh, onclick and HttpRequestByPost, none of which are
 * declared here, so they come from its superclass chain.
 */
public class FamilyTreeDetail extends BaseActivity {

    /**
     * View references are bound once in initView; initData only changes their text, images and
     * visibility.
     */
    private RoundedImageView mFamilyTreeDetailHead;
    private TextView mFamilyTreeDetailName;
    private ImageView mFamilyTreeDetailSex;
    private TextView mFamilyTreeDetailBirthday;
    private TextView mFamilyTreeDetailDeathDate;
    private TextView mFamilyTreeDetailConnection;
    private TextView mFamilyTreeDetailRelation;

    private LinearLayout mFamilyTreeDetailParent;
    private TextView mFamilyTreeDetailFather;
    private TextView mFamilyTreeDetailMother;
    private TextView mFamilyTreeDetailFatherInfo;
    private TextView mFamilyTreeDetailMotherInfo;
    private RelativeLayout mFamilyTreeDetailConnectionAdd;
    private RelativeLayout mFamilyTreeDetailVisit;
    private ImageView mFamilyTreeDetailParentLine;
    private ImageView mRelation;
    private ImageView mNone;
    private TextView mFamilyTreedetailConnectionTxt;

    /**
     * Copies of the member's fields. initData overwrites most of them on each resume, and the
     * click handlers forward them as intent extras.
     */
    private String headUrl = "";
    private String memberId = "";
    private String name = "";
    /**
     * Value 1 selects the male drawables in initData, and any other value selects the female ones;
     * the son/daughter rule tests for 2.
     */
    private int sex;
    private long birthday;
    private long deathdate;
    /**
     * Filled only when the member has a mother id; it is then either the matching record's name or
     * the fallback text.
     */
    private String motherid = "";
    private String userId = "";
    private int level;
    /**
     * Read from the separate "minLevel" extra, not from the member; when level equals it, initData
     * hides the brother and sister buttons.
     */
    private int minLevel;
    /**
     * 1 is treated as a direct-line member in initData; 0 triggers the extra hiding rules for the
     * add row and for son/daughter.
     */
    private int directLine;
    private String nickname = "";
    private int kinrelation;
    private String fathername = "";
    private String mothername = "";
    private String subTitle = "";
    private String motherblood = "";
    /**
     * 1 takes the death branch of the age text; any other value counts age up to today.
     */
    private int isDead;
    /**
     * May be null: initData checks it for null before calling isEmpty on it.
     */
    private String partnerid;
    private int isBirthWarned;
    private int isDeathWarned;
    /**
     * initData calls isEmpty on this value without a null check, so the member must supply a
     * non-null parent id.
     */
    private String parentid;
    /**
     * 1 means associated: it drives the connection label and which screen the connection button
     * opens.
     */
    private int associated;

    private LinearLayout mFamilyTreeDetailMemberAddL;
    private RelativeLayout mFamilyTreeDetailMemberAddSpouse;
    private LinearLayout mFamilyTreeDetailMemberAddSon;
    private LinearLayout mFamilyTreeDetailMemberAddDaughter;
    private LinearLayout mFamilyTreeDetailMemberAddBrother;
    private LinearLayout mFamilyTreeDetailMemberAddSister;

    /**
     * Set in onCreate and cleared in onDestroy; used as the context for store lookups in initData
     * and the brother/sister clicks, and for the upload progress dialog.
     */
    public static FamilyTreeDetail instance;

    private NewFamilyMember member;
    private ImageLoader imageLoader;
    /**
     * Output URI of the camera capture. It is saved across recreation and set back to null once
     * the camera result has been read.
     */
    private Uri imageUri = null;
    /**
     * Last cropped head bitmap. updateHead uploads it, and initData and setLastHead apply it over
     * the loaded image.
     */
    private Bitmap bitmap = null;
    /**
     * The crop request does not use a named constant; it uses the literal 6 in both startPhotoZoom
     * and onActivityResult.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_GALLERY = 2;
    /**
     * Re-read from the intent on every resume so initData always starts from the launch extras.
     */
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The camera URI is restored before the views exist, so a result that arrives after
        // recreation still finds the capture file.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        setContentView(R.layout.new_family_tree_detail);
        // initView must run before initEvent, because initEvent hands the bound views to the click
        // helper. initData is not called here: onResume, which follows onCreate, calls it once
        // imageLoader exists.
        initView();
        initEvent();
        instance = this;
        imageLoader = new ImageLoader(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera output URI if the activity is destroyed while the camera app is
        // in front.
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates; no view state is rebuilt on a configuration change.
        super.onConfigurationChanged(newConfig);
    }

    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume means a head URL saved to the local store by HttpResponse is
        // picked up when the screen comes back.
        bundle = this.getIntent().getExtras();
        initData();
    }

    protected void onDestroy() {
        // Cleared before super so nothing reaches this activity through the static field once it
        // is being destroyed.
        instance = null;
        super.onDestroy();
    }

    public void initView() {
        mFamilyTreeDetailHead = (RoundedImageView) this.findViewById(R.id.family_tree_detail_head);
        mFamilyTreeDetailName = (TextView) this.findViewById(R.id.family_tree_detail_name);
        mFamilyTreeDetailSex = (ImageView) this.findViewById(R.id.family_tree_detail_sex);
        mFamilyTreeDetailBirthday = (TextView) this.findViewById(R.id.family_tree_detail_birthday);
        mFamilyTreeDetailDeathDate = (TextView) this.findViewById(R.id.family_tree_detail_death_date);
        mFamilyTreeDetailConnection = (TextView) this.findViewById(R.id.family_tree_detail_connection);
        mFamilyTreeDetailRelation = (TextView) this.findViewById(R.id.family_tree_detail_relation);
        mFamilyTreeDetailParent = (LinearLayout) this.findViewById(R.id.family_tree_detail_parent);
        mFamilyTreeDetailFather = (TextView) this.findViewById(R.id.family_tree_detail_father);
        mFamilyTreeDetailMother = (TextView)  this.findViewById(R.id.family_tree_detail_mother);
        mFamilyTreeDetailFatherInfo = (TextView) this.findViewById(R.id.family_tree_detail_father_info);
        mFamilyTreeDetailMotherInfo = (TextView) this.findViewById(R.id.family_tree_detail_mother_info);
        mFamilyTreeDetailParentLine = (ImageView) this.findViewById(R.id.family_tree_detail_parent_line);
        mRelation = (ImageView) this.findViewById(R.id.relation);
        mNone = (ImageView) this.findViewById(R.id.none);
        mFamilyTreedetailConnectionTxt = (TextView) this.findViewById(R.id.family_tree_detail_connection_add_txt);

        mFamilyTreeDetailMemberAddL = (LinearLayout) this.findViewById(R.id.family_tree_detail_member_add_l);
        mFamilyTreeDetailMemberAddSpouse = (RelativeLayout) this.findViewById(R.id.family_tree_detail_member_add_spouse);
        mFamilyTreeDetailMemberAddSon = (LinearLayout) this.findViewById(R.id.family_tree_detail_member_add_son);
        mFamilyTreeDetailMemberAddDaughter = (LinearLayout) this.findViewById(R.id.family_tree_detail_member_add_daughter);
        mFamilyTreeDetailMemberAddBrother = (LinearLayout) this.findViewById(R.id.family_tree_detail_member_add_brother);
        mFamilyTreeDetailMemberAddSister = (LinearLayout) this.findViewById(R.id.family_tree_detail_member_add_sister);

        mFamilyTreeDetailConnectionAdd = (RelativeLayout) this.findViewById(R.id.family_tree_detail_connection_add);
        mFamilyTreeDetailVisit = (RelativeLayout) this.findViewById(R.id.family_tree_detail_member_visit);

        // Starts hidden; initData shows it only for another member owned by the logged-in user.
        mFamilyTreeDetailConnectionAdd.setVisibility(View.GONE);
    }

    public void initEvent() {
        // Passes the head view and the seven action views to the inherited onclick helper; onClick
        // below switches on the ids of these same views.
        onclick(mFamilyTreeDetailHead, mFamilyTreeDetailConnectionAdd, mFamilyTreeDetailVisit,
                mFamilyTreeDetailMemberAddSpouse, mFamilyTreeDetailMemberAddSon,
                mFamilyTreeDetailMemberAddDaughter, mFamilyTreeDetailMemberAddBrother, mFamilyTreeDetailMemberAddSister);
    }

    @SuppressLint({"SimpleDateFormat", "NewApi"})
    public void initData() {
        // Without extras nothing is filled in and the views keep their layout content.
        if (bundle != null) {
            member = (NewFamilyMember) bundle.getSerializable("member");
            memberId = member.getMemberId();

            // The stored record is preferred for the head URL because HttpResponse updates the
            // stored record, not the serialized member in the extras.
            List<NewFamilyMember> newFamilyMembers = NewFamilyMemberService.getNewFamilyMembersByMemberId(instance, memberId);
            if (newFamilyMembers.size() > 0) {
                headUrl = newFamilyMembers.get(0).getHeadPortrait();
            } else {
                headUrl = member.getHeadPortrait();
            }

            name = member.getName();
            sex = member.getSex();
            directLine = member.getDirectLine();
            level = member.getLevel();
            minLevel = bundle.getInt("minLevel");
            kinrelation = member.getKinRelation();
            partnerid = member.getPartnerId();
            subTitle = member.getSubTitle();
            motherblood = member.getMotherrelation();
            isDead = member.getIsDead();
            isBirthWarned = member.getIsBirthWarned();
            isDeathWarned = member.getIsDeathWarned();
            birthday = member.getBirthDate();
            motherid = member.getMotherId();
            parentid = member.getParentId();

            AppLog.d("devone", "motherid====" + motherid + "....parentid====" + parentid);
            // With an empty mother id, mothername keeps its previous value ("" on first run). With
            // a mother id but no stored record, it gets the fallback text.
            if (!TextUtils.isEmpty(motherid)) {
                List<NewFamilyMember> members = NewFamilyMemberService.getNewFamilyMembersByMemberId(instance, motherid);
                if (members.size() > 0) {
                    mothername = members.get(0).getName();
                } else {
                    mothername = "未知";
                }
            }

            // Ages are whole years in the default time zone, counted by month and day. Born
            // December 1990 and died January 2000 gives 9. Zero or negative results show as 0.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            // Both age results go into the death-date view; the birthday view shows the formatted
            // birth date in either branch.
            if (isDead == 1) {
                // With no death date, the deathdate field keeps its previous value and the age
                // text is left unchanged.
                if (member.getDeathDate() != null) {
                    deathdate = member.getDeathDate();
                    int d = (Integer.parseInt(formatter.format(deathdate)) -
                            Integer.parseInt(formatter.format(birthday))) / 10000;
                    if (d > 0) {
                        mFamilyTreeDetailDeathDate.setText("享年" + d + "岁");
                    } else {
                        mFamilyTreeDetailDeathDate.setText("享年0岁");
                    }
                }
                mFamilyTreeDetailBirthday.setText(Tool.getDateStr(birthday));
            } else {
                // Counts age up to the current time. For example, born 20000615 and today 20250614
                // gives (20250614 - 20000615) / 10000 = 24.
                int d = (Integer.parseInt(formatter.format(System.currentTimeMillis())) -
                        Integer.parseInt(formatter.format(birthday))) / 10000;

                if (d > 0) {
                    mFamilyTreeDetailDeathDate.setText(String.valueOf(d) + "岁");
                } else {
                    mFamilyTreeDetailDeathDate.setText("0岁");
                }

                mFamilyTreeDetailBirthday.setText(Tool.getDateStr(birthday));

            }

            userId = member.getUserId();
            nickname = member.getNickName();
            associated = member.getAssociated();

            // The sex-specific placeholder is set first so that a loaded image, or the cropped
            // bitmap, replaces it.
            if (sex == 1) {
                mFamilyTreeDetailSex.setImageResource(R.drawable.nan);
                mFamilyTreeDetailHead.setImageResource(R.drawable.family_round_head_nan);
            } else {
                mFamilyTreeDetailSex.setImageResource(R.drawable.nv);
                mFamilyTreeDetailHead.setImageResource(R.drawable.family_round_head_nv);
            }

            if (!TextUtils.isEmpty(headUrl)) {
                imageLoader.DisplayImage(headUrl, mFamilyTreeDetailHead, false);
            }

            // Applied after the loader call so that a head cropped in this activity overrides the
            // URL image, even before the upload has stored a new URL.
            if (bitmap != null) {
                mFamilyTreeDetailHead.setImageBitmap(bitmap);
            }

            AppLog.d("devone", "userId===" + userId + "   UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId()="
                    + UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId() + "     memberId=" + memberId);
            // Three cases. If the member belongs to the logged-in user and its memberId equals
            // that user id, it is the user's own entry. If it belongs to the user but is another
            // member, the connection button shows, labelled by associated. If it is someone else's
            // member, the add row and the connection button are hidden. All branches leave the
            // visit entry hidden.
            if (userId.equals(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId())) {
                if (memberId.equals(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId())) {
                    actionBar.setTitle(R.string.family_tree_detail_member_top_personal_title);
                    mFamilyTreeDetailVisit.setVisibility(View.GONE);
                    mFamilyTreeDetailConnectionAdd.setVisibility(View.GONE);
                } else {
                    actionBar.setTitle(R.string.family_tree_detail_member_top_family_title);
                    mFamilyTreeDetailConnectionAdd.setVisibility(View.VISIBLE);
                    if (associated == 1) {
                        mFamilyTreedetailConnectionTxt.setText("取消关联");
                        mFamilyTreeDetailConnection.setText("已关联");
                        mFamilyTreeDetailVisit.setVisibility(View.GONE);
                    } else {
                        mFamilyTreedetailConnectionTxt.setText("添加关联");
                        mFamilyTreeDetailConnection.setText("未关联");
                        mFamilyTreeDetailVisit.setVisibility(View.GONE);
                    }
                }

            } else {
                if (associated == 1) {
                    mFamilyTreeDetailVisit.setVisibility(View.GONE);
                } else {
                    mFamilyTreeDetailVisit.setVisibility(View.GONE);
                }
                mFamilyTreeDetailMemberAddL.setVisibility(View.GONE);
                mFamilyTreeDetailConnectionAdd.setVisibility(View.GONE);
            }

            AppLog.d("devone", "kinrelation==" + kinrelation
                    + "parentid==" + parentid + "directLine==" + directLine + "partnerid==" + partnerid);
            // Hides the add row when the member has a partner id and either kinrelation is 0, or
            // it has no parent, is not direct line and the partner id is non-empty. For example,
            // parentid "", directLine 0 and partnerid "p1" hides it.
            if(partnerid != null){
                if(kinrelation == 0 || (parentid.isEmpty() && directLine == 0 && !partnerid.isEmpty())){
                    mFamilyTreeDetailMemberAddL.setVisibility(View.GONE);
                }
            }


            // With a parent id, the record found by parentid is placed by its sex. If its sex is
            // 2, it fills the mother line and the other parent fills the father line; otherwise
            // the reverse. subTitle always labels the parentid record's relation and motherblood
            // labels the other parent's.
            if (!parentid.isEmpty()) {
                List<NewFamilyMember> members = NewFamilyMemberService.getNewFamilyMembersByMemberId(instance, parentid);
                // A separate lookup supplies the parent's partners; its first entry is used as the
                // other parent only when this member has no mother id of its own.
                List<NewFamilyMember> mothers = NewFamilyMemberService.getMotherNewFamilyMemberByMemberId(instance, parentid);
                if (members != null && members.size() > 0) {
                    fathername = members.get(0).getName();
                    AppLog.d("devtwo","members.get(0).getSex()=="+members.get(0).getSex());
                    // A parent record with an empty name puts the fallback text in the father line
                    // and father relation, and leaves the mother line as it was.
                    if (fathername == null || fathername.equals("")){
                        mFamilyTreeDetailFather.setText("父亲:" + "未知");
                        mFamilyTreeDetailFatherInfo.setText("关系:" + "未知");
                    }else{
                        if (mothers.size() > 0) {
                            AppLog.d("devthree", "父亲配偶数量不为空");
                            // Sex 2 here swaps the lines: the partner (mothername or the first
                            // partner record) goes under father and the parentid record under
                            // mother.
                            if (members.get(0).getSex() == 2) {
                                AppLog.d("devthree", "父亲为女的");
                                if (TextUtils.isEmpty(motherid)) {
                                    mFamilyTreeDetailFather.setText("父亲:" + mothers.get(0).getName());
                                } else {
                                    mFamilyTreeDetailFather.setText("父亲:" + mothername);
                                }
    
                                mFamilyTreeDetailMother.setText("母亲:" + fathername);
                                if (TextUtils.isEmpty(subTitle)) {
                                    mFamilyTreeDetailMotherInfo.setText("关系:未知");
                                } else {
                                    mFamilyTreeDetailMotherInfo.setText("关系:" + subTitle);
                                }
                                if (TextUtils.isEmpty(motherblood)) {
                                    mFamilyTreeDetailFatherInfo.setText("关系:未知");
                                } else {
                                    mFamilyTreeDetailFatherInfo.setText("关系:" + motherblood);
                                }
                            } else {
                                AppLog.d("devthree", "父亲为女的");
                                mFamilyTreeDetailFather.setText("父亲:" + fathername);
    
                                // Without a mother id, the first partner record is shown and an
                                // empty motherblood gets the "亲生" label. With a mother id,
                                // mothername is shown and an empty motherblood gets the fallback
                                // text.
                                if (TextUtils.isEmpty(motherid)) {
                                    mFamilyTreeDetailMother.setText("母亲:" + mothers.get(0).getName());
                                    if (TextUtils.isEmpty(motherblood)) {
                                        mFamilyTreeDetailMotherInfo.setText("关系:亲生");
                                    } else {
                                        mFamilyTreeDetailMotherInfo.setText("关系:" + motherblood);
                                    }
                                } else {
                                    mFamilyTreeDetailMother.setText("母亲:" + mothername);
                                    if (TextUtils.isEmpty(motherblood)) {
                                        mFamilyTreeDetailMotherInfo.setText("关系:未知");
                                    } else {
                                        mFamilyTreeDetailMotherInfo.setText("关系:" + motherblood);
                                    }
    
                                }
                                if (TextUtils.isEmpty(subTitle)) {
                                    mFamilyTreeDetailFatherInfo.setText("关系:未知");
                                } else {
                                    mFamilyTreeDetailFatherInfo.setText("关系:" + subTitle);
                                }
    
    
                            }
                        } else {
                            AppLog.d("devthree", "配偶数量为空 size===" + members.size());
    
                            // With no partner records, only the parentid record's line is filled
                            // and the opposite line gets the fallback text.
                            if (members.get(0).getSex() == 2) {
                                AppLog.d("devthree", "父亲为女的");
                                mFamilyTreeDetailMother.setText("母亲:" + fathername);
                                if (TextUtils.isEmpty(subTitle)) {
                                    mFamilyTreeDetailMotherInfo.setText("关系:未知");
                                } else {
                                    mFamilyTreeDetailMotherInfo.setText("关系:" + subTitle);
                                }
                                mFamilyTreeDetailFather.setText("父亲:" + "未知");
                                mFamilyTreeDetailFatherInfo.setText("关系:" + "未知");
    
                            } else {
                                AppLog.d("devthree", "父亲为男的");
                                mFamilyTreeDetailFather.setText("父亲:" + fathername);
                                mFamilyTreeDetailFatherInfo.setText("关系:" + subTitle);
                                mFamilyTreeDetailMother.setText("母亲:" + "未知");
                                mFamilyTreeDetailMotherInfo.setText("关系:" + "未知");
    
                            }
                        }
                    }


                } else {
                    mFamilyTreeDetailFather.setText("父亲:" + "未知");
                    mFamilyTreeDetailMother.setText("母亲:" + "未知");
                    mFamilyTreeDetailFatherInfo.setText("关系:" + "未知");
                    mFamilyTreeDetailMotherInfo.setText("关系:" + "未知");
                }

            } else {


                AppLog.d("devone", " level == " + level + "  minlevel==" + minLevel);
                // No parent id. At the smallest level, a direct-line member gets fallback text for
                // both parents. Any other member, at any level, has the parent row replaced by the
                // mNone image and the blood-relation icon.
                if (level == minLevel) {
                    //最小一代隐藏"添加兄弟"、"添加姐妹"按钮
                    mFamilyTreeDetailMemberAddSister.setVisibility(View.GONE);
                    mFamilyTreeDetailMemberAddBrother.setVisibility(View.GONE);

                    if (directLine == 1) {
                        mFamilyTreeDetailFather.setText("父亲:" + "未知");
                        mFamilyTreeDetailMother.setText("母亲:" + "未知");

                        mFamilyTreeDetailMotherInfo.setText("关系:" + "未知");
                        mFamilyTreeDetailFatherInfo.setText("关系:" + "未知");
                    } else {
                        mFamilyTreeDetailParent.setVisibility(View.GONE);
                        mFamilyTreeDetailParentLine.setVisibility(View.GONE);
                        mFamilyTreeDetailMother.setVisibility(View.GONE);
                        mNone.setVisibility(View.VISIBLE);
                        mRelation.setImageResource(R.drawable.blood_relation);
                        // Here subTitle is shown as is, without the label prefix that the fallback
                        // text and the parent branches add.
                        if (subTitle == null || subTitle.equals("")) {
                            mFamilyTreeDetailMotherInfo.setText("关系:" + "未知");
                        } else {
                            mFamilyTreeDetailMotherInfo.setText(subTitle);
                        }
                    }

                } else {
                    mFamilyTreeDetailParent.setVisibility(View.GONE);
                    mFamilyTreeDetailParentLine.setVisibility(View.GONE);
                    mFamilyTreeDetailMother.setVisibility(View.GONE);
                    mNone.setVisibility(View.VISIBLE);
                    mRelation.setImageResource(R.drawable.blood_relation);
                    if (subTitle == null || subTitle.equals("")) {
                        mFamilyTreeDetailMotherInfo.setText("关系:" + "未知");
                    } else {
                        mFamilyTreeDetailMotherInfo.setText(subTitle);
                    }
                }

            }

            mFamilyTreeDetailName.setText(name);
            mFamilyTreeDetailRelation.setText(nickname);

            // Level 2 hides son and daughter whoever owns the member. At other levels they show
            // only when the member's userId equals the logged-in user's id.
            if (2 == level) {
                //第二代隐藏"添加儿子"、"添加女儿"按钮
                mFamilyTreeDetailMemberAddSon.setVisibility(View.GONE);
                mFamilyTreeDetailMemberAddDaughter.setVisibility(View.GONE);
            } else if (userId != null && userId.equals(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId())) {
                mFamilyTreeDetailMemberAddSon.setVisibility(View.VISIBLE);
                mFamilyTreeDetailMemberAddDaughter.setVisibility(View.VISIBLE);
            } else {
                mFamilyTreeDetailMemberAddSon.setVisibility(View.GONE);
                mFamilyTreeDetailMemberAddDaughter.setVisibility(View.GONE);

            }

            // This check runs last so it can override the VISIBLE set above. For example, an owned
            // member at level 3 with sex 2 and directLine 0 is shown at 454 and then hidden here.
            if ((2 == sex && directLine == 0) || (level <= 0 && directLine == 0)) {
                //非直系的女性成员或level<=0的非直系成员隐藏"添加儿子"、"添加女儿"按钮
                mFamilyTreeDetailMemberAddSon.setVisibility(View.GONE);
                mFamilyTreeDetailMemberAddDaughter.setVisibility(View.GONE);
            }

        }
    }

    public void getImgFrom() {
        AppLog.d("devone", "camera");
        // Item index 0 opens the gallery and index 1 the camera; onClick below tests item == 1 for
        // the camera.
        final CharSequence[] items = {"相册", "拍照"};
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Both sources need mounted external storage, because the camera writes
                        // into the user's images directory; otherwise only a toast is shown.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            if (item == 1) {
                                // The capture always goes to the same image.jpg in the logged-in
                                // user's images directory. The URI is kept in imageUri so the
                                // camera result can locate the file.
                                imageUri = Uri.fromFile(new File(new FileDirManager(UserDaoService.getLoginUser(context).getUserId())
                                        .getImagesDir(), "image.jpg"));

                                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
                                        1);

                                startActivityForResult(getImageByCamera, REQUEST_CAMERA);
                            } else {
                                Intent getImage = new Intent(Intent.ACTION_PICK, null);
                                getImage.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                // The gallery result is handled under REQUEST_GALLERY, and only
                                // its data URI is used; it is forwarded to the crop step.
                                getImage.putExtra("return-data", true);
                                startActivityForResult(getImage, REQUEST_GALLERY);
                            }
                        } else {
                            ToastUtil.shortToast(context, "请确认已经插入SD卡");
                        }
                    }
                }).create();
        dlg.show();

    }

    /**
     * resultCode is not checked. Each request is judged only by whether imageUri, data or the
     * returned bitmap is present, and setLastHead restores the previous head when one is missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (imageUri == null) {
                setLastHead();
            } else {
                String imgurl = new FileDirManager(UserDaoService.getLoginUser(context).getUserId())
                        .getImagesDir() + "image.jpg";
                // The rotation is read from a path built by string concatenation of the images
                // directory and "image.jpg". The decode below uses imageUri instead.
                int orientation = Tool.readPictureDegree(imgurl);
                AppLog.d("devthree", "orientation===" + orientation + "   path===" + imgurl
                        + "      imageUri" + imageUri.toString());

                Bitmap photo;
                // A non-zero EXIF rotation is applied to the decoded bitmap so the crop screen
                // receives the photo upright.
                if (Math.abs(orientation) > 0) {
                    photo = BitmapUtil.getBitmapFromUri(FamilyTreeDetail.this, imageUri);
                    photo = Tool.rotaingImageView(orientation, photo);
                } else {
                    photo = BitmapUtil.getBitmapFromUri(FamilyTreeDetail.this, imageUri);

                }
                // The URI is cleared and the temporary file deleted once the bitmap is in memory,
                // so a later camera result with no URI falls back to setLastHead.
                imageUri = null;
                deleteHeadCache();
                if (photo == null) {
                    setLastHead();
                } else {
                    // The photo is inserted into the media store to obtain a content URI for the
                    // crop intent; a null result restores the previous head.
                    String path = MediaStore.Images.Media.insertImage(
                            getContentResolver(), photo, null, null);
                    if (path == null) {
                        setLastHead();
                    } else {
                        startPhotoZoom(Uri.parse(path));
                    }
                }
            }
        } else if (requestCode == REQUEST_GALLERY) {
            if (data != null) {
                try {
                    Uri originalUri = data.getData();
                    // The picked image's URI goes straight to cropping; any exception is only
                    // printed and leaves the head unchanged.
                    startPhotoZoom(originalUri);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                setLastHead();
            }
        } else if (requestCode == 6) {
            if (data != null) {
                // The crop returns its 320x320 bitmap in the "data" extra; it is stored before the
                // delayed runnable so setLastHead and initData can apply it again.
                bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    // After a 500 ms delay the bitmap is applied and the upload starts, so
                    // updateHead runs on the UI thread.
                    mFamilyTreeDetailHead.postDelayed(new Runnable() {
                        public void run() {
                            mFamilyTreeDetailHead.setImageBitmap(bitmap);
                            updateHead();
                        }
                    }, 500);

                } else {
                    setLastHead();
                }
            } else {
                setLastHead();
            }
        }
    }

    /**
     * Removes the shared capture file if present; it is called after the camera photo has been
     * decoded.
     */
    public void deleteHeadCache() {
        File headFile = new File(new FileDirManager(UserDaoService.getLoginUser(context).getUserId())
                .getImagesDir(), "image.jpg");
        if (headFile.exists()) {
            headFile.delete();
        }
    }

    /**
     * Re-applies the last cropped bitmap after 500 ms. With no bitmap yet, it does nothing and the
     * head keeps whatever initData set.
     */
    public void setLastHead() {
        if (bitmap != null) {
            mFamilyTreeDetailHead.postDelayed(new Runnable() {
                public void run() {
                    mFamilyTreeDetailHead.setImageBitmap(bitmap);
                }
            }, 500);
        }
    }

    /**
     * Requests a square 1:1 crop scaled to 320x320 and returned as data, not as a file. The result
     * comes back under request code 6.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        int size = 320;
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 6);
    }

    public void updateHead() {
        // The progress dialog stays up until HttpResponse or HttpResponseError closes it.
        Tool.ShowSmallProgressDialog(instance, "头像上传中...", true);
        WebParameters params = new WebParameters();
        params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
        params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
        params.add("memberid", memberId);
        // The cropped bitmap is sent with the user's token, server auth and memberid; the reply is
        // routed by FAMILY_MEMBER_HEAD_EDIT.
        params.setBitmap(bitmap);
        params.add("content-type", "image/*");
        HttpRequestByPost("family/uploadHeadImage",
                params, HttpRequestID.FAMILY_MEMBER_HEAD_EDIT);
    }

    /**
     * Only a response with success equal to 1 updates the head; any other response is reported as
     * a failed upload.
     */
    @Override
    public void HttpResponse(String jsonString, HttpRequestID requestID) {
        if (HttpRequestID.FAMILY_MEMBER_HEAD_EDIT == requestID) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.getInt("success") == 1) {
                    // headUrl changes only after success and data.headPortrait parse. On failure
                    // it still holds the earlier URL that the error handler reloads.
                    headUrl = jsonObject.getJSONObject("data").getString("headPortrait");
                    // Only the first stored record for this memberId is updated, so the lookup
                    // must return at least one record.
                    NewFamilyMember mem = NewFamilyMemberService.getNewFamilyMembersByMemberId(this, memberId).get(0);
                    mem.setHeadPortrait(headUrl);
                    NewFamilyMemberService.updateNewFamilyMember(this, mem);
                    // The flag, the dialog and the toast are handled on the UI thread because the
                    // response may arrive on another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            Tool.closeSMallProgressDialog();
                            ToastUtil.shortToast(context, "头像上传成功！");
                        }
                    });

                } else {
                    HttpResponseError(0, requestID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply is handled like a failed upload: the dialog closes and the
                // earlier head URL is displayed again.
                HttpResponseError(0, requestID);
            }

        }
    }

    @Override
    public void HttpResponseError(int code, HttpRequestID requestID) {
        if (HttpRequestID.FAMILY_MEMBER_HEAD_EDIT == requestID) {
            Tool.closeSMallProgressDialog();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.shortToast(FamilyTreeDetail.this, "头像上传失败！");
                    // Re-displays headUrl, replacing the bitmap that was already shown before the
                    // upload.
                    imageLoader.DisplayImage(headUrl, mFamilyTreeDetailHead, true);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Every case first checks Tool.avoidFastClick(800). All cases except the head also stop
        // with a toast when Tool.getNetWorkType reports 0.
        switch (v.getId()) {
            case R.id.family_tree_detail_head:
                if (!Tool.avoidFastClick(800)) {

                    // Only members owned by the logged-in user open the picture source dialog.
                    if (userId.equals(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId())) {
                        getImgFrom();
                    }
                }
                break;
            case R.id.family_tree_detail_connection_add:
                if (!Tool.avoidFastClick(800)) {

                    if (Tool.getNetWorkType(this) == 0) {
                        ToastUtil.shortToast(this, "网络不给力！");
                    } else {
                        // Associated members get the cancel dialog for this memberId; others open
                        // the association screen with userId and memberId.
                        if (associated == 1) {
                            Tool tool = new Tool();
                            tool.showCancleConnectionDialog(this, memberId);
                        } else {
                            Intent intentConnectionAdd = new Intent(this, FamilyTreeDetailMemberConnectionAdd.class);
                            intentConnectionAdd.putExtra("userId", userId);
                            intentConnectionAdd.putExtra("memberId", memberId);
                            startActivity(intentConnectionAdd);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }

                    }
                }
                break;
            case R.id.family_tree_detail_member_visit:
                if (!Tool.avoidFastClick(800)) {

                    if (Tool.getNetWorkType(this) == 0) {
                        ToastUtil.shortToast(this, "网络不给力！");
                    } else {
                        Intent intentMemberVisit = new Intent(this, NewFamilyTreeActivity.class);
                        Bundle bundle = new Bundle();
                        // The member from the extras is passed on with from set to "base".
                        bundle.putSerializable("member", member);
                        bundle.putString("from", "base");
                        intentMemberVisit.putExtras(bundle);
                        startActivity(intentMemberVisit);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    }
                }
                break;
            case R.id.family_tree_detail_member_add_spouse:
                if (!Tool.avoidFastClick(800)) {

                    if (Tool.getNetWorkType(this) == 0) {
                        ToastUtil.shortToast(this, "网络不给力！");
                    } else {
                            // Tag 0. This case also forwards sex and directLine, which the son and
                            // daughter cases (tags 1 and 2) leave out.
                            Intent intentSpouse = new Intent(this, FamilyTreeDetailMemberEdit.class);
                            intentSpouse.putExtra("level", level);
                            intentSpouse.putExtra("minLevel", minLevel);
                            intentSpouse.putExtra("memberId", memberId);
                            intentSpouse.putExtra("sex", sex);
                            intentSpouse.putExtra("tag", 0);
                            intentSpouse.putExtra("directLine", directLine);
                            intentSpouse.putExtra("subTitle", subTitle);
                            intentSpouse.putExtra("isDead", isDead);
                            intentSpouse.putExtra("motherid", motherid);
                            intentSpouse.putExtra("partnerid", partnerid);
                            intentSpouse.putExtra("birthday", birthday);
                            intentSpouse.putExtra("deathdate", deathdate);
                            startActivity(intentSpouse);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
                break;
            case R.id.family_tree_detail_member_add_son:
                if (!Tool.avoidFastClick(800)) {

                    if (Tool.getNetWorkType(this) == 0) {
                        ToastUtil.shortToast(this, "网络不给力！");
                    } else {
                        Intent intentSon = new Intent(this, FamilyTreeDetailMemberEdit.class);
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
                        startActivity(intentSon);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
                break;
            case R.id.family_tree_detail_member_add_daughter:
                if (!Tool.avoidFastClick(800)) {

                    if (Tool.getNetWorkType(this) == 0) {
                        ToastUtil.shortToast(this, "网络不给力！");
                    } else {
                        Intent intentDaughter = new Intent(this, FamilyTreeDetailMemberEdit.class);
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
                        startActivity(intentDaughter);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
                break;
            case R.id.family_tree_detail_member_add_brother:
                if (!Tool.avoidFastClick(800)) {

                    if (Tool.getNetWorkType(this) == 0) {
                        ToastUtil.shortToast(this, "网络不给力！");
                    } else {


                        // The brother and sister cases (tags 5 and 6) forward the parent record's
                        // level, id and dates instead of this member's, so they need a stored
                        // record for parentid. This local variable shadows the member field.
                        NewFamilyMember member = NewFamilyMemberService.getNewFamilyMembersByMemberId(instance, parentid).get(0);

                        Intent intentBrother = new Intent(this, FamilyTreeDetailMemberEdit.class);
                        intentBrother.putExtra("level", member.getLevel());
                        intentBrother.putExtra("minLevel", minLevel);
                        intentBrother.putExtra("memberId", member.getMemberId());
                        intentBrother.putExtra("tag", 5);
                        intentBrother.putExtra("subTitle", member.getSubTitle());
                        intentBrother.putExtra("isDead", member.getIsDead());
                        intentBrother.putExtra("motherid", member.getMotherId());
                        intentBrother.putExtra("partnerid", member.getPartnerId());
                        intentBrother.putExtra("birthday", member.getBirthDate());
                        intentBrother.putExtra("deathdate", member.getDeathDate());
                        startActivity(intentBrother);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
                break;
            case R.id.family_tree_detail_member_add_sister:
                if (!Tool.avoidFastClick(800)) {

                    if (Tool.getNetWorkType(this) == 0) {
                        ToastUtil.shortToast(this, "网络不给力！");
                    } else {
                        NewFamilyMember member = NewFamilyMemberService.getNewFamilyMembersByMemberId(instance, parentid).get(0);

                        Intent intentSister = new Intent(this, FamilyTreeDetailMemberEdit.class);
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
                        startActivity(intentSister);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
                break;

        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when the member's userId equals the logged-in user's id, so
        // action_add exists only for the owner's members.
        if (userId.equals(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId())) {
            getSupportMenuInflater().inflate(R.menu.base_menu, menu);
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isAction = true;
        // Opens the edit screen with tag 4 and the full set of fields copied in initData,
        // including the birth and death warning flags.
        if (item.getItemId() == R.id.action_add) {
            if (!Tool.avoidFastClick(800)) {

                if (Tool.getNetWorkType(this) == 0) {
                    ToastUtil.shortToast(this, "网络不给力！");
                } else {
                    Intent intent = new Intent(this, FamilyTreeDetailMemberEdit.class);
                    intent.putExtra("name", name);
                    intent.putExtra("sex", sex);
                    intent.putExtra("headUrl", headUrl);
                    intent.putExtra("birthday", birthday);
                    intent.putExtra("deathdate", deathdate);
                    intent.putExtra("userId", userId);
                    intent.putExtra("memberId", memberId);
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("mothername", mothername);
                    intent.putExtra("motherblood", motherblood);
                    intent.putExtra("directLine", directLine);
                    intent.putExtra("subTitle", subTitle);
                    intent.putExtra("isDead", isDead);
                    intent.putExtra("birthWarned", isBirthWarned);
                    intent.putExtra("deathWarned", isDeathWarned);
                    intent.putExtra("level", level);
                    intent.putExtra("minLevel", minLevel);
                    intent.putExtra("motherid", motherid);
                    intent.putExtra("partnerid", partnerid);
                    intent.putExtra("parentid", parentid);
                    intent.putExtra("tag", 4);

                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        } else if (item.getItemId() == android.R.id.home) {
            if (!Tool.avoidFastClick(800)) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        } else {
            // Items other than add and home fall through to the superclass, and its result is
            // returned.
            isAction = super.onOptionsItemSelected(item);
        }

        return isAction;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When Tool.avoidFastClick(800) returns true the key is consumed without finishing.
            // Otherwise the activity finishes with the right-slide animation and the event still
            // goes to the superclass.
            if (!Tool.avoidFastClick(800)) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
