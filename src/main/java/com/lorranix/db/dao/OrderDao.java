/*
 * Keeps payment orders per user, where a row is identified by the pair userId and orderNumber
 * rather than by its id. addOrUpdate looks the pair up and then either creates the row or updates
 * it while keeping any tn already stored. The list version wraps repeated single calls in one
 * batch. Reads filter by user, order number or pay status, and deletes report a row count or -1.
 */
package com.lorranix.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.lorranix.db.bean.OrderBean;
import com.lorranix.db.impl.DBHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class OrderDao {
	private DBHelper dbHelper = null;
	private Context context;
	private Dao<OrderBean, Integer> dao;

	public OrderDao(Context context) {
		this.context = context;
		try {
			dao = getHelper().getOrderDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lazily fetches the shared helper once and keeps it for later calls.
	 */
	public DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
		}
		return dbHelper;
	}

	/**
	 * 如果存在了一样的userId和orderNumber 进行更新 不存在 则添加
	 * 
	 * @param orderBean
	 */
	public void addOrUpdate(OrderBean orderBean) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", orderBean.getUserId());
		map.put("orderNumber", orderBean.getOrderNumber());
		try {
			// The lookup is by userId and orderNumber, but dao.update writes by the id carried in
			// orderBean, so the bean must hold the stored row's id for the update to reach it.
			List<OrderBean> retOrderBeans = dao.queryForFieldValues(map);
			if (retOrderBeans.size() > 0) {
				OrderBean stored = retOrderBeans.get(0);
				if (TextUtils.isEmpty(stored.getTn())) {
					dao.update(orderBean);
				} else {
					/** 如果已经有tn了，那么其他地方可以不用更新tn了 **/
					orderBean.setTn(stored.getTn());
					dao.update(orderBean);
				}

			} else {
				dao.create(orderBean);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addOrUpdate(final List<OrderBean> orderBeans) {
		try {
			dao.callBatchTasks(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					// Each single call catches its own SQLException, so one failing order is
					// printed and the rest of the batch still runs.
					for (OrderBean orderBean : orderBeans) {
						addOrUpdate(orderBean);
					}
					return null;
				}
			});
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 根据uid和orderNumber查询
	 * 
	 * @param uid
	 * @param orderNumber
	 * @return
	 */
	public OrderBean queryBeanByOrderNumber(String uid, String orderNumber) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", uid);
		map.put("orderNumber", orderNumber);
		try {
			// Returns the first order with this user and number, or null when none exists or the
			// query fails.
			List<OrderBean> orderBeans = dao.queryForFieldValues(map);
			if (orderBeans.size() > 0) {
				return orderBeans.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过userId,返回所有订单
	 * 
	 * @param uid
	 * @return
	 */
	public List<OrderBean> queryBeans(String uid) {
		List<OrderBean> orderBeans = null;
		try {
			orderBeans = dao.queryForEq("userId", uid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return orderBeans;
	}

	/**
	 * 根据支付状态查询订单
	 * 
	 * @param uid
	 * @param status
	 * @return
	 */
	public List<OrderBean> queryBeansByPayState(String uid, int status) {
		List<OrderBean> orderBeans = null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", uid);
		// Both pairs are ANDed, so only orders of this user in the given pay status come back.
		map.put("payStatus", status);
		try {
			orderBeans = dao.queryForFieldValues(map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return orderBeans;
	}

	/**
	 * 根据orders 列表删除
	 * 
	 * @param orderBeans
	 * @return
	 */
	public int delOrders(List<OrderBean> orderBeans) {
		int count;
		try {
			// Returns the count deleted, or -1 when the delete throws.
			count = dao.delete(orderBeans);
		} catch (SQLException e) {
			e.printStackTrace();
			count = -1;
		}
		return count;
	}

	/**
	 * 删除一个对象
	 * 
	 * @param orderBean
	 * @return
	 */
	public int delOrder(OrderBean orderBean) {
		int count;
		try {
			count = dao.delete(orderBean);
		} catch (SQLException e) {
			e.printStackTrace();
			count = -1;
		}
		return count;
	}
}
