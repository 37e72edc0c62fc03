/*
 * Builds and binds one reply row in a topic's reply list and handles the row's actions. The
 * constructor prepares two image binders, one for the author avatar and one for attached
 * thumbnails. getView inflates or recycles the row, attaches click listeners, then fills text,
 * owner-dependent buttons and images from the Reply. Like, set-event and delete each pass a login
 * check, and set-event and delete also need a confirmed dialog, before ApiClient is called with
 * the current access token. Their callbacks toast the result: a successful like rebinds this row
 * and a successful delete removes this item from the adapter. Listeners are created lazily and
 * then reused across binds.
 */
package com.elmetia.reply;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.util.DateUtils;
import com.kryptanium.util.KTLog;
import com.elmetia.api.ApiClient;
import com.elmetia.core.AppContext;
import com.elmetia.core.BaseItem;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.ItemModel;
import com.elmetia.manager.ImageLoaders;
import com.elmetia.account.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.Reply;
import com.elmetia.model.UserInfo;
import com.elmetia.net.Response;
import com.elmetia.net.ResponseCallback;
import com.elmetia.request.ApiRequest;
import com.elmetia.res.AppResources;
import com.elmetia.snslogin.ConfirmDialog;
import com.elmetia.snslogin.LoadingIndicator;
import com.elmetia.snslogin.ResultToaster;
import com.elmetia.tools.ImageBinder;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.Toaster;
import com.elmetia.tools.Tools;
import com.elmetia.ui.EventBus;
import com.elmetia.ui.ListAdapter;
import com.elmetia.ui.LoginGuard;
import com.elmetia.navigation.LoginHandler;
import com.elmetia.ui.OpenUserEvent;
import com.elmetia.ui.ShowImageEvent;
import com.elmetia.widget.NoClickStateImageView;

import java.util.Date;

/**
 * @brief TopicReplyItem list adapter item
 *
 */
public class TopicReplyItem extends BaseItem {
    private Reply item;
    /**
     * Shared by every instance and reassigned from string resources in each constructor, so it
     * holds the format loaded last; bindContent fills it with the reply count.
     */
    private static String replyCountFormat;
    private ImageBinder avatarLoader;
    private ImageBinder thumbnailLoader;
    /**
     * Receives item-changed notices, removals and dispatched events, and is passed to every
     * ApiRequest and login check this row makes.
     */
    private ListAdapter adapter;

    /**
     * Holds the row's looked-up views so a recycled row skips findViewById; imageViews are the
     * five thumbnail views created in code, not taken from the layout.
     */
    class ReplyViewHolder {
        ImageView avatar;
        TextView titleText;
        TextView timeText;
        TextView likeCountText;
        ViewGroup imageContainer;
        ImageView[] imageViews;
        ImageView firstImage;
        ImageView deleteButton;
        ImageView likeButton;
        ImageView setEventButton;
        TextView deleteLabel;
        TextView replyCountText;
        TextView setEventLabel;
    }

    /**
     * Constructor
     *
     * @param adapter
     *            The list adapter
     * @param item
     *            The reply
     */
    public TopicReplyItem(ListAdapter adapter, Reply item) {
        super();
        this.adapter = adapter;
        this.item = item;
        Context context = AppContext.getContext();
        ImageLoaders.init();
        ImageLoader loader = ImageLoaders.getAvatarLoader();
        // The avatar binder shows the default avatar as its placeholder; the second binder below
        // pairs the thumbnail loader with the default image placeholder.
        avatarLoader = new ImageBinder(this, loader);
        avatarLoader.setPlaceholder(AppResources.DrawableIds.defaultAvatar);
        replyCountFormat = context.getString(AppResources.StringIds.replyCountFormat);
        ImageLoaders.init();
        loader = ImageLoaders.getThumbnailLoader();
        thumbnailLoader = new ImageBinder(this, loader);
        thumbnailLoader.setPlaceholder(AppResources.DrawableIds.defaultImage);
    }

    private View.OnClickListener deleteListener;
    private View.OnClickListener likeListener;
    private View.OnClickListener setEventListener;
    private View.OnClickListener replyListener;
    private View.OnClickListener imageListener;

