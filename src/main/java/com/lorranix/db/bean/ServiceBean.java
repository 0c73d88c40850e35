/*
 * Parses a service query response into a new bean: success and message first, then, when data is
 * present, the services through ServiceEntry and each providers element through
 * ProviderEntry.read.
 */
package com.lorranix.db.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务查询的返回：服务分类(services)和各分类下的服务商品(providers)
 */
public class ServiceBean {
	private int success;
	private String message;
	private List<ServiceEntry> serviceEntries = new ArrayList<ServiceEntry>();
	private List<ProviderEntry> providers = new ArrayList<ProviderEntry>();

	public ServiceBean paseJSONString(String jsonString) {
		// Leaves this untouched; invalid JSON yields success 0, message null and empty lists.
		ServiceBean bean = new ServiceBean();
		try {
			JSONObject json = new JSONObject(jsonString);
			bean.success = json.optInt("success");
			bean.message = json.optString("message");
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				List<ServiceEntry> entries = new ServiceEntry().pase(data, "services");
				if (entries != null) {
					bean.serviceEntries = entries;
				}
				JSONArray array = data.optJSONArray("providers");
				// A non-object element makes getJSONObject throw, which stops parsing but keeps
				// the providers read before it and the fields already set.
				for (int i = 0; array != null && i < array.length(); i++) {
					bean.providers.add(ProviderEntry.read(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public int getSuccess() {
		return success;
	}
	public String getMessage() {
		return message;
	}
	public List<ServiceEntry> getServiceEntries() {
		return serviceEntries;
	}
	public List<ProviderEntry> getProviders() {
		return providers;
	}
}
