/*
 * Shows a themed confirmation dialog whose texts come from string resources supplied by the
 * caller. Confirming clears the ClearableService held by ServiceLocator, then logs the user out
 * through UserManager, finishes the LoginHandler, marks the session as logged out and clears the
 * Tracker, in that order. Cancelling leaves login state untouched and only dispatches a navigation
 * event to the same handler.
 */
package com.elmetia.snslogin;

import android.content.Context;
import android.content.DialogInterface;

import com.elmetia.account.UserManager;
import com.elmetia.core.SessionManager;
import com.elmetia.core.Tracker;
import com.elmetia.navigation.LoginHandler;
import com.elmetia.navigation.NavigationEvent;
import com.elmetia.service.ClearableService;
import com.elmetia.service.ServiceLocator;
import com.elmetia.widget.AlertDialogBuilder;

/**
 * 注销确认框：点击确认按钮后会销毁保存的user对象并注销。
 */
public class LogoutDialog {

    public static void showLogoutDialog(final Context context, final LoginHandler handler, int themeRes, int messageStrRes, int okStrRes,
                                        int cancelStrRes) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context, themeRes);
        builder.setMessage(context.getString(messageStrRes));
        builder.setPositiveButton(context.getString(okStrRes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The located service is cast to ClearableService, so a registration of
                        // another type throws a ClassCastException here, before any logout step
                        // runs.
                        ClearableService cleaner = (ClearableService) ServiceLocator
                                .getInstance().get(ClearableService.class);
                        cleaner.clear();

                        // 注销中
                        UserManager.getInstance().logout();
                        handler.finish();
                        SessionManager.getInstance().setLoggedIn(false);
                        Tracker.getInstance().clear();

                    }
                });
        builder.setNegativeButton(context.getString(cancelStrRes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No state is changed on cancel; the handler receives the event and
                        // decides what happens next.
                        handler.dispatch(new NavigationEvent(2));
                    }
                });
        builder.show();
    }
}
