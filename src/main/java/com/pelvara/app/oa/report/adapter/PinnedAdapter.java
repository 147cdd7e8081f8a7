/*
 * Generic RecyclerView adapter that lays out sections, each made of a header of type P followed by
 * data rows of type D. Headers are kept in a SparseArray keyed by adapter position. data keeps a
 * null placeholder at each header position, so positions line up and getItemCount counts headers
 * too. Subclasses supply view types, holders and binding. None of the mutators notify the
 * RecyclerView, so callers must do so.
 */
package com.pelvara.app.oa.report.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表分组的适配器，header不限类型，数据为统一类型对象
  */
public abstract class PinnedAdapter<P, D,DVH extends RecyclerView.ViewHolder,PDH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
    private List<D> data = new ArrayList<>();
    private SparseArray<P> headers = new SparseArray<>();


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Integer.MIN_VALUE is reserved for headers, so getDataViewType must not return it.
        if (viewType != Integer.MIN_VALUE) {
            return createDataViewHolder(parent, viewType);
        }
        return createHeaderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (Integer.MIN_VALUE == getItemViewType(position)) {
            // The holder casts to PDH and DVH are unchecked, so subclass holders must match these
            // types.
            bindHeaderViewHolder((PDH) holder, position, headers.get(position));
        } else {
            bindDataViewHolder((DVH) holder, position, data.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // Header positions use Integer.MIN_VALUE as their view type
        if (headers.indexOfKey(pos) < 0) {
            return getDataViewType(pos);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * 添加一组数据，
     * @param p 为header
     * @param collection 为同一组dataList
     */
    public void addSection(P p, List<D> collection) {
        if (collection == null) {
            return;
        }
        // Add a header & its data
        headers.append(data.size(), p);
        data.add(null);
        data.addAll(collection);
    }

    /**
     * 添加数据
     */
    public void addData(List<D> collection) {
        if (collection == null) {
            return;
        }
        // Rows added here get no header of their own and follow the last section.
        data.addAll(collection);
    }

    /**
     * 清空整个数据list
     */
    public void clear() {

        data.clear();
        headers.clear();
    }

    public abstract int getDataViewType(int pos);

    public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType);
    public abstract void bindDataViewHolder(DVH vh, int position, D data);

    public abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType);
    public abstract void bindHeaderViewHolder(PDH vh, int position, P p);

}
