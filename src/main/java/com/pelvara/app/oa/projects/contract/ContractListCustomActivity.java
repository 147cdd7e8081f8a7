/*
 * Shows a contract list in a hosted fragment, with sort tabs, a search menu, a filter popup built
 * from field definitions fetched from the server, and a totals popup. onCreate binds the views,
 * registers with the event bus, stores the view type in ContractConstant.count, and then wires the
 * listeners, fragment, field loading and tabs, in that order. Sort taps and search queries edit
 * one shared requestModel and ask the fragment to refresh. Confirming the filter popup builds a
 * fresh model instead. Totals arrive as OnContractTotalEvent and are shown when the total bar is
 * tapped.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.utils.ContractConstant;
import com.pelvara.app.oa.projects.contract.dialog.ContractTotalPop;
import com.pelvara.app.oa.projects.contract.fragment.ContractBaseListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractListCustomFragment;
import com.pelvara.app.oa.projects.contract.model.ContractFilterModel;
import com.pelvara.app.oa.projects.contract.model.ContractRequestFilterModel;
import com.pelvara.app.oa.projects.contract.model.ContractTotal;
import com.pelvara.app.oa.projects.contract.model.CustomFieldsBean;
import com.pelvara.app.oa.projects.contract.model.OptionsBean;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.app.oa.projects.data.ContractFilterController;
import com.pelvara.app.oa.projects.event.OnContractTotalEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses can change the list fragment, the floating button and the search menu by overriding
 * createListFragment, isFabEnabled and hasSearchMenu.
 */
public class ContractListCustomActivity extends ContractBaseActivity {
    @BindView(R.id.tab_bar)
    public ContractTabOptionView mContractTabOptionView;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    /**
     * Set in createListFragment during initFragment, and used by every refresh; it is null before
     * initListeners runs.
     */
    protected ContractBaseListFragment listFragment;
    /**
     * Shared by the two sort callbacks and the search menu, so a name search keeps the current
     * sort and a sort keeps the current name; applyFilters does not read it.
     */
    private ContractRequestFilterModel requestModel = new ContractRequestFilterModel();
    /**
     * Holds the displayable fields returned by the server, minus remark, supplierType and spec; it
     * stays empty until loadCustomFields succeeds.
     */
    List<CustomFieldsBean> customFields = new ArrayList<>();

