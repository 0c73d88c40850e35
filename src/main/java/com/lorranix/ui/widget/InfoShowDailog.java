/*
 * Shows a title-less dialog in one of four modes chosen by an int type. The register and lock
 * modes share one layout and relabel or hide its rows, while the family mode inflates a member
 * card. Each constructor only stores its strings or a member. onCreate inflates the layout, then
 * initView looks up the views, initData fills whichever exist, and initEvent wires the clicks. OK
 * buttons call the InfoDialogOnClickListener and then dismiss. The family card's buttons write
 * values through SharePreferenceUtil, start another activity and finish the live tree and home
 * screen instances.
 */
package com.lorranix.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.ui.family.NewFamilyTreeActivity;
import com.lorranix.ui.more.MyHomeActivity;
import com.lorranix.util.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class InfoShowDailog extends Dialog {

	/**
	 * Mode values stored in mType. initData switches on the first three, and onCreate uses the
	 * family one to pick the member-card layout.
	 */
	public static final int DAILOG_REGISTER = 0;
	public static final int DAILOG_LOCK_ACCESS = 1;
	public static final int DAILOG_LOCK_SUCESS = 2;
	public static final int DAILOG_FAMILY_SHOW = 3;

	private Context mContext;
	private TextView mTitleTv, mUserNameTitleTv, mPassWordTitleTv,
			mRealNameTitleTv, mSidTitleTv;
	private TextView mUserNameContentTv, mPassWordContentTv,
			mRealNameContentTv, mSidContentTv;
	private Button mCancelBtn, mOKBtn;
	private String mUserNameStr, mPassWordStr, mRealNameStr, mSidStr;
	private LinearLayout mLockAccessLayout;
	private TextView mLockTitleTv;
	private int mType;
	private Button mOKCenterBtn;
	private InfoDialogOnClickListener mDialogOnClickListener;
	private ImageView mCloseIv, mSexIv, mHeadIv;
	private TextView mNameTv, mAgeTv, mBirthdayTv, mCallTv, mMotherTv,
			mIdentityTv;
	private NewFamilyMember familyMember;
	private ImageLoader mImageLoader;
	private Button mVisitFamilyTreeBtn;
	private LinearLayout mVisitTreeLayout, mVisitHomeLayout;
	private Button mVisitHomeBtn;

	/**
	 * Register mode: the four strings fill the four content rows. This constructor and the next
	 * two leave mContext unset; only the member constructor stores it.
	 */
	public InfoShowDailog(Context context, String userNameStr,
			String passWordStr, String realNameStr, String sid, int type) {
		super(context);
		this.mUserNameStr = userNameStr;
		this.mPassWordStr = passWordStr;
		this.mRealNameStr = realNameStr;
		this.mSidStr = sid;
		this.mType = type;
	}

	/**
	 * Lock-access mode: the three strings fill rows that initData relabels from string resources,
	 * and the sid row is hidden.
	 */
	public InfoShowDailog(Context context, String userNameStr,
			String passWordStr, String realNameStr, int type) {
		super(context);
		this.mUserNameStr = userNameStr;
		this.mPassWordStr = passWordStr;
		this.mRealNameStr = realNameStr;
		this.mType = type;
	}

	/**
	 * Lock-success mode needs only one value, which is shown in the first row.
	 */
	public InfoShowDailog(Context context, String userNameStr, int type) {
		super(context);
		this.mUserNameStr = userNameStr;
		this.mType = type;
	}

	/**
	 * Member-card mode. initFamilyData reads every displayed field from this member, and the card
	 * buttons pass it on to the activity they start.
	 */
	public InfoShowDailog(Context context, NewFamilyMember newFamilyMember,
			int type) {
		super(context);
		this.mContext = context;
		this.familyMember = newFamilyMember;
		this.mType = type;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (mType == DAILOG_FAMILY_SHOW) {
			setContentView(R.layout.family_associate_show);
		} else {
			setContentView(R.layout.register_diaolog);

		}
		// Views must be found before initData fills them and initEvent wires them. Ids missing
		// from the inflated layout come back null, and the null checks in initEvent rely on that.
		initView();
		initData();
		initEvent();
	}

	/**
	 * Looks up ids from both layouts at once, so any field whose id the current layout lacks stays
	 * null.
	 */
	private void initView() {
		mLockAccessLayout = (LinearLayout) findViewById(R.id.lock_title_layout);
		mLockTitleTv = (TextView) findViewById(R.id.lock_title_tv);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mUserNameTitleTv = (TextView) findViewById(R.id.name_title_tv);
		mPassWordTitleTv = (TextView) findViewById(R.id.password_title_tv);
		mRealNameTitleTv = (TextView) findViewById(R.id.realname_title_tv);
		mSidTitleTv = (TextView) findViewById(R.id.sid_title_tv);
		mUserNameContentTv = (TextView) findViewById(R.id.name_content_tv);
		mPassWordContentTv = (TextView) findViewById(R.id.password_content_tv);
		mRealNameContentTv = (TextView) findViewById(R.id.realname_content_tv);
		mSidContentTv = (TextView) findViewById(R.id.sid_content_tv);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		mOKBtn = (Button) findViewById(R.id.ok_btn);
		mOKCenterBtn = (Button) findViewById(R.id.ok_center_btn);
		mHeadIv = (ImageView) findViewById(R.id.famliy_associate_head_iv);
		mCloseIv = (ImageView) findViewById(R.id.family_close_iv);
		mNameTv = (TextView) findViewById(R.id.family_associate_name_tv);
		mSexIv = (ImageView) findViewById(R.id.family_associate_sex_iv);
		mAgeTv = (TextView) findViewById(R.id.family_associate_age_tv);
		mBirthdayTv = (TextView) findViewById(R.id.family_associate_birthday_tv);
		mMotherTv = (TextView) findViewById(R.id.family_associate_mother_tv);
		mIdentityTv = (TextView) findViewById(R.id.family_associate_identity_tv);
		mCallTv = (TextView) findViewById(R.id.family_associate_call_tv);
		mVisitFamilyTreeBtn = (Button) findViewById(R.id.family_visit_family_tree_btn);
		mVisitHomeBtn = (Button) findViewById(R.id.family_visit_home_btn);
		mVisitTreeLayout = (LinearLayout) findViewById(R.id.family_visit_tree_layout);
		mVisitHomeLayout = (LinearLayout) findViewById(R.id.family_visit_home_layout);
	}

	private void initEvent() {
		// Shared by both family card handlers below, which write flags through it before
		// launching.
		final SharePreferenceUtil util = new SharePreferenceUtil(mContext,
				"enternal_user_infos");

		if (mCancelBtn != null) {
			mCancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		if (mOKBtn != null) {
			mOKBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is called without a null check, so setInfoDialogOnClickListener
					// must be called before this button, or the centered one, is tapped.
					mDialogOnClickListener.onclick();
					dismiss();
				}
			});
		}

		if (mOKCenterBtn != null) {
			mOKCenterBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogOnClickListener.onclick();
					dismiss();
				}
			});
		}

		if (mType != DAILOG_FAMILY_SHOW) // 以下控件只在家人卡片布局里
			return;
		mVisitFamilyTreeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the dialog as open and the source as myhome, then passes the same source
				// and the member in the intent extras.
				util.setIsOpenDailog(true);
				util.setFamilyMemberFrom("myhome");
				Intent intent = new Intent(mContext,
						NewFamilyTreeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "myhome");
				bundle.putSerializable("member", familyMember);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				InfoShowDailog.this.dismiss();
				// Finishes the tree activity held in the static instance after the new one has
				// been started, so the old tree screen is closed.
				NewFamilyTreeActivity.mInstance.finish();
			}
		});

		mVisitHomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the open-dialog flag and finishes the current home screen, then
				// relaunches it with this member and type other. The tree screen is finished too,
				// so both earlier screens close.
				util.setIsOpenDailog(false);
				MyHomeActivity.instance.finish();
				Intent intent = new Intent(mContext, MyHomeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("familymember", familyMember);
				bundle.putString("type", "other");
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				InfoShowDailog.this.dismiss();
				NewFamilyTreeActivity.mInstance.finish();
			}
		});

		mCloseIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InfoShowDailog.this.dismiss();
			}
		});
	}

	private void initData() {
		// Checking mType first keeps this from touching familyMember, which is null in the other
		// modes. The tree entry is hidden when the member id equals the associated user id.
		if (mType == DAILOG_FAMILY_SHOW && familyMember.getMemberId().equals(familyMember.getAssociateUserId())) {
			mVisitTreeLayout.setVisibility(View.GONE);
		}
		if (mType == DAILOG_FAMILY_SHOW) // 只有家人卡片有家人的控件和数据
			initFamilyData();
		// The family mode has no case here, so its card is filled only by initFamilyData.
		switch (mType) {
		case DAILOG_REGISTER:
			mUserNameContentTv.setText(mUserNameStr);
			mPassWordContentTv.setText(mPassWordStr);
			mRealNameContentTv.setText(mRealNameStr);
			mSidContentTv.setText(mSidStr);

			break;
		case DAILOG_LOCK_ACCESS:
			// Reuses the register rows under new labels. Each value gets a fullwidth colon prefix,
			// which the register case does not add.
			mLockAccessLayout.setVisibility(View.VISIBLE);
			mTitleTv.setText(R.string.lock_access);
			mUserNameTitleTv.setText(R.string.name);
			mPassWordTitleTv.setText(R.string.phone);
			mRealNameTitleTv.setText(R.string.address2);
			mUserNameContentTv.setText("：" + mUserNameStr);
			mPassWordContentTv.setText("：" + mPassWordStr);
			mRealNameContentTv.setText("：" + mRealNameStr);
			mSidTitleTv.setVisibility(View.GONE);
			mSidContentTv.setVisibility(View.GONE);
			break;
		case DAILOG_LOCK_SUCESS:
			// Only the first row stays. The paired cancel and OK buttons are hidden in favour of
			// the centered OK button, which also calls the listener.
			mLockAccessLayout.setVisibility(View.VISIBLE);
			mOKCenterBtn.setVisibility(View.VISIBLE);
			mLockTitleTv.setText(R.string.lock_sucess_title);
			mTitleTv.setText(R.string.lock_sucess);
			mUserNameTitleTv.setText(R.string.memory_code2);
			mUserNameContentTv.setText(mUserNameStr);
			mCancelBtn.setVisibility(View.GONE);
			mOKBtn.setVisibility(View.GONE);
			mPassWordContentTv.setVisibility(View.GONE);
			mRealNameContentTv.setVisibility(View.GONE);
			mSidContentTv.setVisibility(View.GONE);
			mPassWordTitleTv.setVisibility(View.GONE);
			mRealNameTitleTv.setVisibility(View.GONE);
			mSidTitleTv.setVisibility(View.GONE);
			break;

		}

	}

	private void initFamilyData() {
		// A new ImageLoader is created each time the card is filled, and it loads the portrait
		// into the head view.
		mImageLoader = new ImageLoader(mContext);
		mImageLoader.DisplayImage(familyMember.getHeadPortrait(), mHeadIv,
				false);
		mNameTv.setText(familyMember.getName());
		// Sex 1 selects the male icon; every other value, including 0, selects the female one.
		if (1 == familyMember.getSex())
			mSexIv.setImageResource(R.drawable.male);
		else
			mSexIv.setImageResource(R.drawable.female);
		// Age is in whole years, counted by month and day: 30 years after the birth year shows 29
		// until the birthday. For a dead member the death date replaces today.
		int age = 0;
		// Dates become yyyyMMdd integers. For example, 20240315 - 19940316 = 299999, and integer
		// division by 10000 gives 29.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		if (1 == familyMember.getIsDead()) {
			age = (Integer.parseInt(sdf.format(familyMember.getDeathDate()))
					- Integer
							.parseInt(sdf.format(familyMember.getBirthDate()))) / 10000;
		} else {
			age = (Integer
					.parseInt(sdf.format(System.currentTimeMillis()))
					- Integer
							.parseInt(sdf.format(familyMember.getBirthDate()))) / 10000;
		}
		mAgeTv.setText(age + "岁");

		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");

		mBirthdayTv.setText(date.format(familyMember.getBirthDate()));

		// An empty or null mother id shows the unknown placeholder. Otherwise the mother is looked
		// up by member id and the first match's name is shown, or the placeholder if none matches.
		if ("".equals(familyMember.getMotherId())
				|| familyMember.getMotherId() == null) {
			mMotherTv.setText("母亲:未知");
		} else {
			List<NewFamilyMember> list = NewFamilyMemberService
					.getNewFamilyMembersByMemberId(mContext,
							familyMember.getMotherId());

			mMotherTv.setText("母亲:" + (list.isEmpty() ? "未知" : list.get(0).getName()));
		}

		// An empty or null subtitle or nickname maps to the placeholder.
		mIdentityTv.setText("身份:"
				+ ((familyMember.getSubTitle() == null || "".equals(familyMember.getSubTitle())) ? "未知" : familyMember
						.getSubTitle()));
		mCallTv.setText("称呼:"
				+ ((familyMember.getNickName() == null || "".equals(familyMember.getNickName())) ? "未知"
						: familyMember.getNickName()));
		mVisitFamilyTreeBtn.setText("查看" + familyMember.getName() + "的家谱");
		mVisitHomeBtn.setText("查看" + familyMember.getName() + "的家园");

	}

	/**
	 * Receives taps on the OK and centered OK buttons only. The cancel button and the family card
	 * buttons do not call it.
	 */
	public void setInfoDialogOnClickListener(InfoDialogOnClickListener l) {
		mDialogOnClickListener = l;
	}

	public interface InfoDialogOnClickListener {
		public void onclick();
	}
}
