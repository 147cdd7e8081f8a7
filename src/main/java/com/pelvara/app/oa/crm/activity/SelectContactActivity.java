/*
 * Lets the user pick CRM contacts from paged server lists, possibly across several categories, and
 * broadcasts the picked set when confirmed. The runActivity helpers stash any preselected contacts
 * through App and pass the category flags, selection mode and customer ID as extras. onCreate
 * reads these back, and initView builds the category selector and adapter; loadContacts then
 * fetches pages of 20. Each page is appended to the contacts list, which the adapter shares.
 * Refreshing, changing category or typing a search term clears that list and starts again from
 * offset 0. The OK menu item converts the selection, posts it on EventBus and finishes.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.CrmContactAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SelectContactAdapter;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own refresh and load-more listener, so a pull-down restarts the list and a load-more
 * request asks for the next page.
 */
public class SelectContactActivity extends RootActivity
        implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Bit flags combined into the TYPE extra, where each set bit adds one category to the title
     * selector; for example CONTACT_WITH_CUSTOMER | CONTACT_WITHOUT_CUSTOMER = 2 | 4 = 6 offers
     * two categories. CONTACT_NONE (0) also marks currentType as having no category.
     */
    public static final int CONTACT_NONE = 0;
    public static final int CONTACT_ALL = 1;
    public static final int CONTACT_WITH_CUSTOMER = 1 << 1;
    public static final int CONTACT_WITHOUT_CUSTOMER = 1 << 2;
    public static final int CONTACT_FOR_ONE_CUSTOMER = 1 << 3;

    /**
     * Values of the SELECT_MODE extra, handed unchanged to SelectContactAdapter; onCreate falls
     * back to MULTIPLY_SELECT_CONTACT when the extra is missing.
     */
    public static final int MULTIPLY_SELECT_CONTACT = 1001;
    public static final int SINGLE_SELECT_CONTACT = 1002;

    public static final String SELECT_MODE = "select_mode";

    public static final String TYPE = "type";
    public static final String CUSTOMER_ID = "customer_id";
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.layout_selection)
    View mLayoutSelection;
    @BindView(R.id.tv_select_count)
    TextView mTvSelectCount;
    @BindView(R.id.tv_text_with_icon)
    TextView mTvTitle;

    private SelectContactAdapter contactAdapter;
    /**
     * Rows loaded so far, the same instance the adapter displays; its size is the offset of the
     * next page request, so it is only cleared or appended to, never reassigned.
     */
    private List<ContactModel> contacts = new ArrayList<>();
    /**
     * Current selection, seeded from the stash and shared by reference with the adapter; the
     * confirm callback rewrites it in place for that reason.
     */
    private List<ContactModel> selectedContacts = new ArrayList<>();

    private int contactType; //可选的联系人类型（标志位组合）
    private int currentType = CONTACT_NONE; //当前显示的联系人类型，初始化为0

    private String searchKeyword; //搜索关键词
    private long customerId; //某一客户的ID
    private int selectMode;

    /**
     * The preselected list goes through App.stashObject keyed by this class rather than through
     * the Intent, and onCreate takes it back out; the other values travel as extras.
     */
    public static void runActivity(Context context,
                                   List<ContactModel> selectedContacts,
                                   int type,
                                   int selectMode,
                                   long customerId) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        App.stashObject(SelectContactActivity.class, selectedContacts);
        intent.putExtra(TYPE, type);
        intent.putExtra(SELECT_MODE, selectMode);
        intent.putExtra(CUSTOMER_ID, customerId);
        context.startActivity(intent);
    }

    /**
     * Same launch, with the values taken from an association payload whose data list is first
     * converted by ContactModel.convertAssociate2.
     */
    public static void runActivity(Context context, CrmContactAssociateType data){
        Intent intent = new Intent(context, SelectContactActivity.class);
        App.stashObject(SelectContactActivity.class, ContactModel.convertAssociate2(data.data));
        intent.putExtra(TYPE, data.type);
        intent.putExtra(CUSTOMER_ID, data.customerId);
        intent.putExtra(SELECT_MODE, data.selectMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        ButterKnife.bind(this);

        // A missing TYPE gives 0, so no category is built, currentType stays CONTACT_NONE and
        // loadContacts only shows the empty view without requesting anything.
        contactType = getIntent().getIntExtra(TYPE, 0);
        customerId = getIntent().getLongExtra(CUSTOMER_ID, -1);
        selectMode = getIntent().getIntExtra(SELECT_MODE, MULTIPLY_SELECT_CONTACT);
        invalidateOptionsMenu();

        // Only a non-empty stash is copied into selectedContacts, whose elements are added rather
        // than the list being adopted, so the field keeps its own instance.
        List stashedContacts = (List) App.takeObject(SelectContactActivity.class);
        if (ArrayUtils.isNotEmpty(stashedContacts)) {
            selectedContacts.addAll(stashedContacts);
        }

        // initView must come before loadContacts: it sets currentType through buildCategoryItems
        // and creates contactAdapter, both of which loading relies on.
        initView();
        loadContacts();
    }

    public void initView() {
        initToolbar();
        final List<CategorySelector.CategoryItem> items = buildCategoryItems();
        // With one category or none there is nothing to switch between, so a fixed title replaces
        // the selector; TYPE 8, for example, yields only the one-customer item.
        if (items.size() <= 1) {
            setTitle("选择联系人");
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvSelectCount.setText("已选择" + selectedContacts.size() + "个联系人");
            CategorySelector selector = new CategorySelector(this, mTvTitle, items,
                    new CategorySelector.OnTypeChangedListener() {
                @Override
                public void onTypeChanged(int type, String name) {
                    // Picking the category already shown does nothing. Otherwise the keyword is
                    // cleared and the menu is rebuilt so search visibility matches the new
                    // category. The list then restarts from offset 0.
                    if (currentType == type) {
                        return;
                    }
                    currentType = type;
                    searchKeyword = "";
                    mTvTitle.setText(name);
                    invalidateOptionsMenu();
                    reloadContacts();
                }
            });
            mTvTitle.setText(selector.getSelectedName());
        }

        // selectionClickListener is a field initialiser, so it already exists by the time onCreate
        // reaches this line.
        mLayoutSelection.setOnClickListener(selectionClickListener);
        mTvSelectCount.setText("已选择" + selectedContacts.size() + "个联系人");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given this activity's own contacts and selectedContacts lists, so changes
        // to them show after notifyDataSetChanged; the callback only keeps the count label in
        // step.
        contactAdapter = new SelectContactAdapter(this, selectMode, contacts, selectedContacts, new SelectContactAdapter.OnSelectCallback() {
            @Override
            public void onSelectCountChanged(int count) {
                mTvSelectCount.setText("已选择" + count + "个联系人");
            }
        });
        HeaderAndFooterRecyclerViewAdapter mAdapter = new HeaderAndFooterRecyclerViewAdapter(contactAdapter);
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        updateEmptyView();
    }

    @NonNull
    private List<CategorySelector.CategoryItem> buildCategoryItems() {
        List<CategorySelector.CategoryItem> types = new ArrayList<>();
        // Flags are checked in a fixed order and the first one found becomes currentType, so
        // CONTACT_ALL wins whenever it is set. Example: contactType 12 (4 | 8) gives two items,
        // with currentType CONTACT_WITHOUT_CUSTOMER.
        if ((contactType & CONTACT_ALL) == CONTACT_ALL) {
            types.add(new CategorySelector.CategoryItem(CONTACT_ALL, "我的联系人"));
            currentType = CONTACT_ALL;
        }

        if ((contactType & CONTACT_WITH_CUSTOMER) == CONTACT_WITH_CUSTOMER) {
            types.add(new CategorySelector.CategoryItem(CONTACT_WITH_CUSTOMER, "绑定客户的联系人"));
            if (currentType == CONTACT_NONE) {
                currentType = CONTACT_WITH_CUSTOMER;
            }
        }

        if ((contactType & CONTACT_WITHOUT_CUSTOMER) == CONTACT_WITHOUT_CUSTOMER) {
            types.add(new CategorySelector.CategoryItem(CONTACT_WITHOUT_CUSTOMER, "未绑定客户的联系人"));
            if (currentType == CONTACT_NONE) {
                currentType = CONTACT_WITHOUT_CUSTOMER;
            }
        }

        if ((contactType & CONTACT_FOR_ONE_CUSTOMER) == CONTACT_FOR_ONE_CUSTOMER) {
            types.add(new CategorySelector.CategoryItem(CONTACT_FOR_ONE_CUSTOMER, "该客户的联系人"));
            if (currentType == CONTACT_NONE) {
                currentType = CONTACT_FOR_ONE_CUSTOMER;
            }
        }
        return types;
    }

    /**
     * 清空列表并重新加载联系人
     */
    private void reloadContacts() {
        // Clearing first resets the paging offset, since each request starts at contacts.size().
        contacts.clear();
        contactAdapter.notifyDataSetChanged();
        mSwipeRefreshView.setState(1);
        mSwipeRefreshView.setRefreshing(true);
        loadContacts();
    }

    private void loadContacts() {
        // Maps the category to the filter string of the shared search call, while the one-customer
        // category uses its own feed. With CONTACT_NONE nothing is requested, so the spinner is
        // stopped here.
        if (currentType == CONTACT_ALL) {
            searchContactList("ALL");
        } else if (currentType == CONTACT_WITH_CUSTOMER) {
            searchContactList("ASSOCIATED");
        } else if (currentType == CONTACT_WITHOUT_CUSTOMER) {
            searchContactList("UNASSOCIATED");
        } else if (currentType == CONTACT_FOR_ONE_CUSTOMER) {
            getContactListForOneCustomer();
        } else {
            mSwipeRefreshView.setRefreshing(false);
            updateEmptyView();
        }
    }

    /**
     * 接口获取联系人列表调用
     *
     * @param type 联系人的分类参数
     */
    public void searchContactList(final String type) {
        // Keyword and category are copied into finals at send time so the response can be compared
        // with them.
        final String keyword = searchKeyword;
        final int requestType = currentType;
        // Results are sorted by name ascending and filtered by the keyword. The offset is the
        // number of rows already loaded and the page size is 20, so the third page asks from
        // offset 40.
        CrmFilterCondition condition = new CrmFilterCondition();
        condition.orderDirection = "ASC";
        condition.orderField = "name";
        condition.item = keyword;
        ContactApiController.getFilteredContacts(this, condition, type, contacts.size(), 20, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                // The keyword and category are captured when the request is sent. A response is
                // dropped if the search text or category has changed since then, so results from an
                // older query are never appended to the list for a newer one.
                if (TextUtils.equals(keyword, searchKeyword) && requestType == currentType) {
                    List<ContactModel> list = (List<ContactModel>) args[0];
                    // A non-empty page is appended and sets state 1, and an empty page after
                    // earlier rows sets state 2. An empty first page leaves the list empty, so
                    // updateEmptyView shows the placeholder.
                    if (!list.isEmpty()) {
                        contacts.addAll(list);
                        contactAdapter.notifyDataSetChanged();
                        mSwipeRefreshView.setState(1);
                    }

                    if (list.isEmpty() && !contacts.isEmpty()) {
                        mSwipeRefreshView.setState(2);
                    }

                    mSwipeRefreshView.setRefreshing(false);
                    updateEmptyView();
                }
            }

            @Override
            public void onFailure(String msg) {
                // Failures are not compared with the current query; they only stop the spinner and
                // show the returned message.
                mSwipeRefreshView.setRefreshing(false);
                Toast.makeText(SelectContactActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取某一客户的联系人列表
     */
    public void getContactListForOneCustomer() {
        // Uses the same offset-and-20 paging as searchContactList, with the customer ID sent as a
        // string and no keyword, since search is hidden for this category.
        ContactApiController.getCustomerContactFeed(this, String.valueOf(customerId), contacts.size(),
                20, new ContactApiController.OnContactApiCallback() {
                    @Override
                    public void onResult(Object... args) {
                        // Page handling mirrors searchContactList: rows are appended when the page
                        // has data, and state 2 is set once an empty page follows loaded rows.
                        List<ContactModel> list = (List<ContactModel>) args[0];
                        if (!list.isEmpty()) {
                            contacts.addAll(list);
                            contactAdapter.notifyDataSetChanged();
                            mSwipeRefreshView.setState(1);
                        }

                        if (list.isEmpty() && !contacts.isEmpty()) {
                            mSwipeRefreshView.setState(2);
                        }

                        mSwipeRefreshView.setRefreshing(false);
                        updateEmptyView();
                    }

                    @Override
                    public void onError(String errMsg) {
                        mSwipeRefreshView.setRefreshing(false);
                        Toast.makeText(SelectContactActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private View.OnClickListener selectionClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view.getId() == R.id.layout_selection) {
                // Opens the selected-contacts screen on the current selection. A confirmed
                // non-null list replaces the selection in place, so the adapter, holding the same
                // instance, sees it and the count label is refreshed. A null list leaves the
                // selection unchanged.
                ShowSelectedContactsActivity.runActivity(SelectContactActivity.this, selectedContacts, true,
                        new ShowSelectedContactsActivity.OnConfrimCallback() {
                            @Override
                            public void onConfirm(List<ContactModel> contacts) {
                                if (contacts != null) {
                                    selectedContacts.clear();
                                    selectedContacts.addAll(contacts);
                                    contactAdapter.notifyDataSetChanged();
                                    mTvSelectCount.setText("已选择" + selectedContacts.size() + "个联系人");
                                }
                            }
                        });
            }
        }
    };

    private void updateEmptyView() {
        // The placeholder tells an empty search result apart from having no contacts at all,
        // depending on whether a keyword is set.
        if (contacts.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            ImageView emptyImage = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            TextView emptyTitle = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);

            if (TextUtils.isEmpty(searchKeyword)) {
                emptyImage.setImageResource(R.drawable.crm_empty_contact);
                emptyTitle.setText("暂无联系人");
            } else {
                emptyImage.setImageResource(R.drawable.crm_empty_search);
                emptyTitle.setText("没有相关搜索结果");
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoad() {
        loadContacts();
    }

    @Override
    public void onRefresh() {
        reloadContacts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_associate_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.search);
        menuItem.setTitle("搜索联系人");
        menuItem.setVisible(currentType != CONTACT_FOR_ONE_CUSTOMER); //仅当不是来自于某一客户时显示搜索框
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        // Every text change, not only submit, clears the list and reloads. Fast typing therefore
        // sends overlapping requests, and searchContactList drops responses whose keyword no
        // longer matches.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchKeyword = String.valueOf(newText);
                reloadContacts(); //重新筛选及列表更新
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Confirm converts the selection to association data and broadcasts it on the default
        // EventBus before closing. The caller receives it through the event rather than an
        // activity result.
        if (item.getItemId() == R.id.ok) {
            CrmContactAssociateType event = new CrmContactAssociateType();
            event.setDataList(ContactModel.convertAssociate(selectedContacts));
            AssociateEvent associateEvent = new AssociateEvent(event);
            EventBus.getDefault().post(associateEvent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
