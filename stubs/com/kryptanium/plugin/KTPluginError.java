// Stand-in for the Kryptanium SDK's plugin error (not served by any registry): an error code and its text.
package com.kryptanium.plugin;

public class KTPluginError {
    /** 11001 SNS not supported, 11005 login failed, 11008 cancelled, 11009 auth failed. */
    public final int code;
    public final String message;

    public KTPluginError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
