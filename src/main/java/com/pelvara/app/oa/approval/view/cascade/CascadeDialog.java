/*
 * Shows a bottom dialog in which the user picks one item per level of a tree, each level being a
 * pager page that holds a list. fragmentStates describes the pages, and refreshPages rebuilds them
 * from it. Page clicks arrive in onItemSelected, which drops deeper levels and shows the next
 * level from entityCache or from the fetcher. Items are cached under the parent id, or under the
 * cascadeData argument for the root. When a pick has no further items, completeSelection chains
 * the picks and passes them to the listener. A preselected path is rebuilt from one fetchSelected
 * reply, or from the cache in onStart.
 */
package com.pelvara.app.oa.approval.view.cascade;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 级联选择弹窗
 */
public class CascadeDialog extends DialogFragment implements View.OnClickListener, CascadeCallback {

    /**
     * Preselected path read from the arguments in onCreate, kept as a chain through each node's
     * first child.
     */
    private CascadeData selectedData;
    /**
     * Key of the root level in entityCache and in the fetchSelected reply; loadSelectedPath does
     * nothing while it is empty.
     */
    private String cascadeData;
    private String title;
    private String emptyHint;
    /**
     * Maps a parent id, or cascadeData for the root, to that parent's child items and page title;
     * a hit here lets onItemSelected skip the fetcher.
     */
    private Map<String, CacheEntity> entityCache = new HashMap<>();
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ContentFragmentAdapter contentAdapter;
    private ProgressBar loadingBar;
    private TextView emptyHintView;
    /**
     * Item picked on each level, keyed by level; completeSelection links them in key order
     * starting from level 0.
     */
    private Map<Integer, CascadeData> selectedByLevel = new LinkedHashMap<>();
    /**
     * Chosen row index per level. Levels deeper than the last click are dropped in onItemSelected.
     */
    private List<Integer> selectedIndexes = new ArrayList<>();
    /**
     * Held only in this field and not in the arguments, so loadRootLevel does nothing while it is
     * null.
     */
    private ICascadeFetcher fetcher;
    private CascadeSelectListener selectListener;
    /**
     * Set once a non-null fetchSelected reply arrives, so the preselected path is fetched at most
     * once per instance.
     */
    private boolean selectedFetched = false;

    /**
     * Level and row of the latest fetch. Replies whose reported level or row differ are cached but
     * not shown, so a slow reply to an earlier click cannot replace the newer page.
     */
    private NetWorkState requestState = new NetWorkState();
    /**
     * Describes the pager pages in order; the adapter creates one list page per entry.
     */
    private List<FragmentState> fragmentStates = new ArrayList<>();


    private static class NetWorkState {
        int selectedIndex = -1;
        int level = -1;
    }

