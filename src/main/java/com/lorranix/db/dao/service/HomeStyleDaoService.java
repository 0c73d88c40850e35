/*
 * Static helpers over HomeStyleDao for style kinds (save, list, clear all) and for finding one
 * style by its style id. Each method opens a new HomeStyleDao from the Context.
 */
package com.lorranix.db.dao.service;

import android.content.Context;

import com.lorranix.db.bean.HomeStyle;
import com.lorranix.db.bean.HomeStyleKind;
import com.lorranix.db.dao.HomeStyleDao;

import java.util.ArrayList;
import java.util.List;

public class HomeStyleDaoService {
	/**
	 * 保存分类
	 * @param context
	 * @param homeStyleKind
	 */
	public static void saveHomeStyleKinds(Context context, List<HomeStyleKind> homeStyleKind){
		HomeStyleDao homeStyleDao= new HomeStyleDao(context);
		homeStyleDao.saveKinds(homeStyleKind);
	}
	/**
	 * 获取所有分类的信息
	 * @param context
	 * @return
	 */
	public static List<HomeStyleKind> getHomeStyleKinds(Context context){
		HomeStyleDao homeStyleDao= new HomeStyleDao(context);
		return homeStyleDao.getKinds();
	}
	/**
	 * 清空表格里的所有数据
	 * @param context
	 */
	public static void clearTable(Context context){
		HomeStyleDao homeStyleDao= new HomeStyleDao(context);
		homeStyleDao.clearAll();
	}
	
	public static HomeStyle getHomeStyleByStyleId(Context context, int styleid){
		HomeStyleDao homeStyleDao= new HomeStyleDao(context);
		List<HomeStyle> styles = new ArrayList<HomeStyle>();
		// The result is the DAO's list for this style id.
		styles = homeStyleDao.getStylesBystyleId(styleid);
		// If several styles share the id, only the first is returned; an empty result gives null.
		if(styles.size()>0)
			return styles.get(0);
		else
			return null;
	}
}
