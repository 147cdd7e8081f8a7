/*
 * A ListView adapter over a list of string maps that shows each map's "title" value in an
 * item_period_duplicate row. Rows reuse convertView and keep their ViewHolder as the view's tag.
 */
package com.pelvara.app.oa.approval.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.List;
import java.util.Map;

/**
 * Description：周期审批单查重提示列表
 */
public class DuplicatePeriodListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<Map<String, String>> mData;

    public DuplicatePeriodListAdapter(Context context, List<Map<String, String>> data) {
        mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem then returns null for any position.
        return null == mData ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null == mData ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == mData) return null;

        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_period_duplicate, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title view is looked up again on every call, for new and reused views alike.
        holder.formTitle = (TextView) convertView.findViewById(R.id.form_title);

        // A null map or a map with no "title" key leaves the text as it was. On a recycled row,
        // that is the previous row's title.
        if (null != mData.get(position) && mData.get(position).containsKey("title")) {
            holder.formTitle.setText(mData.get(position).get("title"));
        }

        return convertView;
    }

    private class ViewHolder {
        TextView formTitle;
    }
}
