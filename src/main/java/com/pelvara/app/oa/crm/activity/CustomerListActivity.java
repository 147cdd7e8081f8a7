/*
 * Shows a paged list of CRM customers, either the user's own (all, owned, or jointly followed) or
 * their subordinates', with filter and sort popups, search, nearby customers, and moving a
 * customer to an open sea by long press. Startup is a chain of calls: loadScoreIndexSwitch, then
 * loadCustomFields, then loadCustomerScenes, then reloadCustomers, and each step moves on even
 * when its request fails. Paging is shared between reloadCustomers, requestCustomerPage and
 * customerApiCallback through loadedCount, loadingInProgress and requestGeneration. The chosen
 * sort, and the scope for subordinates, are kept in per-account SharedPreferences, and EventBus
 * events update single rows or reload the list.
 */
package com.pelvara.app.oa.crm.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.controller.CrmFilterController;
import com.pelvara.app.oa.crm.controller.CrmSortController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.data.CustomerRepository;
import com.pelvara.app.oa.crm.dialog.MoveCustomerDialog;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCustomerScoreChanged;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.event.OnPreLoadCustomerEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.app.oa.crm.utils.SortUtils;
import com.pelvara.app.oa.crm.view.CustomerListView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as the refresh and load listener of its own swipe view: onRefresh restarts from the first
 * page and onLoad asks for the next page at the current offset.
 */
