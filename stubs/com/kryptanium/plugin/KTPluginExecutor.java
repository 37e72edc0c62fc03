// Stand-in for the Kryptanium SDK's plugin executor (not served by any registry): only its result callback.
package com.kryptanium.plugin;

public class KTPluginExecutor {

    /** Receives the outcome of a plugin call. */
    public interface Callback {
        void onExecutionSuccess(Object result);

        void onExecutionFailure(KTPluginError error);
    }
}
