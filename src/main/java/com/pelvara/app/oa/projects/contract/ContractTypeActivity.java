/*
 * Entry screen for starting a new contract, record or invoice, opened from a general entry point,
 * a customer or a project through the three static starters. onCreate reads the extras, fetches
 * the project title when a projectId is given, and positions the top widget row. It then requests
 * the visible contract types and the invoice types. The contract types are split into receive and
 * payment lists for the RecyclerView, and payReceiveOnClick switches between them. Picking a type
 * opens ContractCreateActivity in the project or customer context and closes this screen, while
 * the invoice buttons pass on the invoice types found.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.ContractTypeAdapter;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

public class ContractTypeActivity extends BaseActivity {
    @BindView(R.id.layout_main)
    LinearLayout layoutMain;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.record_receive)
    TextView recordReceive;
    @BindView(R.id.record_payment)
    TextView recordPayment;
    @BindView(R.id.invoice_receive)
    TextView invoiceReceive;
    @BindView(R.id.invoice_payment)
    TextView invoicePayment;
    @BindView(R.id.linear)
    LinearLayout linear;
    @BindView(R.id.contract_receive)
    TextView contractReceive;
    @BindView(R.id.contract_payment)
    TextView contractPayment;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    ContractTypeAdapter adapter;
    /**
     * These lists hold null until loadContractTypes answers; a type marked for both sides is
     * placed in both lists.
     */
    List<ContractTypeModel> receiveTypes;
    List<ContractTypeModel> paymentTypes;
    List<ContractTypeModel> allTypes;
    private String customId;
    private String projectId;
    private String customName;
    private String projectTitle;
    /**
     * Each holds null until loadInvoiceTypes finds a matching entry; onClick passes on whatever
     * value it holds at click time.
     */
    ContractTypeModel invoiceReceiveType = null;
    ContractTypeModel invoicePaymentType = null;

    /**
     * "only" decides whether the top widget row is shown; onCreate reads it with a default of
     * true.
     */
    public static void toContractType(Context context, boolean showTopWidget) {
        Intent intent = new Intent(context, ContractTypeActivity.class);
        intent.putExtra("only", showTopWidget);
        context.startActivity(intent);
    }

    /**
     * Hides the top widget and carries the customer id and name used for contract creation when no
     * projectId is present.
     */
    public static void toContractTypeFromCustomer(Context context, String customerId, String customerName) {
        Intent intent = new Intent(context, ContractTypeActivity.class);
        intent.putExtra("only", false);
        intent.putExtra("custom_id", customerId);
        intent.putExtra("custom_name", customerName);
        context.startActivity(intent);
    }

    /**
     * Shows the top widget; the projectId makes onCreate fetch the project title and sends type
     * picks to the project variant of contract creation.
     */
    public static void toContractTypeFromProject(Context context, String projectId) {
        Intent intent = new Intent(context, ContractTypeActivity.class);
        intent.putExtra("only", true);
        intent.putExtra("projectId", projectId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_type_activity);
        ButterKnife.bind(this);
        boolean showTopWidget = getIntent().getBooleanExtra("only", true);
        customId = getIntent().getStringExtra("custom_id");
        customName = getIntent().getStringExtra("custom_name");
        projectId = getIntent().getStringExtra("projectId");

        // projectTitle holds null until this request answers.
        if (!TextUtils.isEmpty(projectId)) {
            loadProject(projectId);
        }
        if (showTopWidget) {
            linear.setVisibility(View.VISIBLE);
            // Posted so that it runs after layout, when getHeight returns the measured height. The
            // row's top margin becomes minus half its height and the title bar is set to half that
            // height, so the row straddles the bottom edge of the title bar. For example, a height
            // of 200px gives a margin of -100 and a title height of 100.
            linear.post(new Runnable() {
                @Override
                public void run() {
                    int height = linear.getHeight();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) linear.getLayoutParams();
                    params.topMargin = -height / 2;
                    linear.setLayoutParams(params);
                    ViewGroup.LayoutParams layoutParams = layoutTitle.getLayoutParams();
                    layoutParams.height = height / 2;
                    layoutTitle.setLayoutParams(layoutParams);
                    layoutMain.setBackgroundResource(R.drawable.contract_home_apply_bg);
                }
            });
        }
        adapter = new ContractTypeAdapter(this);
        adapter.setItemClickListener(new ContractTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContractTypeModel model, int type) {
                // A non-empty projectId routes to the project variant, otherwise the customer
                // variant is used, where customId and customName are null when the screen was
                // opened through toContractType. A side type of 2 passes on 2 and any other value
                // passes on 1.
                if (!TextUtils.isEmpty(projectId)) {
                    ContractCreateActivity.startNewActionFromProject(ContractTypeActivity.this,
                            type == 2
                                    ? 2 : 1
                            , model, projectId, projectTitle);
                } else {
                    ContractCreateActivity.startNewActionFromCustomer(ContractTypeActivity.this,
                            type == 2
                                    ? 2 : 1
                            , model, customId, customName);
                }
                finish();
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        loadContractTypes();
        loadInvoiceTypes();
    }


    private void loadProject(String projectId) {
        PelvaraRestClient.getRequest(String.format("project/projects/%s", projectId))
                .enqueue(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectModel> response) {
                        // Only the title is kept from the project, for use in project-based
                        // contract creation; errors show the server message as a toast.
                        projectTitle = response.data.title;
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        App.showToast(errMsg);
                    }
                });
    }

    private void loadContractTypes() {
        PelvaraRestClient.getRequest("/api/project/contract/type/query/visible/list").setTag(ContractTypeActivity.this)
                .enqueue(new WbgResponseCallback<WbgResponse<List<ContractTypeModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<ContractTypeModel>> response) {
                        // Splitting runs inside the callback, so the receive and payment lists are
                        // built only after the data has arrived.
                        allTypes = response.data;
                        splitContractTypes();
                    }
                });
    }

    /**
     * Sorts the types by the size of getTypes. Two entries put a type in both lists, whatever
     * their values. One entry puts it in the receive list if the value is 2 and in the payment
     * list otherwise. An empty list skips the type, and three or more entries match no branch. For
     * example, [2] goes to receive, [1] to payment and [1, 2] to both.
     */
    private void splitContractTypes() {
        receiveTypes = new ArrayList<>();
        paymentTypes = new ArrayList<>();
        for (int i = 0; i < allTypes.size(); i++) {
            ContractTypeModel model = allTypes.get(i);
            List<Integer> types = model.getTypes();
            if (types.size() == 2) {
                receiveTypes.add(model);
                paymentTypes.add(model);
            } else if (types.size() == 0) {
                continue;
            } else if (types.size() == 1) {
                if (types.get(0) == 2) {
                    receiveTypes.add(model);
                } else {
                    paymentTypes.add(model);
                }
            }
        }
        // Each completed load shows the receive list.
        adapter.setModels(receiveTypes);
    }

    private void loadInvoiceTypes() {
        PelvaraRestClient.getRequest("api/project/invoice/type/list").setTag(ContractTypeActivity.this)
                .enqueue(new WbgResponseCallback<WbgResponse<List<ContractTypeModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<ContractTypeModel>> response) {
                        // Only the first entry of each types list decides the side. A later match
                        // overwrites an earlier one, and an empty types list is skipped.
                        List<ContractTypeModel> list = response.data;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getTypes().isEmpty()) {
                                continue;
                            }
                            // A first entry of 1 sets the payment side and 2 sets the receive
                            // side; any other value changes neither.
                            if (1 == list.get(i).getTypes().get(0)) {
                                invoicePaymentType = list.get(i);
                            } else if (2 == list.get(i).getTypes().get(0)) {
                                invoiceReceiveType = list.get(i);
                            }
                        }
                    }
                });
    }

    /**
     * The record buttons open RecordTypeActivity with side 2 or 1 and the projectId, which may be
     * null. The invoice buttons pass the matching invoice type. imgFinish has no action of its
     * own, so for every listed button the shared finish below closes this screen.
     */
    @OnClick({R.id.record_receive, R.id.record_payment, R.id.invoice_receive, R.id.invoice_payment, R.id.imgFinish})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.record_receive:
                RecordTypeActivity.toRecordType(this, 2, projectId);
                break;
            case R.id.record_payment:
                RecordTypeActivity.toRecordType(this, 1, projectId);
                break;
            case R.id.invoice_receive:
                InvoiceCreateActivity.startActionWithProject(this, 2, invoiceReceiveType, projectId);
                break;
            case R.id.invoice_payment:
                InvoiceCreateActivity.startActionWithProject(this, 1, invoicePaymentType, projectId);
                break;
            case R.id.imgFinish:
                break;
        }
        finish();
    }

    /**
     * Switches the adapter's side type and list together, and swaps white and grey text and solid
     * and outline backgrounds so that only the selected tab appears solid.
     */
    @OnClick({R.id.contract_receive, R.id.contract_payment})
    public void payReceiveOnClick(View view) {
        switch (view.getId()) {
            case R.id.contract_receive:
                adapter.setType(2);
                adapter.setModels(receiveTypes);
                contractReceive.setTextColor(getResources().getColor(android.R.color.white));
                contractPayment.setTextColor(getResources().getColor(R.color.color_999999));
                contractReceive.setBackgroundResource(R.drawable.shape_1ab394_solid_left_radius_4);
                contractPayment.setBackgroundResource(R.drawable.shape_1ab394_stroke_right_radius_4);
                break;
            case R.id.contract_payment:
                adapter.setType(1);
                adapter.setModels(paymentTypes);
                contractReceive.setTextColor(getResources().getColor(R.color.color_999999));
                contractPayment.setTextColor(getResources().getColor(android.R.color.white));
                contractReceive.setBackgroundResource(R.drawable.shape_1ab394_stroke_left_radius_4);
                contractPayment.setBackgroundResource(R.drawable.shape_1ab394_solid_right_radius_4);
                break;
        }
    }

}
