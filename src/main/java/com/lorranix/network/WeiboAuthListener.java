/*
 * Callback for an authorization outcome: a result Bundle, a dialog error, a cancellation or a
 * WeiboException.
 */
package com.lorranix.network;

import android.os.Bundle;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);

}
