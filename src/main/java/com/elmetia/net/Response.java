/*
 * An immutable result that ApiClient builds for every call, with code -1 for network or parse
 * failures. data is a YopingUser, a raw JSONObject or null, depending on the call. isSuccess
 * checks only for code 0.
 */
package com.elmetia.net;

/**
 * A social server answer. Error code 0 is success; the error timestamp is in seconds.
 */
public class Response {
    private final int errorCode;
    private final String message;
    private final Object data;
    private final String errorTimestamp;

    public Response(int errorCode, String message, Object data, String errorTimestamp) {
        this.errorCode = errorCode;
        this.message = message;
        this.data = data;
        this.errorTimestamp = errorTimestamp;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public String getErrorTimestamp() {
        return errorTimestamp;
    }
}
