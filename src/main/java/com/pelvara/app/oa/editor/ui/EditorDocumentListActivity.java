/*
 * Hosts four document-list tabs (all, recent, mine, shared). Each tab is an
 * EditorDocumentListFragment kept in the support FragmentManager with its tab number as its tag,
 * and switching tabs shows one fragment and hides the rest. A CategorySelector on the custom title
 * picks the tab through showTab. Each fragment asks for data through fetchData, and the activity
 * forwards the request to IEditorNetHelper. Results return through the onGet...List callbacks,
 * which apply data only when the matching fragment is still the current one. EventBus events
 * switch to the "mine" tab or refresh the visible list, and registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.pelvara.app.oa.editor.ui;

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
import com.pelvara.app.oa.editor.data.EditorListener;
import com.pelvara.app.oa.editor.data.EditorNetHelperImpl;
import com.pelvara.app.oa.editor.data.EditorNetResponse;
import com.pelvara.app.oa.editor.data.IEditorNetHelper;
import com.pelvara.app.oa.editor.model.EditorCreatedOrSharedListModel;
import com.pelvara.app.oa.editor.model.EditorModel;
import com.pelvara.app.oa.editor.model.EventCreateOrUpdateEditorDocSuccess;
import com.pelvara.app.oa.editor.model.EventUpdateInfo;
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

/**
 * 协作文档主界面
 */
public final class EditorDocumentListActivity extends BaseActivity implements View.OnClickListener, EditorListener.Listener, EditorNetResponse.OnRequestListListener {


    /**
     * Tab constants serve as fragment tags (via String.valueOf), as indexes into fragments, as
     * CategorySelector item types and as the "data" argument each fragment reads as its tabType,
     * so they must stay within 0..3 to fit the four-slot array.
     */
    public static final int TAB_ALL = 0;  // 全部文档
    public static final int TAB_RECENT = 1;  // 最近
    public static final int TAB_MINE = 2;  // 我的文档
    public static final int TAB_SHARED = 3;  // 与我共享


    /**
     * The fragment shown by the last showTab; result callbacks compare against it to drop
     * responses for tabs that are no longer on screen.
     */
    private Fragment currentFragment;
    /**
     * Indexed by tab constant and filled lazily by showTab, so the slot for a tab that has never
     * been opened may be null.
     */
    private Fragment[] fragments;

    private IEditorNetHelper netHelper;

    @BindView(R.id.fab)
    FloatingActionButton mFab;

