/*
 * Backs a list view with BaseItem rows: each row is bound to this adapter when added, unbound when
 * removed, and builds its own view in getView. A view is handed back to a row for reuse only when
 * a row of the same class made it. Every change refreshes the whole list.
 */
package com.elmetia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elmetia.core.BaseItem;
import com.elmetia.navigation.LoginHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A list of BaseItem rows; row events go to the LoginHandler (may be null).
 */
public class ListAdapter extends BaseAdapter {
    private final List<BaseItem> items = new ArrayList<BaseItem>();
    /** Which item class built each view, so a view is only reused by the same kind of row. */
    private final Map<View, Class<?>> viewTypes = new WeakHashMap<View, Class<?>>();
    private final LoginHandler handler;

    public ListAdapter(LoginHandler handler) {
        this.handler = handler;
    }

    public LoginHandler getLoginHandler() {
        return handler;
    }

    public void addItem(BaseItem item) {
        items.add(item);
        item.setAdapter(this);
        notifyDataSetChanged();
    }

    public void removeItem(BaseItem item) {
        if (items.remove(item)) {
            item.setAdapter(null);
            notifyDataSetChanged();
        }
    }

    public int indexOf(BaseItem item) {
        return items.indexOf(item);
    }

    /**
     * The position is ignored; the whole list is refreshed.
     */
    public void notifyItemChanged(int position) {
        notifyDataSetChanged();
    }

    public void dispatchEvent(Object event) {
        if (handler != null) {
            handler.dispatch(event);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row before them is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItem item = items.get(position);
        // A null or unknown convertView finds no class, so the row is asked to build a new view.
        View view = item.getView(viewTypes.get(convertView) == item.getClass() ? convertView : null, false);
        viewTypes.put(view, item.getClass());
        return view;
    }
}
