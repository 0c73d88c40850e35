/*
 * Callback used by AsyncWebRunner.request, which calls onComplete, onError or onDoubleLogin but
 * never onIOException.
 */
package com.lorranix.network;

import java.io.IOException;

public interface RequestListener {
	void onComplete(String response);
	void onIOException(IOException e);
	void onError(WeiboException e);
	void onDoubleLogin();
}
