/*
 * Binds a customer list to an existing RecyclerView. The CrmCustomerAdapter receives mCustomers by
 * reference, so setCustomers and addCustomers change the adapter's data directly and then call
 * notifyDataSetChanged. The adapter is wrapped in a HeaderAndFooterRecyclerViewAdapter before it
 * is attached. Sort field, score display and item listeners are forwarded straight to the adapter.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomerListView {

    private CrmCustomerAdapter mAdapter;
    /**
     * Shared with the adapter; changing this list changes what the adapter shows after the next
     * notify.
     */
    private List<CustomerModel> mCustomers = new ArrayList<CustomerModel>();
    private RecyclerView mRecyclerView;

    public CustomerListView(Context context, RecyclerView recyclerView, String sort) {
        mAdapter = new CrmCustomerAdapter(mCustomers, context, sort);
        mRecyclerView = recyclerView;
        init();
    }

    private void init() {
        // The wrapper, not mAdapter, is set on the RecyclerView, so positions seen by the view may
        // include header and footer rows.
        HeaderAndFooterRecyclerViewAdapter mLoadMoreAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        mRecyclerView.setAdapter(mLoadMoreAdapter);
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener){
        mAdapter.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener listener){
        mAdapter.setOnItemLongClickListener(listener);
    }

    public void showDealIndex(boolean isShowScore){
        mAdapter.setShowScore(isShowScore);
    }

    public boolean isEmpty(){
        return mCustomers.isEmpty();
    }
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Clears first and then delegates, so passing null or an empty list leaves an empty list and
     * still redraws.
     */
    public void setCustomers(List<CustomerModel> customers) {
        mCustomers.clear();
        addCustomers(customers);
    }

    public void addCustomers(List<CustomerModel> customers){
        if(customers != null && !customers.isEmpty()){
            mCustomers.addAll(customers);
        }
        // Notifies even when nothing was added, which redraws after a clear done by setCustomers.
        mAdapter.notifyDataSetChanged();
    }

    public void setSort(String sort){
        mAdapter.setSortField(sort);
    }

    /**
     * Returns the live list shared with the adapter, not a copy.
     */
    public List<CustomerModel> getCustomers() {
        return mCustomers;
    }

    public CrmCustomerAdapter getAdapter(){
        return mAdapter;
    }

    public void clear() {
        // Empties the list without notifying; a later setCustomers, addCustomers or refresh
        // redraws.
        mCustomers.clear();
    }

    /**
     * Changes the sort field and redraws the current rows without reloading them.
     */
    public void refresh(String sort) {
        mAdapter.setSortField(sort);
        mAdapter.notifyDataSetChanged();
    }
}
