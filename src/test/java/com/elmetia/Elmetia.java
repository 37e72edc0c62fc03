/*
 * Shared test helpers: a LoginHandler subclass that records the events it gets, a listener that
 * keeps its last result, and static steps to start the stub server, log out, wait and click dialog
 * buttons. Waiting idles Robolectric's main looper and sleeps between checks, so replies from the
 * server have real time to arrive. login() builds on await() and blocks until the listener has
 * been called.
 */
package com.elmetia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elmetia.account.LoginListener;
import com.elmetia.account.UserManager;
import com.elmetia.core.AppContext;
import com.elmetia.navigation.LoginHandler;
import com.elmetia.snslogin.SnsLoginDeal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the Elmetia tests and the example share: a recording LoginHandler, the stub server, waiting. */
public class Elmetia {

    /** A LoginHandler that keeps every request and event it gets. */
    public static class Handler extends LoginHandler {
        /**
         * Kept in arrival order, so tests read events by index.
         */
        public final List<Object> events = new ArrayList<Object>();

        @Override
        public void handleEvent(Object event) {
            events.add(event);
        }
    }

    /** A listener that keeps the last result. */
    public static class Result implements LoginListener {
        /**
         * Boxed, so null means no result yet; login() waits on exactly that.
         */
        public Boolean success;
        public int code;
        public String message;

        @Override
        public void onLoginResult(boolean success, int code, String message) {
            this.success = success;
            this.code = code;
            this.message = message;
        }
    }

    /** Starts the stub server, sets the library up with no user, and opens a handler activity. */
    public static Handler start() {
        // Listens on the server's fixed PORT.
        StubServer.start(StubServer.PORT);
        AppContext.init(RuntimeEnvironment.getApplication());
        // Logs out, so each test starts without a signed-in user left from an earlier one.
        UserManager.getInstance().logout();
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(Handler.class).setup().get();
    }

    /** Runs the main looper until done holds (at most 10 s). */
    public static void await(BooleanSupplier done) {
        // At most 500 rounds with a 20 ms sleep each, about 10 s plus idle time; the condition is
        // checked before each round.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test at once instead of being ignored.
                throw new AssertionError(e);
            }
        }
        // A last check after the loop, failing with "timed out" if the condition never held.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Clicks a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public static void clickDialog(int which) {
        // Throws when no dialog has been shown yet, because getLatestAlertDialog() then has
        // nothing to return.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idles the looper so the click's handlers run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in with an e-mail account and returns the listener's result. */
    public static Result login(Activity activity, String email, String password) {
        final Result result = new Result();
        SnsLoginDeal.bindEmailAccount(activity, email, password, result);
        // Waits only for the listener to be called; a failed login also ends the wait.
        await(() -> result.success != null);
        return result;
    }
}
