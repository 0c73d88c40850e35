/*
 * Order record mapped by ORMLite, also used to parse server replies. paseJSON and paseJSONArray
 * ignore the receiver and return a new OrderBean carrying success and message. They also fill
 * either the order fields from one data object or a list of orders from a data array. On malformed
 * JSON the stack trace is printed and the partly filled result is returned. Serializable lets an
 * order travel inside an Intent or Bundle.
 */
package com.lorranix.db.bean;

import com.j256.ormlite.field.DatabaseField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单：payStatus 0未支付 1已支付，tn为支付流水号
 */
public class OrderBean implements Serializable {

	/**
	 * Kept fixed so serialized orders stay readable while the field layout changes compatibly.
	 */
	private static final long serialVersionUID = 1L;

	@DatabaseField
	private String userId;
	/** 订单号为主键 */
	@DatabaseField(id = true)
	private String orderNumber;
	@DatabaseField
	private String orType;
	@DatabaseField
	private String title;
	@DatabaseField
	private String remark;
	@DatabaseField
	private String image;
	@DatabaseField
	private String orName;
	@DatabaseField
	private String orPhone;
	@DatabaseField
	private String orAddress;
	@DatabaseField
	private float orderAmount;
	@DatabaseField
	private int status;
	@DatabaseField
	private int payStatus;
	@DatabaseField
	private long createTime;
	@DatabaseField
	private String tn;

	/** 接口返回，不入库 */
	private int success;
	private String message;
	private List<OrderBean> orders;

	// 读取订单字段
	private void read(JSONObject data) {
		// isNull is checked first because optString turns a JSON null into the text "null". A
		// missing key also counts as null here, so it yields Java null.
		userId = data.isNull("userId") ? null : data.optString("userId");
		orderNumber = data.isNull("orderNumber") ? null : data.optString("orderNumber");
		orType = data.isNull("orType") ? null : data.optString("orType");
		title = data.isNull("title") ? null : data.optString("title");
		remark = data.isNull("remark") ? null : data.optString("remark");
		image = data.isNull("image") ? null : data.optString("image");
		orName = data.isNull("orName") ? null : data.optString("orName");
		orPhone = data.isNull("orPhone") ? null : data.optString("orPhone");
		orAddress = data.isNull("orAddress") ? null : data.optString("orAddress");
		// Missing or non-numeric values give 0. The double is narrowed to float, so 19.99 becomes
		// the nearest float.
		orderAmount = (float) data.optDouble("orderAmount", 0);
		// optInt gives 0 for a missing key, so a missing payStatus reads the same as unpaid.
		status = data.optInt("status");
		payStatus = data.optInt("payStatus");
		// A missing createTime gives 0.
		createTime = data.optLong("createTime");
		tn = data.isNull("tn") ? null : data.optString("tn");
	}

	/**
	 * 解析单个订单的返回：success、message，data为订单时一并读取
	 */
	public OrderBean paseJSON(String jsonString) {
		// A new bean is returned and the receiver is left untouched; any instance can serve as the
		// entry point.
		OrderBean bean = new OrderBean();
		try {
			JSONObject json = new JSONObject(jsonString);
			bean.success = json.optInt("success");
			bean.message = json.optString("message");
			// When data is missing or not an object, the order fields keep their defaults.
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				bean.read(data);
			}
		} catch (JSONException e) {
			// If the text is not valid JSON, the constructor above throws first, and the result
			// has success 0 and message null.
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 解析订单列表的返回：data为订单数组
	 */
	public OrderBean paseJSONArray(String jsonString) {
		OrderBean bean = new OrderBean();
		// Always non-null from this method, even when parsing fails.
		bean.orders = new ArrayList<OrderBean>();
		try {
			JSONObject json = new JSONObject(jsonString);
			bean.success = json.optInt("success");
			bean.message = json.optString("message");
			JSONArray data = json.optJSONArray("data");
			if (data != null) {
				// getJSONObject throws on an element that is not an object. Parsing then stops,
				// and the orders already added are kept.
				for (int i = 0; i < data.length(); i++) {
					OrderBean order = new OrderBean();
					order.read(data.getJSONObject(i));
					bean.orders.add(order);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public String getUserId() {
		return userId;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public String getOrType() {
		return orType;
	}
	public String getTitle() {
		return title;
	}
	public String getRemark() {
		return remark;
	}
	public String getImage() {
		return image;
	}
	public String getOrName() {
		return orName;
	}
	public String getOrPhone() {
		return orPhone;
	}
	public String getOrAddress() {
		return orAddress;
	}
	public float getOrderAmount() {
		return orderAmount;
	}
	public int getStatus() {
		return status;
	}
	public int getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}
	public long getCreateTime() {
		return createTime;
	}
	public String getTn() {
		return tn;
	}
	public void setTn(String tn) {
		this.tn = tn;
	}
	public int getSuccess() {
		return success;
	}
	public String getMessage() {
		return message;
	}
	public List<OrderBean> getOrders() {
		return orders;
	}
}
