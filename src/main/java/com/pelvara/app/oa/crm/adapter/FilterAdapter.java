/*
 * Shows Filter entries in three forms chosen per item. Hidden filters become an empty placeholder
 * row, filters of type 1 use the scene layout with only desc, and the rest use a search-item
 * layout with a title and an optional desc. setFilters only swaps the list reference, so the
 * caller must notify the adapter afterwards. Both visible forms report taps to the optional
 * listener with the position from the last bind.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Filter> filters;
    private RecyclerViewOnItemClickListener listener;

    public FilterAdapter(Context context, List<Filter> filters) {
        this.context = context;
        this.filters = filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Filter filter = filters.get(position);
        // hidden is checked first, so a hidden filter of type 1 still gets the placeholder.
        if (filter.hidden)
            return 2;
        else if (filter.type == 1)
            return 1;
        else
            return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_customer_search, parent, false);
            return new ItemHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_scene, parent, false);
            return new SceneHolder(itemView);
        } else {
            // A bare View with no content, so a hidden filter's row draws nothing.
            // onBindViewHolder matches neither holder class for it, so it is never filled or given
            // a click handler.
            return new RecyclerView.ViewHolder(new View(context)) {
            };
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The position argument is used as given, and both click handlers capture it. A tap
        // reports the position from the row's latest bind.
        final Filter filter = filters.get(position);
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.nameView.setText(filter.title);
            // A null or empty desc hides the description view. The VISIBLE branch restores it on a
            // holder recycled from a row that hid it.
            if (TextUtils.isEmpty(filter.desc)) {
                itemHolder.descView.setVisibility(View.GONE);
            } else {
                itemHolder.descView.setVisibility(View.VISIBLE);
                itemHolder.descView.setText(filter.desc);
            }
            itemHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null)
                        listener.onItemClick(v, position);
                }
            });
        } else if (holder instanceof SceneHolder) {
            SceneHolder sceneHolder = (SceneHolder) holder;
            // Scene rows show the label and desc; the filter's title is not displayed.
            sceneHolder.descView.setText(filter.desc);
            sceneHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null)
                        listener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.sizeOf(filters);
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView descView;

        public ItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }

    private static class SceneHolder extends RecyclerView.ViewHolder {
        public TextView descView;

        public SceneHolder(View itemView) {
            super(itemView);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}