    @BindView(R.id.custom_title)
    TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_document_list);

        // Tracks an analytics event each time the screen is created.
        PelvaraAgent.trackEvent("M00120");

        // Must run before mFab or mTitle are touched, since it fills both fields.
        ButterKnife.bind(this);

        mFab.setVisibility(View.GONE);

        // netHelper and fragments must exist before initTitleSelector, because showTab commits
        // synchronously and the new fragment's onCreateView immediately calls back into fetchData.
        netHelper = new EditorNetHelperImpl(this);
        fragments = new Fragment[4];
        initToolbar();
        initTitleSelector();

        // Registered after the views and tabs exist, since both onEvent handlers touch mTitle and
        // the fragments.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Jumps to the "mine" tab and sets the title text directly, doing the same thing the selector
     * callback does. The try block keeps the debug log from failing, for example when event.model
     * is null.
     */
    public void onEvent(EventCreateOrUpdateEditorDocSuccess event) {
        showTab(TAB_MINE);
        setTitle("");
        mTitle.setText("我创建的");
        mTitle.setVisibility(View.VISIBLE);
        try {
            PelvaraLog.debug(TAG, "successfully create " + event.model.name);
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }


    /**
     * Refreshes only the visible list and skips it when that fragment is detached.
     */
    public void onEvent(EventUpdateInfo event) {
        if (currentFragment instanceof EditorDocumentListFragment && !currentFragment.isDetached()) {
            ((EditorDocumentListFragment) currentFragment).onRefresh();
        }
    }


    /**
     * 顶部导航栏
     */
    private void initTitleSelector() {

        // The selector reports the chosen item's type, which is one of the tab constants from
        // getCategoryList, so it can go straight to showTab.
        CategorySelector selector = new CategorySelector(this, mTitle, getCategoryList(), new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int type, String title) {
                showTab(type);
                mTitle.setText(title);
            }
        });
        selector.setAnimate(true);
        // Clears the default activity title so that only the custom title view shows text.
        setTitle("");
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("全部文档");

        // Opens the "all" tab first; that fragment loads its data from its own onCreateView.
        showTab(TAB_ALL);

        mFab.setOnClickListener(this);
    }

    /**
     * Item order matches the tab constant values 0 to 3.
     */
    public List<CategorySelector.CategoryItem> getCategoryList() {
        List<CategorySelector.CategoryItem> categoryItemList = new ArrayList<>();
        categoryItemList.add(0, new CategorySelector.CategoryItem(TAB_ALL, "全部文档"));
        categoryItemList.add(1, new CategorySelector.CategoryItem(TAB_RECENT, "最近打开"));
        categoryItemList.add(2, new CategorySelector.CategoryItem(TAB_MINE, "我创建的"));
        categoryItemList.add(3, new CategorySelector.CategoryItem(TAB_SHARED, "与我共享"));
        return categoryItemList;
    }


    private void showTab(int tab) {

        // Tracks one analytics event per tab; any unknown value falls through to the event used
        // for TAB_ALL.
        switch (tab) {
            case TAB_RECENT:  // 最近
                PelvaraAgent.trackEvent("M00121");
                break;
            case TAB_MINE:  // 我的文档
                PelvaraAgent.trackEvent("M00122");
                break;
            case TAB_SHARED:  // 与我共享
                PelvaraAgent.trackEvent("M00123");
                break;
            case TAB_ALL:  // 全部文档
            default:
                PelvaraAgent.trackEvent("M00126");
                break;
        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();


        // Looks the fragment up by tag first, so that fragments the FragmentManager restored after
        // recreation are reused rather than added twice.
        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(tab));
        boolean isInit = false;
        if (fragment == null) {
            isInit = true;
            fragment = EditorDocumentListFragment.newInstance();
            // The "data" argument is read by the fragment's onCreate as its tabType.
            fragments[tab] = fragment;
            Bundle bundle = new Bundle();
            bundle.putInt("data", tab);
            fragment.setArguments(bundle);
            transaction.add(R.id.fragment_container, fragment, String.valueOf(tab));
        }


        // After recreation the array starts empty while the manager may still hold restored tabs;
        // filling slots by tag lets the loop below hide them as well.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) {
                fragments[i] = fragmentManager.findFragmentByTag(String.valueOf(i));
            }
        }

        for (Fragment item : fragments) {
            if (item == fragment) {
                transaction.show(fragment);
            } else if (item != null) {
                transaction.hide(item);
            }
        }

        // Set before committing, so that callbacks triggered while the new fragment loads compare
        // against the tab that is now showing.
        currentFragment = fragment;
        // Executes synchronously, so a newly added fragment has run onCreateView (and its own
        // onRefresh) by the next line. It is also allowed after state is saved, for example when
        // an EventBus event arrives late.
        transaction.commitNowAllowingStateLoss();

        // Only reused fragments are refreshed here. Opening "mine" for the first time loads once
        // through onCreateView; switching back to it later clears the list and fetches again.
        if (!isInit) {
            // 第一次已经加载过了
            ((EditorDocumentListFragment) currentFragment).onRefresh();
        }
    }

    /**
     * Offset and limit arrive in that order but the helper takes limit first. The recent list
     * ignores both, and any tab value other than recent, mine or shared fetches the "all" list.
     */
    @Override
    public void fetchData(int tabType, int offset, int limit) {
        if (tabType == TAB_RECENT) {
            netHelper.getRecentList(this);
        } else if (tabType == TAB_MINE) {
            netHelper.getMineList(limit, offset, this);
        } else if (tabType == TAB_SHARED) {
            netHelper.getSharedList(limit, offset, this);
        } else {
            netHelper.getAllList(limit, offset, this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            showCreateMenu();
        }
    }

    /**
     * Built on first use and reused afterwards.
     */
    private ActionSheetAlertDialog actionSheet;

    /**
     * The two sheet items open EditorDocumentCreateActivity for a new document or a new
     * spreadsheet, and the sheet closes after a tap.
     */
    private void showCreateMenu() {
        if (actionSheet == null) {
            ActionSheetItem item1 = new ActionSheetItem("协作文档", new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    EditorDocumentCreateActivity.newDoc(EditorDocumentListActivity.this);
                }
            });
            ActionSheetItem item2 = new ActionSheetItem("协作表格", new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    EditorDocumentCreateActivity.newXls(EditorDocumentListActivity.this);
                }
            });
            List<ActionSheetItem> items = new ArrayList<>();
            items.add(item1);
            items.add(item2);

            actionSheet = new ActionSheetAlertDialog(this, items, true);
        }
        actionSheet.setDismissOnItemClick(true);
        actionSheet.show();
    }

    /**
     * stopLoading runs even for a tab that is no longer current, so its spinner stops, but data
     * goes only to the visible fragment. Paging uses the count before adding: with 20 items shown,
     * 5 received and a total of 25, 20+5=25 gives setNoMoreData; with a total of 40 it stays idle
     * for another load.
     */
    @Override
    public void onGetAllList(EditorCreatedOrSharedListModel response) {
        EditorDocumentListFragment fragment = (EditorDocumentListFragment) fragments[TAB_ALL];
        if (fragment == null) {
            return;
        }
        fragment.stopLoading();

        if (fragment.isDetached() || currentFragment != fragment) {
            return;
        }

        if (fragment.getItemCount() + CollectionUtils.sizeOf(response.items) == response.total) {
            fragment.setNoMoreData();
        } else {
            fragment.setRefreshIdle();
        }

        // The empty message is checked after adding, so it appears only when the list is still
        // empty.
        fragment.setData(response.items);

        if (fragment.getItemCount() == 0) {
            fragment.showEmptyMessage("暂时还没有协作文档哦");
        }
    }

    /**
     * The recent list has no paging, so after the guards it always returns to the idle state.
     */
    @Override
    public void onGetRecentList(List<EditorModel> response) {
        EditorDocumentListFragment fragment = (EditorDocumentListFragment) fragments[TAB_RECENT];
        if (fragment == null) {
            return;
        }
        fragment.stopLoading();
        if (fragment.isDetached() || currentFragment != fragment) {
            return;
        }

        fragment.setRefreshIdle();
        fragment.setData(response);

        if (fragment.getItemCount() == 0) {
            fragment.showEmptyMessage("最近还没有打开过协作文档哦");
        }
    }

    /**
     * Same paging and empty-message rules as onGetAllList, applied to the "mine" tab.
     */
    @Override
    public void onGetMineList(EditorCreatedOrSharedListModel response) {
        EditorDocumentListFragment fragment = (EditorDocumentListFragment) fragments[TAB_MINE];
        if (fragment == null) {
            return;
        }
        fragment.stopLoading();

        if (fragment.isDetached() || currentFragment != fragment) {
            return;
        }

        if (fragment.getItemCount() + CollectionUtils.sizeOf(response.items) == response.total) {
            fragment.setNoMoreData();
        } else {
            fragment.setRefreshIdle();
        }
        fragment.setData(response.items);

        if (fragment.getItemCount() == 0) {
            fragment.showEmptyMessage("你还没有新建过协作文档哦");
        }
    }

    /**
     * Same paging and empty-message rules as onGetAllList, applied to the "shared" tab.
     */
    @Override
    public void onGetSharedList(EditorCreatedOrSharedListModel response) {
        EditorDocumentListFragment fragment = (EditorDocumentListFragment) fragments[TAB_SHARED];
        if (fragment == null) {
            return;
        }
        fragment.stopLoading();

        if (fragment.isDetached() || currentFragment != fragment) {
            return;
        }

        if (fragment.getItemCount() + CollectionUtils.sizeOf(response.items) == response.total) {
            fragment.setNoMoreData();
        } else {
            fragment.setRefreshIdle();
        }
        fragment.setData(response.items);

        if (fragment.getItemCount() == 0) {
            fragment.showEmptyMessage("还没有人与你共享协作文档哦");
        }
    }


    /**
     * A failure is matched against the visible fragment's tabType, so an error for a hidden tab is
     * dropped. An empty list shows the error text in the empty view; otherwise the existing items
     * stay and the swipe layout switches to its load-error state.
     */
    @Override
    public void onGetListFailed(int tabType, String err) {
        EditorDocumentListFragment fragment = (EditorDocumentListFragment) currentFragment;
        if (fragment == null) {
            return;
        }
        if (fragment.isDetached() || tabType != fragment.getTabType()) {
            return;
        }

        if (fragment.getItemCount() == 0) {
            fragment.showEmptyMessage(err);
        } else {
            fragment.showLoadError(err);
        }
    }
}
