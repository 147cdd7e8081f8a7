/*
 * Feeds a grid of emotion icons: each cell shows the resId of the Emotions at its position, and
 * recycled cells reuse a ViewHolder that caches the ImageView.
 */
package com.pelvara.design.emoticon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvara.lib.design.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情 gridview 的 adapter
 */
public class EmoteAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    private List<Emotions> mDatas = new ArrayList<Emotions>();

    /**
     * A null or empty list leaves the adapter on its own empty list; any other list is kept by
     * reference, so getCount and getView read whatever the caller later puts in it.
     */
    public EmoteAdapter(Context context, List<Emotions> data) {
        mInflater = LayoutInflater.from(context);
        if (data != null && data.size() > 0) {
            mDatas = data;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and tags a holder only when no recycled view is given; otherwise the holder
        // tagged at the earlier inflate is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_emote, parent,
                    false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.emote_item_iv_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Emotions emo = (Emotions) getItem(position);
        int resId = emo.resId;

        holder.icon.setImageResource(resId);
        return convertView;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView icon;
    }
}
