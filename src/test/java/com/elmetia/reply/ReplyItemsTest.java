/*
 * Checks the reply, user and avatar rows of the Elmetia list against the stub server, with a new
 * handler activity and adapter for each test. replyRow logs in, shows another user's reply, likes
 * it, fires the avatar and image events, and checks the error toasts for a rejected delete and for
 * a blocked user; it then deletes a reply by the signed-in user. userAndAvatarRows shows the
 * signed-in user with status, subtitle and badge, loads an avatar image, and then reuses that view
 * for an item without one. Server answers are seen only through toasts, counts, visibility and the
 * handler's recorded events.
 */
package com.elmetia.reply;

import static com.elmetia.Elmetia.await;
import static com.elmetia.Elmetia.clickDialog;
import static com.elmetia.Elmetia.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletor.agent.R;
import com.elmetia.Elmetia;
import com.elmetia.account.UserManager;
import com.elmetia.core.Session;
import com.elmetia.model.AvatarData;
import com.elmetia.model.Reply;
import com.elmetia.model.UserInfo;
import com.elmetia.model.YopingUser;
import com.elmetia.ui.ListAdapter;
import com.elmetia.ui.OpenUserEvent;
import com.elmetia.ui.ShowImageEvent;
import com.kryptanium.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReplyItemsTest {
    private Elmetia.Handler handler;
    private ListAdapter adapter;

    @Before
    public void setUp() {
        // Runs before each test, starting the server, logging out and opening a new activity; the
        // adapter is bound to that activity.
        handler = Elmetia.start();
        adapter = new ListAdapter(handler);
    }

    /** A reply of topic 1 as the stub server's replies.json holds it. */
    static Reply reply(int id, String authorId, String author, String imageUrl) {
        // Only the fields the rows show are set; likeCount keeps its default, so a like must move
        // it to 1 while replyCount stays at 1.
        Reply reply = new Reply();
        reply.id = id;
        reply.topicId = "1";
        reply.author = new UserInfo();
        reply.author.userId = authorId;
        reply.author.nickname = author;
        reply.replyCount = 1;
        // A one-element list, so the row has a first image to click.
        reply.imageUrls = Arrays.asList(imageUrl);
        return reply;
    }

    private void click(View row, int id, String toast) {
        // Cleared, so a toast from an earlier step cannot end the wait below.
        ShadowToast.reset();
        row.findViewById(id).performClick();
        // Every button other than like asks for confirmation, so the dialog's positive button is
        // clicked first.
        if (id != R.id.elmetia_reply_like_button) {
            clickDialog(AlertDialog.BUTTON_POSITIVE);
        }
        // Any toast ends the wait, and its text must then match exactly.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** A reply row renders, likes, opens its author and image; delete and set-event errors. */
    @Test
    public void replyRow() {
        login(handler, "alice@example.com", "alice-pass");
        // The signed-in user's avatar URL serves as the reply's image URL.
        String image = UserManager.getInstance().getOnlineUser().avatarUrl;
        Reply bobs = reply(1, "u2", "Bob", image);
        TopicReplyItem item = new TopicReplyItem(adapter, bobs);
        adapter.addItem(item);
        // A null convertView makes the adapter build a new row for position 0, the only item.
        View row = adapter.getView(0, null, null);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.elmetia_reply_nickname)).getText().toString());
        // Built from the same string resource with the value 1, so the check holds in any
        // language.
        assertEquals(handler.getString(R.string.elmetia_reply_count_format, 1),
                ((TextView) row.findViewById(R.id.elmetia_reply_reply_count)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.elmetia_reply_like_button).getVisibility());
        // Hidden because the reply's author u2 is not the signed-in user.
        assertEquals(View.GONE, row.findViewById(R.id.elmetia_reply_delete_button).getVisibility());

        click(row, R.id.elmetia_reply_like_button, handler.getString(R.string.elmetia_msg_like_success));
        assertEquals(1, bobs.getLikeCount()); // the like raises the likes, not the replies
        assertEquals(1, bobs.getReplyCount());

        row.findViewById(R.id.elmetia_reply_avatar).performClick();
        // Events are recorded in order, and the avatar click is the first one.
        assertEquals(bobs.author, ((OpenUserEvent) handler.events.get(0)).user);
        row.findViewById(R.id.elmetia_reply_first_image).performClick();
        // The second event carries the URL of the reply's first image.
        assertEquals(image, ((ShowImageEvent) handler.events.get(1)).url);

        // someone else's reply cannot be deleted: 150301
        click(row, R.id.elmetia_reply_delete_button, handler.getString(R.string.elmetia_delete_rejected));
        // After the rejected delete, the row is still in the adapter.
        assertEquals(1, adapter.getCount());

        // a blocked user is told until when: 150105 with a time in seconds
        login(handler, "mallory@example.com", "mallory-pass");
        String until = handler.getString(R.string.elmetia_action_blocked_until,
                DateUtils.formatDate(handler, new Date(4102444800L * 1000)));
        // The same row, now clicked by the blocked user: set-event and delete both show the same
        // message.
        click(row, R.id.elmetia_reply_set_event_button, until);
        click(row, R.id.elmetia_reply_delete_button, until);

        // the author deletes her own reply and the row goes
        login(handler, "alice@example.com", "alice-pass");
        // Author id u1 is the signed-in user, so this reply counts as the user's own.
        TopicReplyItem own = new TopicReplyItem(adapter, reply(2, "u1", "Alice", image));
        adapter.addItem(own);
        // Position 1, because the other reply is still in the adapter.
        View ownRow = adapter.getView(1, null, null);
        assertEquals(View.VISIBLE, ownRow.findViewById(R.id.elmetia_reply_delete_button).getVisibility());
        click(ownRow, R.id.elmetia_reply_delete_button, handler.getString(R.string.elmetia_msg_delete_success));
        // -1 shows the item left the adapter after the success toast.
        assertEquals(-1, adapter.indexOf(own));
    }

    /** A user row with its member badge and click; an avatar row loads its image. */
    @Test
    public void userAndAvatarRows() {
        // Switched off before login, so the badge seen later can only come from the login answer.
        Session.getInstance().getSettings().enabled = false; // the login answer turns badges on
        login(handler, "alice@example.com", "alice-pass");
        YopingUser alice = UserManager.getInstance().getOnlineUser();
        // A null convertView, so a new row is built.
        View row = new UserItem(handler, alice).getView(null, false);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.elmetia_user_name)).getText().toString());
        assertEquals(alice.status, ((TextView) row.findViewById(R.id.elmetia_user_status)).getText().toString());
        assertEquals("Lv.3", ((TextView) row.findViewById(R.id.elmetia_user_subtitle)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.elmetia_user_badge).getVisibility());
        // A click on the whole row, not on a child view, records an OpenUserEvent for the user.
        row.performClick();
        assertEquals(alice, ((OpenUserEvent) handler.events.get(0)).user);

        final ImageView avatar = (ImageView) new AvatarItem(new AvatarData(alice.avatarUrl)).getView(null, false);
        // The image loads asynchronously; the wait ends once a bitmap drawable is set.
        await(() -> avatar.getDrawable() instanceof BitmapDrawable);
        // Passing the earlier view as convertView reuses it, and an item with a null URL must not
        // keep the earlier bitmap.
        new AvatarItem(new AvatarData(null)).getView(avatar, false); // the row reused for an item without avatar
        assertFalse(avatar.getDrawable() instanceof BitmapDrawable);
    }
}
