/*
 * Holds up to three side-by-side ListViews, inflated from view_three_linkage, for picking a value
 * level by level. Each public setter takes one argument per level and applies them in order to the
 * left, middle and right lists. The layout keeps no selection state of its own. Refilling a lower
 * level after a click is therefore left to the caller's listeners and adapters. setHierarchy only
 * toggles whether the right list takes space.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvara.app.oa.R;

public class ThreeLinkageLayout extends LinearLayout {

    public enum LinkageHierarchy {

        /**
         * 二级联动
         */
        TWO_LEVEL,

        /**
         * 三级联动
         */
        THREE_LEVEL
    }

    private ListView mOneLevelListView;
    private ListView mTwoLevelListView;
    private ListView mThreeLevelListView;

    public ThreeLinkageLayout(Context context) {
        super(context);
        init();
    }

    public ThreeLinkageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * TWO_LEVEL removes the right list from the layout with GONE. Any other value, null included,
     * makes it visible again. Its adapter and listener stay attached either way.
     */
    public void setHierarchy(LinkageHierarchy hierarchy){
        if (hierarchy == LinkageHierarchy.TWO_LEVEL){
            mThreeLevelListView.setVisibility(GONE);
        } else {
            mThreeLevelListView.setVisibility(VISIBLE);
        }
    }

    /**
     * Both constructors call this, so the three list fields are assigned before any public method
     * can run. list_left, list_middle and list_right map to levels one, two and three.
     */
    private void init() {
        inflate(getContext(), R.layout.view_three_linkage, this);
        mOneLevelListView = (ListView) findViewById(R.id.list_left);
        mTwoLevelListView = (ListView) findViewById(R.id.list_middle);
        mThreeLevelListView = (ListView) findViewById(R.id.list_right);
    }

    public void setAdapter(ListAdapter oneLevelAdapter, ListAdapter twoLevelAdapter, ListAdapter threeLevelAdapter) {
        setOneLevelAdapter(oneLevelAdapter);
        setTwoLevelAdapter(twoLevelAdapter);
        setThreeLevelAdapter(threeLevelAdapter);
    }

    private void setOneLevelAdapter(ListAdapter adapter) {
        mOneLevelListView.setAdapter(adapter);
    }

    private void setTwoLevelAdapter(ListAdapter adapter) {
        mTwoLevelListView.setAdapter(adapter);
    }

    private void setThreeLevelAdapter(ListAdapter adapter) {
        mThreeLevelListView.setAdapter(adapter);
    }

    /**
     * Each listener receives positions only from its own list. A click on level one does not
     * change levels two or three unless the listener does it.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onOneLevelItemClickListener, AdapterView.OnItemClickListener onTwoLevelItemClickListener, AdapterView.OnItemClickListener onThreeLevelItemClickListener) {
        mOneLevelListView.setOnItemClickListener(onOneLevelItemClickListener);
        mTwoLevelListView.setOnItemClickListener(onTwoLevelItemClickListener);
        mThreeLevelListView.setOnItemClickListener(onThreeLevelItemClickListener);
    }

    /**
     * Scrolls each list to the given position. This does not fire the item click listeners, so
     * lower levels are not refreshed by this call.
     */
    public void setSelection(int oneLevelPosition, int twoLevelPosition, int threeLevelPosition) {
        mOneLevelListView.setSelection(oneLevelPosition);
        mTwoLevelListView.setSelection(twoLevelPosition);
        mThreeLevelListView.setSelection(threeLevelPosition);
    }
}
