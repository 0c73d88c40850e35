/*
 * Product record with mapped fields and an assigned id, parsed from a server reply by paseJson.
 * Besides the mapped fields, paseJson derives the attribute list from the attributes JSON text and
 * the image list from image1 to image5. Those lists and success/message are not stored.
 * paseAttributes also works alone on any attributes text.
 */
package com.lorranix.db.bean;

import com.j256.ormlite.field.DatabaseField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品信息(如记忆棒)，gtype为商品类型，attributes为参数列表的JSON文本
 */
public class ProInfoBean {

	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String gtype;
	@DatabaseField
	private String name;
	@DatabaseField
	private String content;
	@DatabaseField
	private String remark;
	@DatabaseField
	private float price;
	@DatabaseField
	private float discount;
	@DatabaseField
	private float postprice;
	@DatabaseField
	private int amount;
	@DatabaseField
	private String image1;
	@DatabaseField
	private String image2;
	@DatabaseField
	private String image3;
	@DatabaseField
	private String image4;
	@DatabaseField
	private String image5;
	/**
	 * Kept as raw JSON text. The parsed list exists only where paseJson or a setter produced it,
	 * so a bean filled any other way has list and images null.
	 */
	@DatabaseField
	private String attributes;

	/** 以下不入库 */
	private ArrayList<String> images;
	private List<Attributes> list;
	private int success;
	private String message;

	/** 商品参数：名称和值 */
	public static class Attributes {
		/**
		 * No setters exist; these fields are set only by paseAttributes in the enclosing class.
		 */
		private String thename;
		private String thevalue;

		public String getThename() {
			return thename;
		}
		public String getThevalue() {
			return thevalue;
		}
	}

	/**
	 * 解析商品查询的返回：success、message及data中的商品
	 */
	public ProInfoBean paseJson(String jsonString) {
		// A new bean is returned and the receiver is unchanged.
		ProInfoBean bean = new ProInfoBean();
		try {
			JSONObject json = new JSONObject(jsonString);
			bean.success = json.optInt("success");
			bean.message = json.optString("message");
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
			// A missing id gives 0, and missing prices give 0 as floats.
			bean.id = data.optInt("id");
			// isNull is checked first so JSON null stays Java null instead of becoming the text
			// "null".
			bean.gtype = data.isNull("gtype") ? null : data.optString("gtype");
			bean.name = data.isNull("name") ? null : data.optString("name");
			bean.content = data.isNull("content") ? null : data.optString("content");
			bean.remark = data.isNull("remark") ? null : data.optString("remark");
			bean.price = (float) data.optDouble("price", 0);
			bean.discount = (float) data.optDouble("discount", 0);
			bean.postprice = (float) data.optDouble("postprice", 0);
			bean.amount = data.optInt("amount");
			bean.image1 = data.isNull("image1") ? null : data.optString("image1");
			bean.image2 = data.isNull("image2") ? null : data.optString("image2");
			bean.image3 = data.isNull("image3") ? null : data.optString("image3");
			bean.image4 = data.isNull("image4") ? null : data.optString("image4");
			bean.image5 = data.isNull("image5") ? null : data.optString("image5");
			bean.attributes = data.isNull("attributes") ? null : data.optString("attributes");
				// paseAttributes returns an empty list for null text, so list is non-null whenever
				// data was present.
				bean.list = paseAttributes(bean.attributes);
				bean.images = new ArrayList<String>();
				// Keeps the order image1 to image5 and skips null and empty entries. For example,
				// "a", null, "", "b", null gives [a, b].
				for (String image : new String[] { bean.image1, bean.image2, bean.image3, bean.image4, bean.image5 }) {
					if (image != null && image.length() > 0) {
						bean.images.add(image);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 把参数JSON文本解析成参数列表，文本为空或格式不对时返回空列表
	 */
	public List<Attributes> paseAttributes(String attributes) {
		List<Attributes> result = new ArrayList<Attributes>();
		// Null or empty text returns the empty list without parsing.
		if (attributes == null || attributes.length() == 0) {
			return result;
		}
		try {
			JSONArray array = new JSONArray(attributes);
			for (int i = 0; i < array.length(); i++) {
				// A non-object element throws and ends the loop, keeping the attributes already
				// read. For example, [{"thename":"a","thevalue":"1"},5] gives one attribute.
				JSONObject obj = array.getJSONObject(i);
				Attributes attr = new Attributes();
				// optString returns an empty string for a missing key, so names and values are
				// never null.
				attr.thename = obj.optString("thename");
				attr.thevalue = obj.optString("thevalue");
				result.add(attr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
	public String getRemark() {
		return remark;
	}
	public float getPrice() {
		return price;
	}
	public float getDiscount() {
		return discount;
	}
	public float getPostprice() {
		return postprice;
	}
	public int getAmount() {
		return amount;
	}
	public String getImage1() {
		return image1;
	}
	public String getImage2() {
		return image2;
	}
	public String getImage3() {
		return image3;
	}
	public String getImage4() {
		return image4;
	}
	public String getImage5() {
		return image5;
	}
	public String getAttributes() {
		return attributes;
	}
	public ArrayList<String> getImages() {
		// Returns the stored list itself, so callers that change it change this bean.
		return images;
	}
	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
	public List<Attributes> getList() {
		return list;
	}
	public void setList(List<Attributes> list) {
		this.list = list;
	}
	public int getSuccess() {
		return success;
	}
	public String getMessage() {
		return message;
	}
}
