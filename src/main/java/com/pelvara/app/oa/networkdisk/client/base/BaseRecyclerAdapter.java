/*
 * Generic base for RecyclerView adapters that holds the item list, a LayoutInflater and the
 * context; subclasses still supply view holder creation and binding. The list is kept by
 * reference, not copied: setData swaps it, addData appends into it and clear empties it. Each of
 * these then calls notifyDataSetChanged.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> data;
    protected LayoutInflater inflater;
    protected OnItemClickListener onItemClickListener;
    protected OnItemLongClickListener onItemLongClickListener;
    protected Context context;

    public BaseRecyclerAdapter(Context context) {
        // Starts with no list; getItemCount reports 0 until data is set.
        this(context, null);
    }

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        // With no current list, the given one is adopted as is, even if it is null. With an
        // existing list, a null argument returns early without notifying, and otherwise the items
        // are appended into the caller's original list object.
        if (this.data == null) {
            this.data = data;
        } else {
            if (data == null)
                return;
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // No bounds check, so a null list or a position outside 0..size-1 throws.
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
