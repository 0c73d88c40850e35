/*
 * Drives three linked wheels for choosing a province, a city and a district from t_area. Each
 * constructor either inflates area_select_view into a given layout or takes wheels the caller
 * already has, and each ends in init(). init() copies the database asset, fills the wheels through
 * setData and attaches the change listeners. Turning a wheel reloads the lists below it through
 * DBManager, resets those wheels to position 0 and reports names and ids through OnSelectArea.
 * setOnSelectArea must be called before any wheel changes, because the listeners call onSelectArea
 * directly.
 */
package com.lorranix.db.area;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorranix.R;
import com.lorranix.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import com.lorranix.view.wheel.OnWheelChangedListener;
import com.lorranix.view.wheel.WheelView;

/**
 * 地址加载类
 *
 */
public class NewAreaService{
	ViewGroup layout;
	WheelView wheel_first;
	WheelView wheel_second;
	WheelView wheel_third;
	/**
	 * These are the current lists for the three levels. The listeners replace the lower lists, and
	 * setData queries a level only while its list is still null.
	 */
	List<NewArea> areas1;
	List<NewArea> areas2;
	List<NewArea> areas3;
	Context context;
	private OnSelectArea onSelectArea;  //回调
	private String provinceStr;
	private String cityStr;
	private String districtStr;
	
	private Bundle bundle ;

	/**
	 * -1 means no preset. The bundle constructor overwrites these, and Bundle.getInt yields 0 for
	 * a missing key.
	 */
	private int provinceid = -1;
	private int cityid = -1;
	private int districtid = -1;
	
	public NewAreaService(Context context,LinearLayout layout) {
		this.context = context;
		this.layout = layout;
		//地址布局加载
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = (View) inflater.inflate(R.layout.area_select_view, null);
		layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 一级地址控件实例化
		wheel_first = (WheelView) view.findViewById(R.id.wheel_first);
		// 二级地址控件实例化
		wheel_second = (WheelView) view.findViewById(R.id.wheel_second);
		// 三级地址控件实例化
		wheel_third = (WheelView) view.findViewById(R.id.wheel_third);
		init();
	}
	
	/**
	 * Restores an earlier choice from the bundle keys provinceStr, cityStr, districtStr,
	 * provinceid, cityid and districtid. They are read before init() so setData can scroll to
	 * those ids.
	 */
	public NewAreaService(Context context,LinearLayout layout,Bundle bundle){
		this.bundle = bundle;
		this.context = context;
		this.layout = layout;
		this.provinceStr = bundle.getString("provinceStr");
		this.cityStr = bundle.getString("cityStr");
		this.districtStr = bundle.getString("districtStr");
		this.provinceid = bundle.getInt("provinceid");
		this.cityid = bundle.getInt("cityid");
		this.districtid = bundle.getInt("districtid");
		//地址布局加载
		View view = (View) View.inflate(context, R.layout.area_select_view, null);
		layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 一级地址控件实例化
		wheel_first = (WheelView) view.findViewById(R.id.wheel_first);
		// 二级地址控件实例化
		wheel_second = (WheelView) view.findViewById(R.id.wheel_second);
		// 三级地址控件实例化
		wheel_third = (WheelView) view.findViewById(R.id.wheel_third);
		init();
	}

	/**
	 * Works on wheels owned by the caller, so nothing is inflated and layout stays null.
	 */
	public NewAreaService(Context context, WheelView wheel_first, WheelView wheel_second,
			WheelView wheel_third) {
		this.context = context;
		this.wheel_first = wheel_first;
		this.wheel_second = wheel_second;
		this.wheel_third = wheel_third;
		init();
	}

	/**
	 * Reports a selection at once. If all three saved names are non-empty, it sends the bundle's
	 * names and ids. Otherwise it sends only the default names from string resources and makes no
	 * onSelectId call.
	 */
	public void setOnSelectArea(OnSelectArea onSelectArea) {
		this.onSelectArea = onSelectArea;
		//判断是否有值
		if(bundle != null && !TextUtils.isEmpty(provinceStr) && !TextUtils.isEmpty(cityStr) && !TextUtils.isEmpty(districtStr)){
			onSelectArea.onSelectName(bundle.getString("provinceStr"),
					bundle.getString("cityStr"), bundle.getString("districtStr"));
			
			onSelectArea.onSelectId(provinceid, cityid, districtid);
		}else{
			onSelectArea.onSelectName(context.getResources().getString(R.string.def_provience)
					, context.getResources().getString(R.string.def_city)
					, context.getResources().getString(R.string.def_district));
		}
	}

