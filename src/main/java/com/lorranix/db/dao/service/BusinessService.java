/*
 * Static entry points for two local stores: ServiceEntryDao for service entries and
 * ProviderEntryDao for provider entries. Each method creates a fresh DAO from the Context and
 * delegates to it. Add-or-update comes as single-item and list overloads, and queries return the
 * DAO's results unchanged.
 */
package com.lorranix.db.dao.service;

import android.content.Context;

import com.lorranix.db.bean.ProviderEntry;
import com.lorranix.db.bean.ServiceEntry;
import com.lorranix.db.dao.ProviderEntryDao;
import com.lorranix.db.dao.ServiceEntryDao;

import java.util.List;

public class BusinessService {
	
	public static void addOrUpdataServiceEntry(Context context, ServiceEntry serviceEntry){
		ServiceEntryDao dao = new ServiceEntryDao(context);
		dao.addOrUpdata(serviceEntry);
	}
	
	/**
	 * The whole list goes to the DAO in one addOrUpdata call rather than item by item.
	 */
	public static void addOrUpdataServiceEntry(Context context, List<ServiceEntry> serviceEntries){
		ServiceEntryDao dao = new ServiceEntryDao(context);
		dao.addOrUpdata(serviceEntries);
	}
	
	public static List<ServiceEntry> querryServiceEntry(Context context){
		ServiceEntryDao dao = new ServiceEntryDao(context);
		return dao.querryServiceEntry();
	}
	/**
	 * 服务知识
	 * @param context
	 * @param providerEntry
	 */
	public static void addOrUpdataProviderEntry(Context context, ProviderEntry providerEntry){
		ProviderEntryDao dao = new ProviderEntryDao(context);
		dao.addOrUpdata(providerEntry);
	}

	public static void addOrUpdataProviderEntry(Context context, List<ProviderEntry> providerEntries){
		ProviderEntryDao dao = new ProviderEntryDao(context);
		dao.addOrUpdata(providerEntries);
	}
	
	/**
	 * Provider entries are filtered by serviceKind alone.
	 */
	public static List<ProviderEntry> querryProviderEntry(Context context, String serviceKind){
		ProviderEntryDao dao = new ProviderEntryDao(context);
		return dao.query(serviceKind);
	}

	/**
	 * The DAO lookup is narrowed by serviceKind and the id, through ProviderEntryDao.query with
	 * two arguments.
	 */
	public static ProviderEntry querryProviderEntry(Context context, String uid, String serviceKind, long id){
		ProviderEntryDao dao = new ProviderEntryDao(context);
		return dao.query(serviceKind, id);
	}
}
