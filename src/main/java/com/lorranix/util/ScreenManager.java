/*
 * Tracks open activities in a static list whose last element is treated as the top. The list is
 * created on the first pushActivity, so before that getActivity and getActivityDes throw
 * NullPointerException.
 */
package com.lorranix.util;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedList;

/**
 * 功能：Activity 入栈
 * 
 */
public class ScreenManager {
	public static LinkedList<Activity> activityStack;
	private static ScreenManager instance;

	/**
	 * 单例模式
	 */
	public static synchronized ScreenManager getActivityManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	/**
	 * 取得栈顶
	 * 
	 * @return Activity
	 */
	public Activity currentActivity() {
		// Returns null for an empty or not yet created list, since the caught exception covers
		// both.
		Activity localActivity = null;
		try {
			localActivity = activityStack.getLast();
		} catch (Exception localException) {
			Log.v("ScreenManager", "Has come to the end ");
		}
		return localActivity;
	}

	/**
	 * 活动栈加入新的元素
	 */
	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new LinkedList<Activity>();
		}
		activityStack.add(activity);
		Log.v("ScreenManager", "Push stack item ===" + activity.getClass()
				+ "===");
		AppLog.d("JJJ",
				"Push stack item ===" + activity.getClass() + "===");
	}

	/**
	 * 结束并删除某一元素
	 */
	public void popActivity(Activity activity) {
		// Finishes the activity and removes its first equal entry; an activity never pushed is
		// still finished.
		if (activity == null) {
			return;
		}
		AppLog.d("SSS","activity name = " + activity.getClass());
		activity.finish();
		activityStack.remove(activity);
	}

	/**
	 * 活动栈删除所有元素
	 */
	public void popAllActivity() {
		// Pops from the top down until currentActivity reports nothing left.
		while (true) {
			Activity activity = currentActivity();
			if (activity == null) {
				break;
			}
			popActivity(activity);
		}
	}

	/**
	 * 活动栈取得相对应的实例
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T getActivity(Class<T> cls) {
		int size = activityStack.size();
		Activity localActivity;
		for (int i = 0; i < size; i++) {
			localActivity = activityStack.get(i);
			// Exact class match from the bottom up, so subclasses of cls are not returned.
			if (localActivity.getClass() == cls) {
				return (T) localActivity;
			}
		}
		return null;
	}

	/**
	 * 从栈顶向下查找相对应的实例（不含栈底元素）
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T getActivityDes(Class<T> cls) {
		Activity activity;
		// Stops before index 0: for [A, B] a search for A returns null, while for [A, B, A] it
		// returns the top A.
		for (int i = activityStack.size() - 1; i > 0; i--) {
			activity = activityStack.get(i);
			if (activity.getClass() == cls) {
				return (T) activity;
			}
		}
		return null;
	}

}
