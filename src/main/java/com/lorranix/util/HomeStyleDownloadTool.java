/*
 * Builds file paths for a home style from its id under Constant.HOME_STYLE_PATH: the zip download
 * path and the HTML entry page.
 */
package com.lorranix.util;

import com.lorranix.Constant;

import java.io.File;

public class HomeStyleDownloadTool {
	
	/**
	 * 返回主题首页文件的路径
	 * @param styleId
	 * @return
	 */
	public static String getHomeStyleIndex(int styleId) {		
		// Style 7 gives HOME_STYLE_PATH/7/style7_android.html.
		return Constant.HOME_STYLE_PATH + "/" + styleId + "/" + "style" + styleId + "_android" + ".html";
	}

	public static String getHomeStyleDownloadZipPath(int styleId) {
		File file = new File(Constant.HOME_STYLE_PATH);
		if (!file.exists()) {
			// mkdir creates only the last folder, so the parent of HOME_STYLE_PATH must already
			// exist.
			file.mkdir();
		}
		return Constant.HOME_STYLE_PATH + "/" + styleId + ".zip";
		
	}

}
