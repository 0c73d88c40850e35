/*
 * Base LinearLayout for one person's box in the family tree view. It holds the member, values for
 * display (name, head image URL, birthday, level, association state, spouse and child counts) and
 * the views and line layouts that subclasses fill. Both constructors only store the context, and
 * the second one also stores the member. No views are created here, so every view field stays null
 * until it is set.
 */
package com.lorranix.ui.family;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorranix.db.bean.NewFamilyMember;

import java.util.List;

/**
 * 家人关系基本类
 */

public class FamilyModelBase extends LinearLayout {

    // 本人的 ID
    public String mId;

    public int mMaxSpouseNum;// 得到的这个级别中配偶的最大数
    public int mSpousesNum;// 配偶的数量
    public int mChildrenNum;// 子女的数量

    public int mLevel;

    public int mIsAssociated; // 表示是否为已关联

    public String mNameStr;
    public String mHeadUrl;
    public Long mBirthday;

    // 本人实体
    public NewFamilyMember mFamilyMember;

    // 根layout
    public LinearLayout mRoot;
    // ============ 表示该人的信息
    public LinearLayout mPersonLayout;
    public ImageView mHeadIv;
    public TextView mBirthdayTv;
    public TextView mNameTv;
    public FrameLayout mIsAssociatedIconLayout;

    // 下垂直线布局,用来存放子女
    public LinearLayout mVerticalDownLinesLayout;
    // 上垂直线布局用来存放父母
    public LinearLayout mVerticalLinesLayout;

    // 配偶的本人实体
    public List<NewFamilyMember> mSpousesList;
    public List<NewFamilyMember> mChildren;

    // 其他变量
    public Context mContext;

    public FrameLayout mLocationLayout;
    public ImageView mSpouseShortLine;

    public FamilyModelBase(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Stores only the member reference; mNameStr, mHeadUrl, mBirthday and the counts are not
     * filled from it here.
     */
    public FamilyModelBase(Context context, NewFamilyMember familyMember) {
        super(context);
        mContext = context;
        this.mFamilyMember = familyMember;
    }

}
