package com.lorranix.ui.photo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.AppLog;
import com.lorranix.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifetimeService {

	private Context context;
	private DataManager dataManager = new SearchDataManager();

	public LifetimeService(Context context) {
		this.context = context;
	}

	/**
	 * @Title: getLifetimeFromNet
	 * @Description: 生活昼夜请求网络
	 * @param handler
	 *            设定文件
	 * @return void 返回类型
	 * @throws
	 */
	public void getLifetimeFromNet(final Handler handler, String uid) {

		dataManager.getData(context, null, HttpRequestID.GET_WALL_PHOTO,
				new DataManager.IDataCallBack() {

					@Override
					public void onServerDataErrorCallBack(int err,
							HttpRequestID requestID) {
					}

					@Override
					public void onServerDataCallBack(Object messageBeans,
							HttpRequestID requestID) {
					}

					@Override
					public void onDBDataCallBack(Object dbBeans) {
					}

				});
		
		// Both branches send what=2 with the first album's group id in arg1 and the album in obj.
		// The server is asked only when no local albums exist for uid; if it has none either,
		// what=3 is sent instead.
		List<AlbumBean> albumbeans = AlbumBeanService.getAlbumBeans(context,
				uid);
		if (albumbeans == null || albumbeans.size() == 0) {
			dataManager.getData(context, null, HttpRequestID.ALBUM_GROUP,
					new DataManager.IDataCallBack() {

						@Override
						public void onServerDataErrorCallBack(int err,
								HttpRequestID requestID) {

						}

						@Override
						public void onServerDataCallBack(Object albumbeans,
								HttpRequestID requestID) {
							List<AlbumBean> list = (List<AlbumBean>) albumbeans;
							// An empty server list sends what=3, so the screen stops loading.
							if (list == null || list.isEmpty()) {
								handler.sendEmptyMessage(3);
								return;
							}

							Message msg = new Message();
							int groupId = list.get(0).getGroupId();
							msg.what = 2;
							msg.arg1 = groupId;
							msg.obj = list.get(0);
							handler.sendMessage(msg);

						}

						@Override
						public void onDBDataCallBack(Object dbBeans) {
						}

					});

		} else {
			Message msg = new Message();
			int groupId = albumbeans.get(0).getGroupId();
			msg.what = 2;
			msg.arg1 = groupId;
			msg.obj = albumbeans.get(0);
			handler.sendMessage(msg);

		}

	}

	
	
	/**
	 * @Title: getAllPhotosFromNet
	 * @Description: 全部请求网络
	 * @param handler
	 *            设定文件
	 * @return void 返回类型
	 * @throws
	 */
	public void getAllPhotosFromNet(final Handler handler, final String uid) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", uid);
		map.put("userdata", "photo");
		map.put("grouptype", "0");
		map.put("count", "10");

		dataManager.getData(context, map, HttpRequestID.CONNECTION_DATA,
				new DataManager.IDataCallBack() {
					@Override
					public void onServerDataErrorCallBack(int err,
							HttpRequestID requestID) {
						
						// On a request error, only the small progress dialog is closed.
						AppLog.d("JML", "家园中查看其它相册，数据请求返回超时");
						Tool.closeSMallProgressDialog();
						
					}
					@Override
					public void onServerDataCallBack(Object messageBeans,
							HttpRequestID requestID) {
						
						
						// 清除消息里面的照片墙数据
						List<MessageBean> listMess = MessageService.getMessagesByType(context,1,uid);
						AppLog.d("JML", "messageBeans service = " + listMess.size());
						AppLog.d("long","uid:::"+uid);
						// Filters listMess in place before it is sent as what=4.
						getOtherPhoto(listMess);
						Message msg = new Message();
						msg.what = 4;
						msg.obj = listMess;
						handler.sendMessage(msg);
					}

					@Override
					public void onDBDataCallBack(Object dbBeans) {
					}
				});
	}
	
	/**
	 * @Title: getOtherPhoto
	 * @Description: 移除属于照片墙的消息，只保留其它相册
	 * @param messageBeans
	 *            设定文件
	 * @return void 返回类型
	 * @throws
	 */
	public void getOtherPhoto(List<MessageBean> messageBeans) {
		// Matches are collected first and removed afterwards, because removing inside the for-each
		// loop would throw ConcurrentModificationException.
		List<MessageBean> listMess = new ArrayList<MessageBean>();
		for (MessageBean mess : messageBeans) {
			if (mess.getPhotowall() > 0) {
				listMess.add(mess);
			}
		}
		messageBeans.removeAll(listMess);
	}	
	
	/**
	 * @Title: filterCartoons
	 * @Description: 漫画正好10条时只返回漫画，否则去掉其中的漫画
	 * @param listMessages
	 *            设定文件
	 * @return List<MessageBean> 返回类型
	 * @throws
	 */
	public List<MessageBean> filterCartoons(List<MessageBean> listMessages) {
		// With exactly 10 type-3 messages, a new list of only those is returned and the input is
		// left unchanged. Otherwise they are removed from the input in place, so 12 messages with
		// 4 of type 3 return the same list with 8.
		List<MessageBean> listMess = new ArrayList<MessageBean>();
		for (MessageBean messageBean : listMessages) {
			if (3 == messageBean.getType()) {
				listMess.add(messageBean);
			}
		}
		if (10 != listMess.size()) {
			listMessages.removeAll(listMess);
		} else {
			listMessages = listMess;
		}
		return listMessages;
	}

}
