package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Stand-in for xUtils' RequestCallBack (the library is not served by any registry). HttpUtils
 * calls exactly one of the two methods, on the main thread.
 */
public abstract class RequestCallBack<T> {

	/**
	 * xUtils' RequestCallBack also has onStart and onLoading hooks; this stub has neither.
	 */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
