/*
 * Defers a fragment's data load until its view exists and it is visible: loadData runs once per
 * created view, triggered from onCreateView or from whichever visibility callback comes last.
 * Visibility comes from setUserVisibleHint, as used by pagers, and from onHiddenChanged, as used
 * by show and hide transactions.
 */
package com.pelvara.design.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

public abstract class BaseLazyFragment extends Fragment {

    protected Context context;
    protected boolean isLoadPending = true;
    /**
     * Starts false and is set only by the two visibility callbacks, so the check in onCreateView
     * loads only if one of them already reported the fragment visible.
     */
    protected boolean isVisibleToUser;
    protected LayoutInflater layoutInflater;
    protected boolean isViewCreated;

    protected abstract void loadData();

    protected abstract View createView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Reset on each new view, so a fragment whose view is recreated loads again.
        isLoadPending = true;
        context = container.getContext();
        View view = createView(inflater, container, savedInstanceState);
        isViewCreated = true;
        tryLazyLoad();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            onVisibleToUser();
        } else {
            this.isVisibleToUser = false;
            onInvisibleToUser();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            this.isVisibleToUser = true;
            onVisibleToUser();
        } else {
            this.isVisibleToUser = false;
            onInvisibleToUser();
        }
    }

    protected void onVisibleToUser() {
        tryLazyLoad();
    }

    protected void onInvisibleToUser() {
    }

    protected void tryLazyLoad() {
        // All three must hold; clearing isLoadPending first keeps a second visibility callback
        // from loading again for the same view.
        if (isViewCreated && isVisibleToUser && isLoadPending) {
            isLoadPending = false;
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        PelvaraRestClient.cancelRequests(this);
        super.onDestroyView();
    }

    public void showToast(String toastText) {
        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
    }

}
