/*
 * Supplies the text rows of a list dialog from a fixed array, building each row as a TextView in
 * getView.
 */
package com.pelvara.app.oa.calendar.adapter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a list dialog, one per text. Each row is a centred text unless getView is
 * overridden (e.g. to colour a "delete" row).
 */
public class BaseDialogAdapter extends BaseAdapter {

    private final String[] items;

    public BaseDialogAdapter(String[] items) {
        // A null array becomes an empty one, so getCount returns 0 instead of throwing.
        this.items = items == null ? new String[0] : items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        // An out-of-range position throws ArrayIndexOutOfBoundsException.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a TextView; any other view is replaced by a new
        // one.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // 14 dp in pixels, truncated by the cast: at density 1.5 this is 21, and at density 2 it
        // is 28.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, parent.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(getItem(position));
        return textView;
    }
}
