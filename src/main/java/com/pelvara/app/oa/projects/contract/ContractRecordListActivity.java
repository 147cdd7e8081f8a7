/*
 * Lists either payment records or invoice records for one contract type, chosen by the page type
 * extra: 3 gives records and any other value gives invoices. startAction packs the type, the page
 * type and an optional ContractModel into the Intent. onCreate reads them before handing over to
 * ContractListActivity, and the overridden hooks use them for the title, the filter popup, the tab
 * labels, the floating button and the list fragment. For page type 4 an extra request fetches
 * invoice types so the floating button can open invoice creation with the matching one.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.dialog.ContractGradeSearchPop;
import com.pelvara.app.oa.projects.contract.fragment.ContractInvoiceListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractRecordListFragment;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractRecordListActivity extends ContractListActivity {

    private int type;

    private int pageType;

    private ContractModel contractModel;

    public static void startAction(Context context, int type, int pageType) {
        Intent intent = new Intent(context, ContractRecordListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        context.startActivity(intent);
    }

    public static void startAction(Context context, int type, int pageType, ContractModel contractModel) {
        Intent intent = new Intent(context, ContractRecordListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        intent.putExtra("CONTACT_MODEL_KEY", contractModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 2);
        pageType = getIntent().getIntExtra("CONTRACT_PAGE_TYPE", 3);
        // contractModel stays null when launched through the two-argument overload, which leaves
        // CONTRACT_ID out of the fragment arguments and keeps the right tab visible.
        contractModel = (ContractModel) getIntent().getSerializableExtra("CONTACT_MODEL_KEY");
        super.onCreate(savedInstanceState);
        // Page type 4 lists invoices and needs the invoice type for creating new ones
        if (pageType == 4) {
            initSearchPop();
        }
    }

    @Override
    public void setSelfTitle() {
        setTitle(initViews());
    }

    private String initViews() {
        // For example, pageType 3 with type 2 gives the receive record title, while pageType 4
        // with type 1 gives the debit record title.
        return pageType == 3
                ? getString(type == 2 ? R.string.contract_receive_record : R.string.contract_payment_record)
                : getString(type == 2 ? R.string.contract_invoice_record : R.string.contract_debit_record);
    }


    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected void applyProjectMode() {
        fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Records open RecordTypeActivity with just the type; invoices open
                // InvoiceCreateActivity with the contract and the fetched invoiceType.
                if (pageType == 3) {
                    RecordTypeActivity.startAction(ContractRecordListActivity.this, type);
                } else {
                    InvoiceCreateActivity.startAction(ContractRecordListActivity.this, type, contractModel, invoiceType, false);
                }
            }
        });
    }

    /**
     * Set by the initSearchPop callback; it stays null until that request succeeds with a match,
     * and for any page type other than 4 it stays null.
     */
    ContractTypeModel invoiceType = null;

    private void initSearchPop() {
        PelvaraRestClient.getRequest("api/project/invoice/type/list").setTag(this).enqueue(new WbgResponseCallback<WbgResponse<List<ContractTypeModel>>>() {

            @Override
            public void onSuccess(WbgResponse<List<ContractTypeModel>> response) {
                List<ContractTypeModel> list = response.data;
                // Keeps the last entry whose first listed type equals type, since the loop does
                // not stop at the first match; the Integer is unboxed for the comparison.
                for (int i = 0; i < list.size(); i += 1) {
                    if (type == list.get(i).getTypes().get(0)) {
                        invoiceType = list.get(i);
                    }
                }
            }
        });
    }

    @Override
    protected void initTabOption() {
        // The popup receives 9 for records and 14 for invoices, along with the contract type.
        gradeSearchPop = new ContractGradeSearchPop(pageType == 3 ? 9 : 14, type, this);
        gradeSearchPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hides the cover that onSearchClick shows, however the popup is closed.
                findViewById(R.id.cover_layout).setVisibility(View.GONE);
            }
        });
        mContractTabOptionView.setLeftTabTitle(ContractUtils.getTimeLabel(this, type, pageType));
        mContractTabOptionView.setMidTabTitle(ContractUtils.getAmountLabel(this, type, pageType));
        // The right tab is hidden when the list belongs to one passed-in contract.
        mContractTabOptionView.isHideRightTab(contractModel != null);
        mContractTabOptionView.setOnTabItemListener(new ContractTabOptionView.OnTabItemListener() {
            @Override
            public void onSignDateSort(int sort) {
                Map<String, String> params = new HashMap<>();
                // The date sort key follows the page: payDateSort for records, invoiceDateSort for
                // invoices.
                params.put(pageType == 3 ? "payDateSort" : "invoiceDateSort", String.valueOf(sort));
                listFragment.refreshByParams(1, params);
            }

            @Override
            public void onAmountSort(int sort) {
                Map<String, String> params = new HashMap<>();
                params.put("amountSort", String.valueOf(sort));
                listFragment.refreshByParams(1, params);
            }

            @Override
            public void onSearchClick() {
                gradeSearchPop.showAsDropDown(findViewById(R.id.tab_bar));
                findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected boolean isFabVisible() {
        // A nonzero permission on the contract decides visibility through
        // ContractUtils.hasFlagFive; with no contract or a permission of 0, the base class rule
        // applies.
        return contractModel != null && contractModel.permission != 0
                ? ContractUtils.hasFlagFive(contractModel.permission)
                : super.isFabVisible();
    }

    @Override
    protected void createListFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // Without a contract no CONTRACT_ID is passed, so the fragment gets only the type.
        if (contractModel != null)
            bundle.putString("CONTRACT_ID", contractModel.id);
        if (pageType == 3) {
            listFragment = new ContractRecordListFragment();
        } else {
            listFragment = new ContractInvoiceListFragment();
        }
        listFragment.setArguments(bundle);
    }


}