    /**
     * No viewType extra is added, so initData selects count 0.
     */
    public static void startAction(Context context) {
        context.startActivity(new Intent(context, ContractListCustomActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_list_activity);
        // Binding must come before initListeners, which reads fab and mContractTabOptionView.
        ButterKnife.bind(this);
        // Registration lets onEvent receive totals; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initData();
        setSelfTitle();
        initListeners();
    }


    /**
     * The list shows my contracts (viewType "1", the default) or my subordinates' ("2"); the
     * choice is kept in ContractConstant.count for the requests.
     */
    private void initData() {
        String viewType = getIntent().getStringExtra("viewType");
        // For example, "2" gives 1, while a missing extra or any other value gives 0.
        ContractConstant.count = "2".equals(viewType) ? 1 : 0;
    }

    public void setSelfTitle() {
        setTitle(getString(R.string.contract_list_title));
    }

    private void initListeners() {
        fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ContractTypeActivity.toContractType(ContractListCustomActivity.this, false);
            }
        });
        fab.setVisibility(isFabEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.linear_total).setVisibility(View.VISIBLE);
        findViewById(R.id.linear_total).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTotalPop();
            }
        });
        // The fragment is created before the tab listener is set, because the tab callbacks call
        // listFragment directly.
        initFragment();
        // The request is asynchronous, so customFields may still be empty when the user first
        // opens the filter.
        loadCustomFields();
        initTabOptionView();

    }

    /**
     * Stays null until the first OnContractTotalEvent arrives; showTotalPop passes whatever value
     * is current.
     */
    private ContractTotal total;
    /**
     * The greenrobot EventBus delivers events to methods named onEvent. A null event is ignored
     * and keeps the last total.
     */
    public void onEvent(OnContractTotalEvent event) {
        if (event != null) {
            total = event.getTotal();
        }
    }
    private void showTotalPop() {
        ContractTotalPop pop = new ContractTotalPop(this, total);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void loadCustomFields() {
        // On success the field list is rebuilt; on error only a toast is shown, and the earlier
        // list is kept.
        PelvaraRestClient.getRequest("api/project/contract/custom/query/order/field_v2")
                .enqueue(new WbgResponseCallback<WbgResponse<ContractFilterModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractFilterModel> response) {
                        if (response.data != null) {
                            if (!CollectionUtils.isNullOrEmptyList(response.data.customFields)) {
                                // The list is cleared only when the response carries at least one
                                // field, so an empty or null response leaves the previous fields
                                // in place.
                                customFields.clear();
                                for (CustomFieldsBean field : response.data.customFields) {
                                    if (TextUtils.equals("remark", field.getFieldId()) || TextUtils.equals
                                            ("supplierType",
                                                    field.getFieldId()) || TextUtils.equals("spec",
                                            field.getFieldId())) {
                                        continue;
                                    }
                                    if (field.isDisplay()) {
                                        customFields.add(field);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        showToast(errorMsg);
                    }
                });
    }

    protected void initTabOptionView() {
        mContractTabOptionView.setOnTabItemListener(new ContractTabOptionView.OnTabItemListener() {
            @Override
            public void onSignDateSort(int signDateSort) {
                // For example, a tab value of 1 becomes "1", and amountSort is cleared, so only
                // one sort is sent at a time.
                requestModel.signTimeSort = String.valueOf(signDateSort);
                requestModel.amountSort = null;
                listFragment.refreshByFilter(1, requestModel);
            }

            @Override
            public void onAmountSort(int amountSort) {
                requestModel.amountSort = String.valueOf(amountSort);
                requestModel.signTimeSort = null;
                listFragment.refreshByFilter(1, requestModel);
            }

            @Override
            public void onSearchClick() {
                // The tab's search action opens the filter popup, not the toolbar search.
                showFilterPop();
            }
        });
    }


    /**
     * Created on the first showFilterPop that has fields, then reused and refreshed with
     * updateFields.
     */
    private ContractFilterController filterController;

    private void showFilterPop() {
        // With no fields yet, a reload is started and nothing is shown; the user must tap again
        // once the load has finished.
        if (customFields.isEmpty()) {
            loadCustomFields();
            return;
        }
        if (filterController == null) {
            filterController = new ContractFilterController(this, customFields);
            filterController.setOnConfirmListener(new ContractFilterController.OnConfirmListener() {
                @Override
                public void onConfirm(List<CustomFieldsBean> fields) {
                    applyFilters(fields);
                }
            });
            filterController.setDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findViewById(R.id.cover_layout).setVisibility(View.GONE);
                }
            });
        } else {
            filterController.updateFields(customFields);
        }
        // The cover is shown under the popup and hidden again by the dismiss listener set above.
        findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
        filterController.showFilter(findViewById(R.id.tab_bar));
    }

    /**
     * Builds a new request model only from the confirmed fields, so the sort order and name search
     * held in requestModel are not sent with it.
     */
    private void applyFilters(List<CustomFieldsBean> fields) {
        ContractRequestFilterModel model = new ContractRequestFilterModel();
        for (CustomFieldsBean field : fields) {
            String type = field.getType();
            // A switch on a String throws NullPointerException for a null type, so every confirmed
            // field is expected to carry a type.
            switch (type) {
                case "SYSTEM":
                case "NO_SAVE_FIELD":
                    // Each field id is checked separately against the model properties; some map
                    // under other names, such as signDate to signTimeStart and dueDate to
                    // signTimeFinish.
                    if (TextUtils.equals("name", field.getFieldId())) {
                        model.name = field.value;
                    }
                    if (TextUtils.equals("amount", field.getFieldId())) {
                        model.amount = field.value;
                    }
                    if (TextUtils.equals("number", field.getFieldId())) {
                        model.number = field.value;
                    }
                    if (TextUtils.equals("projectId", field.getFieldId())) {
                        model.projectId = field.value;
                    }
                    if (TextUtils.equals("signPsn", field.getFieldId())) {
                        if (!TextUtils.isEmpty(field.value)) {
                            model.signPsn = new ArrayList<>();
                            // For example, "a,b" becomes ["a","b"]; an empty value leaves signPsn
                            // unset.
                            String[] signPsns = field.value.split(",");
                            model.signPsn.addAll(Arrays.asList(signPsns));
                        }
                    }
                    if (TextUtils.equals("signDate", field.getFieldId())) {
                        model.signTimeStart = field.value;
                    }
                    if (TextUtils.equals("dueDate", field.getFieldId())) {
                        model.signTimeFinish = field.value;
                    }
                    if (TextUtils.equals("type", field.getFieldId())) {
                        model.type = field.value;
                    }
                    if (TextUtils.equals("customSigner", field.getFieldId())) {
                        model.customSigner = field.value;
                    }
                    if (TextUtils.equals("invoiceAmount", field.getFieldId())) {
                        model.invoiceReceivables = field.value;
                    }
                    if (TextUtils.equals("finishInvoiceAmount", field.getFieldId())) {
                        model.invoiceReceived = field.value;
                    }
                    if (TextUtils.equals("approvalState", field.getFieldId())) {
                        if (!CollectionUtils.isNullOrEmptyList(field.selectedItems)) {
                            model.status = new ArrayList<>();
                            for (OptionsBean option : field.selectedItems) {
                                // Option ids are parsed as integers; a non-numeric id throws
                                // NumberFormatException.
                                model.status.add(Integer.valueOf(option.getId()));
                            }
                        }
                    }
                    if (TextUtils.equals("contractType", field.getFieldId())) {
                        if (!CollectionUtils.isNullOrEmptyList(field.selectedItems)) {
                            // Each selected option overwrites the previous one, so with two
                            // options selected the second option's contract type is the one sent.
                            for (OptionsBean option : field.selectedItems) {
                                model.contractType = option.getContractType();
                            }
                        }
                    }
                    if (TextUtils.equals("paymentAmount", field.getFieldId())) {
                        model.payReceiveReceived = field.value;
                    }
                    if (TextUtils.equals("noPaymentAmount", field.getFieldId())) {
                        model.noPaymentAmount = field.value;
                    }
                    if (TextUtils.equals("supplierId", field.getFieldId())) {
                        if (!TextUtils.isEmpty(field.value)) {
                            model.supplierIds = new ArrayList<>();
                            String[] supplierIds = field.value.split(",");
                            model.supplierIds.addAll(Arrays.asList(supplierIds));
                        }
                    }
                    if (TextUtils.equals("principal", field.getFieldId())) {
                        if (!TextUtils.isEmpty(field.value)) {
                            model.principalIds = new ArrayList<>();
                            String[] principalIds = field.value.split(",");
                            model.principalIds.addAll(Arrays.asList(principalIds));
                        }
                    }
                    break;
                case "CUSTOM":
                    // Custom fields without a desc are dropped from the request.
                    if (!TextUtils.isEmpty(field.desc)) {
                        // field types 4 and 5 carry their values as selected options
                        if (4 == field.getFieldType() || 5 == field.getFieldType()) {
                            if (!CollectionUtils.isNullOrEmptyList(field.selectedItems)) {
                                // For these types, valueList is replaced with the names of the
                                // selected options before the field object itself is added to
                                // customField.
                                field.valueList = new ArrayList<>();
                                for (OptionsBean option : field.selectedItems) {
                                    field.valueList.add(option.getName());
                                }
                            }
                        }
                        model.customField.add(field);
                    }
                    break;
                default:
                    break;
            }
        }
        // Filter results refresh with mode 2, as the search does; the sort tabs use mode 1.
        listFragment.refreshByFilter(2, model);
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // listFragment must be set by the createListFragment hook before the replace transaction.
        createListFragment();
        fm.beginTransaction()
                .replace(R.id.fragment_container, listFragment)
                .commit();
    }

    protected void createListFragment() {
        listFragment = new ContractListCustomFragment();
        // The screen's intent extras, including viewType, are passed on to the fragment as its
        // arguments.
        listFragment.setArguments(getIntent().getExtras());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The filter popup starts pickers whose results come back here, so they are forwarded to
        // the controller first.
        if (filterController != null) {
            filterController.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (hasSearchMenu()) {
            getMenuInflater().inflate(R.menu.menu_contract, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (hasSearchMenu()) {
            MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            if (searchMenuItem == null) {
                // Returning false when the search item is missing keeps the menu from being shown.
                return false;
            }
            searchMenuItem.setVisible(true);
            // Expanding the search hides the right tab, shows the overlay and hides the floating
            // button; collapsing reverses this and reloads without a name.
            MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem menuItem) {
                            mContractTabOptionView.isHideRightTab(true);
                            findViewById(R.id.bg_layout).setVisibility(View.VISIBLE);
                            fab.setVisibility(View.GONE);
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                            mContractTabOptionView.isHideRightTab(false);
                            findViewById(R.id.bg_layout).setVisibility(View.GONE);
                            if (isFabEnabled()) {
                                fab.setVisibility(View.VISIBLE);
                            }
                            // Only the name is cleared, so the active sort stays in the refresh.
                            requestModel.name = null;
                            listFragment.refreshByFilter(2, requestModel);
                            return true;
                        }
                    });
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            ((SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text)).setHint("搜索...");
            hideSearchPlateBackground(searchView);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The query goes into the shared model, so the current sort is kept; returning
                    // false leaves the SearchView's default submit handling in place.
                    requestModel.name = query;
                    listFragment.refreshByFilter(2, requestModel);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing alone does not refresh the list; only a submitted query does.
                    return false;
                }
            });

        }
        return true;
    }


    /**
     * Any exception from the lookup is caught and printed rather than thrown to the caller.
     */
    public void setSearchBgGone() {
        try {
            findViewById(R.id.bg_layout).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The filter controller takes the pickers' results through the event bus, so it is
        // released with the screen.
        if (filterController != null) {
            // The controller is unregistered only if a filter popup was ever opened, because it is
            // created lazily.
            EventBus.getDefault().unregister(filterController);
        }
    }

    /**
     * Subclasses return false to keep the floating button hidden, including after the search
     * collapses.
     */
    protected boolean isFabEnabled() {
        return true;
    }

    /**
     * When false, no search menu is inflated and onPrepareOptionsMenu skips all search setup.
     */
    protected boolean hasSearchMenu() {
        return true;
    }
}
