/*
 * Copies the family members that need reminders into the alarms table through AlarmsDao, then
 * schedules device alarms from that table through Tool.setAlarm, with AlarmReceiver as the target.
 * saveAlarms fills the table before it calls setAlarms; setAlarms alone only re-creates alarms
 * from rows already stored.
 */
package com.lorranix.db.dao.service;

import android.content.Context;

import com.lorranix.db.bean.AlarmBean;
import com.lorranix.db.dao.AlarmsDao;
import com.lorranix.receiver.AlarmReceiver;
import com.lorranix.util.Tool;

import java.util.List;

/**
 * 家庭成员的生日、忌日提醒：存在 alarms 表里，按表设闹钟（生日的闹钟号为 kid，忌日为 -kid）。
 */
public class AlarmsService {

	/** 把家谱里要提醒的成员存入（同一成员沿用原来的 kid），再设闹钟 */
	public static void saveAlarms(Context context, String uid) {
		List<AlarmBean> alarms = NewFamilyMemberService.getAlarmsMember(context, uid);
		AlarmsDao dao = new AlarmsDao(context);
		// A null list from getAlarmsMember is treated as empty, so nothing new is stored but
		// setAlarms still runs on the existing rows.
		for (AlarmBean alarm : alarms == null ? new java.util.ArrayList<AlarmBean>() : alarms) {
			// Looking up the stored row by owner uid and member uid lets a re-saved member keep
			// its old kid, so its alarm numbers stay the same.
			AlarmBean old = dao.getAlarm(uid, alarm.getUid());
			if (old != null) {
				alarm.setKid(old.getKid());
			}
			dao.addOrUpdataAlarm(alarm);
		}
		setAlarms(context, uid);
	}

	/** 按 alarms 表设闹钟，开机后也由此重设 */
	public static void setAlarms(Context context, String uid) {
		for (AlarmBean alarm : new AlarmsDao(context).getAlarms(uid)) {
			if (alarm.isBirthenable()) {
				Tool.setAlarm(context, AlarmReceiver.class, alarm.getKid(), alarm.getName(), alarm.getRelation(),
						alarm.getBirthmonth(), alarm.getBirthday());
			}
			// Birthday and death reminders are checked separately, so a member with both enabled
			// gets two alarms, for example kid 7 gives alarms 7 and -7.
			if (alarm.isDeathenable()) {
				Tool.setAlarm(context, AlarmReceiver.class, -alarm.getKid(), alarm.getName(), alarm.getRelation(),
						alarm.getDeathmonth(), alarm.getDeathday());
			}
		}
	}
}