public class CustomerListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Intent key for the list type; a normal launch stores an int here, while a deep link stores a
     * string that onCreate compares with "sub".
     */
    public static final String TYPE = "type";
    /**
     * Picks the layout with the category selector and add button; TYPE_SUB picks the subordinate
     * layout, which has neither.
     */
    public static final int TYPE_MY = 0;
    public static final int TYPE_SUB = 1;

    /**
     * Selects which list endpoint requestCustomerPage calls; MODE_NONE matches none of its
     * branches and is also ignored by onEvent(OnMyCustomerChangedEvent).
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_MY_ALL = 1;
    public static final int MODE_MY = 2;
    public static final int MODE_MY_JOINT = 3;
    public static final int MODE_SUB = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CustomerType {
    }

    /**
     * Used both as the key of the scope filter and as the preferences key that stores the chosen
     * scope value.
     */
    public static final String SCOPE = "scope";
    /**
     * Preference keys for the last sort; onCreate falls back to "updatedAt" and "DESC" when they
     * are absent.
     */
    public static final String ORDER_FIELD = "orderField";
    public static final String ORDER_DIRECTION = "orderDirection";

    /**
     * Builds the launch intent; onCreate reads the type back with getIntExtra, defaulting to
     * TYPE_MY when the extra is absent.
     */
    public static Intent getIntent(Context context, @CustomerType int type) {
        Intent intent = new Intent(context, CustomerListActivity.class);
        intent.putExtra(CustomerListActivity.TYPE, type);
        return intent;
    }

    /**
     * Bound by ButterKnife.bind in onCreate, so each id here has to be present in whichever of the
     * two layouts setContentView chose.
     */
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.btn_filter)
    TextView mBtnFilter;
    @BindView(R.id.btn_nearby_customer)
    TextView mBtnNearbyCustomer;
    @BindView(R.id.btn_sort)
    TextView mBtnSort;
    @BindView(R.id.cover_layout)
    View mCoverLayout;
    @BindView(R.id.empty_view)
    View mEmptyView;

    /**
     * Anchor under which both the filter popup and the sort popup open.
     */
    @BindView(R.id.divider)
    View divider;

    /**
     * For TYPE_MY this view also anchors the CategorySelector and shows the name of the selected
     * mode.
     */
    @BindView(R.id.tv_text_with_icon)
    TextView title;
    /**
     * This is set only for TYPE_MY, in initViews, and stays null in the subordinate layout.
     */
    FloatingActionButton fabAddCustomer;
    /**
     * Fixed in onCreate from the intent; listMode starts from it in initViews and later changes
     * only through switchMode.
     */
    private int listType;
    private int listMode;

    private CrmFilterController filterController;
    private CrmSortController sortController;

    private Drawable filterIconDrawable;
    private Drawable activeFilterIconDrawable;

    private CustomerListView customerListView;
    /**
     * Filled by loadCustomFields from the pool rule response and merged into the filter list and
     * the sort options.
     */
    private ArrayList<CrmCustomFieldModel> customFieldModels = new ArrayList<>();
    private ArrayList<FieldRule> fieldRules = new ArrayList<>();
    /**
     * Start from preferences, are replaced by the sort listener or reset by restoreSortSelection,
     * and are copied into filterCondition before each page request.
     */
    private String orderField;
    private String orderDirection;
    /**
     * The preference file name includes the login account, so each account keeps its own sort and
     * scope.
     */
    private SharedPreferences orderPreferences;
    /**
     * Created in setupFilter; its filterList is replaced whenever the filter popup is confirmed.
     */
    private CrmFilterCondition filterCondition;
    /**
     * True while a request was started by the swipe view, so requestCustomerPage skips the loading
     * dialog; both page callbacks reset it.
     */
    private boolean pullRefreshing = false;
    /**
     * Set to false after a customer is moved to an open sea and back to true when the next page
     * response or a move failure arrives; while false, taps on rows are ignored.
     */
    private boolean detailClickEnabled = true;
    @BindView(R.id.anchor_for_customer)
    View anchorForCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A deep link carries the type as a string: "sub" gives TYPE_SUB, any other value, null
        // included, gives TYPE_MY.
        boolean isDepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDepLink) {
            String deepLinkType = getIntent().getStringExtra(TYPE);
            if ("sub".equals(deepLinkType)) {
                listType = TYPE_SUB;
            } else {
                listType = TYPE_MY;
            }
        } else {
            listType = getIntent().getIntExtra(TYPE, TYPE_MY);
        }

        // The layout must be set before ButterKnife.bind, which looks the bound views up in it.
        setContentView(listType == TYPE_MY ? R.layout.activity_customer_list : R.layout.activity_sub_customer_list);
        // Registered here and unregistered in onDestroy; the onEvent methods below receive the
        // posted events.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        orderPreferences = getSharedPreferences("order_for_customer_" + Account.getInstance().getLoginAccount(), MODE_PRIVATE);
        orderField = orderPreferences.getString(ORDER_FIELD, "updatedAt");
        orderDirection = orderPreferences.getString(ORDER_DIRECTION, "DESC");
        // The order matters. initViews sets listMode and finds the FAB, which initView
        // reads. setupFilter creates the controllers that loadScoreIndexSwitch and the click
        // handlers use.
        initViews();
        initView();
        setupFilter();
        loadScoreIndexSwitch();

        //添加客户水印
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when the toolbar has its height; before layout
                // getHeight returns 0 and the watermark offset would be just the 45 dp.
                SafeWaterMarkUtils.addWatermark(CustomerListActivity.this, toolbar.getHeight() + Utils.dpToPx(45.0F), 0);
            }
        });
    }

    /**
     * Sets up the toolbar and title per list type; for TYPE_MY it builds the three-way selector
     * whose ids 0, 1 and 2 are mapped to modes in onTypeChanged.
     */
    private void initViews() {
        initToolbar();
        if (listType == TYPE_MY) {
            PelvaraAgent.trackEvent("M00048");
            title.setVisibility(View.VISIBLE);
            fabAddCustomer = (FloatingActionButton) findViewById(R.id.fab);
            List<CategorySelector.CategoryItem> types = new ArrayList<>();
            types.add(new CategorySelector.CategoryItem(0, "我的客户"));
            types.add(new CategorySelector.CategoryItem(1, "我负责的客户"));
            types.add(new CategorySelector.CategoryItem(2, "我联合跟进的客户"));
            // Set before initView runs, since initEmptyViewText picks its hint from this value.
            listMode = MODE_MY_ALL;
            CategorySelector categorySelector = new CategorySelector(this, title, types, new CategorySelector.OnTypeChangedListener() {
                @Override
                public void onTypeChanged(int typeId, String typeName) {
                    title.setText(typeName);
                    // Each selection calls switchMode, which clears the filters and reloads; an id
                    // outside 0 to 2 changes only the title text.
                    if (typeId == 0) {
                        switchMode(MODE_MY_ALL);
                    } else if (typeId == 1) {
                        PelvaraAgent.trackTimedEvent("M10234");
                        switchMode(MODE_MY);
                    } else if (typeId == 2) {
                        PelvaraAgent.trackTimedEvent("M10235");
                        switchMode(MODE_MY_JOINT);
                    }
                }
            });
            // Shows the selector's initial choice so the title matches MODE_MY_ALL from the start.
            title.setText(categorySelector.getSelectedName());
        } else {
            PelvaraAgent.trackEvent("M00049");
            // The subordinate list has no selector, so its mode stays MODE_SUB for the activity's
            // life.
            setTitle("我下属的客户");
            listMode = MODE_SUB;
        }
    }

    /**
     * Wires the list, swipe view, buttons and row clicks; it needs listMode and fabAddCustomer
     * from initViews, while the click handlers read controllers that setupFilter creates later.
     */
    public void initView() {
        filterIconDrawable = getResources().getDrawable(R.drawable.icon_filter);
        // setCompoundDrawables draws a drawable with the bounds it already has, so each icon is
        // sized to 16 dp by 16 dp before use.
        filterIconDrawable.setBounds(0, 0, Utils.dpToPx(16.0F), Utils.dpToPx(16.0F));
        activeFilterIconDrawable = getResources().getDrawable(R.drawable.icon_filter_orange);
        activeFilterIconDrawable.setBounds(0, 0, Utils.dpToPx(16.0F), Utils.dpToPx(16.0F));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        initEmptyViewText();
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        // The view is told the current sort field here and again through setSort whenever the sort
        // changes.
        customerListView = new CustomerListView(this, mRecyclerView, orderField);
        if (fabAddCustomer != null) {
            fabAddCustomer.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    CrmPageUtils.openCustomer(CustomerListActivity.this);
                }
            });
        }

        mBtnFilter.setCompoundDrawables(filterIconDrawable, null, null, null);
        ((View) mBtnFilter.getParent()).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listMode == MODE_SUB) {
                    PelvaraAgent.trackTimedEvent("M10249");
                } else if (listMode == MODE_MY_ALL || listMode == MODE_MY || listMode == MODE_MY_JOINT) {
                    PelvaraAgent.trackTimedEvent("M10237");
                }
                // The popup is given the list from FilterUtils.copyFilters rather than
                // filterCondition.filterList itself; the condition's list is replaced only when
                // onConfirm hands back a new one.
                List<Filter> filterList = FilterUtils.copyFilters(filterCondition.filterList);
                filterController.updateFilters(filterList);
                filterController.show(divider);
                showCoverLayout();
                // The icon turns orange while the popup is open; the dismiss listener decides the
                // final color from whether any filter is set.
                mBtnFilter.setTextColor(getResources().getColor(R.color.crm_color_orange));
                mBtnFilter.setCompoundDrawables(activeFilterIconDrawable, null, null, null);
            }
        });
        ((View) mBtnSort.getParent()).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The sort button turns orange while open and its dismiss listener always resets
                // it to grey, unlike the filter button.
                Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_sort_orange);
                rightDrawable.setBounds(0, 0, Utils.dpToPx(16.0F), Utils.dpToPx(16.0F));
                mBtnSort.setCompoundDrawables(rightDrawable, null, null, null);
                mBtnSort.setTextColor(getResources().getColor(R.color.crm_color_orange));
                sortController.showWindow(divider);
                showCoverLayout();
            }
        });

        customerListView.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!detailClickEnabled)
                    return;

                PelvaraAgent.trackTimedEvent("M10242");
                // Only the clicked position and 0 are passed on to the detail screen.
                Intent intent = CustomerDetailListActivity.buildIntent(CustomerListActivity.this, position, 0);
                startActivity(intent);
            }
        });

        customerListView.setOnItemLongClickListener(new RecyclerViewOnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // The position indexes the same list that customerListView renders.
                CustomerModel customerModel = customerListView.getCustomers().get(position);
                // The permission comes from the row's operation strings; without it, the toast is
                // shown only outside MODE_SUB, and subordinate rows ignore the press silently.
                if (customerModel.getOperations().contains("CUSTOMER_PUT_OPENSEA")) {
                    putCustomerIntoOpenSea(customerModel);
                } else if (listMode != CustomerListActivity.MODE_SUB) {
                    Toast.makeText(CustomerListActivity.this, R.string.crm_no_permission_put_customer_opensea, Toast.LENGTH_SHORT).show();
                }
                // Returns true in every case, so the long press is consumed.
                return true;
            }
        });

        ((View) mBtnNearbyCustomer.getParent()).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The nearby screen gets the current listMode, so it knows which set of customers
                // is being viewed.
                Intent intent = NearbyCustomerListActivity.buildIntent(CustomerListActivity.this, listMode);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the available open seas first; with none the user gets a message, otherwise the move
     * dialog opens with them and, after a successful move, the list reloads after a short delay.
     */
    private void putCustomerIntoOpenSea(final CustomerModel customerModel) {
        showLoading();
        OpenSeaApiController.getOpenSeaResources(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... results) {
                dismissLoading();
                // results[0] is taken as a raw ArrayList and handed to the dialog unchanged.
                ArrayList resources = (ArrayList) results[0];
                if (resources.isEmpty()) {
                    Toast.makeText(CustomerListActivity.this, "您暂时没有可用的公海，所以您无法将自己的客户放到公海，请找公司的CRM管理员确认", Toast.LENGTH_SHORT).show();
                } else {
                    MoveCustomerDialog moveCustomerDialog = new MoveCustomerDialog(CustomerListActivity.this, customerModel, resources);
                    PelvaraAgent.trackTimedEvent("M10239");
                    moveCustomerDialog.show();
                    moveCustomerDialog.setCallback(new MoveCustomerDialog.MoveCustomerCallback() {
                        @Override
                        public void onSuccess() {
                            // Row taps stay off until the delayed reload answers, because
                            // customerApiCallback sets the flag back to true.
                            detailClickEnabled = false;
                            App.showToast("放入公海成功");
                            App.runAfterShortDelay(new Runnable() {
                                @Override
                                public void run() {
                                    reloadCustomers();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            // A failed move turns row taps back on at once, since no reload
                            // follows.
                            detailClickEnabled = true;
                        }
                    });
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                Toast.makeText(CustomerListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the filter condition and both popup controllers; the sort list is completed later by
     * loadScoreIndexSwitch and loadCustomFields.
     */
    private void setupFilter() {
        // The initial condition holds the default customer filters and the order read from
        // preferences.
        filterCondition = new CrmFilterCondition(FilterUtils.buildCustomerFilters(), orderField, orderDirection);
        filterController = new CrmFilterController(this, filterCondition.filterList);
        filterController.setOnConfirmListener(new CrmFilterController.OnConfirmListener() {
            @Override
            public void onConfirm(List<Filter> filterList) {
                // For subordinates, the scope value from the first filter whose key is SCOPE is
                // saved, and loadCustomerScenes puts it back on the next launch.
                filterCondition.filterList = filterList;
                if (listType == TYPE_SUB) {
                    for (Filter filter : filterCondition.filterList) {
                        if (TextUtils.equals(filter.key, SCOPE)) {
                            orderPreferences.edit().putString(SCOPE, filter.value).apply();//保存已经选择的即可
                            break;
                        }
                    }
                }
                // Any confirmed change restarts paging from offset 0.
                reloadCustomers();
            }
        });
        filterController.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCoverLayout();
                // The button goes back to grey only when every filter is empty; any remaining
                // value keeps it orange.
                if (FilterUtils.isAllEmpty(filterCondition.filterList)) {
                    mBtnFilter.setTextColor(getResources().getColor(R.color.color_666666));
                    mBtnFilter.setCompoundDrawables(filterIconDrawable, null, null, null);
                } else {
                    mBtnFilter.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    mBtnFilter.setCompoundDrawables(activeFilterIconDrawable, null, null, null);
                }
            }
        });

        //显示筛选项：负责范围
        if (listType == TYPE_SUB) {
            // The scope filter is offered only in the subordinate list.
            FilterUtils.showFilter(filterCondition.filterList, SCOPE);
        } else {
            FilterUtils.hideFilter(filterCondition.filterList, SCOPE);
        }

        // Starts with the built-in customer sort options and the persisted order; custom field
        // sorts are added in loadCustomFields.
        sortController = new CrmSortController(this, SortUtils.getCustomerSortOptions(), orderField, orderDirection);
        sortController.setOnSortListener(new CrmSortController.OnSortListener() {
            @Override
            public void onSortSelected(Sort sort, String orderDirection) {
                if (listMode == CustomerListActivity.MODE_SUB) {
                    PelvaraAgent.trackTimedEvent("M10250");
                } else if (listMode == CustomerListActivity.MODE_MY_ALL || listMode == CustomerListActivity.MODE_MY || listMode == CustomerListActivity.MODE_MY_JOINT) {
                    PelvaraAgent.trackTimedEvent("M10238");
                }
                mBtnSort.setText(sort.title);
                // The field comes from the chosen Sort and the direction from the listener
                // argument, which shadows the field and so needs the qualified name.
                orderField = sort.orderType;
                CustomerListActivity.this.orderDirection = orderDirection;
                // Both keys are saved, so the next launch starts with this sort.
                orderPreferences.edit().putString(ORDER_FIELD, orderField).apply();
                orderPreferences.edit().putString(ORDER_DIRECTION, orderDirection).apply();
                customerListView.setSort(orderField);
                reloadCustomers();
            }
        });
        sortController.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCoverLayout();
                Drawable iconSort = getResources().getDrawable(R.drawable.icon_sort);
                iconSort.setBounds(0, 0, Utils.dpToPx(16.0F), Utils.dpToPx(16.0F));
                mBtnSort.setCompoundDrawables(iconSort, null, null, null);
                mBtnSort.setTextColor(getResources().getColor(R.color.color_666666));
            }
        });
    }

    /**
     * Clears every filter in the shared condition before reloading, so a new mode never carries
     * the previous mode's filters; the sort is kept.
     */
    public void switchMode(int mode) {
        FilterUtils.clearAll(filterCondition.filterList);
        this.listMode = mode;
        reloadCustomers();
    }

    /**
     * loadingInProgress allows one page request at a time, loadedCount is the offset of the next
     * page, and requestGeneration marks responses from before the last reload as stale.
     */
    private boolean loadingInProgress;
    private int loadedCount;
    private int requestGeneration;
    /**
     * Keeps the latest hide animation so showCoverLayout can cancel it.
     */
    private ObjectAnimator coverHideAnimator;

    /**
     * Restarts paging: the offset goes to 0, the generation is bumped and the in-flight flag is
     * cleared so a new request can start at once. Example: with generation 3 and a request at
     * offset 40 in flight, a reload sets generation 4 and asks for offset 0; when the old reply
     * arrives, 3 is not 4, so it is dropped.
     */
    private void reloadCustomers() {
        synchronized (this) {
            loadedCount = 0;
            requestGeneration++;
            loadingInProgress = false;
            customerListView.clear();
            // Resets the swipe view to state 1, the same state a non-empty page sets; state 2
            // follows an empty later page and state 4 an error.
            mSwipeRefreshView.setState(1);
            requestCustomerPage();
        }
    }

    /**
     * Second step of startup: results[0] is the custom field JSON, results[1] the field rules,
     * results[2] and results[3] the deal and comment flags; then loadCustomerScenes runs.
     */
    private void loadCustomFields() {
        showLoading();
        CustomerApiController.getCustomerPoolRule(this, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... results) {
                dismissLoading();
                JSONArray customFields = (JSONArray) results[0];
                // The JSON array is parsed again from its text form, with an empty second
                // argument.
                customFieldModels = CrmCustomFieldController.parseCustomFields(String.valueOf(customFields), "");
                FilterUtils.appendCustomFields(filterCondition.filterList, customFieldModels);

                List<Sort> customSorts = CrmCustomFieldController.buildSortList(customFieldModels);
                sortController.addSorts(customSorts);
                // Casting to Integer and then unboxing into int needs these entries to be non-null
                // Integers.
                int hideDealPermission = (Integer) results[2];
                int hideCommentPermission = (Integer) results[3];
                // A flag of 1 shows the sort; 0 hides the matching field below. Example: deal 1
                // and comment 0 show only the fallAtDeal sort, give fallAtDeal hidden 0 and
                // fallAtComment hidden 1, and bindAt hidden 0, since bindAt is hidden only when
                // both flags are 0.
                if (hideDealPermission == 1)
                    sortController.showSort("fallAtDeal");
                if (hideCommentPermission == 1)
                    sortController.showSort("fallAtComment");
                // Runs after the sort list has changed, so a saved field that is no longer offered
                // falls back before selectSort is applied.
                restoreSortSelection();

                sortController.selectSort(orderField, orderDirection);

                List<FieldRule> fList = (List<FieldRule>) results[1];

                // Cleared first so that repeat calls replace the rules instead of adding to them.
                fieldRules.clear();
                fieldRules.addAll(fList);
                fieldRules.add(buildFieldRule("fallAtDeal", hideDealPermission == 0));
                fieldRules.add(buildFieldRule("fallAtComment", hideCommentPermission == 0));
                fieldRules.add(buildFieldRule("bindAt", hideDealPermission == 0 && hideCommentPermission == 0));
                FilterUtils.applyFieldRules(filterCondition.filterList, fieldRules);

                // Only the first rule for "name" counts: a non-empty label renames that sort, and
                // the sort button as well when the list is sorted by name.
                for (FieldRule fieldRule : fList) {
                    if (TextUtils.equals(fieldRule.field, "name")) {
                        if (!TextUtils.isEmpty(fieldRule.fieldName)) {
                            sortController.updateSortTitle("name", fieldRule.fieldName);
                            if (TextUtils.equals(orderField, "name")) {
                                mBtnSort.setText(fieldRule.fieldName);
                            }
                        }
                        break;
                    }
                }
                loadCustomerScenes();
            }

            // On error the built-in sorts are still checked against the saved order, and the chain
            // still continues to loadCustomerScenes.
            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(CustomerListActivity.this, msg, Toast.LENGTH_SHORT).show();
                restoreSortSelection();
                sortController.selectSort(orderField, orderDirection);
                loadCustomerScenes();
            }
        });
    }

    /**
     * Scans the sorts for the first whose orderType equals orderField and whose visibility is 0,
     * and shows its title. If the last entry is reached without a match, the order resets to
     * updatedAt DESC and is saved. Example: a saved "customerScore" that loadScoreIndexSwitch hid
     * falls back this way. With an empty list the loop never runs and nothing changes.
     */
    private void restoreSortSelection() {
        List<Sort> sorts = sortController.getSorts();
        int len = sorts.size();
        for (int i = 0; i < len; i++) {
            Sort sort = sorts.get(i);
            if (TextUtils.equals(sort.orderType, orderField) && sort.visibility == 0) {
                mBtnSort.setText(sort.title);
                break;
            } else if (i == len - 1) {
                orderField = "updatedAt";
                orderDirection = "DESC";
                mBtnSort.setText("更新时间");
                orderPreferences.edit().putString(ORDER_FIELD, orderField).apply();
                orderPreferences.edit().putString(ORDER_DIRECTION, orderDirection).apply();
                customerListView.setSort(orderField);
            }
        }

    }

    /**
     * Stores the boolean as 1 for hidden and 0 for shown, the form FieldRule uses.
     */
    private FieldRule buildFieldRule(String field, boolean hidden) {
        FieldRule fieldRule = new FieldRule();
        fieldRule.field = field;
        fieldRule.hidden = hidden ? 1 : 0;
        return fieldRule;
    }

    /**
     * Only one page request may be outstanding: calls made while one is in flight return here and
     * are dropped, not queued. The flag is cleared in customerApiCallback, on success or on
     * error, or by reloadCustomers, after which responses to earlier requests are ignored.
     */
    private void requestCustomerPage() {
        if (loadingInProgress) {
            return;
        }
        loadingInProgress = true;
        // Captured per request and compared again when the reply arrives.
        final int generation = requestGeneration;
        CustomerApiController.CustomerApiCallback callback = new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... results) {
                if (generation == requestGeneration) customerApiCallback.onSuccess(results);
            }

            @Override
            public void onError(String msg) {
                if (generation == requestGeneration) customerApiCallback.onError(msg);
            }
        };
        // Pull requests already show the swipe indicator, so the dialog is skipped for them.
        if (!pullRefreshing) {
            showLoading();
        }
        // Copied here so each request carries the current sort, even after a sort change since the
        // last page.
        filterCondition.orderField = orderField;
        filterCondition.orderDirection = orderDirection;

        // Pages are 20 rows starting at loadedCount; after two full pages loadedCount is 40, so
        // the next request starts at offset 40.
        if (listMode == MODE_MY_ALL) {
            CustomerApiController.listAllCustomers(this, filterCondition, loadedCount, 20, callback);
        } else if (listMode == MODE_MY) {
            CustomerApiController.listOwnedCustomers(this, filterCondition, loadedCount, 20, callback);
        } else if (listMode == MODE_MY_JOINT) {
            CustomerApiController.listJointCustomers(this, filterCondition, loadedCount, 20, callback);
        } else if (listMode == MODE_SUB) {
            CustomerApiController.listSubordinateCustomers(this, filterCondition, loadedCount, 20, callback);
        }
    }


    /**
     * Shared page handler, reached only through the generation check in requestCustomerPage.
     */
    private CustomerApiController.CustomerApiCallback customerApiCallback = new CustomerApiController.CustomerApiCallback() {
        @Override
        public void onSuccess(Object... results) {
            dismissLoading();

            mSwipeRefreshView.setRefreshing(false);
            pullRefreshing = false;

            List<CustomerModel> list = (List<CustomerModel>) results[0];

            // An offset of 0 means the first page after a reload, so the rows replace the list;
            // the guide opens only for TYPE_MY when that page has rows.
            if (loadedCount == 0) {
                customerListView.setCustomers(list);
                if (listType == TYPE_MY && !list.isEmpty())
                    showUserGuideWindow();
                mSwipeRefreshView.setState(1);
            } else {
                customerListView.addCustomers(list);
                // On later pages an empty result sets state 2, which the first page never does.
                if (list.isEmpty()) {
                    mSwipeRefreshView.setState(2);
                } else {
                    mSwipeRefreshView.setState(1);
                }
            }
            // Slot flags are cleared only when new rows came in, and the repository always
            // receives the full list.
            if (!list.isEmpty()) {
                CustomerRepository.getInstance().clearSlotFlags();
            }
            CustomerRepository.getInstance().setCustomers(customerListView.getCustomers());
            // The offset moves by the rows actually received, so 20 rows and then 7 give an offset
            // of 27.
            loadedCount += list.size();
            updateEmptyViewVisibility();
            // Cleared last, after the offset has moved, so the next request asks for the right
            // page.
            loadingInProgress = false;
            detailClickEnabled = true;
        }

        @Override
        public void onError(String msg) {
            dismissLoading();
            mSwipeRefreshView.setRefreshing(false);
            mSwipeRefreshView.setState(4);
            pullRefreshing = false;
            App.showToast(msg);
            loadingInProgress = false;
            detailClickEnabled = true;
        }
    };

    /**
     * First step of startup: a flag of 1 shows the deal index column and the customerScore sort;
     * any other value, or a failure, hides both, and loadCustomFields runs either way.
     */
    private void loadScoreIndexSwitch() {
        showLoading();
        TourcApiController.getTourcPackage(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... results) {
                dismissLoading();
                int scoreIndexSwitchFlag = (Integer) results[0];
                if (scoreIndexSwitchFlag == 1) {
                    customerListView.showDealIndex(true);
                    sortController.showSort("customerScore");
                } else {
                    customerListView.showDealIndex(false);
                    sortController.hideSort("customerScore");
                }
                loadCustomFields();
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                Toast.makeText(CustomerListActivity.this, msg, Toast.LENGTH_SHORT).show();
                customerListView.showDealIndex(false);
                sortController.hideSort("customerScore");
                loadCustomFields();
            }
        });
    }

    /**
     * Last step before the first list load: from the first 20 scenes it applies the first with
     * isDefault 1, restores the saved scope for subordinates, colors the filter button, then
     * reloads.
     */
    private void loadCustomerScenes() {
        showLoading();
        CustomerApiController.getCustomerScenes(this, 0, 20, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... objects) {
                dismissDialog();
                List<CustomerSceneModel> list = (List<CustomerSceneModel>) objects[0];
                if (ArrayUtils.isNotEmpty(list)) {
                    for (CustomerSceneModel model : list) {
                        if (model.isDefault == 1) {
                            FilterUtils.applyScene(filterCondition.filterList, model);
                            break;
                        }
                    }
                }
                if (listType == TYPE_SUB) {
                    // The stored scope, or an empty string when none was saved, is applied after
                    // the default scene.
                    FilterUtils.setScope(filterCondition.filterList, orderPreferences.getString(SCOPE, ""));
                }
                if (filterCondition != null && !FilterUtils.isAllEmpty(filterCondition.filterList)) {
                    mBtnFilter.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    mBtnFilter.setCompoundDrawables(activeFilterIconDrawable, null, null, null);
                } else {
                    mBtnFilter.setTextColor(getResources().getColor(R.color.color_666666));
                    mBtnFilter.setCompoundDrawables(filterIconDrawable, null, null, null);
                }
                // The first page request of the activity is made here or in onError below.
                reloadCustomers();
            }

            @Override
            public void onError(String msg) {
                dismissDialog();
                Toast.makeText(CustomerListActivity.this, msg, Toast.LENGTH_SHORT).show();
                if (listType == TYPE_SUB) {
                    if (filterCondition != null)
                        FilterUtils.setScope(filterCondition.filterList, orderPreferences.getString(SCOPE, ""));
                }
                reloadCustomers();
            }
        });
    }

    /**
     * Fades the cover in behind an open popup, first cancelling a running fade-out.
     */
    private void showCoverLayout() {
        if (coverHideAnimator != null) {
            // Cancelling also runs the hide listener's onAnimationEnd, which sets GONE, so making
            // the cover visible has to come after this call.
            coverHideAnimator.cancel();
        }
        mCoverLayout.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 0f, 1f);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * Fades out over 300 ms and sets GONE only when the fade ends, so the cover stays drawn while
     * it fades.
     */
    private void hideCoverLayout() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 1f, 0f);
        coverHideAnimator = objectAnimator;
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCoverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * This reads listMode once, so it must run after initViews has set it.
     */
    private void initEmptyViewText() {
        ((ImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_customer);
        // This local shadows the title field within the method.
        TextView title = ((TextView) mEmptyView.findViewById(R.id.tv_empty_title));
        title.setText("暂无客户");
        TextView hint = ((TextView) mEmptyView.findViewById(R.id.tv_empty_hint));
        // The hint is chosen once; when switchMode later changes listMode, the hint set here
        // stays.
        if (listMode == MODE_MY || listMode == MODE_MY_ALL) {
            hint.setText("你还没有客户,快去右下角添加吧~");
        } else if (listMode == MODE_MY_JOINT) {
            hint.setText("你还没有联合跟进的客户哦~");
        } else if (listMode == MODE_SUB) {
            hint.setText("你还没有下属的客户哦~");
        } else {
            hint.setVisibility(View.GONE);
        }
    }

    /**
     * Called after each successful page, so the empty view follows whatever rows the view holds.
     */
    private void updateEmptyViewVisibility() {
        if (customerListView.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shown under the "guide_for_crm_customer_list" key, pointing at anchorForCustomer.
     */
    private void showUserGuideWindow() {
        new UserGuideWindow.Builder(this, "guide_for_crm_customer_list")
                .add(anchorForCustomer, 1, getString(R.string.guide_for_crm_customer_list))
                .build()
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setIcon(R.drawable.icon_crm_search);
        item.setTitle("搜索客户");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search gets the current listMode, as the nearby screen does.
        if (item.getItemId() == R.id.iv_right) {
            if (listMode == MODE_SUB) {
                PelvaraAgent.trackTimedEvent("M10248");
            } else if (listMode == MODE_MY_ALL || listMode == MODE_MY || listMode == MODE_MY_JOINT) {
                PelvaraAgent.trackTimedEvent("M10236");
            }

            Intent intent = CustomerSearchActivity.buildIntent(this, listMode);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ignored in MODE_SUB and MODE_NONE. With a model, the row with the same id is replaced by it
     * after operations, owner, timestamps and fall dates are copied over from the old row; no
     * match changes nothing. A null model reloads the whole list.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        if (listMode == CustomerListActivity.MODE_SUB || listMode == CustomerListActivity.MODE_NONE) {
            return;
        }
        if (event.customerModel != null) {
            List<CustomerModel> customerModels = customerListView.getCustomers();
            int len = customerModels.size();
            for (int i = 0; i < len; i++) {
                CustomerModel customerModel = customerModels.get(i);
                if (event.customerModel.getId() == customerModel.getId()) {
                    event.customerModel.setOperations(customerModel.getOperations());
                    event.customerModel.setOwnerInfo(customerModel.getOwnerInfo());
                    event.customerModel.followupAt = customerModel.followupAt;
                    event.customerModel.createdAt = customerModel.createdAt;
                    event.customerModel.updatedAt = customerModel.updatedAt;
                    event.customerModel.fallAtDeal = customerModel.fallAtDeal;
                    event.customerModel.fallAtComment = customerModel.fallAtComment;
                    customerModels.set(i, event.customerModel);
                    customerListView.getAdapter().notifyItemChanged(i);
                    return;
                }
            }
        } else {
            reloadCustomers();
        }
    }

    /**
     * Only events of type 1 reload, and only in MODE_MY or MODE_MY_ALL; the joint list is not
     * reloaded.
     */
    public void onEvent(OnCreateEvent<CustomerModel> event) {
        if (event.type == 1 && (listMode == MODE_MY || listMode == MODE_MY_ALL)) {
            reloadCustomers();
        }
    }

    /**
     * Delivered on the main thread; the plain onEvent handlers run on whichever thread posted the
     * event.
     */
    public void onEventMainThread(OnOwnerChangedEvent event) {
        reloadCustomers();
    }

    /**
     * Asks for the next page at the current offset; it is dropped while another request is in
     * flight.
     */
    public void onEvent(OnPreLoadCustomerEvent event) {
        requestCustomerPage();
    }

    /**
     * Updates the score of the first row with the same id in place and refreshes only that row.
     */
    public void onEvent(OnCustomerScoreChanged onCustomerScoreChanged) {
        List<CustomerModel> customerModels = customerListView.getCustomers();
        int len = customerModels.size();
        for (int i = 0; i < len; i++) {
            CustomerModel customerModel = customerModels.get(i);
            if (customerModels.get(i).getId() == onCustomerScoreChanged.customerId) {
                customerModel.customerScore = onCustomerScoreChanged.customerScore;
                customerListView.getAdapter().notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onLoad() {
        pullRefreshing = true;
        requestCustomerPage();
    }

    @Override
    public void onRefresh() {
        pullRefreshing = true;
        reloadCustomers();
    }

    @Override
    public void onDestroy() {
        // Unregisters the filter controller and the EventBus subscription before the activity is
        // torn down.
        filterController.unregister();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