    /**
     * The first call builds one listener, and later calls return it unchanged, so every click uses
     * the index captured on that first call; bindListeners only ever passes 0.
     */
    private View.OnClickListener createImageListener(final ReplyViewHolder holder, final int index) {
        if (imageListener == null) {
            imageListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Posts a ShowImageEvent for the URL at the captured index; the URL list must
                    // still hold that index when clicked, or get throws.
                    EventBus.post(new ShowImageEvent(false, null, item.getImageUrls().get(index)));
                }
            };
        }
        return imageListener;
    }

    private ReplyViewHolder createViewHolder(View view) {
        ReplyViewHolder holder = new ReplyViewHolder();
        Context context = AppContext.getContext();
        holder.avatar = (ImageView) view.findViewById(AppResources.ViewIds.replyAvatar);
        holder.titleText = (TextView) view.findViewById(AppResources.ViewIds.replyNickname);
        holder.timeText = (TextView) view.findViewById(AppResources.ViewIds.replyTime);
        holder.likeCountText = (TextView) view.findViewById(AppResources.ViewIds.replyLikeCount);
        holder.imageContainer = (ViewGroup) view.findViewById(AppResources.ViewIds.replyImageContainer);
        holder.firstImage = (ImageView) view.findViewById(AppResources.ViewIds.replyFirstImage);
        holder.setEventButton = (ImageView) view.findViewById(AppResources.ViewIds.replySetEventButton);
        holder.deleteButton = (ImageView) view.findViewById(AppResources.ViewIds.replyDeleteButton);
        holder.likeButton = (ImageView) view.findViewById(AppResources.ViewIds.replyLikeButton);
        holder.setEventLabel = (TextView) view.findViewById(AppResources.ViewIds.replySetEventLabel);
        holder.deleteLabel = (TextView) view.findViewById(AppResources.ViewIds.replyDeleteLabel);
        holder.replyCountText = (TextView) view.findViewById(AppResources.ViewIds.replyReplyCount);
        // Each of the five thumbnail views is a square of this dimension with the same margin on
        // all sides, and they are added to the container in order, so imageViews[i] is the i-th
        // view added.
        int imageSize = context.getResources().getDimensionPixelSize(AppResources.DimenIds.replyImageSize);
        holder.imageViews = new ImageView[5];
        for (int i = 0; i < 5; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
            NoClickStateImageView imageView = new NoClickStateImageView(context);
            imageView.setBackgroundResource(AppResources.DrawableIds.defaultImage);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int imageGap = context.getResources().getDimensionPixelSize(AppResources.DimenIds.replyImageMargin);
            layoutParams.setMargins(imageGap, imageGap, imageGap, imageGap);
            imageView.setLayoutParams(layoutParams);
            holder.imageContainer.addView(imageView);
            holder.imageViews[i] = imageView;
        }

        return holder;
    }

    /**
     * Runs on every getView so the cached listeners land on whatever recycled views this row now
     * uses. The first-image listener is attached only when the reply has at least one image URL;
     * with none, bindContent hides that view.
     */
    private void bindListeners(ReplyViewHolder holder) {
        holder.deleteButton.setOnClickListener(createDeleteListener());
        holder.likeButton.setOnClickListener(getLikeListener());
        holder.setEventButton.setOnClickListener(createSetEventListener());
        holder.avatar.setOnClickListener(getReplyListener());
        int imageCount = 0;
        if (item.getImageUrls() == null) {
            imageCount = 0;
        } else {
            imageCount = item.getImageUrls().size();
        }
        if (imageCount > 0) {
            holder.firstImage.setOnClickListener(createImageListener(holder, 0));
        }
    }

    /**
     * Does nothing when the reply is null. The author must not be null, because its nickname, id
     * and avatar URL are read without checks.
     */
    private void bindContent(ReplyViewHolder holder, boolean fling) {
        if (item != null) {
            Context context = AppContext.getContext();
            holder.titleText.setText(item.getAuthor().nickname);
            holder.timeText.setText("" + Tools.formatTime(context, item.getTime()));
            holder.likeCountText.setText(item.getLikeCount() + "");
            holder.replyCountText.setText(String.format(replyCountFormat, item.getReplyCount()));
            // The row counts as the viewer's own reply only when someone is logged in and their
            // userId equals the author's; with nobody logged in the like controls are shown.
            boolean isCurrentUser = false;
            UserInfo currentUser = UserManager.getInstance().getCurrentUser();
            if (currentUser != null && currentUser.userId.equals(item.getAuthor().userId)) {
                isCurrentUser = true;
            }
            // Each branch sets all four views, so a recycled row never keeps the other mode's
            // controls.
            if (isCurrentUser) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteLabel.setVisibility(View.VISIBLE);
                holder.likeButton.setVisibility(View.GONE);
                holder.setEventLabel.setVisibility(View.GONE);
            } else {
                holder.likeButton.setVisibility(View.VISIBLE);
                holder.setEventLabel.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.deleteLabel.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getAuthor().avatarUrl)) {
                // Requests the 60 by 60 avatar URL, passing false as the third argument while
                // flinging. A null or empty URL skips the loader and shows the default avatar.
                avatarLoader.load(ImageBinder.buildUrl(item.getAuthor().avatarUrl, 60, 60), holder.avatar, !fling);
            } else {
                holder.avatar.setImageResource(AppResources.DrawableIds.defaultAvatar);
            }
            final int size = item.getImageUrls() == null ? 0 : item.getImageUrls().size();
            // The container of five extra thumbnails is hidden on every bind. Only the first image
            // is shown, from URL index 0 at 120 by 120, and a null URL list counts as zero images.
            holder.imageContainer.setVisibility(View.GONE);
            if (size > 0) {
                holder.firstImage.setVisibility(View.VISIBLE);
                // A null or empty first URL shows the default image and starts no load.
                if (item.getImageUrls().get(0) == null || "".equals(item.getImageUrls().get(0))) {
                    holder.firstImage.setImageResource(AppResources.DrawableIds.defaultImage);
                } else {
                    thumbnailLoader.load(ImageBinder.buildUrl(item.getImageUrls().get(0), 120, 120), holder.firstImage, !fling);
                }
            } else {
                holder.firstImage.setVisibility(View.GONE);
            }

            // Hides the thumbnail views from the image count upward. For example, two URLs hide
            // indexes 2 to 4, and with five or more URLs the loop runs no steps.
            for (int i = size; i < 5; i++) {
                holder.imageViews[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * The type is sent to likeReply and also picks which counter is raised locally on success: 1
     * adds one to the reply count, 2 to the vote count, and any other value to neither. Nothing
     * happens when the login check fails.
     */
    private View.OnClickListener createLikeListener(final int type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginGuard.checkLogin(adapter)) {
                    // The callback handles the completed request; onFinish is overridden to do
                    // nothing here.
                    ApiRequest request = new ApiRequest(adapter, new ResponseCallback() {
                        @Override
                        public void onResponse(Response response) {
                            Context context = AppContext.getContext();
                            if (response.isSuccess()) {
                                ResultToaster.showResultWithResource(context, response, AppResources.StringIds.likeResult);
                                if (type == 1) {
                                    item.setReplyCount(item.getReplyCount() + 1);
                                } else if (type == 2) {
                                    item.setVoteCount(item.getVoteCount() + 1);
                                }
                                Toaster.showResource(AppResources.StringIds.likeSuccess);
                                // After the local count changes, the adapter is asked to rebind
                                // this position so the row shows the new values without a reload.
                                notifyItemChanged();
                            } else {
                                // On failure a message mapped from the response is preferred; when
                                // it is empty, ResultToaster.showResultWithSuccess is used
                                // instead.
                                KTLog.d("YpTopicReplyAdapterItem", "createIsLikeListener failed, errorCode = " + response.getErrorCode());
                                String errorMessage = ErrorMessages.getMessage(response);
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    Toaster.show(errorMessage);
                                } else {
                                    ResultToaster.showResultWithSuccess(context, response);
                                }
                            }
                        }
                    }) {
                        @Override
                        public void onFinish() {
                        }
                    };
                    // The topic id is kept as a string and must parse as a decimal int, or
                    // parseInt throws NumberFormatException before any request is sent.
                    ApiClient.getInstance().likeReply(AppConfig.replyType, Integer.parseInt(item.getTopicId()), item.getId(), type, UserManager.getInstance().getAccessToken(), request);
                }
            }
        };
    }

    /**
     * Skipped when the item has no adapter; otherwise the row at this item's current position is
     * rebound.
     */
    private void notifyItemChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyItemChanged(getPosition());
        }
    }

    private View.OnClickListener createSetEventListener() {
        if (setEventListener == null) {
            setEventListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity from LoginHandler hosts the confirmation dialog and is later
                    // used for error strings and date formatting.
                    final Context context = LoginHandler.getActivity();
                    String text = context.getString(AppResources.StringIds.setEventConfirm);
                    // The checks run in order. The viewer's own reply only gets a notice toast and
                    // sends nothing. Otherwise the login check runs, then the confirmation dialog,
                    // and only a confirmed dialog sends the request.
                    if (UserManager.getInstance().getCurrentUser() != null && item.getAuthor().getId().equals(UserManager.getInstance().getCurrentUser().getId())) {
                        Toaster.show(AppContext.getContext().getResources().getString(AppResources.StringIds.setEventOwnReply));
                    } else {
                        if (LoginGuard.checkLogin(adapter)) {
                            ConfirmDialog.show(context, text, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    ApiRequest request = new ApiRequest(adapter, new ResponseCallback() {
                                        @Override
                                        public void onResponse(Response response) {
                                            if (response.isSuccess()) {
                                                Toaster.showResource(AppResources.StringIds.setEventSuccess);
                                            } else {
                                                KTLog.d("YpTopicReplyAdapterItem", "setEvent failed, errorCode = " + response.getErrorCode());
                                                String errorMessage = null;
                                                switch (response.getErrorCode()) {
                                                // For code 150105 the message depends on the error
                                                // timestamp. Without one, a fixed text is used. With
                                                // one, the value is read as Unix seconds, multiplied
                                                // by 1000 for Date and formatted into the text, so
                                                // "1700000000" becomes 1700000000000 ms.
                                                case 150105:
                                                    if (TextUtils.isEmpty(response.getErrorTimestamp())) {
                                                        errorMessage = context.getString(AppResources.StringIds.actionBlocked);
                                                    } else {
                                                        Date date = new Date(Long.parseLong(response.getErrorTimestamp()) * 1000);
                                                        String timestamp = DateUtils.formatDate(context,
                                                                date);
                                                        errorMessage = String.format(context.getString(AppResources.StringIds.actionBlockedUntil), timestamp);
                                                    }
                                                    Toaster.show(errorMessage);
                                                    break;
                                                default:
                                                    // Other codes look up a message by code; an empty
                                                    // result falls back to
                                                    // ResultToaster.showResultWithSuccess.
                                                    errorMessage = ErrorMessages.getMessageForCode(response.getErrorCode(), null);
                                                    if (!TextUtils.isEmpty(errorMessage)) {
                                                        Toaster.show(errorMessage);
                                                    } else {
                                                        ResultToaster.showResultWithSuccess(context, response);
                                                    }
                                                    break;
                                                }

                                            }
                                        }
                                    }) {
                                        @Override
                                        public void onFinish() {
                                        }
                                    };
                                    // Sends the parsed topic id and the constant 3; the topic id
                                    // must parse as an int or the click throws before anything is
                                    // sent.
                                    ApiClient.getInstance().setReplyEvent(AppConfig.replyType, Integer.parseInt(item.getTopicId()), 3, UserManager.getInstance()
                                            .getAccessToken(), request);
                                }
                            }, true);
                        }
                    }
                }
            };
        }
        return setEventListener;
    }

    /**
     * The dialog is shown first, and the login check runs only after confirmation; a loading
     * indicator stays up until the request reports back.
     */
    private View.OnClickListener createDeleteListener() {
        if (deleteListener == null) {
            deleteListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Context context = LoginHandler.getActivity();
                    String text = context.getString(AppResources.StringIds.deleteConfirm);
                    ConfirmDialog.show(context, text, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            if (LoginGuard.checkLogin(adapter)) {
                                // The indicator is hidden in both onResponse and onFinish, so it
                                // comes down on either path the request reports through.
                                final LoadingIndicator loading = new LoadingIndicator();
                                loading.show();
                                ApiRequest request = new ApiRequest(adapter, new ResponseCallback() {
                                    @Override
                                    public void onResponse(Response response) {
                                        loading.hide();
                                        if (response.isSuccess()) {
                                            ResultToaster.showResultWithMessage(context, response, AppResources.StringIds.deleteSuccess);
                                            // On success this item is removed from the adapter, so
                                            // its row disappears without reloading the list.
                                            adapter.removeItem(TopicReplyItem.this);
                                            Toaster.showResource(AppResources.StringIds.deleteSuccess);
                                        } else {
                                            KTLog.d("YpTopicReplyAdapterItem", "createDeleteListener failed, errorCode = " + response.getErrorCode());
                                            String errorMessage = null;
                                            // Every failure path sets errorMessage before the
                                            // single toast below. Code 150105 is handled as in
                                            // set-event, 150301 gets the dedicated rejection text,
                                            // and any other code uses ErrorMessages.getMessage.
                                            switch (response.getErrorCode()) {
                                            case 150105:
                                                if (TextUtils.isEmpty(response.getErrorTimestamp())) {
                                                    errorMessage = context.getString(AppResources.StringIds.actionBlocked);
                                                } else {
                                                    Date date = new Date(Long.parseLong(response.getErrorTimestamp()) * 1000);
                                                    String timestamp = DateUtils.formatDate(context,
                                                            date);
                                                    errorMessage = String.format(context.getString(AppResources.StringIds.actionBlockedUntil), timestamp);
                                                }
                                                break;
                                            case 150301:
                                                errorMessage = context.getString(AppResources.StringIds.deleteRejected);
                                                break;
                                            default:
                                                errorMessage = ErrorMessages.getMessage(response);
                                            }
                                            Toaster.show(errorMessage);
                                        }
                                    }
                                }) {
                                    @Override
                                    public void onFinish() {
                                        loading.hide();
                                    }
                                };
                                // Unlike likeReply, here the reply id comes before the parsed
                                // topic id.
                                ApiClient.getInstance().deleteReply(AppConfig.replyType, item.getId(), Integer.parseInt(item.getTopicId()), UserManager.getInstance().getAccessToken(),
                                        request);
                            }
                        }
                    }, true);

                }
            };
        }
        return deleteListener;
    }

    private View.OnClickListener createReplyListener() {
        if (replyListener == null) {
            replyListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserInfo user = item.getAuthor();
                    OpenUserEvent openUserEvent = new OpenUserEvent(true, user);
                    adapter.dispatchEvent(openUserEvent);
                }
            };
        }
        return replyListener;
    }

    /**
     * createReplyListener stores the listener in the field itself, so its return value is not
     * needed here.
     */
    private View.OnClickListener getReplyListener() {
        if (replyListener == null) {
            createReplyListener();
        }
        return replyListener;
    }

    /**
     * The like button always uses type 2, so a successful like raises the vote count.
     */
    private View.OnClickListener getLikeListener() {
        if (likeListener == null) {
            likeListener = createLikeListener(2);
        }
        return likeListener;
    }

    @Override
    public View getView(View view, boolean fling) {
        ReplyViewHolder holder = null;

        // A null view gets a freshly inflated row with its holder in the tag, and a recycled view
        // must carry a ReplyViewHolder tag. A null holder skips binding and returns the view
        // unchanged.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
            view = inflater.inflate(AppResources.LayoutIds.topicReplyItem, null);
            holder = createViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ReplyViewHolder) view.getTag();
        }

        if (holder != null) {
            // Listeners are bound before content, and both steps repeat on every call because the
            // view may have shown another item.
            bindListeners(holder);
            bindContent(holder, fling);
        }
        return view;
    }

    @Override
    public ItemModel getItem() {
        return item;
    }

}
