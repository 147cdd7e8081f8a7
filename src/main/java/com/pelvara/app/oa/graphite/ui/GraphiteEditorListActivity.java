/*
 * Hosts four document-list tabs (all, recently opened, created by me, shared with me) as list
 * fragments in one container, and acts as their data source. A CategorySelector on the title picks
 * a tab, and showTab adds or shows the fragment tagged with that tab index while hiding the
 * others. Fragments call fetchData, which routes to the network helper. The helper answers through
 * the onGet callbacks, which pass results only to the tab that is still current. EventBus events
 * switch to the created-by-me tab or refresh the visible list, so registering in onCreate must be
 * paired with unregistering in onDestroy.
 */
package com.pelvara.app.oa.graphite.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.graphite.data.GraphiteEditorListener;
import com.pelvara.app.oa.graphite.data.GraphiteEditorNetHelperImpl;
import com.pelvara.app.oa.graphite.data.GraphiteEditorNetResponse;
import com.pelvara.app.oa.graphite.model.EventGraphiteCreateOrUpdateInfo;
import com.pelvara.app.oa.graphite.model.EventGraphiteUpdateInfo;
import com.pelvara.app.oa.graphite.model.GraphiteEditorListModel;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public final class GraphiteEditorListActivity extends BaseActivity implements View.OnClickListener,
        GraphiteEditorListener.Listener, GraphiteEditorNetResponse.OnRequestListListener {
    /**
     * Tab indices 0 to 3 are also positions in fragments, fragment tags (as decimal strings) and
     * category item types, so they must stay contiguous from zero.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_RECENT = 1;
    public static final int TAB_MINE = 2;
    public static final int TAB_SHARED = 3;

    @BindView(R.id.fab)
    FloatingActionButton mFab;
    @BindView(R.id.custom_title)
    TextView mTitle;

    /**
     * Built on the first FAB tap and reused for later taps.
     */
    private ActionSheetAlertDialog createDialog;

    /**
     * Indexed by tab constant; a slot stays null until that tab is first shown or restored by its
     * tag.
     */
    private Fragment[] fragments;
    /**
     * The tab last shown; the list callbacks compare against it to drop results meant for hidden
     * tabs.
     */
    private Fragment currentFragment;

    private GraphiteEditorNetHelperImpl netHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_document_list);
        PelvaraAgent.trackEvent("M00127");
        ButterKnife.bind(this);

        netHelper = new GraphiteEditorNetHelperImpl(this);
        // The fragment manager may already hold fragments tagged "0" to "3" from saved state;
        // looking them up refills the array, so showTab hides them instead of stacking duplicates.
        fragments = new Fragment[4];
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
        }

        initToolbar();
        initViews();

        // EventBus delivers events to the public onEvent methods, matched by parameter type.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * After a document is created, switches to the created-by-me tab and sets the title text
     * directly.
     */
    public void onEvent(EventGraphiteCreateOrUpdateInfo info) {
        showTab(TAB_MINE);
        setTitle("");
        mTitle.setText("我创建的");
        mTitle.setVisibility(View.VISIBLE);
        // A null info or model throws inside the try and is only logged, so the tab switch above
        // still stands.
        try {
            PelvaraLog.debug(TAG, "successfully create " + info.model.name);
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    /**
     * Refreshes the visible list after a document changes; a current fragment that is not a list
     * fragment, or is detached, is left alone.
     */
    public void onEvent(EventGraphiteUpdateInfo info) {
        if (currentFragment instanceof GraphiteEditorListFragment) {
            if (!currentFragment.isDetached()) {
                GraphiteEditorListFragment listFragment = (GraphiteEditorListFragment) currentFragment;
                listFragment.onRefresh();
            }
        }
    }

    private void initViews() {
        // The selected type goes straight to showTab, which works because getCategoryList gives
        // each item the same type as its tab index.
        CategorySelector selector = new CategorySelector(this, mTitle, getCategoryList(), new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int type, String title) {
                showTab(type);
                mTitle.setText(title);
            }
        });
        selector.setAnimate(true);
        // Clears the activity title so that only mTitle, which the selector is built on, shows
        // text.
        setTitle("");
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("全部文档");
        // On a fresh start this adds the all-documents fragment, which loads its own data.
        showTab(TAB_ALL);
        mFab.setOnClickListener(this);
    }

    public List<CategorySelector.CategoryItem> getCategoryList() {
        List<CategorySelector.CategoryItem> list = new ArrayList<>();
        // add(index, item) needs the index to be no larger than the current size, so items must be
        // added in ascending tab order, as here.
        list.add(TAB_ALL, new CategorySelector.CategoryItem(TAB_ALL, "全部文档"));
        list.add(TAB_RECENT, new CategorySelector.CategoryItem(TAB_RECENT, "最近打开"));
        list.add(TAB_MINE, new CategorySelector.CategoryItem(TAB_MINE, "我创建的"));
        list.add(TAB_SHARED, new CategorySelector.CategoryItem(TAB_SHARED, "与我共享"));
        return list;
    }

    /**
     * type must be 0 to 3 because it indexes fragments and forms the tag. Example: type 2 looks up
     * tag "2"; if that is absent, a new list fragment with argument data=2 is added and every
     * other non-null slot is hidden.
     */
    private void showTab(int type) {
        // The default code covers TAB_ALL and any other value; each of the three other tabs logs
        // its own code.
        String statCode = "M00126";
        if (type == TAB_RECENT) {
            statCode = "M00121";
        } else if (type == TAB_MINE) {
            statCode = "M00122";
        } else if (type == TAB_SHARED) {
            statCode = "M00123";
        }
        PelvaraAgent.trackEvent(statCode);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = manager.findFragmentByTag(String.valueOf(type));
        boolean flag = true;
        if (fragment == null) {
            flag = false;
            fragment = GraphiteEditorListFragment.newInstance();
            fragments[type] = fragment;
            Bundle args = new Bundle();
            args.putInt("data", type);
            fragment.setArguments(args);
            transaction.add(R.id.fragment_container, fragment, String.valueOf(type));
        }
        // Comparison is by reference: only the chosen fragment is shown and every other existing
        // one is hidden, so switching tabs keeps each tab's fragment and its loaded items alive.
        for (Fragment tabFragment : fragments) {
            if (tabFragment == fragment) {
                transaction.show(fragment);
            } else if (tabFragment != null) {
                transaction.hide(tabFragment);
            }
        }
        // Set before the commit, so the refresh below and later list callbacks see the new tab.
        currentFragment = fragment;
        // commitNow applies the transaction before returning, so show and hide are done when
        // onRefresh runs; AllowingStateLoss lets it run even after state has been saved.
        transaction.commitNowAllowingStateLoss();

        // a newly added fragment loads its data in onCreateView; an existing one is refreshed here
        if (flag) {
            GraphiteEditorListFragment listFragment = (GraphiteEditorListFragment) currentFragment;
            listFragment.onRefresh();
        }
    }

    /**
     * Called by a list fragment with its tab, its offset (items already held) and the page size.
     * The recent list has no paging, so offset and limit are not sent for it, and unknown types
     * fall back to the all list. The helper takes limit before offset.
     */
    @Override
    public void fetchData(int type, int size, int limit) {
        if (type == TAB_RECENT) {
            netHelper.fetchRecentList(this);
        } else if (type == TAB_MINE) {
            netHelper.fetchMineList(limit, size, this);
        } else if (type == TAB_SHARED) {
            netHelper.fetchSharedList(limit, size, this);
        } else {
            netHelper.fetchAllList(limit, size, this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            showCreateMenu();
        }
    }

    private void showCreateMenu() {
        // The two items open the create screen for a document or a spreadsheet, and the dialog
        // closes when either is tapped.
        if (createDialog == null) {
            ActionSheetItem createDocItem = new ActionSheetItem("协作文档",
                    new ActionSheetItem.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(View v, Dialog dlg) {
                            GraphiteEditorCreateActivity.newDoc(GraphiteEditorListActivity.this);
                        }
                    });
            ActionSheetItem createTableItem = new ActionSheetItem("协作表格",
                    new ActionSheetItem.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(View v, Dialog dlg) {
                            GraphiteEditorCreateActivity.newXls(GraphiteEditorListActivity.this);
                        }
                    });
            List<ActionSheetItem> items = new ArrayList<>();
            items.add(createDocItem);
            items.add(createTableItem);
            createDialog = new ActionSheetAlertDialog(this, items, true);
        }
        createDialog.setDismissOnItemClick(true);
        createDialog.show();
    }

    /**
     * hideLoading runs before the staleness check, so the spinner stops even when the result is
     * dropped because the tab was switched or detached.
     */
    @Override
    public void onGetAllList(GraphiteEditorListModel model) {
        GraphiteEditorListFragment fragment = (GraphiteEditorListFragment) fragments[TAB_ALL];
        if (fragment == null) return;
        fragment.hideLoading();
        if (fragment.isDetached() || currentFragment != fragment) {
            return;
        }
        // Checked before setModels, so getItemCount is the count before this page. Example: 20
        // shown, 15 arrive, total 35 gives 20+15 == 35, so no more data; with total 50 it goes
        // idle for another load.
        if (fragment.getItemCount() + CollectionUtils.sizeOf(model.items) == model.total) {
            fragment.showNoMoreData();
        } else {
            fragment.showIdle();
        }
        fragment.setModels(model.items);
        // Checked after appending, so only an empty result on an empty list shows the placeholder.
        if (fragment.getItemCount() == 0) {
            fragment.showEmptyView("暂时还没有协作文档哦");
        }
    }

    /**
     * The recent list has no total, so it always returns to idle rather than no-more-data.
     */
    @Override
    public void onGetRecentList(List<GraphiteEditorModel> models) {
        GraphiteEditorListFragment fragment = (GraphiteEditorListFragment) fragments[TAB_RECENT];
        if (fragment == null) return;
        fragment.hideLoading();
        if (fragment.isDetached() || currentFragment != fragment) {
            return;
        }
        fragment.showIdle();
        fragment.setModels(models);
        if (fragment.getItemCount() == 0) {
            fragment.showEmptyView("最近还没有打开过协作文档哦");
        }
    }

    /**
     * Same paging and empty-view rules as onGetAllList, applied to the created-by-me tab.
     */
    @Override
    public void onGetMineList(GraphiteEditorListModel model) {
        GraphiteEditorListFragment fragment = (GraphiteEditorListFragment) fragments[TAB_MINE];
        if (fragment == null) return;
        fragment.hideLoading();
        if (fragment.isDetached() || currentFragment != fragment) {
            return;
        }
        if (fragment.getItemCount() + CollectionUtils.sizeOf(model.items) == model.total) {
            fragment.showNoMoreData();
        } else {
            fragment.showIdle();
        }
        fragment.setModels(model.items);
        if (fragment.getItemCount() == 0) {
            fragment.showEmptyView("你还没有新建过协作文档哦");
        }
    }

    /**
     * Same paging and empty-view rules as onGetAllList, applied to the shared tab.
     */
    @Override
    public void onGetSharedList(GraphiteEditorListModel model) {
        GraphiteEditorListFragment fragment = (GraphiteEditorListFragment) fragments[TAB_SHARED];
        if (fragment == null) return;
        fragment.hideLoading();
        if (fragment.isDetached() || currentFragment != fragment) {
            return;
        }
        if (fragment.getItemCount() + CollectionUtils.sizeOf(model.items) == model.total) {
            fragment.showNoMoreData();
        } else {
            fragment.showIdle();
        }
        fragment.setModels(model.items);
        if (fragment.getItemCount() == 0) {
            fragment.showEmptyView("还没有人与你共享协作文档哦");
        }
    }

    /**
     * A failure is shown only if its type matches the current tab. With no items, the message
     * replaces the list as the empty view; otherwise the items stay and the swipe layout switches
     * to its error state.
     */
    @Override
    public void onGetListFailed(int type, String errorMessage) {
        GraphiteEditorListFragment fragment = (GraphiteEditorListFragment) currentFragment;
        if (fragment == null) return;
        if (fragment.isDetached()) {
            return;
        }
        if (type != fragment.getTabType()) {
            return;
        }
        if (fragment.getItemCount() == 0) {
            fragment.showEmptyView(errorMessage);
        } else {
            fragment.showLoadError(errorMessage);
        }
    }
}
