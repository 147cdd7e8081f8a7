/*
 * Lets the user pick several supplier and customer records from category lists, review and remove
 * picks, and publish the final selection. onCreate binds the views and requests the contract
 * config. On success, setupViews builds the category selector, with two extra categories when
 * openCrm is set, and the preselection passed in the intent is restored before the current
 * category loads. Loaded records go into allItems, and displayedItems wraps them with a selected
 * flag looked up in selectedById. selectedItems and selectedById must stay in step: row toggles
 * update both, and confirming deletions rebuilds the map from the list. currentMode switches the
 * rows and menu between select and delete behaviour.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.animator.SlideInOutLeftItemAnimator;
import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.event.OnSelectContractSupplierEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContractMultSelectSupplierActivity extends BaseActivity {

    /**
     * Extra key under which runActivity stores the preselected list and restoreIntentSelection
     * reads it back.
     */
    public static final String INTENT_SELECTED_DATA_LIST = "contract_intent_selected_data_list";

    /**
     * Values of currentMode: select shows checkboxes, delete shows a remove control on the current
     * picks, and detail hides both.
     */
    public static final int ACTIVITY_TYPE_SELECT = 1;
    public static final int ACTIVITY_TYPE_DELETE = 2;
    public static final int ACTIVITY_TYPE_DETAIL = 3;

    /**
     * Category id of the list on screen. It starts at 1, the id of the first selector entry. Ids 2
     * and 3 go to dedicated loaders, and any other id is sent to getSupplierList.
     */
    private int categoryType = 1;
    protected Context context;
    protected LayoutInflater inflater;
    @BindView(R.id.custom_title) TextView mTitleView;
    @BindView(R.id.tv_empty_hint) protected TextView emptyHint;
    @BindView(R.id.empty_image) protected ImageView emptyImage;
    @BindView(R.id.tv_empty_title) protected TextView emptyTitle;
    @BindView(R.id.sum_select) protected TextView sumSelect;
    @BindView(R.id.swipe_layout) protected CustomSwipeRefreshView swipeRefreshView;
    @BindView(R.id.pull_refresh_list) protected RecyclerView mListView;
    @BindView(R.id.sum_layout) protected RelativeLayout sumLayout;
    @BindView(R.id.empty_view) protected RelativeLayout emptyView;
    protected SearchView searchView;
    /**
     * Starts in select mode, because 1 equals ACTIVITY_TYPE_SELECT.
     */
    protected int currentMode = 1;
    /**
     * Rows the adapter reads by position, so every rebuild of this list must be followed by a
     * notify call or a new adapter.
     */
    private List<AssociateItemWrapper> displayedItems = new ArrayList<>();
    /**
     * Full result of the last category load. Search filters it, and refreshList and collapsing the
     * search rebuild the rows from it.
     */
    private List<SupplierCustomer> allItems = new ArrayList<>();
    /**
     * The user's picks in pick order; this list is the payload of the event posted on confirm.
     */
    private List<SupplierCustomer> selectedItems = new ArrayList<>();
    /**
     * Picks indexed by id. Each load returns fresh objects, so rows are matched to picks by id,
     * and the pick's isFromControl and isCanDelete are copied onto the fresh record.
     */
    private Map<String, SupplierCustomer> selectedById = new HashMap<>();
    /**
     * Records removed in delete mode. They are applied to selectedItems only when ok is pressed;
     * back leaves selectedItems unchanged.
     */
    private List<SupplierCustomer> removedItems = new ArrayList<>();
    /**
     * Filtering runs only on submit. Text changes return false so the SearchView keeps its default
     * handling, and an empty submission is consumed without filtering.
     */
    protected SearchView.OnQueryTextListener queryListener =
            new SearchView.OnQueryTextListener() {
                @Override public boolean onQueryTextChange(String newText) { return false; }
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (!TextUtils.isEmpty(query)) filterByKeyword(query);
                    return true;
                }
            };

    /**
     * Rebuilds the rows from allItems, keeping names that contain the keyword as a case-sensitive
     * substring. For example, names "Acme" and "Beta" with keyword "c" leave only Acme. With no
     * match, the list is hidden, the empty view is shown and a toast appears. The selection
     * summary is not touched here.
     */
    protected void filterByKeyword(String keyword) {
        displayedItems.clear();
        for (SupplierCustomer item : allItems) {
            if (item != null && item.name.contains(keyword)) {
                boolean selected = false;
                SupplierCustomer match = selectedById.get(item.id);
                if (match != null) {
                    selected = true;
                    item.isFromControl = match.isFromControl;
                    item.isCanDelete = match.isCanDelete;
                }
                displayedItems.add(new AssociateItemWrapper(item, selected));
            }
        }
        if (displayedItems.isEmpty()) {
            swipeRefreshView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            App.showToast("暂无搜索结果");
        } else {
            swipeRefreshView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mListView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The list is cast to Serializable, so callers must pass a serializable List such as
     * ArrayList, or the cast throws ClassCastException. A null list simply omits the extra.
     */
    public static void runActivity(Context context,
                                   List<SupplierCustomer> selected) {
        Intent intent = new Intent(context, ContractMultSelectSupplierActivity.class);
        if (selected != null) intent.putExtra(INTENT_SELECTED_DATA_LIST, (Serializable) selected);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_select_layout);
        initToolbar();
        this.context = this;
        this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Binding follows setContentView so the ids resolve, and it must come before
        // loadInitialData because the network callbacks use the bound fields.
        ButterKnife.bind(this);
        loadInitialData();
    }

    private void loadInitialData() {
        // On success this dialog is left open; the category loader shows its own and dismisses it
        // after loading. On error it is dismissed here.
        showDialog();
        ContractsNetController.getContractConfig(new IResponseData<SupplierCustomer>() {
            @Override
            public void onSuccess(SupplierCustomer data) {
                // A null config is treated as CRM switched off, so only the two base categories
                // appear.
                boolean openCrm = data != null && data.openCrm;
                setupViews(openCrm);
                // Runs after setupViews so the adapter exists before the first load fills
                // displayedItems.
                restoreIntentSelection();
            }

            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                dismissDialog();
            }
        });
    }

    /**
     * Builds the category entries: ids 1 and 0 are always present, and ids 2 and 3 only when
     * openCrm is true. The selected entry's id reaches changeCategory. Pull-to-refresh is
     * disabled, and tapping the summary bar switches to delete mode.
     */
    private void setupViews(boolean openCrm) {
        setTitle("");
        final ArrayList<CategorySelector.CategoryItem> items = new ArrayList<>();
        items.add(new CategorySelector.CategoryItem(1, getString(R.string.project_custom)));
        items.add(new CategorySelector.CategoryItem(0, getString(R.string.contract_supplier)));
        if (openCrm) {
            items.add(new CategorySelector.CategoryItem(2, getString(R.string.contract_my_custom)));
            items.add(new CategorySelector.CategoryItem(3, "我下属的客户"));
        }
        final CategorySelector selector = new CategorySelector(
                this, mTitleView, items,
                new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int categoryId, String categoryName) {
                        mTitleView.setText(categoryName);
                        changeCategory(categoryId);
                    }
                });
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(selector.getSelectedName());
        mListView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefreshView.setIsRefresh(false);
        swipeRefreshView.setEnabled(false);
        // The adapter is wrapped, so later calls on mListView.getAdapter() go through the
        // header/footer wrapper.
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
        sumLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                emptyView.setVisibility(View.GONE);
                enterDeleteMode();
            }
        });
        emptyImage.setImageResource(R.drawable.empty_project);
        emptyTitle.setText("暂无数据");
        emptyHint.setVisibility(View.INVISIBLE);
    }

    /**
     * Accepts the extra only when it is a List, whose elements are taken as SupplierCustomer. The
     * current category is loaded in every case, even without the extra.
     */
    private void restoreIntentSelection() {
        if (getIntent().hasExtra(INTENT_SELECTED_DATA_LIST)) {
            Object object = getIntent().getSerializableExtra(INTENT_SELECTED_DATA_LIST);
            if (object instanceof List) {
                List<SupplierCustomer> list = (List<SupplierCustomer>) object;
                selectedItems.addAll(list);
                rebuildSelectedMap();
            }
        }
        loadCurrentCategory();
    }

    private void changeCategory(int typeId) {
        // Re-selecting the shown category sends no new request.
        if (this.categoryType == typeId) return;
        this.categoryType = typeId;
        loadCurrentCategory();
    }

    // 2: my customers, 3: my subordinates' customers, others are loaded by type id
    private void loadCurrentCategory() {
        if (categoryType == 2) {
            loadMyCustomers();
        } else if (categoryType == 3) {
            loadSubordinateCustomers();
        } else {
            loadCategory(categoryType);
        }
    }

    /**
     * typeId is the selector id, 0 or 1 from setupViews. The dialog is dismissed both in
     * onCustomersLoaded and in onFinish.
     */
    private void loadCategory(final int typeId) {
        showDialog();
        ContractsNetController.getSupplierList(typeId, new IResponseData<List<SupplierCustomer>>() {
            @Override
            public void onSuccess(List<SupplierCustomer> data) {
                onCustomersLoaded(data);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    private void loadMyCustomers() {
        showDialog();
        ContractsNetController.getMyCustomers(new IResponseData<List<SupplierCustomer>>() {
            @Override
            public void onSuccess(List<SupplierCustomer> data) {
                onCustomersLoaded(data);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    private void loadSubordinateCustomers() {
        showDialog();
        ContractsNetController.getSubCustomers(new IResponseData<List<SupplierCustomer>>() {
            @Override
            public void onSuccess(List<SupplierCustomer> data) {
                onCustomersLoaded(data);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Replaces allItems with the new load, so a later search or refresh works on this category
     * only. Earlier picks stay in selectedItems.
     */
    private void onCustomersLoaded(List<SupplierCustomer> data) {
        dismissDialog();
        allItems.clear();
        allItems.addAll(data);
        updateListState(data);
    }

    /**
     * Passes 2 to setState for a null or empty list and 1 otherwise, then refreshes the selection
     * count.
     */
    private void updateListState(List<SupplierCustomer> list) {
        bindItems(list);
        if (CollectionUtils.isNullOrEmptyList(list)) {
            swipeRefreshView.setState(2);
        } else {
            swipeRefreshView.setState(1);
        }
        updateSelectionSummary();
    }

    /**
     * Marks each loaded record as selected when its id is in selectedById. Adapter notification
     * happens only when rows exist; otherwise the empty view replaces the list.
     */
    private void bindItems(List<SupplierCustomer> items) {
        displayedItems.clear();
        for (SupplierCustomer item : items) {
            boolean selected = false;
            SupplierCustomer match = selectedById.get(item.id);
            if (match != null) {
                selected = true;
                item.isFromControl = match.isFromControl;
                item.isCanDelete = match.isCanDelete;
            }
            displayedItems.add(new AssociateItemWrapper(item, selected));
        }

        if (displayedItems != null && !displayedItems.isEmpty()) {
            swipeRefreshView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mListView.getAdapter().notifyDataSetChanged();
        } else {
            swipeRefreshView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only the current picks, all flagged as selected, and hides the summary bar.
     * removedItems is reset so removals from an earlier, cancelled delete session are not applied
     * later.
     */
    protected void enterDeleteMode() {
        currentMode = ACTIVITY_TYPE_DELETE;
        // Makes onPrepareOptionsMenu run again so the menu matches the new mode.
        invalidateOptionsMenu();
        mListView.setItemAnimator(new SlideInOutLeftItemAnimator(mListView));
        sumLayout.setVisibility(View.GONE);
        displayedItems.clear();
        removedItems.clear();
        for (SupplierCustomer item : selectedItems) {
            displayedItems.add(new AssociateItemWrapper(item, true));
        }
        if (displayedItems.isEmpty()) emptyView.setVisibility(View.VISIBLE);
        // A new adapter is set so every row is bound again under delete mode. The data change is
        // announced when the slide animation starts.
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.associate_delete);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                (mListView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mListView.startAnimation(animation);
    }

    /**
     * Collapsing the search item calls refreshList(false), which restores the full list without
     * animation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        menu.findItem(R.id.ok).setIcon(R.drawable.ic_check_black);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        menuItem.setIcon(R.drawable.ic_search_black);
        MenuItemCompat.setOnActionExpandListener(menuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        refreshList(false);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem itesm) {
                        return true;
                    }
                });
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        SearchView.SearchAutoComplete editText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        editText.setHint("搜索...");
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In delete mode only ok is made visible; the search item keeps whatever visibility it
        // already had.
        if (ACTIVITY_TYPE_SELECT == currentMode) {
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.ok).setVisible(true);
        } else if (ACTIVITY_TYPE_DELETE == currentMode) {
            menu.findItem(R.id.ok).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Adds entries without clearing the map, so callers that need entries dropped must clear it
     * first. With duplicate ids, the later record wins.
     */
    private void rebuildSelectedMap() {
        for (SupplierCustomer supplier : selectedItems) {
            selectedById.put(supplier.id, supplier);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            // Confirming deletions removes the recorded records from selectedItems (removeAll
            // matches by equals), rebuilds the id map from the remaining picks, and returns to
            // select mode with an animated refresh.
            if (ACTIVITY_TYPE_DELETE == currentMode) {
                currentMode = ACTIVITY_TYPE_SELECT;
                selectedItems.removeAll(removedItems);
                selectedById.clear();
                rebuildSelectedMap();
                refreshList(true);
                invalidateOptionsMenu();
            } else if (ACTIVITY_TYPE_SELECT == currentMode) {
                // Posts the live selectedItems list with 0 as the second argument, logs the count,
                // and closes the screen.
                EventBus.getDefault().post(new OnSelectContractSupplierEvent(selectedItems,0));
                PelvaraLog.info(getClass(), String.format(Locale.getDefault(), "select %d data", selectedItems.size()));
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Delete mode hides the summary bar, so this shows it again before writing the count of
     * selectedItems.
     */
    private void updateSelectionSummary() {
        if (sumLayout.getVisibility() == View.GONE) {
            sumLayout.setVisibility(View.VISIBLE);
        }
        sumSelect.setText(String.format(Locale.getDefault(),"已经选择%d个对象", selectedItems.size()));
    }

    /**
     * Rebuilds all rows from allItems, which drops any search filter, and sets a new adapter so
     * rows bind under the current mode. Passing true plays the select animation and notifies when
     * it starts.
     */
    protected void refreshList(boolean animation) {
        emptyView.setVisibility(View.GONE);
        swipeRefreshView.setVisibility(View.VISIBLE);
        displayedItems.clear();
        for (SupplierCustomer item : allItems) {
            boolean selected = false;
            SupplierCustomer match = selectedById.get(item.id);
            if (match != null) {
                selected = true;
                item.isFromControl = match.isFromControl;
                item.isCanDelete = match.isCanDelete;
            }
            displayedItems.add(new AssociateItemWrapper(item, selected));
        }
        if (displayedItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));

        if (animation) {
            Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.associate_select);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mListView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mListView.startAnimation(animation1);
        } else {
            mListView.getAdapter().notifyDataSetChanged();
        }
        updateSelectionSummary();
    }

    /**
     * Back in delete mode returns to select mode without applying removedItems, so every pick
     * survives. The super call runs only when currentMode holds none of the three known values.
     */
    @Override
    public void onBackPressed() {
        if (ACTIVITY_TYPE_SELECT == currentMode) {
            finish();
        } else if (ACTIVITY_TYPE_DELETE == currentMode) {
            currentMode = ACTIVITY_TYPE_SELECT;
            refreshList(true);
            invalidateOptionsMenu();
        } else if (ACTIVITY_TYPE_DETAIL == currentMode) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads displayedItems, currentMode and both selection structures straight from the enclosing
     * activity, so any change to them must be followed by a notify call.
     */
    protected class AssociateListAdapter extends BaseRecyclerAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ContractAssociateViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ContractAssociateViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ContractAssociateViewHolder(inflater.inflate(R.layout.associate_project_item_layout, parent, false));
        }

        /**
         * In delete mode each row shows the remove control unless the record isFromControl. In
         * select mode the checkbox mirrors wrapper.selected, and controlled records are disabled.
         */
        public void bindItemView(final ContractAssociateViewHolder holder, int position) {
            final AssociateItemWrapper wrapper = displayedItems.get(position);
            final SupplierCustomer customer = wrapper.customer;
            holder.headerView.setVisibility(View.GONE);
            holder.descView.setVisibility(TextUtils.isEmpty(customer.supplierType) ? View.GONE : View.VISIBLE);
            holder.titleView.setText(Html.fromHtml(StringUtils.emToFontTag(customer.name)));
            holder.descView.setText(customer.supplierType);
            if (ACTIVITY_TYPE_DELETE == currentMode) {
                holder.checkBox.setVisibility(View.GONE);
                holder.headerView.setVisibility(View.GONE);
                holder.checkView.setVisibility(View.VISIBLE);
                if (customer.isFromControl) {
                    holder.checkView.setVisibility(View.GONE);
                }
                // Removes the wrapper from displayedItems and records the customer for removal on
                // confirm. The position is read at click time because earlier removals may have
                // shifted the row.
                holder.checkView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        displayedItems.remove(wrapper);
                        removedItems.add(customer);
                        if (displayedItems.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        (mListView.getAdapter()).notifyItemRemoved(holder.getAdapterPosition());
                        (mListView.getAdapter()).notifyItemRangeChanged(holder.getAdapterPosition(), getItemCount());
                    }
                });
            } else if (ACTIVITY_TYPE_SELECT == currentMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.itemView.setEnabled(!customer.isFromControl);
                holder.checkView.setVisibility(View.GONE);
                holder.checkBox.setChecked(wrapper.selected);
            } else if (ACTIVITY_TYPE_DETAIL == currentMode) {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkView.setVisibility(View.GONE);
            }
            // Only records not marked isFromControl get a click handler, so controlled picks
            // cannot be toggled.
            if (!customer.isFromControl) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ACTIVITY_TYPE_SELECT == currentMode) {
                            // The toggle decides by membership in selectedItems, not by the
                            // wrapper flag. It updates the checkbox, the wrapper, the list and the
                            // id map together, then the count.
                            if (selectedItems.contains(customer)) {
                                wrapper.selected = false;
                                holder.checkBox.setChecked(false);
                                selectedItems.remove(customer);
                                selectedById.remove(customer.id);
                            } else {
                                holder.checkBox.setChecked(true);
                                wrapper.selected = true;
                                selectedItems.add(customer);
                                selectedById.put(customer.id, customer);
                            }
                            updateSelectionSummary();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return displayedItems.size();
        }
    }

    /**
     * Pairs a record with its row's checked state. The flag is updated on toggle so the checkbox
     * stays correct when a scrolled row is bound again.
     */
    protected class AssociateItemWrapper {
        public SupplierCustomer customer;
        public boolean selected;

        public AssociateItemWrapper(SupplierCustomer customer, boolean selected) {
            this.customer = customer;
            this.selected = selected;
        }
    }

    /**
     * Caches the row subviews of associate_project_item_layout, looked up once per created holder.
     */
    static class ContractAssociateViewHolder extends RecyclerView.ViewHolder {
        public View checkView;
        public TextView titleView;
        public TextView descView;
        public TextView headerView;
        public CheckBox checkBox;

        public ContractAssociateViewHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.check);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descView = (TextView) itemView.findViewById(R.id.desc);
            headerView = (TextView) itemView.findViewById(R.id.project_header);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
