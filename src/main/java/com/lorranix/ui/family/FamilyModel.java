/*
 * Builds one person cell of a family-tree diagram as a view group: it inflates a top/middle, left
 * or right layout, fills the person's name, birthday and portrait, draws connector lines and
 * stacks any spouses beside the person. Each constructor copies member data into fields of
 * FamilyModelBase and then calls initTypeModel, which picks the layout by model type and runs
 * initDownLine, initView, initData and initSpouses in that order. Each step depends on views or
 * fields set by an earlier one. The "family member from" preference ("base" or "myhome") decides
 * which click handlers are attached and hides some lines. Spouse location icons are collected in a
 * map keyed by spouse member id for callers to read.
 */
package com.lorranix.ui.family;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.ui.widget.InfoShowDailog;
import com.lorranix.util.AppLog;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class FamilyModel extends FamilyModelBase {

    /**
     * Read only in initTopOrMid: when false the root is made INVISIBLE, so it still takes its
     * layout space.
     */
    private boolean mVisible = true;// 默认都可见，根据具体情况更改，当只有一个本人的时候不可见
    /**
     * Holds one of the FAMILY_MODEL_* constants and selects the layout, line rules, colours and
     * spouse margins.
     */
    private int mModelType;
    private int mSex;
    /**
     * Compared in initData with the member's user id; when they are equal and non-empty, the cell
     * is styled as the user's own cell.
     */
    private String mMemberId;
    private ImageLoader mImageLoader;
    /**
     * Assigned only in initCommonView, so it exists only for left and right models; addLongLines
     * needs it.
     */
    private LinearLayout mLongLinesLayout;
    /**
     * Supplies the minimum level and the level list used for line visibility and click navigation.
     */
    private FamilyTopDatas mFamilyTopDatas;
    /**
     * Preference store read for the "family member from" value and the dialog flag used by the
     * click handlers.
     */
    private SharePreferenceUtil util = new SharePreferenceUtil(EternalApp.getInstance(),
            "enternal_user_infos");
    /**
     * Cached from the preference in initData; initSpouses and initTopOrMid run later and rely on
     * it being set.
     */
    private String mFamilyMemberFrom;
    /**
     * Maps each spouse's member id to that spouse's location icon frame; a repeated id overwrites
     * the earlier entry.
     */
    private Map<String, FrameLayout> mSpousesViewMap = new HashMap<String, FrameLayout>();

    // 分别代表四种类型的视图 mid 其实准确地说就是顶端
    public static final int FAMILY_MODEL_TOP = 1;
    public static final int FAMILY_MODEL_MID = 2;
    /**
     * Left models get a red background, and addVerticalLines adds no lower lines for them.
     */
    public static final int FAMILY_MODEL_LEFT = 3;
    public static final int FAMILY_MODEL_RIGHT = 4;

    /**
     * Only chains to the superclass; nothing is inflated until one of the other constructors calls
     * initTypeModel.
     */
    public FamilyModel(Context context) {
        super(context);
    }

    /**
     * 本页面调用：地址顶部配偶和子成员父视图的构造方法
     *
     * @param mContext
     * @param name 上一级成员名
     */
    public FamilyModel(Context mContext, String name, String id, int modelType, List<NewFamilyMember> spousesList,
            int childrenNum, int maxSpouseNum) {
        // Takes its values straight from the arguments instead of from a member object, and sets a
        // fixed member id, sex 1 and an associated flag of 0. It leaves mFamilyMember and
        // mFamilyTopDatas unset before initTypeModel runs.
        this(mContext);
        this.mModelType = modelType;
        this.mNameStr = name;
        this.mId = id;
        this.mSpousesList = spousesList;
        this.mChildrenNum = childrenNum;
        this.mMaxSpouseNum = maxSpouseNum;
        this.mMemberId = "132456";
        this.mSex = 1;
        this.mIsAssociated = 0;
        initTypeModel();
    }

    /**
     * 其它视图：如配偶、子成员
     */
    public FamilyModel(Context mContext, int modeType, NewFamilyMember member, int maxSpouseNum,
            FamilyTopDatas familyTopDatas) {
        // Copies all display data from the member; the child count is the size of its children
        // list, or 0 when that list is null. initTypeModel must come last because it reads every
        // field set above.
        this(mContext);
        this.mModelType = modeType;
        this.mFamilyMember = member;
        this.mSex = member.getSex();
        this.mLevel = member.getLevel();
        this.mId = member.getMemberId();
        this.mNameStr = member.getName();
        this.mMemberId = member.getMemberId();
        this.mHeadUrl = member.getHeadPortrait();
        this.mBirthday = member.getBirthDate();
        this.mIsAssociated = member.getAssociated();
        this.mSpousesList = member.getSpousesList();
        this.mChildrenNum = member.getChildrenList() == null ? 0
                : member.getChildrenList().size();
        this.mMaxSpouseNum = maxSpouseNum;
        this.mFamilyTopDatas = familyTopDatas;
        initTypeModel();
    }

    public FamilyModel(Context mContext, int modeType, NewFamilyMember member, int maxSpouseNum,
            boolean isVisible, FamilyTopDatas familyTopDatas) {
        // Same as the previous constructor, but also takes mVisible from isVisible, so the whole
        // cell can be laid out yet hidden.
        this(mContext);
        this.mModelType = modeType;
        this.mFamilyMember = member;
        this.mSex = member.getSex();
        this.mLevel = member.getLevel();
        this.mId = member.getMemberId();
        this.mNameStr = member.getName();
        this.mMemberId = member.getMemberId();
        this.mHeadUrl = member.getHeadPortrait();
        this.mBirthday = member.getBirthDate();
        this.mIsAssociated = member.getAssociated();
        this.mSpousesList = member.getSpousesList();
        this.mChildrenNum = member.getChildrenList() == null ? 0
                : member.getChildrenList().size();
        this.mMaxSpouseNum = maxSpouseNum;
        this.mVisible = isVisible;
        this.mFamilyTopDatas = familyTopDatas;
        initTypeModel();
    }

    /**
     * The person sub-layout is looked up inside the inflated view, so every layout this class
     * inflates must contain family_item_person with these child ids.
     */
    private void initView(View view) {
        LinearLayout personLayout = (LinearLayout) view.findViewById(R.id.family_item_person);
        mPersonLayout = (LinearLayout) personLayout.findViewById(R.id.family_item_person_layout);
        mIsAssociatedIconLayout = (FrameLayout) personLayout
                .findViewById(R.id.family_item_person_isAssociated_layout);
        mHeadIv = (ImageView) personLayout.findViewById(R.id.family_item_person_iv);
        mNameTv = (TextView) personLayout.findViewById(R.id.family_item_person_name_tv);
        mBirthdayTv = (TextView) personLayout.findViewById(R.id.family_item_person_birthday_tv);
        mLocationLayout = (FrameLayout) personLayout
                .findViewById(R.id.family_item_person_location_layout);
    }

    @SuppressLint("NewApi")
    private void initData() {
        // Birthdays are epoch milliseconds passed to Date and formatted as yyyy-MM-dd in the
        // default time zone; a null birthday shows as an empty string.
        mNameTv.setText(mNameStr);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        mBirthdayTv.setText(mBirthday == null ? "" : sdf.format(new Date(mBirthday)));
        // With no portrait URL, a sex value of 1 picks the male default image and any other value
        // picks the female one.
        if (Tool.isStrEmpty(mHeadUrl)) {
            mHeadIv.setImageResource(mFamilyMember.getSex() == 1 ? R.drawable.family_item_person_male_default
                    : R.drawable.family_item_person_female_default);
        } else {
            mImageLoader.DisplayImage(mHeadUrl, mHeadIv, false);
        }
        mFamilyMemberFrom = util.getFamilyMemberFrom();
        AppLog.d("JML", "mFamilyMemberFrom = " + mFamilyMemberFrom);
        // In "base" mode the cell opens member detail or edit screens; in "myhome" mode only
        // associated members other than the logged-in user get the associate dialog handler.
        if ("base".equals(mFamilyMemberFrom)) {
            setLayoutViewOnClickListener(mPersonLayout, mFamilyMember);
        }
        if ("myhome".equals(mFamilyMemberFrom) && 1 == mFamilyMember.getAssociated()
                && !((UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId()
                        .equals(mFamilyMember.getMemberId())))) {
            setAssociateLayoutViewOnClickListener(mPersonLayout, mFamilyMember);
        }

        // The background colour is set in several steps, and later steps win. For example, a left
        // model that is also the user's own cell ends up red, not yellow.
        if (mModelType == FAMILY_MODEL_RIGHT || mModelType == FAMILY_MODEL_MID
                || mModelType == FAMILY_MODEL_TOP) {
            mPersonLayout.setBackgroundColor(mContext.getResources().getColor(R.color.family_blue));
        }

        // 当为本人的时候的颜色改变
        if (mFamilyMember.getUserId().equals(mMemberId) && !"".equals(mMemberId)) {
            mPersonLayout.setBackgroundColor(mContext.getResources().getColor(R.color.family_yellow));
            mIsAssociatedIconLayout.setVisibility(View.GONE);
        }
        if (mModelType == FAMILY_MODEL_LEFT) {
            mPersonLayout.setBackgroundColor(mContext.getResources().getColor(R.color.family_red));
        }
        // The associated icon is hidden when the flag is 0; the own-cell branch above hides it
        // regardless of the flag.
        if (mIsAssociated == 0) {
            mIsAssociatedIconLayout.setVisibility(View.GONE);
        }
    }

    private void initTypeModel() {
        // Each cell creates its own ImageLoader, which initData and initSpouse use for portraits;
        // a type outside the four constants inflates nothing.
        mImageLoader = new ImageLoader(mContext);
        if (mModelType == FAMILY_MODEL_TOP) {
            initTopOrMid(FAMILY_MODEL_TOP);
        } else if (mModelType == FAMILY_MODEL_MID) {
            initTopOrMid(FAMILY_MODEL_MID);
        } else if (mModelType == FAMILY_MODEL_LEFT) {
            initViewLeftOrRight(FAMILY_MODEL_LEFT);
        } else if (mModelType == FAMILY_MODEL_RIGHT) {
            initViewLeftOrRight(FAMILY_MODEL_RIGHT);
        }
    }

    /**
     * 本页面调用:初始化顶端成员父视图与父亲祖父母父视图
     *
     * @param modelType
     */
    @SuppressLint("NewApi")
    private void initTopOrMid(int modelType) {
        // Inflating with attachToRoot true adds the layout to this view and returns this, so the
        // findViewById calls below search this cell.
        View view = LayoutInflater.from(mContext).inflate(R.layout.family_item_mid_or_top, this,
                true);
        mVerticalLinesLayout = (LinearLayout) findViewById(R.id.family_item_mid_up_lines_layout);
        mVerticalDownLinesLayout = (LinearLayout) findViewById(R.id.family_item_mid_down_lines_layout);
        mRoot = (LinearLayout) findViewById(R.id.family_item_mid_root);
        mSpouseShortLine = (ImageView) findViewById(R.id.family_item_mid_spouse_short_line);
        // initDownLine needs the line layouts found above, and initData needs the views from
        // initView; initSpouses needs mRoot and mFamilyMemberFrom, which initData sets.
        initDownLine();
        initView(view);
        initData();
        initSpouses();

        if (!mVisible) {
            mRoot.setVisibility(View.INVISIBLE);
        }

        // In "myhome", a lone spouse whose member id is empty or null gets no connector stub.
        if (null != mSpousesList && 1 == mSpousesList.size() && "myhome".equals(mFamilyMemberFrom)
                && ("".equals(mSpousesList.get(0).getMemberId())
                        || null == mSpousesList.get(0).getMemberId())) {
            mSpouseShortLine.setVisibility(View.INVISIBLE);
        }
        // When the user's stored family list holds exactly one member in "myhome", the upward line
        // is hidden because there is nothing above to connect to.
        List<NewFamilyMember> newFamMemList = NewFamilyMemberService.getNewFamilyMembersByUserId(
                mContext, mFamilyMember.getUserId());
        if (newFamMemList.size() == 1 && "myhome".equals(mFamilyMemberFrom)) {
            mVerticalLinesLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets up connector visibility for the model type. Rules for top/middle models run in order,
     * and a later match overrides an earlier one. Upward lines are hidden one level above the
     * minimum, and at the minimum level in "myhome" or when the member is not the logged-in user.
     * A childless cell at level 0 or below gets an INVISIBLE downward line that keeps its space;
     * at level 2 with no children the line is GONE instead.
     */
    private void initDownLine() {
        if (mModelType == FAMILY_MODEL_TOP || mModelType == FAMILY_MODEL_MID) {
            if (mLevel == mFamilyTopDatas.getMinLevel() - 1) {
                mVerticalLinesLayout.setVisibility(View.INVISIBLE);
            }
            if (mLevel == mFamilyTopDatas.getMinLevel()
                    && "myhome".equals(util.getFamilyMemberFrom())) {
                mVerticalLinesLayout.setVisibility(View.INVISIBLE);
            }
            if (mLevel <= 0 && mChildrenNum == 0) {
                mVerticalDownLinesLayout.setVisibility(View.INVISIBLE);
            }
            if (mLevel > 0 && mChildrenNum == 0) {
                mVerticalDownLinesLayout.setVisibility(View.GONE);
            }
            if (!mFamilyMember.getUserId()
                    .equals(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId())
                    && mLevel == mFamilyTopDatas.getMinLevel()) {
                mVerticalLinesLayout.setVisibility(View.INVISIBLE);
            }

        }
        // Right models show their downward line only when the member has children; left models
        // keep the layout's default.
        if (mModelType == FAMILY_MODEL_RIGHT) {
            if (mChildrenNum > 0) {
                mVerticalDownLinesLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 本页面调用:初始化左侧或右侧成员父视图
     */
    private void initViewLeftOrRight(int type) {
        // Left and right layouts differ only in resource ids, so initCommonView binds the same
        // fields for both; any other type leaves view null.
        View view = null;
        if (type == FAMILY_MODEL_RIGHT) {
            view = initCommonView(R.layout.family_item_son_right,
                    R.id.family_item_son_right_lines_vs,
                    R.id.family_item_son_right_long_lines_layout, R.id.family_item_son_right_root,
                    R.id.family_item_son_right_spouse_short_line,
                    R.id.family_item_son_right_down_line_layout);
        }
        if (type == FAMILY_MODEL_LEFT) {
            view = initCommonView(R.layout.family_item_son_left, R.id.family_item_son_left_line_vs,
                    R.id.family_item_son_left_long_lines_layout, R.id.family_item_son_left_root,
                    R.id.family_item_son_left_spouse_short_line,
                    R.id.family_item_son_left_down_line_layout);
        }
        initDownLine();
        initView(view);
        initData();
        initSpouses();
    }

    /**
     * Builds a vertical column of spouse views inside a FrameLayout and adds it to mRoot with a
     * margin chosen by model type, level, child count and mMaxSpouseNum. Negative top margins pull
     * the column up over the person row so the connectors line up.
     */
    private void initSpouses() {
        mSpousesNum = mSpousesList == null ? 0 : mSpousesList.size();
        // Extra vertical lines keep cells aligned with the widest spouse count in the tree. For
        // example, mMaxSpouseNum 4 adds 2 upper lines, plus 2 lower lines unless the model is
        // left.
        if (mMaxSpouseNum > 2) {
            addVerticalLines(mMaxSpouseNum - 2);
        }
        if (mSpousesNum == 0) {
            mSpouseShortLine.setVisibility(View.INVISIBLE);
        } else if (mSpousesNum != 0) {
            FrameLayout spousesRoot = new FrameLayout(mContext);
            LinearLayout spousesLayout = new LinearLayout(mContext);
            spousesLayout.setOrientation(LinearLayout.VERTICAL);
            spousesRoot.addView(spousesLayout);
            if (mSpousesNum != 1) {
                // With 3 spouses, index 0 gets a corner view with no margin, index 1 a corner view
                // and index 2 a short horizontal view. Indexes 1 and 2 overlap the previous item
                // by half a spouse text height plus half the spouse offset.
                for (int i = 0; i < mSpousesList.size(); i++) {
                    View view = null;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 添加水平线
                    if (i == mSpousesNum - 1) {
                        view = addHorizontalSpouse(mSpousesNum - 1);
                        params.topMargin = -(FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2
                                + FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX / 2);
                    }
                    // 添加拐角线
                    if (i != mSpousesNum - 1) {
                        if (i == 0) {// 加的第一个拐角线不用设置覆盖间隔
                            view = addCornerSpouse(i);
                        } else {
                            view = addCornerSpouse(i);
                            params.topMargin = -(FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2
                                    + FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX / 2);
                        }
                    }
                    spousesLayout.addView(view, params);
                }

                LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // For top/middle cells at level 0 or below, and above level 0 when there are
                // children, the lift grows by one corner segment per extra spouse and one
                // down-line length per extra spouse slot in the tree. Childless cells above level
                // 0 lift only half a person height plus half a spouse height plus the corner
                // segments.
                if (mModelType == FAMILY_MODEL_TOP || mModelType == FAMILY_MODEL_MID) {
                    if (mLevel <= 0) {
                        frameLayoutParams.topMargin = -(FamilyOffSet.HUSBAND_TEXTVIEW_HEIGHT_PX / 2
                                + FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2
                                + (mSpousesNum - 1) * FamilyOffSet.LINE_SPOUSE_CORNER_V_LENGHT_PX
                                + FamilyOffSet.LINE_DOWN_LENGTH_PX * (mMaxSpouseNum - 1)
                                + FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX);
                        AppLog.d("SSS",
                                "frameLayoutParams.topMargin  middddd = "
                                        + frameLayoutParams.topMargin
                                        + FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX
                                                * 2);
                    } else {
                        if (mChildrenNum > 0) {
                            frameLayoutParams.topMargin = -(FamilyOffSet.HUSBAND_TEXTVIEW_HEIGHT_PX
                                    / 2
                                    + FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2
                                    + (mSpousesNum - 1)
                                            * FamilyOffSet.LINE_SPOUSE_CORNER_V_LENGHT_PX
                                    + FamilyOffSet.LINE_DOWN_LENGTH_PX * (mMaxSpouseNum - 1)
                                    + FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX * 2);
                        } else {
                            frameLayoutParams.topMargin = -(FamilyOffSet.HUSBAND_TEXTVIEW_HEIGHT_PX
                                    / 2
                                    + FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2
                                    + (mSpousesNum - 1)
                                            * FamilyOffSet.LINE_SPOUSE_CORNER_V_LENGHT_PX);
                        }
                    }
                }
                if (mModelType == FAMILY_MODEL_LEFT) {
                    setSpouseMargin(frameLayoutParams);
                }
                if (mModelType == FAMILY_MODEL_RIGHT) {
                    // Right models shift the column left past two person widths and two
                    // half-lines. The top margin uses integer arithmetic, so (mSpousesNum - 1)
                    // times the corner length is divided by 2 after the multiplication.
                    frameLayoutParams.leftMargin = -(FamilyOffSet.HUSBAND_TEXTVIEW_WIDTH_PX * 2
                            + FamilyOffSet.LINE_HALF_LENGTH_PX * 2);
                    frameLayoutParams.topMargin = FamilyOffSet.LINE_DOWN_LENGTH_PX
                            * (mMaxSpouseNum - 1)
                            + FamilyOffSet.HUSBAND_TEXTVIEW_HEIGHT_PX / 2
                            - (FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2
                                    + (mSpousesNum - 1)
                                            * FamilyOffSet.LINE_SPOUSE_CORNER_V_LENGHT_PX / 2)
                            - (FamilyOffSet.LINE_HALF_LENGTH_PX
                                    + FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX * 2) * (mSpousesNum - 1)
                            - FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX * 4;
                }
                mRoot.addView(spousesRoot, frameLayoutParams);
            } else if (mSpousesNum == 1) {
                // A single spouse uses index 0, so addHorizontalSpouse inflates the long
                // horizontal variant and hides the short connector stub.
                if ("base".equals(mFamilyMemberFrom)) {
                    View view = addHorizontalSpouse(0);
                    spousesLayout.addView(view);
                }
                // In myhome, a single spouse with an empty or null member id is not inflated, but
                // the empty spouse container is still added with its margins. For any source other
                // than base or myhome, nothing is inflated either.
                if ("myhome".equals(mFamilyMemberFrom)
                        && null != mSpousesList.get(0).getMemberId()
                        && !"".equals(mSpousesList.get(0).getMemberId())) {
                    View view = addHorizontalSpouse(0);
                    spousesLayout.addView(view);
                }
                LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                if (mModelType == FAMILY_MODEL_LEFT) {
                    frameLayoutParams.topMargin = -(FamilyOffSet.HUSBAND_TEXTVIEW_HEIGHT_PX / 2
                            + FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2);
                }
                if (mModelType == FAMILY_MODEL_RIGHT) {
                    // For right models the single-spouse top margin depends on whether the tree
                    // ever has more than one spouse per person.
                    if (mMaxSpouseNum == 1) {
                        frameLayoutParams.topMargin = FamilyOffSet.LINE_DOWN_LENGTH_PX
                                - FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2
                                - FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX * 5
                                - FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX / 2
                                + FamilyOffSet.HUSBAND_TEXTVIEW_HEIGHT_PX / 2;
                    } else {
                        frameLayoutParams.topMargin = FamilyOffSet.HUSBAND_TEXTVIEW_HEIGHT_PX / 2
                                + FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2
                                + FamilyOffSet.LINE_DOWN_LENGTH_PX * (mMaxSpouseNum - 2)
                                - FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX * 12
                                + (mMaxSpouseNum - 2) * FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX / 2
                                - FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX / 2;
                    }
                    frameLayoutParams.leftMargin = -(FamilyOffSet.HUSBAND_TEXTVIEW_WIDTH_PX * 2
                            + FamilyOffSet.LINE_HALF_LENGTH_PX * 2);
                }
                // The level-0 childless case and the fallback case use the same formula, whose
                // last term is (offset / 2) * (mMaxSpouseNum - 3) with integer division. With
                // mMaxSpouseNum 2 the term becomes negative and adds half an offset back. That
                // gives the same result as the mMaxSpouseNum 1 formula: half a spouse height, half
                // a person height, one down-line length and half an offset.
                if (mModelType == FAMILY_MODEL_TOP || mModelType == FAMILY_MODEL_MID) {
                    if (mLevel >= 0 && mChildrenNum == 0) {
                        if (mLevel == 0) {
                            if (mMaxSpouseNum == 1) {
                                frameLayoutParams.topMargin = -(FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2
                                        + FamilyOffSet.HUSBAND_TEXTVIEW_HEIGHT_PX / 2
                                        + FamilyOffSet.LINE_DOWN_LENGTH_PX
                                        + FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX / 2);
                            } else {
                                frameLayoutParams.topMargin = -(FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2
                                        + FamilyOffSet.HUSBAND_TEXTVIEW_HEIGHT_PX / 2
                                        + FamilyOffSet.LINE_DOWN_LENGTH_PX * (mMaxSpouseNum - 1)
                                        + FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX
                                                * (mMaxSpouseNum - 2)
                                        - FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX / 2
                                                * (mMaxSpouseNum - 3));
                            }
                        } else {
                            frameLayoutParams.topMargin = -(FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2
                                    + FamilyOffSet.HUSBAND_TEXTVIEW_HEIGHT_PX / 2);
                        }
                    } else {
                        if (mMaxSpouseNum == 1) {
                            frameLayoutParams.topMargin = -(FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2
                                    + FamilyOffSet.HUSBAND_TEXTVIEW_HEIGHT_PX / 2
                                    + FamilyOffSet.LINE_DOWN_LENGTH_PX
                                    + FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX / 2);
                        } else {
                            frameLayoutParams.topMargin = -(FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2
                                    + FamilyOffSet.HUSBAND_TEXTVIEW_HEIGHT_PX / 2
                                    + FamilyOffSet.LINE_DOWN_LENGTH_PX * (mMaxSpouseNum - 1)
                                    + FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX * (mMaxSpouseNum - 2)
                                    - FamilyOffSet.SPOUSE_OFFSET_LENGTH_PX / 2
                                            * (mMaxSpouseNum - 3));
                        }
                    }
                }
                mRoot.addView(spousesRoot, frameLayoutParams);
            }
        }
    }

    /**
     * Sets a left margin only for right models, and always sets a top margin that lifts the column
     * by half a person height, half a spouse height and one corner segment per extra spouse. A
     * left model therefore gets only the top margin.
     */
    private void setSpouseMargin(LinearLayout.LayoutParams frameLayoutParams) {
        if (mModelType == FAMILY_MODEL_RIGHT) {
            frameLayoutParams.leftMargin = FamilyOffSet.LINE_LONG_LENGTH_PX
                    - FamilyOffSet.WIFE_TEXTVIEW_WIDTH_PX - FamilyOffSet.HUSBAND_TEXTVIEW_WIDTH_PX / 2 - FamilyOffSet.LINE_HALF_LENGTH_PX * 2;
        }
        frameLayoutParams.topMargin = -(FamilyOffSet.HUSBAND_TEXTVIEW_HEIGHT_PX / 2
                + FamilyOffSet.WIFE_TEXTVIEW_HEIGHT_PX / 2
                + (mSpousesNum - 1) * FamilyOffSet.LINE_SPOUSE_CORNER_V_LENGHT_PX);
    }

    /**
     * Corner layouts join spouses above the last one to the vertical spouse connector.
     */
    private View addCornerSpouse(int position) {
        return initSpouse(position, R.layout.family_spouse_item_corner);
    }

    /**
     * Index 0 uses the long horizontal layout and hides the person's short stub, which the long
     * line replaces. Higher indexes, reached only as the last of several spouses, use the short
     * layout.
     */
    private View addHorizontalSpouse(int position) {
        View view = null;
        if (position == 0) {
            mSpouseShortLine.setVisibility(View.INVISIBLE);
            view = initSpouse(position, R.layout.family_spouse_item_horizontal_long);
        } else {
            view = initSpouse(position, R.layout.family_spouse_item_horizontal);
        }
        return view;
    }

    /**
     * 初始化配偶视图
     *
     * @param position
     * @param layoutId 配偶视图Layout
     * @return View
     */
    @SuppressLint("NewApi")
    private View initSpouse(int position, int layoutId) {
        // Inflated without a parent; the caller adds it to the spouse column with its own layout
        // params. position must be a valid index into mSpousesList.
        View view = View.inflate(mContext, layoutId, null);
        LinearLayout spouseLayout = (LinearLayout) view.findViewById(R.id.family_spouse);
        LinearLayout spousePersonLayout = (LinearLayout) spouseLayout
                .findViewById(R.id.family_item_person_layout);
        ImageView spouseHeadIv = (ImageView) spouseLayout.findViewById(R.id.family_item_person_iv);
        TextView spouseNameTv = (TextView) spouseLayout
                .findViewById(R.id.family_item_person_name_tv);
        TextView spouseBirthdayTv = (TextView) spouseLayout
                .findViewById(R.id.family_item_person_birthday_tv);
        FrameLayout spouseIsAssociatedIcon = (FrameLayout) spouseLayout
                .findViewById(R.id.family_item_person_isAssociated_layout);
        FrameLayout spouseLocationIcon = (FrameLayout) spouseLayout
                .findViewById(R.id.family_item_person_location_layout);

        if (Tool.isStrEmpty(mSpousesList.get(position).getHeadPortrait())) {
            spouseHeadIv.setImageResource(mSpousesList.get(position).getSex() == 1 ? R.drawable.family_item_person_male_default
                    : R.drawable.family_item_person_female_default);
        } else {
            mImageLoader.DisplayImage(mSpousesList.get(position).getHeadPortrait(), spouseHeadIv,
                    false);
        }
        spouseNameTv.setText(mSpousesList.get(position).getName());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        spouseBirthdayTv
                .setText(mSpousesList.get(position).getBirthDate() == null ? ""
                        : sdf.format(
                        new Date(mSpousesList.get(position).getBirthDate())));
        // Spouse colour follows the spouse's sex: 1 gives blue, any other value red.
        if (1 == mSpousesList.get(position).getSex()) {
            spousePersonLayout
                    .setBackgroundColor(mContext.getResources().getColor(R.color.family_blue));
        } else {
            spousePersonLayout
                    .setBackgroundColor(mContext.getResources().getColor(R.color.family_red));
        }
        // 关联人信息

        if (mSpousesList.get(position).getAssociated() == 0) {
            spouseIsAssociatedIcon.setVisibility(View.GONE);
        }
        AppLog.d("FFF", "mSpousesList.get(i).sex = " + mSpousesList.get(position).getSex());
        String familyFrom = util.getFamilyMemberFrom();
        // The "base" check reads the preference directly, while the "myhome" check below uses the
        // field cached by initData; both come from the same stored value.
        if ("base".equals(familyFrom)) {
            setLayoutViewOnClickListener(spousePersonLayout, mSpousesList.get(position));
        }

        if ("myhome".equals(mFamilyMemberFrom)
                && 1 == mSpousesList.get(position).getAssociated()) {
            setAssociateLayoutViewOnClickListener(spousePersonLayout, mSpousesList.get(position));
        }
        // Keyed by spouse member id, which may be empty or null for unlinked spouses; HashMap
        // accepts a null key.
        mSpousesViewMap.put(mSpousesList.get(position).getMemberId(), spouseLocationIcon);
        return view;
    }

    private View initCommonView(int layoutId, int verticalLinesLayoutId, int longLinesLayoutId,
            int rootId, int spouseShortLineId, int downLine) {
        // Inflates with attachToRoot true, so the returned view is this cell, and the later
        // lookups search it for the caller's resource ids.
        View view = LayoutInflater.from(mContext).inflate(layoutId, this, true);
        mVerticalLinesLayout = (LinearLayout) findViewById(verticalLinesLayoutId);
        mLongLinesLayout = (LinearLayout) findViewById(longLinesLayoutId);
        mRoot = (LinearLayout) findViewById(rootId);
        mSpouseShortLine = (ImageView) findViewById(spouseShortLineId);
        mVerticalDownLinesLayout = (LinearLayout) findViewById(downLine);
        return view;
    }

    // 设置视图点击事件
    private void setLayoutViewOnClickListener(LinearLayout personLayout,
            NewFamilyMember newFamilyMember) {
        // The member is stored as the view tag and read back in onClick, so one listener class
        // serves both person and spouse views.
        personLayout.setTag(newFamilyMember);
        personLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler runs only when Tool.avoidFastClick(1000L) returns false.
                if (!Tool.avoidFastClick(1000L)) {
                    NewFamilyMember member = (NewFamilyMember) v.getTag();
                    AppLog.d("FFF", "member = " + member.toString());
                    AppLog.d("FFF", "member.getMemberId() = " + member.getMemberId()
                            + "  member.getName() = " + member.getName()
                            + "   member.getSex() = " + member.getSex());
                    AppLog.d("SEA", "mFamilyTopDatas.getMinLevel() = "
                            + mFamilyTopDatas.getMinLevel());
                    // 根据成员信息判断是否跳转以及跳转的页面
                    if ("".equals(member.getMemberId()) && 2 == member.getSex()
                            && Tool.isStrEmpty(member.getPartnerId())) {
                        ToastUtil.shortToast(mContext,
                                getResources().getString(R.string.family_improve_infor));
                    } else if ("".equals(member.getMemberId()) && 2 == member.getSex()
                            && !Tool.isStrEmpty(member.getPartnerId())
                            && (member.getUserId().equals(UserDaoService
                                    .getLoginUser(EternalApp.getInstance()).getUserId()))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "");
                        bundle.putInt("level", member.getLevel());
                        bundle.putInt("minLevel", mFamilyTopDatas.getMinLevel());
                        bundle.putString("memberId", member.getPartnerId());
                        bundle.putInt("sex", 1);
                        Intent intent = new Intent(mContext, FamilyTreeDetailMemberEdit.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    } else if (mContext.getResources().getString(R.string.family_father)
                            .equals(member.getName())
                            && mFamilyTopDatas.getMinLevel() - 1 == mLevel) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "");
                        bundle.putInt("level", mFamilyTopDatas.getMinLevel() - 1);
                        bundle.putInt("minLevel", mFamilyTopDatas.getMinLevel());
                        bundle.putString("memberId",
                                mFamilyTopDatas.getFamilyLevelList().get(0).midMember
                                        .getMemberId());
                        Intent intent = new Intent(mContext, FamilyTreeDetailMemberEdit.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    } else if ((member.getUserId().equals(UserDaoService
                            .getLoginUser(EternalApp.getInstance()).getUserId()))
                            || (member.getAssociated() != 0
                            && !member.getUserId().equals(member.getMemberId()))) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("member", member);
                        bundle.putInt("minLevel", mFamilyTopDatas.getMinLevel());
                        Intent intent = new Intent(mContext, FamilyTreeDetail.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                }
            }
        });
    }

    // 关联人家谱点击
    private void setAssociateLayoutViewOnClickListener(LinearLayout personLayout,
            NewFamilyMember newFamilyMember) {
        personLayout.setTag(newFamilyMember);
        personLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.avoidFastClick(1000L)) {
                    // 关联人为另外一个人的家谱
                    NewFamilyMember member = (NewFamilyMember) v.getTag();
                    // Stored members are looked up for the associated user's id. With none stored
                    // and no network, only a toast is shown, because the associated family tree
                    // cannot be loaded.
                    boolean isOpenDailog = util.getIsOpenDailog();
                    final List<NewFamilyMember> newFamMemList = NewFamilyMemberService
                            .getNewFamilyMembersByUserId(mContext, member.getAssociateUserId());
                    if (newFamMemList.size() == 0 && !Tool.isHaveInternet(mContext)) {
                        ToastUtil.shortToast(mContext, "无网络，暂时无法查看该关联人员的家谱");
                    } else {
                        // When the associate user id equals the member id, the dialog opens only
                        // if the stored flag allows it; otherwise it always opens. Both cases pass
                        // mode 3.
                        if (member.getAssociateUserId().equals(member.getMemberId()) && isOpenDailog) {
                            InfoShowDailog infoShowDailog = new InfoShowDailog(mContext, member, 3);
                            infoShowDailog.show();
                        } else if (!(member.getAssociateUserId().equals(member.getMemberId()))) {
                            InfoShowDailog infoShowDailog = new InfoShowDailog(mContext, member, 3);
                            infoShowDailog.show();
                        }
                    }
                }

            }
        });
    }

    /**
     * Returns the live map, not a copy, so callers see spouses added later and any changes they
     * make affect this cell.
     */
    public Map<String, FrameLayout> getSpousesViewMap() {
        return mSpousesViewMap;
    }

    /**
     * Each iteration adds one vertical line image to the upper line layout and, except for left
     * models, one to the lower layout. Both layouts must already be bound, so this may be called
     * only after inflation.
     */
    public void addVerticalLines(int num) {
        for (int i = 0; i < num; i++) {
            ImageView iconTop = new ImageView(mContext);
            iconTop.setImageResource(R.drawable.line_v);
            mVerticalLinesLayout.addView(iconTop);
            if (mModelType != FAMILY_MODEL_LEFT) {
                ImageView iconDown = new ImageView(mContext);
                iconDown.setImageResource(R.drawable.line_v);
                mVerticalDownLinesLayout.addView(iconDown);
            }
        }
    }

    /**
     * Each long line gets a fixed width of LINE_LONG_LENGTH_PX. It needs mLongLinesLayout, which
     * exists only for left and right models.
     */
    public void addLongLines(int num) {
        for (int i = 0; i < num; i++) {
            ImageView iconLong = new ImageView(mContext);
            iconLong.setLayoutParams(
                    new LinearLayout.LayoutParams(FamilyOffSet.LINE_LONG_LENGTH_PX,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            iconLong.setBackgroundResource(R.drawable.line_long);
            mLongLinesLayout.addView(iconLong);
        }
    }
}
