/*
 * A runnable walk-through that prints to standard output instead of asserting. It starts the stub
 * server, sets the library up, opens a handler activity, logs in by e-mail and prints the
 * signed-in user. It then puts a reply and that user into a ListAdapter, shows them in a ListView
 * and prints the visible text of each row. Finally it clicks the reply's like button, waits for
 * the toast, and prints the toast, the new like count and the row again.
 */
package com.elmetia;

import static com.elmetia.Elmetia.await;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorletor.agent.R;
import com.elmetia.account.LoginListener;
import com.elmetia.account.UserManager;
import com.elmetia.core.AppContext;
import com.elmetia.model.Reply;
import com.elmetia.model.UserInfo;
import com.elmetia.model.YopingUser;
import com.elmetia.reply.TopicReplyItem;
import com.elmetia.reply.UserItem;
import com.elmetia.snslogin.SnsLoginDeal;
import com.elmetia.ui.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The Elmetia library in use: log in by e-mail against the stand-in social server, show a list
 * with a reply row and a user row, like the reply. Run: mvn -q test -Dtest=ElmetiaExample
 */
@RunWith(RobolectricTestRunner.class)
public class ElmetiaExample {

    @Test
    public void run() {
        StubServer.start(StubServer.PORT);
        AppContext.init(RuntimeEnvironment.getApplication());
        // The screen is a LoginHandler: it hosts the list and gets the rows' events.
        Elmetia.Handler screen = Robolectric.buildActivity(Elmetia.Handler.class).setup().get();

        // An array, so the anonymous listener can set the flag that await polls.
        final boolean[] done = {false};
        SnsLoginDeal.bindEmailAccount(screen, "alice@example.com", "alice-pass", new LoginListener() {
            @Override
            public void onLoginResult(boolean success, int errorCode, String message) {
                System.out.println("login: success=" + success + " message=" + message);
                done[0] = true;
            }
        });
        await(() -> done[0]);
        // Holds a user only when the login succeeded; the line printed by the listener tells which
        // case happened.
        YopingUser me = UserManager.getInstance().getOnlineUser();
        System.out.println("signed in as " + me.nickname + " (" + me.userId + ")");

        Reply reply = new Reply();
        reply.id = 1;
        reply.topicId = "1";
        reply.author = new UserInfo();
        reply.author.userId = "u2";
        reply.author.nickname = "Bob";
        reply.likeCount = 3;
        reply.replyCount = 1;
        // Seconds since the epoch, from milliseconds divided by 1000.
        reply.time = System.currentTimeMillis() / 1000;
        ListAdapter adapter = new ListAdapter(screen);
        adapter.addItem(new TopicReplyItem(adapter, reply));
        adapter.addItem(new UserItem(screen, me));
        ListView list = new ListView(screen);
        list.setAdapter(adapter);
        screen.setContentView(list);
        // Rows exist only after the looper runs a layout, so the example waits until both children
        // are there.
        await(() -> list.getChildCount() == 2);
        print("reply row", list.getChildAt(0));
        print("user row", list.getChildAt(1));

        // Child 0 is the reply row, because the reply was added first.
        list.getChildAt(0).findViewById(R.id.elmetia_reply_like_button).performClick();
        // The toast marks that the answer to the like has arrived.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("like: toast \"" + ShadowToast.getTextOfLatestToast() + "\", like count now " + reply.getLikeCount());
        // Waits until both rows are present again before printing the reply row once more.
        await(() -> list.getChildCount() == 2);
        print("reply row", list.getChildAt(0));
    }

    /**
     * Prints one line: the name, then each visible text in square brackets.
     */
    private static void print(String name, View row) {
        StringBuilder sb = new StringBuilder(name + ":");
        texts(row, sb);
        System.out.println(sb);
    }

    private static void texts(View view, StringBuilder sb) {
        // Text views that are not visible are skipped, and a TextView is never searched for
        // children.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            sb.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            // Walks depth-first in child order, so the texts come out in the order of the view
            // tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
