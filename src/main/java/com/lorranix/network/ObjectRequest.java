package com.lorranix.network;

/**
 * 带附加对象的请求回调，发请求时放入的对象在回调中取回
 */
public abstract class ObjectRequest implements RequestListener {

	private Object object;

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
