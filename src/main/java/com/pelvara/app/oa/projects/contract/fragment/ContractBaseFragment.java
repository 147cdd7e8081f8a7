/*
 * Base fragment for the contract screens. It keeps the host Activity from onAttach and shows or
 * hides the host's loading dialog when that host is a BaseActivity. It also caches one
 * LayoutInflater and routes clicks from views passed to bindClick through one single-click
 * listener to onViewClick.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

public class ContractBaseFragment extends Fragment {
    protected Activity activity;
    protected LayoutInflater layoutInflater;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // When the Context passed in is not an Activity, getActivity() is used instead.
        if (activity instanceof Activity) {
            this.activity = (Activity) activity;
        } else {
            this.activity = getActivity();
        }
    }

    protected void showLoading() {
        // Does nothing when the host is not a BaseActivity; hideLoading follows the same rule.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog();
        }
    }

    protected void hideLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissDialog();
        }
    }

    @NonNull
    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        // The inflater is built once, from the stored activity or else from getContext(), and
        // every later call returns that same instance.
        if (layoutInflater != null) {
            return layoutInflater;
        }
        if (activity != null) {
            layoutInflater = LayoutInflater.from(activity);
            return layoutInflater;
        }
        layoutInflater = LayoutInflater.from(getContext());
        return layoutInflater;
    }


    /**
     * One listener shared by all bound views. Subclasses override onViewClick and tell views apart
     * by the View passed in.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            onViewClick(v);
        }
    };

    protected void bindClick(View view) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    protected void onViewClick(View v) {
    }

    public void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }
}
