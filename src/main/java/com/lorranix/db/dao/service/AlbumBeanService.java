/*
 * Thin static wrappers over AlbumDao: each call builds a new AlbumDao from the given Context and
 * forwards its arguments unchanged, so no state is kept here and any storage rules come from
 * AlbumDao.
 */
package com.lorranix.db.dao.service;

import android.content.Context;

import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.dao.AlbumDao;

import java.util.List;

public class AlbumBeanService {

	public static void addAlbumBean(Context context, AlbumBean albumBean){
		new AlbumDao(context).addAlbumBean(albumBean);
	}
	
	public static void addAlbumBeans(Context context, List<AlbumBean> albumBeans){
		new AlbumDao(context).addAlbumBeans(albumBeans);
	}
	
	/**
	 * Deletes only the listed albums, scoped to userId; the overload below forwards userId alone,
	 * with no list.
	 */
	public static void deleteAlbumBeans(Context context, List<AlbumBean> albumBeans, String userId){
		new AlbumDao(context).deleteAlbumBeans(albumBeans, userId);
	}
	
	public static void deleteAlbumBeans(Context context, String userId){
		new AlbumDao(context).deleteAlbumBeans(userId);
	}
	
	public static void deleteAlbumBean(Context context, AlbumBean albumBean){
		new AlbumDao(context).deleteAlbumBean(albumBean);
	}
	
	public static void updateAlbumBean(Context context, AlbumBean albumBean){
		new AlbumDao(context).updateAlbumBean(albumBean);
	}
	
	
	/**
	 * The lookup is keyed by both groupId and userId, and whatever AlbumDao returns, including for
	 * no match, is passed straight back.
	 */
	public static AlbumBean getAlbumBean(Context context, int groupId, String userId){
		return new AlbumDao(context).getAlbumBean(groupId, userId);
	}
	
	public static List<AlbumBean> getAlbumBeans(Context context, String userId){
		return new AlbumDao(context).getAlbumBeans(userId);
	}
}
