/*
 * Couples two WheelViews so that picking a relation category on the first wheel refills the second
 * wheel with the matching detailed relations. Each change reports the combined label through
 * OnWheelChangeListener. The constructor stores the wheels, listener, context and member, then
 * builds both adapters before attaching the change listeners, so a callback always finds adapters
 * and the resource handle already set. The two selected indexes are shared by the listeners. The
 * type listener updates both indexes, while the detail listener updates only the detail index and
 * reads the type index the other listener left. Type labels carry the member's name as a prefix.
 */
package com.lorranix.ui.widget;

import android.content.Context;
import android.content.res.Resources;

import com.lorranix.R;
import com.lorranix.db.bean.AreaBean;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.util.AppLog;
import com.lorranix.view.wheel.ArrayWheelAdapter;
import com.lorranix.view.wheel.OnWheelChangedListener;
import com.lorranix.view.wheel.WheelView;

import java.util.List;

public class RelationWheelView {

    private ArrayWheelAdapter<String> mRelationTypeAdapter;// 亲属关系适配器
    private ArrayWheelAdapter<String> mRelationDetailAdapter;// 亲属关系适配器
    private WheelView mRelationTypeWheelView;// 亲属关系类型滚轮
    private WheelView mRelationDetailWheelView;// 亲属详细关系滚轮
    private Context context; // 信息
    private List<AreaBean> mProvinceList;// 省信息
    private List<AreaBean> mCityList; // 市信息

    /**
     * Index of the selected type. It starts at 0, which matches the elder list loaded by default,
     * and only the type wheel's listener changes it.
     */
    private int mRelationTypeIndex;
    /**
     * Index of the selected item within the current detail adapter. It is read back from the wheel
     * after each refill, or taken from the detail wheel's new value.
     */
    private int mRelationDetailIndex;

    private OnWheelChangeListener onWheelChangeListener; // 滑轮滚动监听

    private Resources res; // 资源
    private NewFamilyMember member; // 当前亲属信息
/**
 * 
 * @param context
 * @param member 当前亲属信息
 * @param relationTypeWheelView
 * @param relationDetailWheelView
 * @param onWheelChangeListener
 */
    public RelationWheelView(Context context, NewFamilyMember member,
            WheelView relationTypeWheelView, WheelView relationDetailWheelView,
            OnWheelChangeListener onWheelChangeListener) {
        this.mRelationTypeWheelView = relationTypeWheelView;
        this.mRelationDetailWheelView = relationDetailWheelView;
        this.onWheelChangeListener = onWheelChangeListener;
        this.context = context;
        this.member = member;
        initSelf();

    }

    private void initSelf() {
        initRelationType();
    }

    public void initRelationType() {
        initRelationTypeWheelView();
        this.addRelationTypeChangeListener();
    }

    // 初始化关系类型滚轮
    private void initRelationTypeWheelView() {
        // res is kept because the detail-list methods and both listener callbacks read it later,
        // so none of them may run before this method.
        res = context.getResources();
        mRelationTypeWheelView.setVisibleItems(5);
        // The member's name is prepended to each entry of relation_type; for example, name A and
        // entry X give the label AX.
        String[] relationType = formatRelation(res.getStringArray(R.array.relation_type));
        mRelationTypeAdapter = new ArrayWheelAdapter<String>(relationType);
        mRelationTypeWheelView.setAdapter(mRelationTypeAdapter);// 设置"亲属关系类型"

        mRelationDetailWheelView.setVisibleItems(5);
        // The detail wheel starts on the elder list, the same list that type 0 selects, so the
        // initial state agrees with type index 0.
        mRelationDetailAdapter = new ArrayWheelAdapter<String>(initDefaultRelationDetailAdapter());
        mRelationDetailWheelView.setAdapter(mRelationDetailAdapter);
    }

    /**
     * 对亲属关系类型进行格式化
     * @param stringArray
     * @return
     */
    private String[] formatRelation(String[] stringArray) {
        // Three slots, one for each type that initRelationDetailAdapterByType handles (0, 1 and
        // 2).
        String[] relation = new String[3];
        for (int i = 0; i < stringArray.length; i++) {
            relation[i] = member.getName() + stringArray[i];
        }

        return relation;
    }

    /* 
     * 初始化默认的亲属详细关系适配器
     */
    private String[] initDefaultRelationDetailAdapter() {
        return res.getStringArray(R.array.elder);
    }

    /**
     * Maps a type index to its detail array: 0 gives elder, 1 gives peers, 2 gives junior, and any
     * other index returns null.
     */
    private String[] initRelationDetailAdapterByType(int type) {
        String relation[] = null;
        switch (type) {
        case 0:
            relation = res.getStringArray(R.array.elder);
            break;
        case 1:
            relation = res.getStringArray(R.array.peers);
            break;
        case 2:
            relation = res.getStringArray(R.array.junior);
            break;
        default:
            break;
        }
        return relation;
    }

    // 关系滚轮添加监听
    private void addRelationTypeChangeListener() {
        mRelationTypeWheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                AppLog.d("note", "value===" + newValue);
                // The detail list is rebuilt on every type change, so mRelationDetailIndex is read
                // back from the wheel, which keeps its item or moves to the last one of a shorter list.
                mRelationDetailAdapter = new ArrayWheelAdapter<String>(initRelationDetailAdapterByType(newValue));
                mRelationDetailWheelView.setAdapter(mRelationDetailAdapter);
                mRelationDetailIndex = mRelationDetailWheelView.getCurrentItem();
                mRelationTypeIndex = newValue;
                // The label is the type text, a space, then the detail text; for example, type 1
                // with detail index 2 gives the name-prefixed peers label plus the third peers
                // entry.
                String title = mRelationTypeAdapter.getItem(newValue) + " "
                        + mRelationDetailAdapter.getItem(mRelationDetailIndex);
                onWheelChangeListener.onRelationChange(title);
            }
        });

        mRelationDetailWheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only the detail index changes here; the type half of the label uses the index
                // stored by the type listener.
                mRelationDetailIndex = newValue;
                String title = mRelationTypeAdapter.getItem(mRelationTypeIndex) + " "
                        + mRelationDetailAdapter.getItem(newValue);
                onWheelChangeListener.onRelationChange(title);
            }
        });

    }

    /**
     * Implemented by the caller to receive the combined label each time either wheel changes.
     */
    public interface OnWheelChangeListener {
        public void onRelationChange(String relation);
    }

}
