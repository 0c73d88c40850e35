package com.lorranix.network;

/**
 * 授权对话框返回的错误
 */
public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
