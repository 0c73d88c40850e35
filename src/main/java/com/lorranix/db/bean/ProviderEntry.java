/*
 * Turns a service item JSON object into a row object stored through ORMLite, keeping attributes
 * and meta as raw JSON text in their columns. read copies the scalar fields and gathers the
 * non-empty image fields into images. pase wraps read for a full response: it adds success and
 * message, then calls paseAttr and paseLowestPrice on the new entry to fill attList and
 * lowestPrice. Those derived fields have no column, so an entry loaded from the database has them
 * empty until the parse methods run on it again.
 */
package com.lorranix.db.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务商品(服务知识)，sid为所属服务；attributes为参数列表、meta为价格信息的JSON文本
 */
public class ProviderEntry {

	/**
	 * The key comes from the data itself, not from the database; read takes it with optLong, so a
	 * missing id becomes 0.
	 */
	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private String sid;
	@DatabaseField
	private String name;
	@DatabaseField
	private String intro;
	@DatabaseField
	private String content;
	@DatabaseField
	private String remark;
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
	@DatabaseField
	private String attributes;
	@DatabaseField
	private String meta;

	/** 以下不入库 */
	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * Null until paseAttr succeeds, and a failed parse leaves it as it was.
	 */
	private List<Attributes> attList;
	/**
	 * Null until paseLowestPrice finds a lowestPrice object in meta.
	 */
	private LowestPrice lowestPrice;
	private int success;
	private String message;

	/** 服务参数：名称和值 */
	public static class Attributes {
		private String thename;
		private String thevalue;

		public String getThename() {
			return thename;
		}
		public String getThevalue() {
			return thevalue;
		}
	}

	/** 最低价格 */
	public static class LowestPrice {
		private String price;

		public String getPrice() {
			return price;
		}
	}

	/**
	 * 由一个服务商品JSON对象生成，attributes、meta保存其JSON文本
	 */
	static ProviderEntry read(JSONObject data) {
		// Each text field is checked with isNull first, so a key that is missing or JSON null
		// gives null rather than the empty string optString would return.
		ProviderEntry entry = new ProviderEntry();
		entry.id = data.optLong("id");
		entry.sid = data.isNull("sid") ? null : data.optString("sid");
		entry.name = data.isNull("name") ? null : data.optString("name");
		entry.intro = data.isNull("intro") ? null : data.optString("intro");
		entry.content = data.isNull("content") ? null : data.optString("content");
		entry.remark = data.isNull("remark") ? null : data.optString("remark");
		entry.image1 = data.isNull("image1") ? null : data.optString("image1");
		entry.image2 = data.isNull("image2") ? null : data.optString("image2");
		entry.image3 = data.isNull("image3") ? null : data.optString("image3");
		entry.image4 = data.isNull("image4") ? null : data.optString("image4");
		entry.image5 = data.isNull("image5") ? null : data.optString("image5");
		entry.attributes = data.isNull("attributes") ? null : data.optString("attributes");
		entry.meta = data.isNull("meta") ? null : data.optString("meta");
		// Collects image1 to image5 in order, skipping null and empty ones: with image1 "a.png",
		// image2 null and image3 "" the list is just ["a.png"].
		for (String image : new String[] { entry.image1, entry.image2, entry.image3, entry.image4, entry.image5 }) {
			if (image != null && image.length() > 0) {
				entry.images.add(image);
			}
		}
		return entry;
	}

	/**
	 * 解析服务详情的返回：success、message及data中的服务商品
	 */
	public ProviderEntry pase(String jsonString) {
		// Works on a new entry and ignores this; if the text is not valid JSON, the empty entry
		// comes back with success 0 and message null.
		ProviderEntry entry = new ProviderEntry();
		try {
			JSONObject json = new JSONObject(jsonString);
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				entry = read(data);
				// 详情页读取已解析的参数与最低价
				if (!TextUtils.isEmpty(entry.getAttributes())) {
					entry.paseAttr(entry);
				}
				if (!TextUtils.isEmpty(entry.getMeta())) {
					entry.paseLowestPrice(entry);
				}
			}
			// Set after read because read returns a fresh object, so anything assigned to the
			// earlier entry would be lost when entry is replaced.
			entry.success = json.optInt("success");
			entry.message = json.optString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entry;
	}

	/**
	 * 解析entry的attributes文本，结果放入attList
	 */
	public ProviderEntry paseAttr(ProviderEntry entry) {
		// Fills the entry passed in, not this. The list is assigned only after every element has
		// parsed, so one bad element leaves attList unchanged rather than partly filled.
		try {
			JSONArray array = new JSONArray(entry.getAttributes());
			List<Attributes> list = new ArrayList<Attributes>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Attributes attr = new Attributes();
				// Missing names or values become empty strings.
				attr.thename = obj.optString("thename");
				attr.thevalue = obj.optString("thevalue");
				list.add(attr);
			}
			entry.attList = list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entry;
	}

	/**
	 * 解析entry的meta文本中的lowestPrice，结果放入lowestPrice
	 */
	public ProviderEntry paseLowestPrice(ProviderEntry entry) {
		try {
			// With meta {"lowestPrice":{"price":"99"}} the price becomes "99"; meta without a
			// lowestPrice object leaves lowestPrice unchanged.
			JSONObject price = new JSONObject(entry.getMeta()).optJSONObject("lowestPrice");
			if (price != null) {
				LowestPrice lowest = new LowestPrice();
				lowest.price = price.isNull("price") ? null : price.optString("price");
				entry.lowestPrice = lowest;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entry;
	}

	public long getId() {
		return id;
	}
	public String getSid() {
		return sid;
	}
	public String getName() {
		return name;
	}
	public String getIntro() {
		return intro;
	}
	public String getContent() {
		return content;
	}
	public String getRemark() {
		return remark;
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
	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}
	public String getMeta() {
		return meta;
	}
	public void setMeta(String meta) {
		this.meta = meta;
	}
	public ArrayList<String> getImages() {
		return images;
	}
	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
	public List<Attributes> getAttList() {
		return attList;
	}
	public LowestPrice getLowestPrice() {
		return lowestPrice;
	}
	public int getSuccess() {
		return success;
	}
	public String getMessage() {
		return message;
	}
}
