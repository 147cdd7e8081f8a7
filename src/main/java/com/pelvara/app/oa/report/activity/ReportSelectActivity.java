/*
 * Lets the user pick reports to link. The picks live in chosenData, which is filled from the
 * launch extra or from saved state and posted over EventBus when OK is tapped. In editable mode
 * three fragments share list_container: the category-filtered list, the search results and the
 * chosen-items panel. Menu expand and collapse, search results and the sum bar switch between
 * them. The list adapter reports toggles through onItemChecked and the panel reports deletions
 * through onItemDelete, so both paths edit the same chosenData. In read-only mode only the panel
 * is shown.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.ReportAssociateType;
import com.pelvara.app.oa.report.adapter.ReportSearchFragment;
import com.pelvara.app.oa.report.adapter.ReportSelectAdapter;
import com.pelvara.app.oa.report.data.SelectDataWrapper;
import com.pelvara.app.oa.report.model.ReportListItem;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 选择关联汇报
 */
public class ReportSelectActivity extends BaseActivity
        implements SelectResultFragment.ItemDeleteListener, ReportSearchFragment.SearchListener, ReportSelectAdapter.ItemCheckListener {

    @BindView(R.id.custom_title)
    TextView mTitleView;
    /**
     * Shows the running count of picks; updateSumText rewrites it after every add or delete.
     */
    @BindView(R.id.sum_select)
    TextView mTextView;
    /**
     * Bar that opens the chosen-items panel when tapped; hidden while the panel is open.
     */
    @BindView(R.id.sum_layout)
    View mSumLayout;
    /**
     * Taken from the launch extra and false when the extra is absent, which gives the read-only
     * panel with no menu items.
     */
    boolean editable;
    /**
     * True while the chosen-items panel is open; it hides the search action and makes Back close
     * the panel instead of the screen.
     */
    boolean resultShown;
    ReportSelectFragment selectFragment;
    SelectResultFragment resultFragment;
    ReportSearchFragment searchFragment;
    SearchView searchView;
    /**
     * The current selection, one entry per chosen report, saved across recreation in
     * onSaveInstanceState.
     */
    List<AssociateData> chosenData = new ArrayList<>();

    /**
     * chosen.getData() is cast to Serializable for the extra, so it must return a serializable
     * list or the cast throws; isOKVisible becomes the editable flag.
     */
    public static void runActivity(Context context, AssociateType chosen, boolean isOKVisible) {
        Intent intent = new Intent(context, ReportSelectActivity.class);
        intent.putExtra("intent.chosen", (Serializable) chosen.getData());
        intent.putExtra("intent.flag.editable", isOKVisible);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_report);
        ButterKnife.bind(this);
        initToolbar();
        // A missing extra leaves chosenData empty. Otherwise the entries are copied into this
        // activity's own list, which then holds the current choice. A recreated activity takes
        // the saved choice instead of the extra.
        List<AssociateData> data = (List<AssociateData>) (savedInstanceState != null
                ? savedInstanceState.getSerializable("state.chosen")
                : getIntent().getSerializableExtra("intent.chosen"));
        if (data != null) chosenData.addAll(data);
        editable = getIntent().getBooleanExtra("intent.flag.editable", false);
        setupContent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state.chosen", (Serializable) chosenData);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read-only mode inflates nothing, so the OK and search items exist only when editable.
        if (!editable) return super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        menu.findItem(R.id.ok).setIcon(R.drawable.ic_check_black);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        menuItem.setIcon(R.drawable.ic_search_black);
        // Collapsing the search box swaps the search results back out for the category list.
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                showSelectFragment();
                return true;
            }
        });
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        textView.setHint("搜索...");
        // Only a submitted query searches, because onQueryTextChange returns false and does
        // nothing on typing; the search fragment answers through onResultArrived.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchFragment.search(query, 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (editable) {
            menu.findItem(R.id.ok).setVisible(true);
            // Search is hidden while the panel covers the list; showResultFragment and
            // hideResultFragment call invalidateOptionsMenu so this runs again after each switch.
            menu.findItem(R.id.action_search).setVisible(!resultShown);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            // Posting before finish hands chosenData to subscribers of AssociateEvent; leaving
            // with Back finishes without posting anything.
            postResult();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupContent() {
        FragmentManager manager = getSupportFragmentManager();
        // After recreation the fragment manager restores fragments under their tags, so found ones
        // are reused and only missing ones are created.
        selectFragment = (ReportSelectFragment) manager.findFragmentByTag("select");
        if (selectFragment == null) selectFragment = new ReportSelectFragment();
        resultFragment = (SelectResultFragment) manager.findFragmentByTag("result");
        if (resultFragment == null) resultFragment = new SelectResultFragment();

        if (!editable) {
            setTitle("关联汇报");
            // Read-only mode goes straight to the panel, built without delete icons because
            // editable is false.
            showResultFragment();
        } else {
            setTitle("");
            searchFragment = (ReportSearchFragment) manager.findFragmentByTag("search");
            // Search and select fragments are added together, only on first creation; a restored
            // search fragment means both are already in the container.
            if (searchFragment == null) {
                searchFragment = new ReportSearchFragment();
                manager.beginTransaction()
                        .add(R.id.list_container, searchFragment, "search")
                        .add(R.id.list_container, selectFragment, "select")
                        .commit();
            }
            // The array must hold at least four entries; positions 0 to 3 become category ids that
            // setFilterType turns into report types.
            String[] categories = getResources().getStringArray(R.array.categories_report);
            ArrayList<CategorySelector.CategoryItem> categoryItems = new ArrayList<>(categories.length);
            categoryItems.add(new CategorySelector.CategoryItem(0, categories[0]));
            categoryItems.add(new CategorySelector.CategoryItem(1, categories[1]));
            categoryItems.add(new CategorySelector.CategoryItem(2, categories[2]));
            categoryItems.add(new CategorySelector.CategoryItem(3, categories[3]));
            CategorySelector selector = new CategorySelector(this, mTitleView, categoryItems, new CategorySelector.OnTypeChangedListener() {
                @Override
                public void onTypeChanged(int typeId, String typeName) {
                    mTitleView.setText(typeName);
                    setFilterType(typeId);
                }
            });
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(selector.getSelectedName());
            mSumLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showResultFragment();
                }
            });
            updateSumText();
            // A panel restored after recreation still needs the title, sum bar and menu state
            // reapplied; showResultFragment does that and returns before adding it again.
            if (resultFragment.isAdded()) showResultFragment();
        }
    }

    private void showSelectFragment() {
        getSupportFragmentManager().beginTransaction()
                .hide(searchFragment)
                .show(selectFragment)
                .commit();
        // Rebinding the list's rows after leaving search results lets them reflect picks changed
        // there.
        selectFragment.adapter.notifyDataSetChanged();
    }

    private void showSearchFragment() {
        getSupportFragmentManager().beginTransaction()
                .hide(selectFragment)
                .show(searchFragment)
                .commit();
    }

    /**
     * UI flags are set before the isAdded check, so an already added panel still gets the right
     * title and menu. A newly added panel receives editable and chosenData as arguments and builds
     * its rows from them.
     */
    private void showResultFragment() {
        setTitle("关联汇报");
        mTitleView.setVisibility(View.GONE);
        resultShown = true;
        mSumLayout.setVisibility(View.GONE);
        invalidateOptionsMenu();
        if (resultFragment.isAdded()) return;
        Bundle args = new Bundle();
        args.putBoolean("argus.flag.editable", editable);
        args.putSerializable("argus.data", (Serializable) chosenData);
        resultFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.list_container, resultFragment, "result")
                .commit();
    }

    /**
     * The panel is removed rather than hidden, so the next showResultFragment passes fresh
     * arguments and it rebuilds from the current chosenData; the list is rebound to drop checks
     * deleted in the panel.
     */
    private void hideResultFragment() {
        resultShown = false;
        mSumLayout.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
        setTitle("");
        getSupportFragmentManager().beginTransaction()
                .remove(resultFragment)
                .show(selectFragment)
                .commit();
        selectFragment.adapter.notifyDataSetChanged();
        mTitleView.setVisibility(View.VISIBLE);
    }

    private void postResult() {
        ReportAssociateType reportAssociateType = new ReportAssociateType();
        reportAssociateType.setDataList(chosenData);
        AssociateEvent event = new AssociateEvent(reportAssociateType);
        EventBus.getDefault().post(event);
    }

    // Maps the selected category index to the report type used by the list.
    private void setFilterType(int typeId) {
        // Category 3 gives report type 4, categories 0 to 2 keep their number, and any other id
        // leaves 0; the list then reloads with that filter.
        int reportType = 0;
        switch (typeId) {
            case 0:
                reportType = 0;
                break;
            case 1:
                reportType = 1;
                break;
            case 2:
                reportType = 2;
                break;
            case 3:
                reportType = 4;
                break;
        }
        selectFragment.setReportType(reportType);
        selectFragment.requestReports();
    }

    private void updateSumText() {
        // With three picks, for example, the bar reads 已选择3个汇报.
        mTextView.setText(String.format(Locale.getDefault(), "已选择%d个汇报", chosenData.size()));
    }

    @Override
    public void onBackPressed() {
        // In editable mode Back first closes an open panel and returns to the list; a second Back
        // leaves the screen.
        if (editable && resultShown) {
            hideResultFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemDelete(String id) {
        // The panel drops its own row; this keeps the activity's chosenData and the count in step
        // with it.
        deleteItem(id);
        updateSumText();
    }

    /**
     * Removes only the first entry with this id and needs a non-null id; an id not in the list
     * changes nothing.
     */
    public void deleteItem(String id) {
        Iterator<AssociateData> iterator = chosenData.iterator();
        while (iterator.hasNext()) {
            AssociateData data = iterator.next();
            if (id.equals(data.id)) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public void onItemChecked(SelectDataWrapper data, boolean isChecked) {
        // Adding doesn't look for an existing entry, so a report checked twice is stored twice and
        // one uncheck removes one copy.
        if (isChecked) chosenData.add(data.toAssociateData());
        else deleteItem(data.getId());
        updateSumText();
    }

    @Override
    public boolean isReportChecked(String id) {
        for (AssociateData data : chosenData) {
            // A null id is never reported as checked.
            if (id != null && id.equals(data.id)) return true;
        }
        return false;
    }

    @Override
    public void onResultArrived(boolean hasResult) {
        // With no hits the current list stays in place and only a toast appears.
        if (hasResult) showSearchFragment();
        else showToast("暂无搜索结果");
    }

    /**
     * Must be hosted by an activity that implements ReportSelectAdapter.ItemCheckListener, because
     * createAdapter casts getActivity() to it.
     */
    public static class ReportSelectFragment extends ReportListFragment {
        ReportSelectAdapter adapter;

        @Override
        protected RecyclerView.Adapter createAdapter() {
            // Each report item is wrapped for the adapter, which reports check toggles to the
            // hosting activity.
            adapter = new ReportSelectAdapter(SelectDataWrapper.wrapReportItems(items));
            adapter.setCheckListener((ReportSelectAdapter.ItemCheckListener) getActivity());
            return adapter;
        }

        @Override
        protected void updateItems(boolean isRefresh, List<ReportListItem> reports) {
            super.updateItems(isRefresh, reports);
            // On every load, refresh or not, the adapter's whole list is replaced with a fresh
            // wrap of items.
            adapter.getData().clear();
            adapter.getData().addAll(SelectDataWrapper.wrapReportItems(items));
            adapter.notifyDataSetChanged();
        }
    }

}
