/*
 * Shows one CRM contract from a model stashed in App, and closes at once if the model is missing
 * or its id is not positive. The header is drawn from the stashed model and then redrawn from the
 * fetched portal. The contract id is handed to three tab pages. Changes to the contract, its plans
 * or its receivable records arrive on EventBus and each one triggers a refetch. A single add
 * button opens either the plan form or the record form depending on the page shown.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.TourcPagerAdapter;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.fragment.CommentFragment;
import com.pelvara.app.oa.crm.fragment.ContractPlanListFragment;
import com.pelvara.app.oa.crm.fragment.ContractRecordListFragment;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * A CRM contract: its main facts (from contract/{id}/portal) and three pages: pay plans,
 * receivable records and follow records. The contract comes stashed in App under this class
 * (see buildIntent); only its id is needed, the rest is loaded.
 */
public class ContractDetailActivity extends RootActivity {

    /**
     * Starts as the stashed model and is replaced by the fetched one on each successful load. Its
     * id and customerName are read by the pages and the add button.
     */
    private ContractModel contractModel;
    private TextView tvName;
    private TextView tvCustomer;
    private TextView tvAmount;
    private TextView tvPaid;
    private TextView tvDate;

    /**
     * The caller stashes the contract with App.stashObject(ContractDetailActivity.class, model).
     */
    public static Intent buildIntent(Context context) {
        // The intent carries no extras; onCreate reads the contract with App.takeObject under this
        // class key, so the stash has to be made before the activity starts.
        return new Intent(context, ContractDetailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_contract_detail);
        initToolbar();
        setTitle("合同详情");
        // The stashed object is cast to ContractModel, so stashing any other type throws here.
        contractModel = (ContractModel) App.takeObject(ContractDetailActivity.class);
        // On a null model or an id of 0 or less, the activity finishes before EventBus
        // registration or view binding, and the return stops the rest of setup.
        if (contractModel == null || contractModel.id <= 0) {
            Toast.makeText(this, R.string.crm_no_permission_view_contract, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Registration happens only past the id check. This is why onDestroy checks isRegistered
        // before unregistering.
        EventBus.getDefault().register(this);
        tvName = (TextView) findViewById(R.id.tv_contract_name);
        tvCustomer = (TextView) findViewById(R.id.tv_customer_name);
        tvAmount = (TextView) findViewById(R.id.tv_contract_amount);
        tvPaid = (TextView) findViewById(R.id.tv_contract_paid);
        tvDate = (TextView) findViewById(R.id.tv_contract_date);
        // Draws the stashed values at once so the header is not blank while loading. It must come
        // after the findViewById calls above.
        showContract();
        initPages();
        loadContract();
    }

    private void initPages() {
        List<Fragment> fragments = new ArrayList<>();
        final ContractPlanListFragment planFragment = new ContractPlanListFragment();
        Bundle planArgs = new Bundle();
        // Each page receives the contract id under the key "contractId".
        planArgs.putLong("contractId", contractModel.id);
        planFragment.setArguments(planArgs);
        planFragment.setCanAddPlan(true);
        fragments.add(planFragment);

        final ContractRecordListFragment recordFragment = new ContractRecordListFragment();
        Bundle recordArgs = new Bundle();
        recordArgs.putLong("contractId", contractModel.id);
        recordFragment.setArguments(recordArgs);
        recordFragment.setAddHint(true);
        fragments.add(recordFragment);

        // CommentFragment loads contract follow records for its OPPORTUNITY type code.
        CommentFragment commentFragment = new CommentFragment();
        Bundle commentArgs = new Bundle();
        commentArgs.putInt("type_comment", EventType.OPPORTUNITY);
        commentArgs.putLong("type_id", contractModel.id);
        commentFragment.setArguments(commentArgs);
        fragments.add(commentFragment);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // With three pages, a limit of 2 keeps all of them alive, so switching tabs does not
        // recreate the fragments.
        viewPager.setOffscreenPageLimit(2);
        // The titles are matched to the fragments by position, so both lists must stay in the same
        // order.
        viewPager.setAdapter(new TourcPagerAdapter(getSupportFragmentManager(), fragments,
                new String[]{"回款计划", "回款记录", "跟进记录"}));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);

        // The button at the bottom right that the plan and record pages name: it adds a plan or a record.
        final View add = findViewById(R.id.fab);
        add.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Page 0 passes the plan page's current max stage unchanged. Every other position
                // takes the else branch, but the listener below hides the button on page 2.
                if (viewPager.getCurrentItem() == 0) {
                    startActivity(CrmPayPlanActivity.buildIntent(ContractDetailActivity.this, contractModel.id,
                            contractModel.customerName, planFragment.getMaxStage()));
                } else {
                    // the record form takes its period as given: the one after the last record's
                    startActivity(ReceivableMoneyRecordActivity.getIntent(ContractDetailActivity.this, contractModel.id,
                            contractModel.customerName, recordFragment.getMaxStage() + 1));
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 1 show the add button and position 2 (follow records) hides it.
                add.setVisibility(position < 2 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void loadContract() {
        // Every showLoading here is matched by a dismissLoading in both the success and the
        // failure callback.
        showLoading();
        ContractApiController.getContractPortal(this, contractModel.id, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                dismissLoading();
                // The result is expected to be a two-slot array: a model or null at index 0, and a
                // message at index 1.
                Object[] result = (Object[]) obj;
                ContractModel model = (ContractModel) result[0];
                if (model == null) {
                    // No CONTRACT_ACCESS: the server's message, then the screen closes.
                    Toast.makeText(ContractDetailActivity.this, (String) result[1], Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The pages keep the id from their arguments. Only the header and later add-button
                // clicks see the new model.
                contractModel = model;
                showContract();
            }

            @Override
            public void onFail(String errorMsg) {
                // On failure the previous header values stay on screen.
                dismissLoading();
                Toast.makeText(ContractDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showContract() {
        // A null name shows as empty. A null customer name blanks the whole line, label included.
        tvName.setText(contractModel.name == null ? "" : contractModel.name);
        tvCustomer.setText(contractModel.customerName == null ? "" : "客户：" + contractModel.customerName);
        tvAmount.setText("合同金额：" + StringUtils.formatThousands(contractModel.totalAmount));
        tvPaid.setText("已回款：" + StringUtils.formatThousands(contractModel.paidAmount));
        // A signedDate of 0 or less shows nothing. Otherwise its number is turned into a string
        // and formatted, so a stored value of 0 never reaches DateUtils.
        tvDate.setText(contractModel.signedDate > 0
                ? "签约日期：" + DateUtils.formatDate(String.valueOf(contractModel.signedDate)) : "");
    }

    /**
     * The contract itself (type 4) changed: reload its facts.
     */
    public void onEventMainThread(OnUpdateEvent event) {
        // Update events of any other type are ignored.
        if (event.type == EventType.CONTRACT) {
            loadContract();
        }
    }

    /**
     * Any plan change refetches the portal so the header amounts come from the server again.
     */
    public void onEventMainThread(OnContractPlanChangedEvent event) {
        loadContract();
    }

    /**
     * Likewise, any receivable record change refetches the portal.
     */
    public void onEventMainThread(OnReceivableRecordListChangedEvent event) {
        loadContract();
    }

    /**
     * Returns either the stashed model or the latest fetched one, whichever was set last.
     */
    public ContractModel getContractModel() {
        return contractModel;
    }

    @Override
    protected void onDestroy() {
        // The guard covers the early finish in onCreate, where register was never called.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
