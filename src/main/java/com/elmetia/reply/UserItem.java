/*
 * Shows one user row with nickname, subtitle, status, a formatted expiry time, an avatar and a
 * conditional badge, and opens that user when the row is clicked. getView inflates or recycles the
 * row with a tag holder, fills its content, then attaches one cached click listener that hands an
 * OpenUserEvent to the LoginHandler given at construction.
 */
package com.elmetia.reply;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.BaseItem;
import com.elmetia.core.ItemModel;
import com.elmetia.core.Session;
import com.elmetia.manager.ImageLoaders;
import com.elmetia.account.UserManager;
import com.elmetia.model.UserInfo;
import com.elmetia.res.AppResources;
import com.elmetia.tools.ImageBinder;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.Tools;
import com.elmetia.ui.Constants;
import com.elmetia.navigation.LoginHandler;
import com.elmetia.ui.OpenUserEvent;

/**
 *@brief UserItem list adapter item
 *
 */
public class UserItem extends BaseItem{
    private UserInfo item;
    private ImageBinder imageLoader;
    /**
     * Receives the OpenUserEvent built when the row is clicked.
     */
    private LoginHandler listener;
    
    class UserViewHolder  {
        View root;
        ImageView badgeView;
        ImageView avatar;
        TextView nameText;
        TextView subtitleText;
        TextView amountText;
        TextView statusText;
        TextView detailText;

    }
    /**
     * Constructor
     * @param listener Activiity
     * @param item the user
     */
    public UserItem(LoginHandler listener, UserInfo item) {
        super();
        this.item = item;
        this.listener = listener;
        ImageLoaders.init();
        ImageLoader loader = ImageLoaders.getAvatarLoader();
        imageLoader = new ImageBinder(this, loader);
        imageLoader.setPlaceholder(AppResources.DrawableIds.defaultAvatar);
    }

    private View.OnClickListener clickListener;

    private UserViewHolder createViewHolder(View view) {
        UserViewHolder holder = new UserViewHolder();
        holder.root = view;
        holder.badgeView = (ImageView) view.findViewById(AppResources.ViewIds.userBadge);
        holder.avatar = (ImageView) view.findViewById(AppResources.ViewIds.userAvatar);
        holder.nameText = (TextView) view.findViewById(AppResources.ViewIds.userName);
        holder.subtitleText = (TextView) view.findViewById(AppResources.ViewIds.userSubtitle);
        // amountText is the userTime view and later shows the formatted expiry time. detailText
        // looks up the same view id as subtitleText, so both fields refer to one TextView.
        holder.amountText = (TextView) view.findViewById(AppResources.ViewIds.userTime);
        holder.statusText = (TextView) view.findViewById(AppResources.ViewIds.userStatus);
        holder.detailText = (TextView) view.findViewById(AppResources.ViewIds.userSubtitle);
        return  holder;
    }

    private void bindListeners(UserViewHolder holder) {
        holder.root.setOnClickListener(createClickListener());
    }

    private void bindContent(UserViewHolder holder, boolean fling) {
        if (item != null) {
            Context context = AppContext.getContext();
            holder.subtitleText.setText(item.subtitle);
            holder.nameText.setText(item.nickname);
            // A status equal to the default status string is shown as empty text, so only
            // non-default statuses appear.
            if (item.getStatusText(context).equals(context.getString(AppResources.StringIds.defaultStatus))) {
                holder.statusText.setText("");
            } else {
                holder.statusText.setText(item.getStatusText(context));
            }

            // Because detailText is the subtitle view, this writes the subtitle again, or an empty
            // string when it is null or empty.
            if (TextUtils.isEmpty(item.subtitle)) {
                holder.detailText.setText("");
            } else {
                holder.detailText.setText(item.subtitle);
            }
            
            // The badge shows only on the viewer's own row, with the settings flag on and an
            // expiry after the server time. For example, expireTime 1000 with serverTime "900"
            // gives 100 > 0, so the badge shows. With nobody logged in the badge visibility is
            // left as it was. serverTime must parse as a long or this throws.
            if (UserManager.getInstance().getCurrentUser() != null) {
                if (UserManager.getInstance().getCurrentUser().getId().equals(item.getId())
                        && Session.getInstance().getSettings().isEnabled() && (item.expireTime - Long.parseLong(Constants.serverTime)) > 0) {
                    holder.badgeView.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeView.setVisibility(View.GONE);
                }
            }
            
            holder.amountText.setText("" + Tools.formatTime(context, item.expireTime));
            // Requests the 60 by 60 avatar URL, with false as the third argument during a fling;
            // an empty URL shows the default avatar.
            if (!TextUtils.isEmpty(item.avatarUrl)) {
                imageLoader.load(ImageBinder.buildUrl(item.avatarUrl, 60, 60), holder.avatar, !fling);
            } else {
                holder.avatar.setImageResource(AppResources.DrawableIds.defaultAvatar);
            }
        }
    }

    private View.OnClickListener createClickListener() {
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the event from the bound user with the flags true and false and hands
                    // it to the listener.
                    OpenUserEvent openEvent = new OpenUserEvent(true, item, false);
                    listener.handleEvent(openEvent);
                }
            };
        }
        return clickListener;
    }

    @Override
    public View getView(View view, boolean fling) {
        UserViewHolder holder = null;
        // A recycled view must carry a UserViewHolder tag; content is bound before the listener.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
            view = inflater.inflate(AppResources.LayoutIds.userItem, null);
            holder = createViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (UserViewHolder) view.getTag();
        }

        bindContent(holder, fling);
        bindListeners(holder);
        return view;
    }

    @Override
    public ItemModel getItem() {
        return item;
    }
}
