/*
 * Renders one avatar row in a list. The constructor sets up an image binder over the shared avatar
 * loader, and getView inflates or recycles the row, caching the looked-up ImageView in a tag
 * holder, then binds the avatar image. Loaded bitmaps are shown with rounded corners, and the
 * round default avatar stands in until a load finishes or when no URL is set.
 */
package com.elmetia.reply;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.core.AppContext;
import com.elmetia.core.BaseItem;
import com.elmetia.core.ItemModel;
import com.elmetia.manager.ImageLoaders;
import com.elmetia.model.AvatarData;
import com.elmetia.res.AppResources;
import com.elmetia.tools.ImageBinder;
import com.elmetia.tools.ImageLoader;

/**
 * ListAdapter item for AvatarData.
 * 
 * 
 */
public class AvatarItem extends BaseItem {

    protected class AvatarViewHolder {
        ImageView avatar;
    }

    protected AvatarData item;
    private ImageBinder imageLoader;

    /**
     * Constructor
     * 
     * @param item
     *            AvatarData
     */
    public AvatarItem(AvatarData item) {
        super();
        this.item = item;
        ImageLoaders.init();
        ImageLoader loader = ImageLoaders.getAvatarLoader();
        // Overrides the display step so every loaded bitmap is passed through
        // getRoundedCornerBitmap with radius 7 before it reaches the view. The view handed in must
        // be an ImageView or the cast fails.
        imageLoader = new ImageBinder(this, loader) {
            @Override
            protected void onImageLoaded(View view, Bitmap bitmap) {
                ((ImageView) view).setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, 7));
            }
        };
        imageLoader.setPlaceholder(AppResources.DrawableIds.defaultRoundAvatar);
    }

    private AvatarViewHolder createViewHolder(View view) {
        AvatarViewHolder holder = new AvatarViewHolder();
        holder.avatar = (ImageView) view.findViewById(AppResources.ViewIds.avatarImage);
        return holder;
    }

    private void bindListeners(AvatarViewHolder holder) {
    }

    /**
     * Returns early when the item or the holder is missing. A missing or empty URL shows the
     * placeholder and starts no load.
     */
    private void bindImage(AvatarViewHolder holder, boolean fling) {
        if (item == null || holder == null) {
            return;
        }
        if (item.getAvatarUrl() == null || "".equals(item.getAvatarUrl())) {
            holder.avatar.setImageResource(AppResources.DrawableIds.defaultRoundAvatar);
            return;
        }
        // Requests the URL built with 60 by 60; the third argument is the inverse of fling, so it
        // is false while the list is flinging.
        imageLoader.load(ImageBinder.buildUrl(item.getAvatarUrl(), 60, 60), holder.avatar, !fling);
    }

    @Override
    public View getView(View view, boolean fling) {
        AvatarViewHolder holder = null;
        // A null view means there is no row to recycle, so a new one is inflated and its holder
        // stored as the tag. A recycled view must carry an AvatarViewHolder tag or the cast fails.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
            view = inflater.inflate(AppResources.LayoutIds.avatarItem, null);
            holder = createViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AvatarViewHolder) view.getTag();
        }

        bindImage(holder, fling);
        bindListeners(holder);
        return view;
    }

    @Override
    public ItemModel getItem() {
        return item;
    }
}
