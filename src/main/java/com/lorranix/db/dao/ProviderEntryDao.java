/*
 * Keeps ProviderEntry rows, keyed by sid together with id, through an ORMLite Dao taken from a
 * shared DBHelper that is fetched lazily. Writes go through addOrUpdata, which looks up the stored
 * row with query(sid, id) and then either creates a new row or updates the existing one. Before an
 * update it carries some stored fields over into the incoming entry. query(sid, id) also rebuilds
 * the entry's images list from its five image fields. SQL failures are printed and swallowed, and
 * the query methods then return null.
 */
package com.lorranix.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.lorranix.db.bean.ProviderEntry;
import com.lorranix.db.impl.DBHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderEntryDao {

	private DBHelper dbHelper = null;

	private Context context;
	private Dao<ProviderEntry, Integer> dao;

	public ProviderEntryDao(Context context) {
		this.context = context;
		try {
			dao = getHelper().getProviderEntryDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * OpenHelperManager counts each acquisition of the shared helper, so the helper is cached here
	 * and fetched once per instance.
	 */
	public DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
		}
		return dbHelper;
	}

	public void addOrUpdata(ProviderEntry providerEntry) {
		try {
			// The lookup matches both sid and id, so the same id under another sid is treated as a
			// new row and created.
			ProviderEntry local = query(providerEntry.getSid(), providerEntry.getId());
			if (null != local) {
				// Stored attributes win only when the incoming value is non-empty but shorter than
				// 3 characters and the stored one is longer than 3. For example, an incoming
				// length of 2 against a stored length of 10 keeps the stored value; a length of
				// exactly 3 on either side keeps the incoming value.
				if (!TextUtils.isEmpty(providerEntry.getAttributes()) && providerEntry.getAttributes().length() < 3 
						&& !TextUtils.isEmpty(local.getAttributes()) && local.getAttributes().length() > 3) {
					providerEntry.setAttributes(local.getAttributes());
				}
				// An empty incoming meta is filled from the stored row so the update does not
				// blank it.
				if (TextUtils.isEmpty(providerEntry.getMeta()) && !TextUtils.isEmpty(local.getMeta())) {
					providerEntry.setMeta(local.getMeta());
				}
				dao.update(providerEntry);
			}else{
				dao.create(providerEntry);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each entry gets its own lookup, and because addOrUpdata catches SQLException, one failing
	 * entry does not stop the rest.
	 */
	public void addOrUpdata(List<ProviderEntry> providerEntries) {
		for (ProviderEntry bean : providerEntries) {
			addOrUpdata(bean);
		}
	}

	/**
	 * Gives an empty list when no row has this sid, and null if the query throws.
	 */
	public List<ProviderEntry> query(String sid) {
		List<ProviderEntry> list = null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sid", sid);
		try {
			list = dao.queryForFieldValues(map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public ProviderEntry query(String sid, long id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sid", sid);
		map.put("id", id);
		try {
			if (null != dao.queryForFieldValues(map) && dao.queryForFieldValues(map).size() > 0) {
				ProviderEntry entry = dao.queryForFieldValues(map).get(0);
				if (null != entry) {
					// The list is cleared and then refilled in order from image1 to image5,
					// skipping empty fields. For example, with only image1 and image3 set, it
					// becomes [image1, image3].
					ArrayList<String> images = entry.getImages();
					images.clear();
					if (!TextUtils.isEmpty(entry.getImage1())) {
						images.add(entry.getImage1());
					}
					if (!TextUtils.isEmpty(entry.getImage2())) {
						images.add(entry.getImage2());
					}
					if (!TextUtils.isEmpty(entry.getImage3())) {
						images.add(entry.getImage3());
					}
					if (!TextUtils.isEmpty(entry.getImage4())) {
						images.add(entry.getImage4());
					}
					if (!TextUtils.isEmpty(entry.getImage5())) {
						images.add(entry.getImage5());
					}
					entry.setImages(images);
				}
				return entry;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
