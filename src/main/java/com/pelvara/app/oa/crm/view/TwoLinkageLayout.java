/*
 * Holds two side-by-side ListViews, inflated from view_two_linkage, for a two-level pick. Every
 * public method takes the level-one value first and the level-two value second, and applies them
 * to list_left and then list_right. Only the two list references are stored, so updating the right
 * list after a left click is up to the listener and adapters passed in.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvara.app.oa.R;

/**
 * Two level linkage layout.
 * 二级联动布局
 */
public class TwoLinkageLayout extends LinearLayout {

    private ListView mOneLevelListView;
    private ListView mTwoLevelListView;

    public TwoLinkageLayout(Context context) {
        super(context);
        init();
    }

    public TwoLinkageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so both list fields are set before any setter can use them.
     */
    private void init() {
        inflate(getContext(), R.layout.view_two_linkage, this);
        mOneLevelListView = (ListView) findViewById(R.id.list_left);
        mTwoLevelListView = (ListView) findViewById(R.id.list_right);
    }

    public void setAdapter(ListAdapter oneLevelAdapter, ListAdapter twoLevelAdapter) {
        setOneLevelAdapter(oneLevelAdapter);
        setTwoLevelAdapter(twoLevelAdapter);
    }

    private void setOneLevelAdapter(ListAdapter adapter) {
        mOneLevelListView.setAdapter(adapter);
    }

    private void setTwoLevelAdapter(ListAdapter adapter) {
        mTwoLevelListView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onOneLevelItemClickListener, AdapterView.OnItemClickListener onTwoLevelItemClickListener) {
        mOneLevelListView.setOnItemClickListener(onOneLevelItemClickListener);
        mTwoLevelListView.setOnItemClickListener(onTwoLevelItemClickListener);
    }

    /**
     * Only scrolls the lists to these positions. No click listener runs, so the right list's
     * contents are not changed here.
     */
    public void setSelection(int oneLevelPosition, int twoLevelPosition) {
        mOneLevelListView.setSelection(oneLevelPosition);
        mTwoLevelListView.setSelection(twoLevelPosition);
    }
}
