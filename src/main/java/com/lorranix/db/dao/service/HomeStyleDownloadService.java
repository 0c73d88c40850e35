/*
 * Reads all HomeStyleDownload records, or saves one or a list of them, through a new
 * HomeStyleDownloadDao per call. Both save overloads go to saveHomeStyleDownload.
 */
package com.lorranix.db.dao.service;

import android.content.Context;

import com.lorranix.db.bean.HomeStyleDownload;
import com.lorranix.db.dao.HomeStyleDownloadDao;

import java.util.List;

public class HomeStyleDownloadService {
	/**
	 * 获取加载图片的路径和保存路径
	 * @param context
	 * @return
	 */
	public static List<HomeStyleDownload> getAllStyleDownloads(Context context){
		HomeStyleDownloadDao dao = new HomeStyleDownloadDao(context);
		return dao.getAllStyleDownloads();
	}
	/**
	 * 保存下载的 download 路径
	 * @param context
	 * @param homestyledownload
	 */
	public static void save(Context context, List<HomeStyleDownload> homestyledownload){
		HomeStyleDownloadDao downLoaddao = new HomeStyleDownloadDao(context);
		downLoaddao.saveHomeStyleDownload(homestyledownload);
	}
	/**
	 * Single-record overload of the list save above; Java picks between them by argument type.
	 */
	public static void save(Context context, HomeStyleDownload homestyledownload){
		HomeStyleDownloadDao downLoaddao = new HomeStyleDownloadDao(context);
		downLoaddao.saveHomeStyleDownload(homestyledownload);
	}
}
