/*
 * Callback for login outcomes: implementers receive one of the status codes below, with or without
 * a string value.
 */
package com.calneno.cn.busy;

/**
 * 回调注册监听
 */
public interface OnCompleteListener {
	public static final int LOGOUT = -1;// 注销
	public static final int LOGIN_ERROR = 0;// 登陆出错
	public static final int LOGIN_SUCCESS = 1;// 登陆成功
	public static final int OPERATE_SUCCESS = 2;// 操作成功

	public abstract void onComplete(int requestCode, String value);
	public abstract void onComplete(int requestCode);
}
