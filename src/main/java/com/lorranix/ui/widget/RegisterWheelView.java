/*
 * Drives four wheels for picking a region: a left wheel fixed to one country entry, a province
 * wheel, a city wheel and a district wheel. The constructor fills the provinces from
 * FinalDataService, then the cities of the province at mProvinceIndex and the districts of the
 * first city, and attaches the change listeners. Turning the province wheel records its index and
 * reports the name; the lower wheels are rebuilt only when the caller invokes initCityAndDistrict.
 * City and district changes report a combined string through OnWheelChangeListener.
 */
package com.lorranix.ui.widget;

import android.content.Context;

import com.lorranix.db.bean.AreaBean;
import com.lorranix.db.dao.service.FinalDataService;
import com.lorranix.util.AppLog;
import com.lorranix.view.wheel.ArrayWheelAdapter;
import com.lorranix.view.wheel.OnWheelChangedListener;
import com.lorranix.view.wheel.WheelView;

import java.util.List;

public class RegisterWheelView {

	private WheelView mCountryLeftWheelView;
	private WheelView mCountryRightWheelView;
	private OnWheelChangeListener onWheelChangeListener;
	private List<AreaBean> mProvinceList;
	private List<AreaBean> mCityList;
	private Context context;
	/**
	 * Wheel positions kept by the listeners. mProvinceIndex picks the province whose cities
	 * initCityAdapter loads, and the other two let each lower listener rebuild its text using the
	 * other wheel's last position.
	 */
	private int mProvinceIndex, mCityIndex, mDistrictIndex;
	private WheelView mCityLeftWheelView;
	private WheelView mCityRightWheelView;
	private ArrayWheelAdapter<String> mCityAdapter;
	private ArrayWheelAdapter<String> mDistrictAdapter;
	private ArrayWheelAdapter<String> provinceAdapter;

	public RegisterWheelView(Context context, WheelView mCountryLeftWheelView,
			WheelView mCountryRightWheelView, WheelView mCityLeftWheelView,
			WheelView mCityRightWheelView, OnWheelChangeListener onWheelChangeListener) {
		this.mCityLeftWheelView = mCityLeftWheelView;
		this.mCityRightWheelView = mCityRightWheelView;
		this.mCountryLeftWheelView = mCountryLeftWheelView;
		this.mCountryRightWheelView = mCountryRightWheelView;
		this.onWheelChangeListener = onWheelChangeListener;
		this.context = context;
		initSelf();
	}

	private void initSelf() {
		initCounntryAndProvince();
		initCityAndDistrict();
		addCityAndDistrictChangeListener();
	}

	public void initCounntryAndProvince() {
		initCountryWheelView();
		addProvinceChangeListener();
	}

	/**
	 * Rebuilds both lower wheels for the province at mProvinceIndex, so call it after a province
	 * change. Returns the first city and its first district joined by a space. The listeners are
	 * not added again; they read the adapter fields and so see the new adapters.
	 */
	public String initCityAndDistrict() {
		return initCityAndDistrictWheelView();
	}

	private void initCountryWheelView() {
		mCountryLeftWheelView.setVisibleItems(5);
		mCountryLeftWheelView.setAdapter(new ArrayWheelAdapter<String>(
				new String[] { " 中国  " }));
		mCountryRightWheelView.setVisibleItems(5);
		provinceAdapter = new ArrayWheelAdapter<String>(
				initProvinceAdapter());
		mCountryRightWheelView.setAdapter(provinceAdapter);
	}

