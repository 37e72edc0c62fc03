/*
 * Base of list rows: subclasses build the view and expose their model, and the adapter link lets a
 * row find its own position.
 */
package com.elmetia.core;

import android.view.View;

import com.elmetia.ui.ListAdapter;

/**
 * One row of a ListAdapter.
 */
public abstract class BaseItem {
    private ListAdapter adapter;

    /** Builds the row, reusing view when it is not null; fling is true while the list flings. */
    public abstract View getView(View view, boolean fling);

    public abstract ItemModel getItem();

    /** The adapter this item is in, or null when it is in none. */
    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Needs a non-null adapter; while the item is in none, this throws NullPointerException.
     */
    public int getPosition() {
        return adapter.indexOf(this);
    }
}
