/*
 * A full-screen tree picker configured through a Param object. runActivity stores the Param with
 * App.stashObject under this class, and onCreate takes it back, so the callback and model lists
 * reach the new activity without going into the Intent. The starting keys are copied into
 * selectedKeys, which the adapter then edits in place, and the OK item hands that same list to the
 * callback. A search box filters the tree by name on submit and restores the full tree when it is
 * collapsed.
 */
package com.pelvara.app.oa.approval.nc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.nc.model.TreeModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

public class TreeSelectActivity extends BaseActivity {

    private TreeSelectAdapter adapter;
    private List<TreeModel> treeModels = new ArrayList<>();
    /**
     * This is the same list object that TreeSelectAdapter mutates on checkbox clicks and returns
     * from getSelectedData.
     */
    protected List<String> selectedKeys = new ArrayList<>();
    Param param;

    public interface ISelectData {
        boolean onDataSelected(List<String> selectedList);
    }

    /**
     * By default this gives single choice, an empty title, empty key and model lists, and no
     * callback.
     */
    public static class Param {
        public boolean singleCheck = true; // 单选
        public String title = "";
        public List<String> selectedKeys = new ArrayList<>();
        public List<TreeModel> models = new ArrayList<>();
        public ISelectData callback = null; // 确定回调
    }

    public static void runActivity(Context context, Param param) {
        App.stashObject(TreeSelectActivity.class, param);
        Intent intent = new Intent(context, TreeSelectActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        param = (Param) App.takeObject(TreeSelectActivity.class);
        // Without a stashed Param, the screen opens with defaults: an empty, single-choice tree.
        if (param == null) {
            param = new Param();
        }
        // The keys are copied into the activity's own list, so later selection edits do not change
        // the caller's Param.selectedKeys.
        if (param.selectedKeys != null) {
            selectedKeys.addAll(param.selectedKeys);
        }
        if (param.models != null) {
            treeModels.clear();
            treeModels.addAll(param.models);
        }
        setContentView(R.layout.activity_tree_select);
        initToolbar();
        setTitle(param.title == null ? "" : param.title);
        ListView nodeListView = (ListView) findViewById(R.id.node_list);
        adapter = new TreeSelectAdapter(this, treeModels, selectedKeys, param.singleCheck);
        nodeListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.ok) {
            // The callback decides whether the screen closes: returning false keeps it open, e.g.
            // to reject an empty selection. With no callback, OK simply closes the screen.
            if (param.callback != null) {
                if (param.callback.onDataSelected(adapter.getSelectedData())) {
                    finish();
                }
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem ok = menu.findItem(R.id.ok);
        ok.setVisible(true);
        MenuItem search = menu.findItem(R.id.action_search);
        search.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // SearchView
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search rebuilds the full tree, which again expands branches that
                // contain selected keys.
                adapter.showAllItem();
                return true;
            }
        });
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        SearchView.SearchAutoComplete autoSearchTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        autoSearchTextView.setHint("搜索审批表单");
        autoSearchTextView.setTextColor(Color.WHITE);
        //set listener
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String keyword) {
            // Filtering happens only on submit; onQueryTextChange returns false, so typing alone
            // does not filter.
            adapter.showAllItemByKeyword(keyword);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };
}