	private void addProvinceChangeListener() {
		mCountryRightWheelView
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						mProvinceIndex = newValue;
						// Reports the province title at the new position. The city and district
						// wheels keep their old contents until initCityAndDistrict runs.
						onWheelChangeListener.onProvinceChanger(provinceAdapter.getItem(newValue));
					}
				});
	}

	private String[] initProvinceAdapter() {
		mProvinceList = FinalDataService.getAreas(context);
		// Titles are copied in list order, so wheel position i is the area at index i.
		// initCityAdapter relies on this when it indexes mProvinceList by mProvinceIndex.
		String[] provinceArray = new String[mProvinceList.size()];
		for (int i = 0; i < mProvinceList.size(); i++) {
			provinceArray[i] = mProvinceList.get(i).getTitle();
		}
		return provinceArray;
	}

	/**
	 城市和地区数据初始化
	 */
	private String initCityAndDistrictWheelView() {
		mCityLeftWheelView.setVisibleItems(5);
		mCityLeftWheelView.setCurrentItem(0);
		// The city list must be loaded first, because the default district adapter reads
		// mCityList.
		mCityAdapter = new ArrayWheelAdapter<String>(
				initCityAdapter());
		mCityLeftWheelView.setAdapter(mCityAdapter);
		mCityRightWheelView.setVisibleItems(5);
		mCityRightWheelView.setCurrentItem(0);
		mDistrictAdapter = new ArrayWheelAdapter<String>(
				initDefaultDistrictAdapter());
		mCityRightWheelView.setAdapter(mDistrictAdapter);
		String mCity = mCityAdapter.getItem(0);
		String mDistrict = mDistrictAdapter.getItem(0);
		// For example, a first city A whose first district is B yields "A B".
		return mCity + " " + mDistrict;
	}

	private void addCityAndDistrictChangeListener() {
		mCityLeftWheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Replaces the district adapter with the chosen city's districts and moves that
				// wheel back to the top.
				mDistrictAdapter = new ArrayWheelAdapter<String>(
						initDistrictAdapterByCity(newValue));
				mCityRightWheelView.setCurrentItem(0);
				mCityRightWheelView.setAdapter(mDistrictAdapter);
				mCityIndex = newValue;

				String mCity;
				// The district text uses mDistrictIndex, the last position the district wheel
				// reported, not the reset top position. A null item at that index sends the city
				// alone.
				if (mDistrictAdapter.getItem(mDistrictIndex) == null) {
					mCity = mCityAdapter.getItem(newValue);
				} else {
					mCity = mCityAdapter.getItem(newValue) + " "
							+ mDistrictAdapter.getItem(mDistrictIndex);
				}
				onWheelChangeListener.onCityChanger(mCity);
			}
		});
		mCityRightWheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Records the district position for the city listener and pairs this district with
				// the city at mCityIndex.
				mDistrictIndex = newValue;
				String mCity;
				if (mDistrictAdapter.getItem(newValue) == null) {
					mCity = mCityAdapter.getItem(mCityIndex);
				} else {
					mCity = mCityAdapter.getItem(mCityIndex) + " "
							+ mDistrictAdapter.getItem(newValue);
				}
				onWheelChangeListener.onDistrictChanger(mCity);
			}
		});
	}

	/**
	 初始化传入区域的所有市，只返回的是市，不返回区县
	 * */
	private String[] initCityAdapter() {
		// 初始化第二个wheelview
		AreaBean bean = mProvinceList.get(mProvinceIndex);
		// Only the city titles go on the wheel. Each city's districts are read later from its
		// getSubAreas list.
		mCityList = FinalDataService.getCitysAndDistrict(context,
				bean.getArea_id());
		String citys[] = new String[mCityList.size()];
		for (int i = 0; i < mCityList.size(); i++) {
			AppLog.d("xinxin","city=="+mCityList.get(i).getTitle());
			citys[i] = mCityList.get(i).getTitle();
		}
		return citys;
	}

	/**
	 * 返回第一个城市下的所有区县
	 */
	private String[] initDefaultDistrictAdapter(){
		// Requires at least one city; with an empty city list, get(0) throws
		// IndexOutOfBoundsException.
		List<AreaBean> list = mCityList.get(0).getSubAreas();
		int length = list.size();
		String[] str = new String[length];
		for(int i=0;i<length;i++){
			str[i] = list.get(i).getTitle();
		}
		return str;
	}
	/**
	 * 返回指定城市的下属区县
	 */
	private String[] initDistrictAdapterByCity(int twoLevelIndex){
		// twoLevelIndex is the city wheel position and must be a valid index into mCityList.
		List<AreaBean> list = mCityList.get(twoLevelIndex).getSubAreas();
		int length = list.size();
		String[] str = new String[length];
		for(int i=0;i<length;i++){
			str[i] = list.get(i).getTitle();
		}
		return str;
	}

	public interface OnWheelChangeListener {
		public void onProvinceChanger(String province);
		public void onCityChanger(String city);
		public void onDistrictChanger(String district);
	}


}
