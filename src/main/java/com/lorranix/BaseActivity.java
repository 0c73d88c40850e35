/*
 * Gives subclasses a base screen that registers with ActivityUtil, turns the action bar home icon
 * into an up button, and sends HTTP requests for them. Each request hands a listener to
 * AsyncWebRunner. Successful bodies go through handleResponse to the HttpResponse hooks, and
 * failures go to HttpResponseError. Toasts and dialogs are posted through handler by message code.
 * Static helpers start other screens, and back navigation ends in finish, which also trims the
 * ScreenManager stack.
 */
package com.lorranix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.network.AsyncWebRunner;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.ObjectRequest;
import com.lorranix.network.RequestListener;
import com.lorranix.network.WebParameters;
import com.lorranix.network.WeiboException;
import com.lorranix.util.ActivityUtil;
import com.lorranix.util.AppLog;
import com.lorranix.util.ScreenManager;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends SherlockFragmentActivity implements
		View.OnClickListener {

	//执行get请求
	public static final String HTTPMETHOD_GET = "GET";
	//执行POST请求
	public static final String HTTPMETHOD_POST = "POST";
	/**
	 * Static, so one value is shared by every activity in the process.
	 */
	public static boolean isRefresh = false;

	public Context context;
	protected ActionBar actionBar;
	/**
	 * Holds the last parsed body. handleResponse assigns it before calling HttpResponse, so a
	 * subclass can read it there without parsing again.
	 */
	protected JSONObject jsonObject;
	
	/**
	 * onError in the POST listener maps these status codes to stored messages. 503 and 403 share
	 * one text.
	 */
	private static final int SERVER_BUSY_FIVE = 503;
	private static final int SERVER_BUSY_FOUR = 403;

	private static final int SERVER_RESOURCE_NOT_FOUND = 404;

	private static final int SERVER_REQUEST_OUT_TIME = 408;

	private static final int SERVER_RESOURCE_DELETE = 410;

	private static final int SERVER_GATE_ERROR = 502;

	private static final int SERVER_GATE_OUT_TIME = 504;

	private static final int SERVER_INSIDE_ERROR = 500;
	
	/**
	 * sendError writes this just before sending message 5. The handler reads it when the message
	 * is handled, not when it is sent, so two quick errors can both toast the later text.
	 */
	private String mServerMsg;
	/**
	 * Toasts and dialogs posted here run on the looper of the thread that built the activity. Code
	 * 1 shows the network toast unless obj is UPLOAD_IMAGE. A message sent with
	 * sendEmptyMessage(1) has a null obj, so it always shows the toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Tool.closeSMallProgressDialog();
				HttpRequestID requestID = (HttpRequestID) msg.obj;
				if (requestID != HttpRequestID.UPLOAD_IMAGE) {
					ToastUtil.shortToast(getApplicationContext(), "网络不给力，请检查网络");
				}
				break;

			case 3:
				Tool.closeSMallProgressDialog();
				Tool.showDoubleLoginDialog(BaseActivity.this);
				break;
			case 4:
				Tool.closeSMallProgressDialog();
				ToastUtil.shortToast(context, "帐户已封存,请下载授权版");
				break;
			case 5:
				ToastUtil.shortToast(context, mServerMsg);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Set first because handler codes 4 and 5 toast through this field.
		context = this;

		ActivityUtil.addActivity(this);

		Tool.initException(context);

		initActionBar();

	}

	/***
	 * 初始化actionbar,actionbar里面item点击与监听等操作
	 */
	private void initActionBar() {
		actionBar = getSupportActionBar();

		if (actionBar != null) {
			// 设置左边返回图标的可用性
			actionBar.setHomeButtonEnabled(true);
			// 设置左边返回图标的图标显示
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Makes this activity the listener for every view passed, so the subclass onClick handles them
	 * all.
	 */
	protected void onclick(View... views) {
		for (View v : views) {
			v.setOnClickListener(this);
		}
	}

	/**
	 * @Description 错误时操作
	 * @param code
	 *   错误编码
	 */
	public void HttpResponseError(int code, HttpRequestID requestID,
			Object object) {

	}

	/**
	 * @Description 发送POST请求
	 * @param url
	 *   请求地址
	 * @param params
	 *   请求参数
	 * @param requestID
	 *   请求唯一标识
	 * @param obj
	 *   传递的参数
	 */
	public void HttpRequestByPost(String url, WebParameters params,
			HttpRequestID requestID, Object obj) {

		// When obj is non-null, setObject attaches it. onComplete and onError then pass
		// getObject() to the three-argument hooks. Every callback except onIOException closes the
		// small progress dialog.
		ObjectRequest rListener = new ObjectRequest() {

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(WeiboException e) {
				/**
				 * 后台可能404 500等错误
				 */
				if (SERVER_BUSY_FIVE == e.getStatusCode()
						|| SERVER_BUSY_FOUR == e.getStatusCode()) {
					sendError("服务器繁忙");
				}
				if (SERVER_RESOURCE_NOT_FOUND == e.getStatusCode()) {
					sendError("请求的资源未找到");
				}
				if (SERVER_REQUEST_OUT_TIME == e.getStatusCode()) {
					sendError("请求超时");
				}
				if (SERVER_RESOURCE_DELETE == e.getStatusCode()) {
					sendError("请求的资源已删除");
				}
				if (SERVER_GATE_ERROR == e.getStatusCode()) {
					sendError("错误网关");
				}
				if (SERVER_GATE_OUT_TIME == e.getStatusCode()) {
					sendError("服务器网关超时");
				}
				if (SERVER_INSIDE_ERROR == e.getStatusCode()) {
					sendError("服务器内部错误");
				}

				/**
				 * 网络不好
				 */
				if (e.getStatusCode() == -1) {
					// 获取域名
					if (requestID != HttpRequestID.FECH_DOMAIN) {
						// A status of -1 means no response arrived. Message 1 carries requestID so
						// the handler can skip the toast for UPLOAD_IMAGE. FECH_DOMAIN requests
						// show nothing.
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = requestID;
						handler.sendMessage(msg);
					}
				}
				// Both error hooks run, the abstract two-argument one and then the overload, whose
				// default body is empty. Example: a 404 stores the not-found text, sends message
				// 5, then calls HttpResponseError(404, requestID).
				HttpResponseError(e.getStatusCode(), requestID);
				HttpResponseError(e.getStatusCode(), requestID, getObject());
				Tool.closeSMallProgressDialog();
			}
			private void sendError(String msg){
				mServerMsg = msg;
				handler.sendEmptyMessage(5);
			}

			@Override
			public void onComplete(String response) {
				handleResponse(response, requestID, getObject());
				Tool.closeSMallProgressDialog();
			}

			@Override
			public void onDoubleLogin() {
				handler.sendEmptyMessage(3);
				Tool.closeSMallProgressDialog();

			}

		};
		if (obj != null) {
			rListener.setObject(obj);
		}
		
		AsyncWebRunner.request(url, params, HTTPMETHOD_POST, rListener);
	}

	/**
	 * @Description Post请求
	 * @param url
	 *   请求地址
	 * @param params
	 *   请求参数
	 * @param requestID
	 *   请求唯一标识
	 */
	public void HttpRequestByPost(String url, WebParameters params,
			HttpRequestID requestID) {
		// When offline, every request except USER_LOGIN stops here. The user sees the network
		// error and the subclass gets code 999, so 999 marks this offline case. Login requests are
		// sent even without a connection.
		if (!Tool.isHaveInternet(BaseActivity.this)
				&& requestID != HttpRequestID.USER_LOGIN) {

			Tool.showNetErr(BaseActivity.this);
			HttpResponseError(999, requestID);
		} else {
			HttpRequestByPost(url, params, requestID, null);
		}
	}

	/**
	 * @Description 成功时候调用的方法 实现者需要重写
	 * @param jsonString
	 *            服务端返回的字符串
	 * @param requestID
	 *            请求的唯一标示
	 */
	public void HttpResponse(String jsonString, HttpRequestID requestID,
			Object objectRequest) {

	}

	/**
	 * @Description 错误时候调用的方法 实现者需要重写
	 * @param code
	 *   错误编码
	 * @param requestID
	 *   请求的唯一标示
	 */
	public abstract void HttpResponseError(int code, HttpRequestID requestID);

	/**
	 * @Description 成功时候调用的方法 实现者需要重写
	 * @param jsonString
	 *   服务端返回的字符串
	 * @param requestID
	 *   请求的唯一标示
	 */
	public abstract void HttpResponse(String jsonString, HttpRequestID requestID);

	/**
	 * Unlike POST, an offline GET only toasts and returns, with no HttpResponseError call. No
	 * object is attached, so the three-argument success hook runs only for bodies without a
	 * success field, and then with null.
	 */
	public void HttpRequestByGET(String url, WebParameters params,
			final HttpRequestID requestID) {
		// 没有网络
		if (!Tool.isHaveInternet(BaseActivity.this)) {
			ToastUtil.shortToast(BaseActivity.this, "对不起，你没有连接网络");
			return;
		}
		RequestListener rListener = new RequestListener() {

			@Override
			public void onIOException(IOException e) {

			}

			@Override
			public void onError(WeiboException e) {
				// No obj is set, so the handler sees a null request ID and shows the network toast
				// for any status code.
				handler.sendEmptyMessage(1);
				HttpResponseError(e.getStatusCode(), requestID);
			}

			@Override
			public void onComplete(String response) {
				handler.sendEmptyMessage(2);
				handleResponse(response, requestID, null);
			}

			@Override
			public void onDoubleLogin() {
				handler.sendEmptyMessage(3);

			}

		};
		AsyncWebRunner.request(url, params, HTTPMETHOD_GET, rListener);
	}

	/**
	 * With a non-null success field: success 0 plus errorcode 9000 or 8999 only sends message 4,
	 * success 100 calls nothing, and any other value calls HttpResponse, plus the overload when
	 * objectRequest is non-null. Without the field, both forms run. Example:
	 * {"success":1,"errorcode":"0"} reaches HttpResponse, but {"success":100,"errorcode":"0"} is
	 * dropped.
	 */
	private void handleResponse(String response, HttpRequestID requestID,
			Object objectRequest) {

		try {
			jsonObject = new JSONObject(response);
			if (jsonObject.has("success") && !jsonObject.isNull("success")) {
				int success = jsonObject.getInt("success");
				// getString throws when errorcode is missing, so such a body lands in the catch
				// and no hook runs.
				String errorcode = jsonObject.getString("errorcode");
				if (success == 0
						&& ("9000".equals(errorcode) || "8999"
								.equals(errorcode))) {
					handler.sendEmptyMessage(4);
				} else if (success != 100) {

					HttpResponse(response, requestID);
					if (objectRequest != null) {
						HttpResponse(response, requestID, objectRequest);
					}

				}

			} else {
				HttpResponse(response, requestID);
				HttpResponse(response, requestID, objectRequest);
			}

		} catch (JSONException e) {
			// A body that is not a JSON object is only logged. Neither success nor error hooks are
			// called.
			AppLog.d("xinxin", "baseActivity e===" + e);
			e.printStackTrace();
		}

	}

	/**
	 * @return void
	 * @Description 进入下一个Activity,需要转场动画
	 */
	protected static void startActivity(Context context, Class clazz) {
		// context must be an Activity, because it is cast after startActivity to apply the slide
		// animation.
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), clazz);

		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	
	/**
	 * @return void
	 * @Description 进入下一个Activity,不需要的转场动画
	 */
	protected static void startActivityClearTop(Context context, Class clazz) {

		Intent intent = new Intent();
		// With FLAG_ACTIVITY_CLEAR_TOP, if clazz is already in the task, the activities above it
		// are closed. No transition is overridden here.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context.getApplicationContext(), clazz);
		context.startActivity(intent);
	}
	
	protected static void startActivityClearTop(Context context, Class clazz,
			Bundle bundle) {

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		intent.setClass(context.getApplicationContext(), clazz);
		context.startActivity(intent);

	}

	/**
	 * @return void
	 * @Description 进入下一个Activity,需要转场动画
	 */
	protected static void startActivity(Context context, Class clazz,
			Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(context.getApplicationContext(), clazz);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * @return void
	 * @Description 当前的activity获取另一个activity返回的结果
	 */
	protected static void startActivityForResult(Activity act, Class clazz,
			int requestcode) {
		Intent intent = new Intent(act.getApplicationContext(), clazz);
		act.startActivityForResult(intent, requestcode);
	}

	/**
	 * @return void
	 * @Description 移除当前activity
	 */
	protected void exitActivity() {

		ActivityUtil.removeActivity();
	}

	/***
	 * actionbar的左边的图标响应事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The up arrow enabled in initActionBar arrives as android.R.id.home and closes the screen
		// like the back key. super still runs afterwards.
		if (item.getItemId() == android.R.id.home) {
			onBack();
		}
		return super.onOptionsItemSelected(item);
	}

	/***
	 * 实体键的BACK响应事件
	 */
	@Override
	public void onBackPressed() {
		onBack();
	}

	private void onBack() {
		// The isFinishing check stops a second back press during the exit from calling finish
		// again.
		if (!isFinishing()) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			AppLog.d("long", "BaseActivity 返回");
		}
	}

	@Override
	public void finish() {
		// Removes from ScreenManager.activityStack whatever activity ScreenManager reports as
		// current, then finishes with the right-slide animation. If none is reported, only the
		// finish runs.
		Activity act = ScreenManager.getActivityManager().currentActivity();
		AppLog.d("RAM", "finish activity = " + act);
		if (null != act) {
			ScreenManager.activityStack.remove(act);
			AppLog.d("RAM", "left activity size = "
					+ ScreenManager.activityStack.size());
		}
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

}
