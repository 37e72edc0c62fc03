package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils' ResponseInfo (the library is not served by any registry): the result of a
 * finished request.
 */
public class ResponseInfo<T> {

	/**
	 * xUtils' ResponseInfo also holds statusCode; this one keeps only result.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
