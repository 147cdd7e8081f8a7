/*
 * Keeps the rows of a ListView in a list the adapter owns. setData swaps in a copy of the given
 * list, appendData extends it, and the BaseAdapter methods read from it, treating a null list as
 * no rows.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a list: setData replaces the items, appendData adds to them. Subclasses
 * build the rows from {@code list} with {@code inflater}.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected List<T> list;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<T> data) {
        // The copy keeps later changes to the caller's list from reaching the adapter without a
        // notify; null empties the adapter.
        list = data == null ? null : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void appendData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        list.addAll(data);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        // A position out of range gives null instead of throwing.
        return list == null || position < 0 || position >= list.size() ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when setData or an insert shifts the rows.
        return position;
    }
}
