/*
 * Forwards an event straight to handleEvent of whatever LoginHandler.getActivity returns at
 * posting time; nothing is queued for later.
 */
package com.elmetia.ui;

import com.elmetia.navigation.LoginHandler;

/**
 * Posts events to the current LoginHandler; without one they are dropped.
 */
public class EventBus {
    public static void post(Object event) {
        LoginHandler handler = LoginHandler.getActivity();
        if (handler != null) {
            handler.handleEvent(event);
        }
    }
}
