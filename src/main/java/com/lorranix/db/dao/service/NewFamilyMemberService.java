/*
 * Static facade over NewFamilyDao: each method builds a fresh dao from the given Context and
 * forwards its arguments, returning whatever the dao returns. The only method with its own logic,
 * dealWithFamilyMember, turns a flat member list into a FamilyTopDatas. It first finds the level
 * range, then attaches spouses and children to each member through the lists that member's getters
 * return. Last, it builds one FamilyEachLevel row per level. It changes the member objects it is
 * given, not copies of them.
 */
package com.lorranix.db.dao.service;

import android.content.Context;

import com.lorranix.db.bean.AlarmBean;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.dao.NewFamilyDao;
import com.lorranix.ui.family.FamilyEachLevel;
import com.lorranix.ui.family.FamilyTopDatas;
import com.lorranix.util.AppLog;
import com.lorranix.util.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 家谱的Service
 *
 */
public class NewFamilyMemberService {

    public static void saveToDB(Context context, List<NewFamilyMember> newFamilys) {
        NewFamilyDao dao = new NewFamilyDao(context);
        dao.saveToDB(newFamilys);
    }

    public static List<NewFamilyMember> getNewFamilyMembersByUserId(Context context,
            String uid) {
        NewFamilyDao dao = new NewFamilyDao(context);

        return dao.getNewFamilyMembersByUserId(uid);
    }

    public static List<NewFamilyMember> getAssociateUserIdList(Context context,
            String uid) {
        NewFamilyDao dao = new NewFamilyDao(context);
        return dao.getAssociateUserIdList(uid);
    }

    public static List<NewFamilyMember> getAllNewFamilyMembersImages(Context context, String uid) {
        NewFamilyDao dao = new NewFamilyDao(context);

        return dao.getAllNewFamilyMembersImages(uid);
    }

    public static List<NewFamilyMember> getNewFamilyMembersByMemberId(
            Context context, String memberid) {
        NewFamilyDao dao = new NewFamilyDao(context);
        return dao.getNewFamilyMemberByMemberId(memberid);
    }

    public static List<NewFamilyMember> getMotherNewFamilyMemberByMemberId(
            Context context, String memberid) {
        NewFamilyDao dao = new NewFamilyDao(context);
        return dao.getMotherNewFamilyMemberByMemberId(memberid);
    }

    public static List<NewFamilyMember> getNewFamilyMembersByLevel(
            Context context, int level, String uid) {
        NewFamilyDao dao = new NewFamilyDao(context);
        return dao.getNewFamilyMemberByLevel(level, uid);
    }

    public static List<NewFamilyMember> getNewFamilyMembersByConnection(Context context, String uid) {
        NewFamilyDao dao = new NewFamilyDao(context);
        return dao.getNewFamilyMemberByConnection(uid);
    }


    public static void delAllNewFamilyMembers(Context context, String uid) {
        NewFamilyDao dao = new NewFamilyDao(context);
        dao.delAllNewFamilyMembers(uid);
    }

    public static void addNewFamilyMember(Context context, NewFamilyMember newFamilyMember) {
        NewFamilyDao dao = new NewFamilyDao(context);
        dao.addNewFamilyMember(newFamilyMember);
    }

    public static void updateNewFamilyMember(Context context, NewFamilyMember newFamilyMember) {
        NewFamilyDao dao = new NewFamilyDao(context);
        dao.updateNewFamilyMember(newFamilyMember);
    }

    /**
     * Updates one member at a time, and each call creates its own dao; if one update throws, the
     * members before it are already written and the rest are not.
     */
    public static void updateNewFamilyMember(Context context, List<NewFamilyMember> members) {
        for (NewFamilyMember member : members) {
            updateNewFamilyMember(context, member);
        }
    }

    public static int deleteNewFamilyMember(Context context, NewFamilyMember newFamilyMember) {
        NewFamilyDao dao = new NewFamilyDao(context);
        return dao.deleteNewFamilyMember(newFamilyMember);
    }

    public static boolean deleteNewFamilyMembersByUid(Context context, String uid) {
        NewFamilyDao dao = new NewFamilyDao(context);
        return dao.deleteNewFamilyMembersByUid(uid);
    }

