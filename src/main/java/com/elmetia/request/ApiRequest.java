/*
 * deliver runs the callback before onFinish, so a subclass that overrides onFinish sees the
 * callback's effects already applied. The base onFinish does nothing. ApiClient's reply calls
 * finish through deliver.
 */
package com.elmetia.request;

import com.elmetia.net.Response;
import com.elmetia.net.ResponseCallback;
import com.elmetia.ui.ListAdapter;

/**
 * A request made from a list row: the response goes to the callback, then onFinish runs.
 */
public class ApiRequest {
    private final ResponseCallback callback;

    /** adapter is the list of the row that makes the request. */
    public ApiRequest(ListAdapter adapter, ResponseCallback callback) {
        this.callback = callback;
    }

    public void deliver(Response response) {
        callback.onResponse(response);
        onFinish();
    }

    public void onFinish() {
    }
}
