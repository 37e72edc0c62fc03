package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils' HttpException (the library is not served by any registry): why a
 * download failed.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
