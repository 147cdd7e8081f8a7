/*
 * Lets the user pick a supplier or customer for a contract from a single-choice list shown in a
 * ProjectSingleFragment. On create it adds the fragment with the incoming selectId and fetches the
 * contract configuration. The openCrm flag in that reply decides whether the title-bar category
 * selector also offers my customers and subordinates' customers. Each category change loads a list
 * from the matching network call into the fragment. selectedType remembers the current category,
 * so an EventBus customer-created event reloads the list only while my customers is shown.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.fragment.ProjectSingleFragment;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContractSelectSupplierActivity extends BaseActivity {

    @BindView(R.id.custom_title)
    TextView customTitle;

    private ProjectSingleFragment projectFragment;
    /**
     * Type id of the category on screen: 0 supplier, 1 project customers, 2 my customers, 3
     * subordinates' customers, following buildCategoryItems. It starts at 0 and is updated on each
     * change.
     */
    private int selectedType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_single_layout);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("");
        customTitle.setVisibility(View.VISIBLE);

        // selectId is only passed through to the fragment as an argument. The activity does not
        // read it again.
        String selectId = getIntent().getStringExtra("selectId");
        projectFragment = new ProjectSingleFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("selectId", selectId);
        projectFragment.setArguments(bundle);

        // The fragment is created and added before the config request is made, so the callbacks
        // that call setData or the bottom-button methods always have a fragment object to use.
        getSupportFragmentManager().beginTransaction().add(R.id.container, projectFragment).commit();

        checkCrmAccess();
        // Registration is paired with the unregister in onDestroy and enables delivery to onEvent.
        EventBus.getDefault().register(this);

    }

    /**
     * A null reply and a false openCrm both give the reduced list of two categories. On error the
     * dialog is dismissed and no selector is built, so no list is loaded at all.
     */
    private void checkCrmAccess() {
        showDialog();
        ContractsNetController.getContractConfig(new IResponseData<SupplierCustomer>() {
            @Override
            public void onSuccess(SupplierCustomer data) {
                boolean openCrm = false;
                if (data != null) {
                    openCrm = data.openCrm;
                }
                showCategorySelector(openCrm);
            }

            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                dismissDialog();
            }
        });
    }

    private void showCategorySelector(boolean openCrm) {
        // The selector is anchored to customTitle. Its listener sends types 2 and 3 to their own
        // requests and sends every other type to getSupplierList, with the type as parameter.
        final CategorySelector selector = new CategorySelector(this, customTitle, buildCategoryItems(openCrm), new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int type, String name) {
                selectedType = type;
                customTitle.setText(name);
                if (type == 2) {
                    loadMyCustomers();
                } else if (type == 3) {
                    loadSubordinateCustomers();
                } else {
                    loadCustomersByType(type);
                }

                // Only the my customers view gets a bottom button, which opens the new-customer
                // page. Every other category hides it.
                if (type == 2) { // 我的客户
                    projectFragment.showBottomButton(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            CrmPageUtils.openNewCustomer(ContractSelectSupplierActivity.this);
                        }
                    });
                } else {
                    projectFragment.hideBottomButton();
                }
            }
        });
        // The initial category is type 0, the supplier entry. The title is set from the selector's
        // selected name before select is called with true.
        selectedType = 0;
        customTitle.setText(selector.getSelectedName());
        selector.select(selectedType, true);
    }


    /**
     * The order shown is 1 then 0, followed by 2 and 3 only when openCrm is true. The ints are the
     * type ids passed back to onTypeChanged.
     */
    private List<CategorySelector.CategoryItem> buildCategoryItems(boolean openCrm) {
        List<CategorySelector.CategoryItem> items = new ArrayList<>();
        items.add(new CategorySelector.CategoryItem(1, getString(R.string.project_custom)));
        items.add(new CategorySelector.CategoryItem(0, getString(R.string.contract_supplier)));
        if (openCrm) {
            items.add(new CategorySelector.CategoryItem(2, getString(R.string.contract_my_custom)));
            // 下属客户
            items.add(new CategorySelector.CategoryItem(3, "我下属的客户"));
        }
        return items;
    }

    /**
     * Handles types 0 and 1, and any other id that is not 2 or 3. As in the other two loaders, the
     * dialog is dismissed in onFinish rather than in onSuccess.
     */
    private void loadCustomersByType(int type) {
        showDialog();
        ContractsNetController.getSupplierList(type, new IResponseData<List<SupplierCustomer>>() {

            @Override
            public void onSuccess(List<SupplierCustomer> data) {
                projectFragment.setData(ProjectSingleHelper.convertSuppliers(data), true);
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
                projectFragment.setData(ProjectSingleHelper.convertSuppliers(data), true);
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
                projectFragment.setData(ProjectSingleHelper.convertSuppliers(data), true);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * The picker is started with request code 103, which the caller uses to recognise its result.
     */
    public static void startAction(BaseActivity activity, String selectId) {
        Intent intent = new Intent(activity, ContractSelectSupplierActivity.class);
        intent.putExtra("selectId", selectId);
        activity.startActivityForResult(intent, 103);
    }

    /**
     * Reloads only when my customers is on screen and the event type is 1. EventBus finds this
     * handler by the onEvent method name and its parameter type.
     */
    public void onEvent(final OnCreateEvent<CustomerModel> event) {
        if (selectedType == 2 && event.type == 1) {
            loadMyCustomers();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching an activity that is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