    public void setSelectListener(CascadeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Writes into the arguments, which only onCreate reads, so it takes effect only when called
     * after arguments are set and before onCreate.
     */
    public void setSelectedData(CascadeData selectedData) {
        getArguments().putSerializable("selected_data", selectedData);
    }

    public void setFetcher(ICascadeFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            cascadeData = bundle.getString("cascade_data");
            title = bundle.getString("title");
            emptyHint = bundle.getString("empty_hint");
            Serializable serializable = bundle.getSerializable("selected_data");
            if (serializable instanceof CascadeData) {
                selectedData = (CascadeData) serializable;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();

        if (window == null) {
            return;
        }

        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.windowAnimations = R.style.CustomerDialog;
        // 设置Gravity
        wlp.gravity = Gravity.BOTTOM;

        // 设置宽度
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The dialog spans the full width at the bottom with a fixed height of 320dp.
        wlp.height = Utils.dpToPx(320.0F);

        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        //视图初始化后才可以
        restorePath();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The child fragment manager makes the list pages belong to this dialog rather than to the
        // activity.
        contentAdapter = new ContentFragmentAdapter(getChildFragmentManager());

        View view = inflater.inflate(R.layout.dialog_main_layout, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading);
        emptyHintView = (TextView) view.findViewById(R.id.empty_hint);

        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((ImageView) view.findViewById(R.id.cancel)).setOnClickListener(this);
        emptyHintView.setText(emptyHint);

        viewPager.setAdapter(contentAdapter);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);

        // Starts either the root fetch or the preselected-path fetch. The pager and adapter must
        // exist first, because the replies call refreshPages and setCurrentItem.
        loadRootLevel();
        return view;
    }

    @Override
    public void onItemSelected(final int position, final int selectedIndex, final String title, final CascadeData data) {

        // The visible loading bar serves as the busy flag, so clicks are ignored while any fetch
        // is in flight.
        if (isLoading()) {
            return;
        }

        final int previousSize = fragmentStates.size();

        // Level of the page to show next, one below the clicked level.
        final int current = position + 1;
        final List<FragmentState> newStates = new ArrayList<>();
        final Map<Integer, CascadeData> selected = new HashMap<>();

        //保留选中的数据
        for (int index = 0; index < current; index++) {
            // Pages up to and including the clicked level stay, and deeper pages are dropped. For
            // example, with pages for levels 0, 1 and 2, a click on level 0 keeps only page 0.
            newStates.add(fragmentStates.get(index));
            CascadeData bean = selectedByLevel.get(index);
            if (bean != null) {
                selected.put(index, bean);
            }
        }

        //清除不用了的数据
        fragmentStates.clear();
        fragmentStates.addAll(newStates);

        selectedByLevel.clear();
        selectedByLevel.putAll(selected);

        // Trims the index list to the clicked level, then pads it from the page states. Padding is
        // needed when the path was restored without clicks and the list is still empty. Example:
        // [2, 5, 1] and a click on row 3 of level 0 gives [3].
        while (selectedIndexes.size() > position + 1) {
            selectedIndexes.remove(selectedIndexes.size() - 1);
        }
        while (selectedIndexes.size() < position) {
            selectedIndexes.add(fragmentStates.get(selectedIndexes.size()).selectedIndex);
        }
        if (selectedIndexes.size() <= position) {
            selectedIndexes.add(selectedIndex);
        } else {
            selectedIndexes.set(position, selectedIndex);
        }

        // Stores the pick in the kept page state, so the rebuilt page highlights that row and its
        // tab shows the item's name.
        if (position < previousSize) {
            FragmentState fragmentState = fragmentStates.get(position);
            if (fragmentState != null) {
                fragmentState.selectedIndex = selectedIndex;
                fragmentState.title = title;
            }
        }

        // With no item, only the trimming above takes effect.
        if (data == null) {
            return;
        }

        selectedByLevel.put(position, data);

        //有缓存则使用缓存数据
        if (entityCache.containsKey(data.id)) {
            CacheEntity entity = entityCache.get(data.id);
            if (entity == null) {
                return;
            }
            showLevel(entity.items, current, entity.title);
        } else {
            //发起网络请求获取下级数据，并且更新
            requestState.level = current;
            requestState.selectedIndex = selectedIndex;
            showLoading();

            fetcher.fetchElement(data, selectedIndex, current, new ICascadeFetcher.ICascadeFetcherCallback() {
                @Override
                public void onElementFetched(List<CascadeData> items, int selectedIndex, int position, String title) {
                    // A reply that arrives after the dialog is detached is dropped without
                    // caching.
                    if (getActivity() == null) {
                        return;
                    }
                    hideLoading();
                    // Cached even when stale, so a later click on the same item needs no fetch.
                    entityCache.put(data.id, new CacheEntity(title, items));

                    if (position == requestState.level && selectedIndex == requestState.selectedIndex) {
                        // Empty titles fall back to the empty-choice text; the cached copy keeps
                        // the raw title.
                        title = TextUtils.isEmpty(title) ? getString(R.string.empty_choose) : title;
                        showLevel(items, current, title);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.cancel == id) {
            dismiss();
        }
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    private boolean isLoading() {
        return loadingBar.getVisibility() == View.VISIBLE;
    }

    private void showLevel(List<CascadeData> datas, int newLevel, String title) {
        // A null or empty list means the picked item is a leaf.
        boolean emptyData = datas == null || datas.isEmpty();
        if (!emptyData) {
            FragmentState nextState = new FragmentState(datas, -1, newLevel, title);
            // FragmentState equality is by level only, so no second page is added for a level that
            // already has one.
            if (!fragmentStates.contains(nextState)) {
                fragmentStates.add(nextState);
            }
        }
        refreshPages();
        viewPager.setCurrentItem(newLevel, true);//滚到到刷新完成
        //刷新完成后执行

        if (emptyData) {
            // An empty next level ends the choice: the listener is called and the dialog closes.
            completeSelection();
        }
    }

    /**
     * 处理完成选择的操作
     */
    private void completeSelection() {
        boolean selectedEmpty = selectedByLevel.isEmpty();
        // With nothing picked, the listener gets null for both arguments.
        if (selectedEmpty) {
            if (selectListener != null) {
                selectListener.onSelect(null, null);
            }
        } else {
            // Example: picks {0: A, 1: B, 2: C} set A's first child to B and B's first child to C,
            // then pass A with the index list. The picked objects themselves are changed,
            // including those held in the page lists.
            int maxLevel = selectedByLevel.size();
            CascadeData topBean = selectedByLevel.get(0);
            CascadeData lastBean = topBean;
            CascadeData next;
            for (int level = 1; level < maxLevel; level++) {
                next = selectedByLevel.get(level);
                // A missing level is skipped, and the next pick found is linked to the last linked
                // one.
                if (next != null && lastBean != null) {
                    if (lastBean.children == null) {
                        lastBean.children = new ArrayList<>();
                    }
                    if (lastBean.children.isEmpty()) {
                        lastBean.children.add(0, next);
                    } else {
                        lastBean.children.set(0, next);
                    }
                    lastBean = next;
                }
            }
            if (selectListener != null) {
                selectListener.onSelect(topBean, selectedIndexes);
            }
        }
        // Dismisses in both cases, and also when no listener is set.
        dismiss();
    }

    private void loadRootLevel() {
        if (fetcher == null) {
            return;
        }
        if (selectedData == null) {
            // Without a preselected path, the root level is fetched with no parent, row -1 and
            // level 0, and only while no page exists.
            if (fragmentStates.isEmpty()) {
                requestState.level = 0;
                requestState.selectedIndex = -1;
                showLoading();
                fetcher.fetchElement(null, -1, 0, new ICascadeFetcher.ICascadeFetcherCallback() {
                    @Override
                    public void onElementFetched(List<CascadeData> items, int selectedIndex, int position, String title) {
                        if (getActivity() == null) {
                            return;
                        }
                        hideLoading();
                        // An empty root shows the hint and leaves the pager empty.
                        if (CollectionUtils.isNullOrEmptyList(items)) {
                            emptyHintView.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            // Root items are cached under the cascadeData argument, the key that
                            // buildPath starts from.
                            entityCache.put(cascadeData, new CacheEntity(title, items));
                        }
                        // Only a reply matching the latest request adds page 0.
                        if (selectedIndex == requestState.selectedIndex && position == requestState.level) {
                            title = TextUtils.isEmpty(title) ? getString(R.string.empty_choose) : title;
                            fragmentStates.add(new FragmentState(items, -1, 0, title));
                            refreshPages();
                        }
                    }
                });
            }
        } else {
            loadSelectedPath();
        }
        // Pushes the current states to the adapter right away; there may be none yet while a fetch
        // is running.
        refreshPages();
    }

    //初始化结构
    private void restorePath() {
        // Runs only with preselected data, a filled cache and no pages yet. It rebuilds the pages
        // from the cache, once the view and pager exist.
        if (!((selectedData == null) || entityCache.isEmpty()) && fragmentStates.isEmpty()) {
            fragmentStates.clear();
            buildPath(fragmentStates, selectedData, cascadeData, 0);
            refreshPages();
            // Shows the deepest rebuilt page without animation.
            viewPager.setCurrentItem(fragmentStates.size() - 1, false);
        }
    }

    //网络加载结构
    private void loadSelectedPath() {
        if (selectedFetched) {
            return;
        }
        if (fetcher == null) {
            return;
        }
        // Runs only with a preselected path and a non-empty root key, and only before any page
        // exists.
        if (selectedData != null && !TextUtils.isEmpty(cascadeData) && fragmentStates.isEmpty()) {
            showLoading();
            fetcher.fetchSelected(selectedData, new ICascadeFetcher.ICascadeFetchSelectedCallback() {
                @Override
                public void onSelectedFetched(Map<String, List<CascadeData>> items) {
                    if (getActivity() == null) {
                        return;
                    }
                    hideLoading();
                    // A null map leaves selectedFetched false, so a later call may fetch again.
                    if (items == null) {
                        return;
                    }
                    selectedFetched = true;
                    CacheEntity cacheEntity;
                    Set<String> keys = items.keySet();
                    List<CascadeData> next;
                    // Every reply entry is cached under its parent id with no title.
                    for (String id : keys) {
                        next = items.get(id);
                        cacheEntity = new CacheEntity(null, next);
                        entityCache.put(id, cacheEntity);
                    }
                    // Built in a local list and then appended, so any pages already present stay
                    // in front.
                    List<FragmentState> fragmentStates = new ArrayList<>();
                    buildPathFromMap(fragmentStates, selectedData, 0, cascadeData, items);
                    CascadeDialog.this.fragmentStates.addAll(fragmentStates);
                    refreshPages();
                    viewPager.setCurrentItem(CascadeDialog.this.fragmentStates.size() - 1, false);
                }
            });
        }
    }


    /**
     * Adds one page per level along the first-child chain, using the cached items under the
     * parent's key. It stops at the first parent without a cache entry, or at a node without
     * children. The row comes from indexOf, which uses CascadeData.equals on id and children; it
     * is -1 when no item matches, leaving no row highlighted. Each node is also recorded in
     * selectedByLevel.
     */
    private void buildPath(final List<FragmentState> fragmentStates, final CascadeData data, final String cacheKey, final int current) {
        if (fragmentStates == null || data == null || current < 0) {
            return;
        }
        CacheEntity next = entityCache.get(cacheKey);
        if (next != null) {
            List<CascadeData> items = next.items;
            int index = items.indexOf(data);
            fragmentStates.add(new FragmentState(items, index, current, data.name));
            selectedByLevel.put(current, data);
            if (!CollectionUtils.isNullOrEmptyList(data.children)) {
                buildPath(fragmentStates, data.children.get(0), data.id, current + 1);
            }
        }
    }

    /**
     * Same walk as buildPath, but the items come from the fetchSelected map. The first key is the
     * root key and each deeper key is the parent's id; the walk stops on an empty key or at the
     * last node.
     */
    private void buildPathFromMap(final List<FragmentState> fragmentStates, final CascadeData data, final int current, final String cacheKey, final Map<String, List<CascadeData>> map) {
        if (fragmentStates == null || data == null || map == null || TextUtils.isEmpty(cacheKey)) {
            return;
        }
        List<CascadeData> next = map.get(cacheKey);
        int index = next.indexOf(data);
        fragmentStates.add(new FragmentState(next, index, current, data.name));
        selectedByLevel.put(current, data);
        if (!(data.children == null || data.children.isEmpty())) {
            buildPathFromMap(fragmentStates, data.children.get(0), current + 1, data.id, map);
        }
    }

    /**
     * Both are null until onCreateView has run. Every page is rebuilt from the states on each
     * call.
     */
    private void refreshPages() {
        if (contentAdapter != null) {
            contentAdapter.updateFragments(fragmentStates);
        }
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }
    }

    /**
     * The title is null for entries filled from fetchSelected.
     */
    class CacheEntity {
        String title;
        List<CascadeData> items;

        public CacheEntity(String title, List<CascadeData> items) {
            this.title = title;
            this.items = items;
        }
    }

    private class ContentFragmentAdapter extends FragmentPagerAdapter {

        private List<ContentFragment> fragments;
        private FragmentManager fragmentManager;

        ContentFragmentAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        /**
         * Each new fragment shares its state's item list and gets this dialog as its click
         * callback.
         */
        private void updateFragments(List<FragmentState> states) {
            List<ContentFragment> newFragments = new ArrayList<>();
            int size = states.size();
            FragmentState state;
            for (int i = 0; i < size; i++) {
                state = states.get(i);
                newFragments.add(ContentFragment.newInstance(state, CascadeDialog.this));
            }
            replaceFragments(newFragments);
        }

        private void replaceFragments(List<ContentFragment> newFragments) {
            if (fragments != null) {
                // FragmentPagerAdapter looks up an existing fragment by a tag built from its
                // position and reuses it. Removing the old fragments first, and applying that at
                // once with executePendingTransactions, makes the pager call getItem for the new
                // ones.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment fragment : fragments) {
                    transaction.remove(fragment);
                }
                try {
                    // The removal is committed even after state is saved. Any error is
                    // logged and the swap continues.
                    transaction.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    PelvaraLog.logException(e);
                }
                fragmentManager.executePendingTransactions();
            }
            fragments = newFragments;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (fragments == null) {
                return getString(R.string.empty_choose);
            }
            ContentFragment fragment = fragments.get(position);
            if (fragment == null) {
                return getString(R.string.empty_choose);
            }
            return fragment.getTitle();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // matching the wholesale list swap above.
            return POSITION_NONE;
        }
    }

    /**
     * ContentFragment的构建信息
     * 作为缓存key的同时拥有showLevel()方法需要的数据
     */
    static class FragmentState {
        List<CascadeData> items;
        /**
         * -1 means no row is highlighted.
         */
        int selectedIndex;
        public int level;
        public String title;

        public FragmentState(List<CascadeData> items, int selectedIndex, int level, String title) {
            this.items = items;
            this.selectedIndex = selectedIndex;
            this.level = level;
            this.title = title;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FragmentState that = (FragmentState) o;

            // Only level decides equality and hash, which showLevel relies on to keep one page per
            // level.
            return level == that.level;
        }

        @Override
        public int hashCode() {
            return level;
        }
    }

    /**
     * Arguments are gathered in a Bundle and attached in build, while withFetcher sets the fetcher
     * on the dialog at once.
     */
    public static class CascadeDialogBuilder {

        private Bundle arguments;
        private CascadeDialog dialog;

        public CascadeDialogBuilder() {
            arguments = new Bundle();
            dialog = new CascadeDialog();
        }

        public CascadeDialogBuilder withSelectedData(CascadeData selectedData) {
            arguments.putSerializable("selected_data", selectedData);
            return this;
        }

        public CascadeDialogBuilder withFetcher(ICascadeFetcher fetcher) {
            dialog.setFetcher(fetcher);
            return this;
        }

        public CascadeDialogBuilder withCascadeData(String cascadeData) {
            arguments.putString("cascade_data", cascadeData);
            return this;
        }

        public CascadeDialogBuilder withTitle(String title) {
            arguments.putString("title", title);
            return this;
        }

        public CascadeDialogBuilder withEmptyHint(String hint) {
            arguments.putString("empty_hint", hint);
            return this;
        }

        public CascadeDialog build() {
            dialog.setArguments(arguments);
            return dialog;
        }
    }
}