    /**
     * 处理数据,把家谱每层的信息封装到对象中
     */
    public static FamilyTopDatas dealWithFamilyMember(List<NewFamilyMember> familyMembers) {
        // time1 to time12 only feed the AppLog.d timing messages and have no effect on the result.
        long time5 = System.currentTimeMillis();
        FamilyTopDatas mFamilyTopDatas = new FamilyTopDatas();
        ArrayList<FamilyEachLevel> familyLevelList = new ArrayList<FamilyEachLevel>();

        long time1 = System.currentTimeMillis();
        // The range starts from whatever a fresh FamilyTopDatas reports as max and min, and each
        // member can only widen it. With levels 1, 3 and 2 the result is max 3 and min 1, unless
        // those starting values already lie outside that span. With an empty list, the starting
        // values are kept as they are.
        for (NewFamilyMember newFamilyMember : familyMembers) {
            mFamilyTopDatas.setMaxLevel(newFamilyMember.getLevel() > mFamilyTopDatas
                    .getMaxLevel() ? newFamilyMember.getLevel() : mFamilyTopDatas.getMaxLevel
                    ());
            mFamilyTopDatas.setMinLevel(newFamilyMember.getLevel() < mFamilyTopDatas
                    .getMinLevel() ? newFamilyMember.getLevel() : mFamilyTopDatas.getMinLevel
                    ());
        }
        long time2 = System.currentTimeMillis();
        AppLog.d("TIME", "遍历层级 time = " + (time2 - time1));

        // 最大的层级数
        int maxLevel = mFamilyTopDatas.getMaxLevel();
        // 最小的层级数
        int minLevel = mFamilyTopDatas.getMinLevel();
        // 层级数
        mFamilyTopDatas.setLevelNumber(mFamilyTopDatas.getMaxLevel() - mFamilyTopDatas
                .getMinLevel() + 1);
        // 本家成员
        ArrayList<NewFamilyMember> nativeLineMembers = new ArrayList<NewFamilyMember>();
        // 配偶
        ArrayList<NewFamilyMember> otherMembers = new ArrayList<NewFamilyMember>();
        long time3 = System.currentTimeMillis();
        for (NewFamilyMember newFamilyMember : familyMembers) {
            // Members for which Tool.isStrEmpty(partnerId) holds count as the family line; any
            // other member is a spouse, and its partnerId names the member it belongs to.
            if (Tool.isStrEmpty(newFamilyMember.getPartnerId())) {
                /** 本家成员 */
                nativeLineMembers.add(newFamilyMember);

            } else {
                /** 配偶 */
                otherMembers.add(newFamilyMember);
            }
        }
        long time4 = System.currentTimeMillis();
        AppLog.d("TIME", "把成员与配偶分开 time = " + (time4 - time3));

        long time8 = System.currentTimeMillis();
        // Every line member is checked against every spouse, so one member can collect several
        // spouses, in input order. A spouse whose partnerId matches no line member is attached to
        // nobody.
        for (NewFamilyMember nativeLineMember : nativeLineMembers) {
            for (NewFamilyMember otherMember : otherMembers) {
                if (otherMember.getPartnerId().equals(nativeLineMember.getMemberId())) {
                    nativeLineMember.getSpousesList().add(otherMember);
                }
            }
        }

        long time9 = System.currentTimeMillis();
        AppLog.d("TIME", "解析每个人的配偶 time = " + (time9 - time8));


        long time6 = System.currentTimeMillis();
        // All pairs of members are compared, spouses included, so the cost grows with the square
        // of the list size. A child always goes into childrenList, and also into boysList for sex
        // 1 or girlsList for sex 2. Any other sex value lands only in childrenList.
        for (NewFamilyMember newFamilyMember : familyMembers) {
            for (NewFamilyMember childers : familyMembers) {
                // The null check guards members without a parent id. A parent whose memberId is
                // null simply matches nothing, because equals(null) is false.
                if (childers.getParentId() != null && childers.getParentId().equals
                        (newFamilyMember.getMemberId())) {
                    if (1 == childers.getSex()) {
                        newFamilyMember.getBoysList().add(childers);
                    }

                    if (2 == childers.getSex()) {
                        newFamilyMember.getGirlsList().add(childers);
                    }
                    newFamilyMember.getChildrenList().add(childers);
                }
            }
        }
        long time7 = System.currentTimeMillis();
        AppLog.d("TIME", "遍历出每个人的孩子 time = " + (time7 - time6));

        // midNum carries the girl count of level 1's direct-line member into the level 2 row. It
        // stays 0 when level 1 is outside the range or has no direct-line member. Levels run in
        // ascending order, so level 1 is always handled before level 2.
        int midNum = 0;
        long time10 = System.currentTimeMillis();
        // One row is made for every level from minLevel to maxLevel, even a level with no members.
        // For example, levels 0, 1 and 3 give four rows, and the row for level 2 has empty lists.
        for (int level = minLevel; level <= maxLevel; level++) {
            FamilyEachLevel levelEach = new FamilyEachLevel();
            levelEach.level = level;
            for (NewFamilyMember newFamilyMember : familyMembers) {
                // The females and males lists take only members on this level that have no partner
                // id and a directLine of 0. Sex values other than 1 and 2 fall into neither list.
                if (level == newFamilyMember.getLevel() && 2 == newFamilyMember.getSex() &&
                        Tool.isStrEmpty(newFamilyMember.getPartnerId()) && newFamilyMember
                        .getDirectLine() == 0) {
                    levelEach.females.add(newFamilyMember);
                }

                if (level == newFamilyMember.getLevel() && 1 == newFamilyMember.getSex() &&
                        Tool.isStrEmpty(newFamilyMember.getPartnerId()) && newFamilyMember
                        .getDirectLine() == 0) {
                    levelEach.males.add(newFamilyMember);
                }

                // If several members on one level have a directLine of 1, the last one in list
                // order becomes midMember.
                if (level == newFamilyMember.getLevel() && 1 == newFamilyMember.getDirectLine()) {
                    levelEach.midMember = newFamilyMember;
                }

                // maxSpouseNumber ends as the largest spouse list size among all members on this
                // level, compared against the row's starting value.
                if (level == newFamilyMember.getLevel()) {
                    levelEach.maxSpouseNumber = levelEach.maxSpouseNumber > newFamilyMember
                            .getSpousesList().size() ? levelEach.maxSpouseNumber : newFamilyMember
                            .getSpousesList().size();
                }
            }

            if (level == 1 && levelEach.midMember != null) {
                midNum = levelEach.midMember.getGirlsList().size();
            }

            // On level 2, femalesNumber is the daughter count of level 1's mid member, not the
            // size of this row's females list. For example, 3 girls on level 1 and 5 collected
            // females on level 2 give femalesNumber 3.
            if (level == 2) {
                levelEach.femalesNumber = midNum;
                AppLog.d("FFF", "midNum = " + midNum);
            } else {
                levelEach.femalesNumber = levelEach.females.size();
                AppLog.d("FFF", "eachLevel.femalesNumber = " + levelEach.femalesNumber);
            }


            /**
             * 求出最大女性的个数
             */
            mFamilyTopDatas.setMaxFemaleNumber(mFamilyTopDatas.getMaxFemaleNumber() > levelEach
                    .femalesNumber ? mFamilyTopDatas.getMaxFemaleNumber() : levelEach
                    .femalesNumber);

            // Rows are added in ascending level order, so index i holds level minLevel + i;
            // maxFemaleNumber has just been raised to this row's femalesNumber if that is larger.
            familyLevelList.add(levelEach);
        }
        mFamilyTopDatas.setFamilyLevelList(familyLevelList);

        long time12 = System.currentTimeMillis();
        AppLog.d("TIME", "每层数据填充 time = " + (time12 - time10));

        long time11 = System.currentTimeMillis();
        AppLog.d("TIME", "家谱数据填充总时间 = " + (time11 - time5));
        return mFamilyTopDatas;
    }

    public static List<AlarmBean> getAlarmsMember(Context context,
                                                  String uid) {
        NewFamilyDao dao = new NewFamilyDao(context);
        return dao.getAlarmMembers(uid);
    }

    /**
     * The search term and uid go to the dao unchanged, and the String arrays it returns are passed
     * back as they are.
     */
    public static List<String[]> getMemberByName(Context context,
                                                 String uid, String seachName) {
        NewFamilyDao dao = new NewFamilyDao(context);
        return dao.getMembersByName(uid, seachName);
    }
}
