/*
 * Image view whose pressed state is forced off, so pressed-state drawables never show.
 */
package com.elmetia.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView that does not show a pressed state when clicked.
 */
public class NoClickStateImageView extends ImageView {
    public NoClickStateImageView(Context context) {
        super(context);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Passing false whatever the caller asks keeps the view unpressed.
        super.setPressed(false);
    }
}
