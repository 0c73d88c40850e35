/*
 * Reads administrative areas from AreaDao by level or by parent id. It can build two-level trees:
 * top-level areas (level 1) with their children attached as subAreas, or the children of a given
 * code with their own children. getCitys and both tree builders first call Tool.writeFile2phone
 * with the finaldb.db path before querying; getAreas and getIdByName skip that step.
 */
package com.lorranix.db.dao.service;

import android.content.Context;

import com.lorranix.db.bean.AreaBean;
import com.lorranix.db.dao.AreaDao;
import com.lorranix.util.Tool;

import java.util.List;

public class FinalDataService {

	public static List<AreaBean> getAreas(Context context){
		return new AreaDao(context).getByLevel(1);
	}
	public static List<AreaBean>  getCitys(Context context){
		Tool.writeFile2phone(context, "data/data/com.lorranix/databases/finaldb.db");
		return new AreaDao(context).getByLevel(2);
	}
	public static List<AreaBean> getProvinceAndCitys(Context context){
		Tool.writeFile2phone(context, "data/data/com.lorranix/databases/finaldb.db");
		AreaDao areaDao = new AreaDao(context);
		List<AreaBean> area1Beans =areaDao.getByLevel(1);
		// Runs one getByPid query per top-level area, so 34 provinces mean 35 queries in all.
		for (AreaBean area : area1Beans) {
			List<AreaBean> area2Beans =  areaDao.getByPid(area.getArea_id());
			area.setSubAreas(area2Beans);
		}
		return area1Beans;
	}
	public static List<AreaBean> getCitysAndDistrict(Context context, int codeId){
		Tool.writeFile2phone(context, "data/data/com.lorranix/databases/finaldb.db");
		AreaDao areaDao = new AreaDao(context);
		// codeId is used as a parent id: its children form the first level, and each child's own
		// children are attached as its subAreas.
		List<AreaBean> area2Beans =areaDao.getByPid(codeId);
		for (AreaBean area : area2Beans) {
			List<AreaBean> area3Beans  =  areaDao.getByPid(area.getArea_id());
			area.setSubAreas(area3Beans);
		}
		return area2Beans;
	}
	/**
	 * 根据地址名称查找对应的行政编号ID
	 * @param context
	 * @param areaName
	 * @return ret area id
	 */
	public static int getIdByName(Context context, String areaName){
		AreaDao areaDao = new AreaDao(context);
		return areaDao.getIdByName(areaName);
	}
}
