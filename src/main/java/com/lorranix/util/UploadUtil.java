package com.lorranix.util;

/**
 * 上传工具
 */
public class UploadUtil {

	/**
	 * 上传进度回调
	 */
	public interface IUploadListener {
		// uploadSize：已上传的字节数（含续传的起点）
		void onUploadSizeChange(long uploadSize);
	}
}
