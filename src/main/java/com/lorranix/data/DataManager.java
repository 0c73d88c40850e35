/*
 * Defines the shared base for data managers: five abstract operations (get, add, update, delete,
 * upload) that each take a Context, an untyped params object, an HttpRequestID selecting the
 * request, and an operation-specific callback interface. An instance initializer loads the
 * logged-in user into static fields whenever any subclass is constructed, so every manager sees
 * the values set by the latest construction. HttpRequestListrener is the lower-level listener
 * through which network code hands back raw JSON or an error code.
 */
package com.lorranix.data;

import android.content.Context;

import com.lorranix.EternalApp;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;

public abstract class DataManager {
	public static final String HTTPMETHOD_POST = "POST";
	/**
	 * Read again each time a manager is created, so a user who logs in or switches accounts is
	 * seen by the next request.
	 */
	protected static UserBean userBean;
	protected static String clientToken, serverAuth;
	{
		// Runs before every subclass constructor body; because the fields are static, building any
		// manager overwrites what all other managers read.
		userBean = UserDaoService.getLoginUser(EternalApp.getInstance());
		// With no logged-in user, userBean becomes null while clientToken and serverAuth keep the
		// values from the last user that was loaded.
		if (userBean != null) {
			clientToken = userBean.getClientToken();
			serverAuth = userBean.getServerAuth();
		}
	}

	/**
	 * 获取本地和服务器数据
	 */
	public abstract void getData(Context context, Object params,
			HttpRequestID requestID, IDataCallBack iDataCallBack);

	/**
	 * 添加服务器和本地数据
	 */
	public abstract void addData(Context context, Object params,
			HttpRequestID requestID, IAddDataCallBack iAddDataCallBack);

	/**
	 * 更新数据
	 */
	public abstract void updateData(Context context, Object params,
			HttpRequestID requestID, IUpdateDataCallBack iupdateDataCallBack);

	/**
	 * 删除数据
	 */
	public abstract void deleteData(Context context, Object params,
			HttpRequestID requestID, IDeleteDataCallBack iDeleteDataCallBack);

	/**
	 * 上传文件
	 */
	public abstract void uploadData(Context context, Object params,
			HttpRequestID requestID, IUploadDataCallBack iUploadDataCallBack);

	/**
	 * 本地和服务器数据获取回调接口
	 */
	public interface IDataCallBack {
		/**
		 * Local results arrive without a request id, while server success and failure carry one so
		 * a single listener can serve several requests.
		 */
		public void onDBDataCallBack(Object params);

		public void onServerDataCallBack(Object params, HttpRequestID requestID);

		public void onServerDataErrorCallBack(int errorcode,
				HttpRequestID requestID);
	}

	/**
	 * 删除
	 * 
	 */
	public interface IDeleteDataCallBack {

		public void onDeleteDataSuccessCallBack(String result,
				HttpRequestID requestID);

		public void onDeleteDataErrorCallBack(int errorcode,
				HttpRequestID requestID);
	}

	/**
	 * 上传回调接口
	 * 
	 */
	public interface IUploadDataCallBack {

		public void onUploadDataSuccessCallBack(Object result,
				HttpRequestID requestID);

		public void onUploadDataErrorCallBack(int errorcode,
				HttpRequestID requestID);
	}

	/**
	 * 更新回调接口
	 * 
	 */
	public interface IUpdateDataCallBack {

		public void onUpdateDataSuccessCallBack(String message,
				HttpRequestID requestID);

		public void onUpdateDataErrorCallBack(int errorcode,
				HttpRequestID requestID);
	}

	/**
	 * 添加数据回调接口
	 * 
	 */
	public interface IAddDataCallBack {

		public void onAddDataSuccessCallBack(String result,
				HttpRequestID requestID);

		/**
		 * Unlike the other failure hooks, which pass an int code, the add failure hands over an
		 * arbitrary Object.
		 */
		public void onAddDataErrorCallBack(Object obj, HttpRequestID requestID);

	}

	/**
	 * 请求服务器数据
	 */
	public interface HttpRequestListrener {
		/**
		 * 正确返回
		 */
		public void httpResponse(String jsonString, HttpRequestID requestID);

		/**
		 * 错误处理
		 * 
		 * @param errorStateCode
		 *            错误码
		 */

		public void httpResponseError(int errorStateCode, HttpRequestID requestID);

	}
}
