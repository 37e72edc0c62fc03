/*
 * Groups resource ids by kind in nested classes, each copied from the generated R class of
 * com.dorletor.agent. Every resource named here must exist in that module, or this class fails to
 * compile. Other code reads ids from here rather than from R, as UserInfo.getStatusText does with
 * StringIds.defaultStatus and LoadingIndicator does with loading and authorizing.
 */
package com.elmetia.res;

import com.dorletor.agent.R;

/**
 * The library's resource ids.
 */
public class AppResources {

    /**
     * Texts shown to the user. Server error texts are not listed, because ErrorMessages finds
     * elmetia_error_CODE strings by name at runtime and needs no constant for them.
     */
    public static class StringIds {
        public static final int snsNotSupportedFormat = R.string.elmetia_sns_not_supported_format;
        public static final int snsLoginFailed = R.string.elmetia_sns_login_failed;
        public static final int snsAuthFailed = R.string.elmetia_sns_auth_failed;
        public static final int snsAuthCancelled = R.string.elmetia_sns_auth_cancelled;
        public static final int snsUserIdMissing = R.string.elmetia_sns_user_id_missing;
        /**
         * Shown by LoadingIndicator.show, and authorizing below is shown by showForAuth.
         */
        public static final int loading = R.string.elmetia_loading;
        public static final int authorizing = R.string.elmetia_authorizing;
        public static final int charsLeftFormat = R.string.elmetia_chars_left_format;
        public static final int replyCountFormat = R.string.elmetia_reply_count_format;
        /**
         * Shown by UserInfo.getStatusText when a user's status is null or empty.
         */
        public static final int defaultStatus = R.string.elmetia_default_status;
        public static final int setEventConfirm = R.string.elmetia_set_event_confirm;
        public static final int setEventOwnReply = R.string.elmetia_set_event_own_reply;
        public static final int deleteConfirm = R.string.elmetia_delete_confirm;
        public static final int deleteRejected = R.string.elmetia_delete_rejected;
        public static final int actionBlocked = R.string.elmetia_action_blocked;
        public static final int actionBlockedUntil = R.string.elmetia_action_blocked_until;
        // The texts of these name the strings that ResultToaster and Toaster.showResource show.
        public static final int operationSucceeded = R.string.elmetia_operation_succeeded;
        public static final int submitSucceeded = R.string.elmetia_submit_succeeded;
        public static final int likeResult = R.string.elmetia_like_result;
        public static final int likeSuccess = R.string.elmetia_like_success;
        public static final int setEventSuccess = R.string.elmetia_set_event_success;
        public static final int deleteSuccess = R.string.elmetia_delete_success;
    }

    /**
     * Drawable ids. ImageBinder.setPlaceholder takes an id of this kind and shows it until an
     * image arrives.
     */
    public static class DrawableIds {
        public static final int defaultAvatar = R.drawable.elmetia_default_avatar;
        public static final int defaultRoundAvatar = R.drawable.elmetia_default_round_avatar;
        public static final int defaultImage = R.drawable.elmetia_default_image;
    }

    /**
     * Layout resource ids; a layout renamed in the resources must be renamed here too.
     */
    public static class LayoutIds {
        public static final int topicReplyItem = R.layout.elmetia_topic_reply_item;
        public static final int userItem = R.layout.elmetia_user_item;
        public static final int avatarItem = R.layout.elmetia_avatar_item;
    }

    /**
     * Dimension ids, not sizes. Read them with Resources.getDimensionPixelSize or a similar call
     * to get pixels.
     */
    public static class DimenIds {
        public static final int replyImageSize = R.dimen.elmetia_reply_image_size;
        public static final int replyImageMargin = R.dimen.elmetia_reply_image_margin;
    }

    /**
     * View ids, as looked up with View.findViewById; the reply, user and avatar prefixes group
     * them by kind of row.
     */
    public static class ViewIds {
        public static final int replyAvatar = R.id.elmetia_reply_avatar;
        public static final int replyNickname = R.id.elmetia_reply_nickname;
        public static final int replyTime = R.id.elmetia_reply_time;
        public static final int replyLikeCount = R.id.elmetia_reply_like_count;
        public static final int replyReplyCount = R.id.elmetia_reply_reply_count;
        public static final int replyImageContainer = R.id.elmetia_reply_image_container;
        public static final int replyFirstImage = R.id.elmetia_reply_first_image;
        public static final int replyLikeButton = R.id.elmetia_reply_like_button;
        public static final int replySetEventButton = R.id.elmetia_reply_set_event_button;
        public static final int replySetEventLabel = R.id.elmetia_reply_set_event_label;
        public static final int replyDeleteButton = R.id.elmetia_reply_delete_button;
        public static final int replyDeleteLabel = R.id.elmetia_reply_delete_label;
        public static final int userBadge = R.id.elmetia_user_badge;
        public static final int userAvatar = R.id.elmetia_user_avatar;
        public static final int userName = R.id.elmetia_user_name;
        public static final int userSubtitle = R.id.elmetia_user_subtitle;
        public static final int userTime = R.id.elmetia_user_time;
        public static final int userStatus = R.id.elmetia_user_status;
        public static final int avatarImage = R.id.elmetia_avatar_image;
    }
}