	/**
	 * 初始化
	 */
	private void init(){
		// The copy runs before any query. An existing database file is kept, so later changes to
		// the asset do not reach it.
		CopyTool.copyFile(context, "t_area.db", context.getDatabasePath("t_area.db").getAbsolutePath());
		wheel_first.setVisibleItems(5);
		wheel_second.setVisibleItems(5);
		wheel_third.setVisibleItems(5);
		
		// If any preset id is 0 or below, setData gets the fixed ids 1, 2 and 3.
		if("provinceStr".equals("") || "cityStr".equals("") || "districtStr".equals("") || provinceid <= 0 || cityid <= 0 || districtid <= 0){
			setData(1,2,3);
		}else{
			setData(provinceid, cityid, districtid);
		}
		
		//第一级滚动回调
		wheel_first.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				//根据第一级的id去获取第二级的城市
				areas2 = DBManager.getNewAreas(context, areas1.get(newValue).getAreaId());
				NewAreaAdapter adapter2 = new NewAreaAdapter(areas2, context);
				wheel_second.setViewAdapter(adapter2);
				wheel_second.setCurrentItem(0);
				wheel_third.setCurrentItem(0);
				//根据第二级的id去获取第三级的区
				areas3 = areas2.isEmpty() ? new ArrayList<NewArea>() : DBManager.getNewAreas(context, areas2.get(0).getAreaId());
				NewAreaAdapter adapter3 = new NewAreaAdapter(areas3, context);
				wheel_third.setViewAdapter(adapter3);
				
				// The lower levels are reported at index 0, matching the wheel positions just
				// reset.
				onSelectArea.onSelectName(getAreaName(areas1,newValue), getAreaName(areas2,0), getAreaName(areas3,0));
				onSelectArea.onSelectId(getAreaId(areas1,newValue), getAreaId(areas2,0), getAreaId(areas3,0));
			}
		});
		
		//第二级滚动回调
		wheel_second.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				//根据第二级的id去获取第三级的区
				areas3 = DBManager.getNewAreas(context, areas2.get(newValue).getAreaId());
				NewAreaAdapter adapter3 = new NewAreaAdapter(areas3, context);
				wheel_third.setViewAdapter(adapter3);
				wheel_third.setCurrentItem(0);
				
				onSelectArea.onSelectName(getAreaName(areas1,wheel_first.getCurrentItem()), getAreaName(areas2,newValue), getAreaName(areas3,0));
				onSelectArea.onSelectId(getAreaId(areas1,wheel_first.getCurrentItem()), getAreaId(areas2,newValue), getAreaId(areas3,0));
			}
		});
		
		//第三级滚动回调
		wheel_third.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onSelectArea.onSelectName(getAreaName(areas1,wheel_first.getCurrentItem()), getAreaName(areas2,wheel_second.getCurrentItem()), getAreaName(areas3,newValue));
				onSelectArea.onSelectId(getAreaId(areas1,wheel_first.getCurrentItem()), getAreaId(areas2,wheel_second.getCurrentItem()), getAreaId(areas3,newValue));
			}
		});
	}

	/**
	 * 设置数据
	 */
	public void setData(int first, int second, int third) {
		// An index stays -1 when its id is not found in its list, and that -1 is passed to
		// setCurrentItem unchanged.
		int first_index = -1;
		int second_index = -1;
		int third_index = -1;
		NewAreaAdapter adapter;
		
		if(areas1 == null){
			// The top level is the rows with pid 0 and level 1.
			areas1 = DBManager.getNewAreas(context, 0, 1);	
		}
		
		// 设置第一级列表，确定控件滚动位置
		for (int i = 0; i < areas1.size(); i++) {
			if (first == areas1.get(i).getAreaId()) {
				// 记录当前位置
				first_index = i;
			}
		}
		adapter = new NewAreaAdapter(areas1, context);
		wheel_first.setViewAdapter(adapter);
		wheel_first.setCurrentItem(first_index);
		
		if(areas2 == null)
		areas2 = DBManager.getNewAreas(context, first ,2);
		
		// 设置第二级列表，确定控件滚动位置
		if (areas2 != null && areas2.size() > 0) {
			for (int i = 0; i < areas2.size(); i++) {
				if (second == areas2.get(i).getAreaId()) {
					// 记录当前位置
					second_index = i;
				}
			}
		}else{
			second_index = 0;
		}
		
		adapter = new NewAreaAdapter(areas2, context);
		wheel_second.setViewAdapter(adapter);
		wheel_second.setCurrentItem(second_index);

		// The third level is queried with the second argument id, not with the area at
		// second_index.
		if(areas3 == null)
		areas3 = DBManager.getNewAreas(context, second, 3);
		
		// 获取第三级列表
		if (areas3 != null && areas3.size() > 0) {
			if (areas3 != null) {
				for (int i = 0; i < areas3.size(); i++) {
					if (third == areas3.get(i).getAreaId()) {
						third_index = i;
						AppLog.i("TT", "--third_index--" + third_index);
					}
				}
				adapter = new NewAreaAdapter(areas3, context);
				wheel_third.setViewAdapter(adapter);
				wheel_third.setCurrentItem(third_index);
			}
		}
	}

	/**
	 * Both helpers turn an index past the end into an empty name or id 0. For example, with no
	 * districts, getAreaId(areas3, 0) returns 0 and the callback still fires.
	 */
	private String getAreaName(List<NewArea> areas,int index){
		return areas.size() <= index ? "" : areas.get(index).getTitle();
	}
	
	private int getAreaId(List<NewArea> areas,int index){
		return areas.size() <= index ? 0 : areas.get(index).getAreaId();
	}
	
	//定义接口回调返回值
	public interface OnSelectArea{
		public void onSelectName(String province ,String city ,String district ); 
		
		public void onSelectId(int provinceId ,int cityId ,int districtId );
	}
}
