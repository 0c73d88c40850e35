/*
 * A wheel adapter over an array that shows each item as its toString. Out-of-range indexes and
 * null elements both show as empty text.
 */
package com.lorranix.view.wheel;

/**
 * 数组做数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		super(null);
		this.items = items;
	}

	/** 下标越界时返回 null */
	public T getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index];
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		T item = getItem(index);
		return item == null ? "" : item.toString();
	}
}
