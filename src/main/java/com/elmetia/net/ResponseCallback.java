/*
 * Called once per ApiClient request, with either the parsed answer or the failure Response.
 */
package com.elmetia.net;

public interface ResponseCallback {
    void onResponse(Response response);
}
