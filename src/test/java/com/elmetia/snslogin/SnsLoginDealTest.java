/*
 * Exercises SnsLoginDeal's e-mail, SNS and logout paths against the stub server that Elmetia.start
 * brings up. Results arrive in Elmetia.Result objects that the asynchronous calls fill in later,
 * and in UserManager's online user. That is why each asynchronous call is followed by await on the
 * result's success field or on a toast. A success that stays null shows the path only toasted and
 * never reported a result. All tests share the UserManager and SessionManager singletons, so some
 * steps log out first to start from no online user.
 */
package com.elmetia.snslogin;

import static com.elmetia.Elmetia.await;
import static com.elmetia.Elmetia.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;

import com.elmetia.Elmetia;
import com.elmetia.account.UserManager;
import com.elmetia.core.SessionManager;
import com.elmetia.external.ExternalLoginContext;
import com.elmetia.external.ExternalLoginHandler;
import com.elmetia.external.ExternalLoginRequest;
import com.elmetia.login.LoginOptions;
import com.elmetia.model.YopingUser;
import com.elmetia.navigation.LoginRequest;
import com.elmetia.navigation.NavigationEvent;
import com.elmetia.net.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SnsLoginDealTest {
    /**
     * A fresh handler per test; it is passed as the context and as the activity, and it collects
     * navigation events in handler.events, which loginUiAndLogout reads by position.
     */
    private Elmetia.Handler handler;

    @Before
    public void setUp() {
        handler = Elmetia.start();
    }

    /** E-mail login, bind, change and unbind against the stub server. */
    @Test
    public void emailFlows() {
        // loginWithEmail without the password of a protected account: only a toast
        Elmetia.Result result = new Elmetia.Result();
        // No password is given for an address the stub protects, so the call only toasts; success
        // staying null proves the result callback never ran.
        SnsLoginDeal.loginWithEmail(handler, "alice@example.com", result);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(result.success);

        // a new address logs in with a new user named after it
        String email = "carol" + System.nanoTime() + "@example.com";
        Elmetia.Result created = new Elmetia.Result();
        SnsLoginDeal.loginWithEmail(handler, email, created);
        await(() -> created.success != null);
        assertTrue(created.success);
        assertEquals(email.replaceFirst("@.*", ""), UserManager.getInstance().getOnlineUser().nickname);

        // The login helper returns its filled Result directly, so no await is needed here.
        assertTrue(login(handler, "bob@example.com", "bob-pass").success);
        assertEquals("Bob", UserManager.getInstance().getOnlineUser().nickname);
        Elmetia.Result wrong = login(handler, "alice@example.com", "nope");
        assertEquals(false, wrong.success);
        // A wrong password comes back with success false rather than null, and the server's code
        // is carried into Result.code unchanged.
        assertEquals(150202, wrong.code);

        Elmetia.Result changed = new Elmetia.Result();
        // Given the protected account's password, changeEmailAccount replaces the online user with
        // that account.
        SnsLoginDeal.changeEmailAccount(handler, "alice@example.com", "alice-pass", changed);
        await(() -> changed.success != null);
        assertEquals("Alice", UserManager.getInstance().getOnlineUser().nickname);

        // a new address with a password makes a new account; unbinding takes the address off it
        UserManager.getInstance().logout();
        String bound = "dave" + System.nanoTime() + "@example.com";
        Elmetia.Result viaCallback = new Elmetia.Result();
        SnsLoginDeal.bindEmailWithCallback(handler, handler, bound, "pw", viaCallback);
        await(() -> viaCallback.success != null);
        String id = UserManager.getInstance().getOnlineUser().userId;
        Elmetia.Result unbound = new Elmetia.Result();
        SnsLoginDeal.unbindEmailAccount(handler, "anon-1", "pw", unbound);
        await(() -> unbound.success != null);
        assertTrue(unbound.success);
        // The online user keeps the same userId after unbinding, which shows unbinding removes
        // only the address and not the account.
        assertEquals(id, UserManager.getInstance().getOnlineUser().userId);
    }

    /** SNS login pulls the profile of a new user; binding adds another SNS; unknown SNS toasts. */
    @Test
    public void snsFlows() {
        Elmetia.Result result = new Elmetia.Result();
        // For a new SNS user the profile is pulled from the stub, which supplies the nickname, and
        // snsType records the SNS name passed in.
        SnsLoginDeal.loginWithSnsAccount(handler, handler, "weibo", result, new LoginOptions());
        await(() -> result.success != null);
        assertTrue(result.success);
        YopingUser user = UserManager.getInstance().getOnlineUser();
        assertEquals("Weibo user", user.nickname);
        assertEquals("weibo", user.snsType);

        Elmetia.Result bind = new Elmetia.Result();
        // A nanoTime suffix keeps the SNS id unused across runs; binding must leave the same user
        // online, checked through userId.
        SnsLoginDeal.bindSnsAccount(handler, "qq", "qq-" + System.nanoTime(), bind);
        await(() -> bind.success != null);
        assertTrue(bind.success);
        assertEquals(user.userId, UserManager.getInstance().getOnlineUser().userId);

        Elmetia.Result unknown = new Elmetia.Result();
        // An unsupported SNS name, with null options, does no network work, so idling the main
        // looper is enough for the toast built from snsNotSupportedFormat.
        SnsLoginDeal.loginWithSnsAccount(handler, handler, "myspace", unknown, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(handler.getString(com.elmetia.res.AppResources.StringIds.snsNotSupportedFormat, "myspace"),
                ShadowToast.getTextOfLatestToast());
        assertNull(unknown.success);
    }

    /** handleLoginResponse: failure, a user with a nickname, and one without (e-mail: no SNS profile to pull). */
    @Test
    public void handleLoginResponseBranches() {
        Elmetia.Result failed = new Elmetia.Result();
        // handleLoginResponse runs synchronously, so its Result can be checked at once; on failure
        // it sets success false and copies the code and message from the Response.
        SnsLoginDeal.handleLoginResponse(handler, new Response(150202, "wrong password", null, null), null, null, failed);
        assertEquals(false, failed.success);
        assertEquals(150202, failed.code);
        assertEquals("wrong password", failed.message);

        YopingUser named = new YopingUser();
        named.nickname = "Eve";
        Elmetia.Result ok = new Elmetia.Result();
        // A user with a nonblank nickname is saved as the online user as it is, and the SNS type
        // passed in is written onto it.
        SnsLoginDeal.handleLoginResponse(handler, new Response(0, "ok", named, null), "qq", "q1", ok);
        assertEquals(true, ok.success);
        assertEquals("ok", ok.message);
        assertEquals(named, UserManager.getInstance().getOnlineUser());
        assertEquals("qq", named.snsType);

        // Logging out lets the next assertion prove that this call, not the earlier one, set the
        // online user.
        UserManager.getInstance().logout();
        YopingUser blank = new YopingUser();
        // A nickname of only a space, with no SNS type, is the e-mail case: there is no profile to
        // pull, yet the login still succeeds and the user is saved as given.
        blank.nickname = " ";
        Elmetia.Result noProfile = new Elmetia.Result();
        SnsLoginDeal.handleLoginResponse(handler, new Response(0, "ok", blank, null), null, null, noProfile);
        assertEquals(true, noProfile.success);
        assertEquals(blank, UserManager.getInstance().getOnlineUser());
    }

    /** The login page is asked for until a user is saved; logout and its cancel. */
    @Test
    public void loginUiAndLogout() {
        // isLoggedIn is false without a context; with a context and no saved user it is also false
        // and leaves a LoginRequest as the first event.
        assertFalse(SnsLoginDeal.isLoggedIn(null));
        assertFalse(SnsLoginDeal.isLoggedIn(handler));
        assertTrue(handler.events.get(0) instanceof LoginRequest);

        final List<Context> shown = new ArrayList<Context>();
        // The ExternalLoginHandler records the context it receives in its ExternalLoginContext;
        // exactly one showLogin call is expected.
        SnsLoginDeal.showLoginUi(new ExternalLoginHandler() {
            @Override
            public void showLogin(Context context, ExternalLoginContext loginContext) {
                shown.add(loginContext.context);
            }

            @Override
            public void handleSnsLogin(Activity activity, ExternalLoginRequest request) {
            }
        });
        assertEquals(1, shown.size());

        login(handler, "bob@example.com", "bob-pass");
        assertTrue(SnsLoginDeal.isLoggedIn(handler));

        // The negative button keeps the user logged in and leaves a NavigationEvent of type 2 as
        // the second event.
        LogoutDialog.showLogoutDialog(handler, handler, 0, android.R.string.cancel, android.R.string.ok, android.R.string.no);
        Elmetia.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, ((NavigationEvent) handler.events.get(1)).type);
        assertTrue(SnsLoginDeal.isLoggedIn(handler));

        LogoutDialog.showLogoutDialog(handler, handler, 0, android.R.string.cancel, android.R.string.ok, android.R.string.no);
        // The positive button clears both the online user and the session, and finishes the
        // activity.
        Elmetia.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertNull(UserManager.getInstance().getOnlineUser());
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertTrue(handler.isFinishing());
    }
}
