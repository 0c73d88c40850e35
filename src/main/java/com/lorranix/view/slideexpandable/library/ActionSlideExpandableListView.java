/*
 * A ListView that wraps any adapter it gets, so that a row's action area is visible only for the
 * single open row and the configured buttons report their clicks to one listener. A row click
 * flips mOpenPosition and notifies the wrapper, which rebinds the visible rows and sets their
 * visibility from that position. Positions include header views, so the wrapper adds the header
 * count to adapter positions to match click positions. Button ids are read in getView, so
 * setItemActionListener should come before rows are bound.
 */
package com.lorranix.view.slideexpandable.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 点击一行时展开该行的操作区（操作按钮所在的布局），再点或点别的行时收起；
 * 点操作按钮时回调 OnActionClickListener。同一时间只展开一行。
 */
public class ActionSlideExpandableListView extends ListView {

	public interface OnActionClickListener {
		/**
		 * @param itemView   被点按钮所在的行
		 * @param buttonView 被点的按钮
		 * @param position   行在列表里的位置（含头部）
		 */
		void onClick(View itemView, View buttonView, int position);
	}

	private OnActionClickListener mActionListener;
	private int[] mButtonIds = new int[0];
	/** 展开的行（含头部的位置），-1 为没有 */
	private int mOpenPosition = -1;
	private ActionAdapter mAdapter;

	public ActionSlideExpandableListView(Context context) {
		super(context);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
		mActionListener = listener;
		// Calling this with no ids gives an empty array, so no button is wired or hidden.
		mButtonIds = buttonIds;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter == null ? null : new ActionAdapter(adapter);
		// The open position belonged to the old data, so it is reset with every new adapter.
		mOpenPosition = -1;
		super.setAdapter(mAdapter);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// This is a toggle. With row 3 open, a click on 3 gives -1, and a click on 5 gives 5. Row
		// 3 then closes on the redraw, because only one position is kept.
		mOpenPosition = mOpenPosition == position ? -1 : position;
		if (mAdapter != null) {
			// Notifying makes the list rebind the visible rows, which is where the action-area
			// visibility is applied.
			mAdapter.notifyDataSetChanged();
		}
		return super.performItemClick(view, position, id);
	}

	/** 包一层原适配器，取行时设置操作区的显示和按钮的点击 */
	private class ActionAdapter extends BaseAdapter {

		private final ListAdapter mInner;

		ActionAdapter(ListAdapter inner) {
			mInner = inner;
		}

		@Override
		public int getCount() {
			return mInner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mInner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mInner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mInner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mInner.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return mInner.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mInner.areAllItemsEnabled();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
			// The observer is registered on both adapters, so a change in the inner adapter and
			// this wrapper's own notify both reach the list.
			mInner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			mInner.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View itemView = mInner.getView(position, convertView, parent);
			// For example, with one header, adapter position 0 becomes list position 1, which is
			// the value performItemClick received.
			final int listPosition = position + getHeaderViewsCount();
			int visibility = listPosition == mOpenPosition ? VISIBLE : GONE;
			for (int id : mButtonIds) {
				View button = itemView.findViewById(id);
				if (button == null) {
					continue;
				}
				// 按钮能拿焦点时整行点不动
				button.setFocusable(false);
				// A new listener is attached on every bind, because recycled views may hold
				// another row. It captures this row's view and position.
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mActionListener != null) {
							mActionListener.onClick(itemView, v, listPosition);
						}
					}
				});
				ViewParent area = button.getParent();
				// The button's direct parent is treated as the action area and hidden or shown as
				// a whole. When the parent is the row itself, only the button changes, so the
				// whole row never disappears.
				if (area instanceof View && area != itemView) {
					((View) area).setVisibility(visibility);
				} else {
					button.setVisibility(visibility);
				}
			}
			return itemView;
		}
	}
}
