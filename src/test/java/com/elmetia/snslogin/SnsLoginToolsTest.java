/*
 * Checks three SnsLoginDeal helpers on a fresh Elmetia handler: the texts ResultToaster toasts for
 * a Response, the remaining-character counter InputLengthLimiter keeps for an EditText, and
 * FeatureGate's answer, which follows the features value in Tracker's config that a login
 * refreshes.
 */
package com.elmetia.snslogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.dorletor.agent.R;
import com.elmetia.Elmetia;
import com.elmetia.core.Tracker;
import com.elmetia.net.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ResultToaster, InputLengthLimiter, FeatureGate. */
@RunWith(RobolectricTestRunner.class)
public class SnsLoginToolsTest {

    @Test
    public void resultToasts() {
        Elmetia.Handler handler = Elmetia.start();
        // With code 0, showResult toasts the generic operation-succeeded string, not the server's
        // "ok".
        ResultToaster.showResult(handler, new Response(0, "ok", null, null));
        assertEquals(handler.getString(R.string.elmetia_msg_operation_succeeded), ShadowToast.getTextOfLatestToast());
        // With a nonzero code, showResultWithSuccess toasts the server's own message.
        ResultToaster.showResultWithSuccess(handler, new Response(150101, "please log in", null, null));
        assertEquals("please log in", ShadowToast.getTextOfLatestToast());
        ResultToaster.showResultWithMessage(handler, new Response(0, "ok", null, null), R.string.elmetia_delete_success);
        assertEquals(handler.getString(R.string.elmetia_msg_delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lengthCounterShowsOverflowInRed() {
        Elmetia.Handler handler = Elmetia.start();
        EditText input = new EditText(handler);
        TextView counter = new TextView(handler);
        // 13 characters against a limit of 10: the counter text is formatted with "3", the number
        // of characters over the limit, and shown in red.
        input.setText("0123456789abc");
        new InputLengthLimiter(handler).bindLengthLimit(input, counter, 10);
        assertEquals(handler.getString(R.string.elmetia_chars_left_format, "3"), counter.getText().toString());
        ForegroundColorSpan[] red = ((Spanned) counter.getText()).getSpans(0, counter.length(), ForegroundColorSpan.class);
        // ORing in 0xff000000 forces full alpha, so the check compares only the colour channels of
        // the span.
        assertEquals(Color.RED, red[0].getForegroundColor() | 0xff000000);

        // The limiter keeps updating on later edits: 4 characters against 10 leave "6".
        input.setText("0123");
        assertEquals(handler.getString(R.string.elmetia_chars_left_format, "6"), counter.getText().toString());
    }

    /** The features come with the login answer: social/apps.json turns feature 2 on for the app. */
    @Test
    public void featureGateFollowsTheServersConfig() {
        Elmetia.Handler handler = Elmetia.start();
        // Clearing features first makes the gate start off, so the later true can only come from
        // the config delivered with the login; feature 3 stays off.
        Tracker.getInstance().getConfig().features = 0;
        assertFalse(FeatureGate.isFeatureEnabled(handler, 2));
        assertTrue(Elmetia.login(handler, "bob@example.com", "bob-pass").success);
        assertTrue(FeatureGate.isFeatureEnabled(handler, 2));
        assertFalse(FeatureGate.isFeatureEnabled(handler, 3));
    }
}
