package com.lorranix.util;

/**
 * 上传工具
 */
public class UploadUtil {

	/**
	 * 上传进度与失败回调
	 */
	public interface IUploadListener {
		// uploadSize：已上传的字节数（含续传的起点）
		void onUploadSizeChange(long uploadSize);

		// 上传失败：连不上服务器、网络中断或文件读不出
		void onUploadFailure();
	}
}
