/*
 * Screen for choosing a payment or receive record type before a record is created. onCreate reads
 * the starting tab and an optional project id from the intent, wires the adapter, and calls
 * loadRecordTypes. That method fetches both spec lists in one request and then opens the starting
 * tab. The two tab buttons call selectPaymentTab or selectReceiveTab, which swap the adapter's
 * mode and items and restyle both buttons. Tapping a row opens RecordCreateActivity with that
 * row's contract type and spec type, then closes this screen.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.RecordTypeAdapter;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.contract.model.RecordTypeAllModel;
import com.pelvara.app.oa.projects.contract.model.RecordTypeModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.List;

public class RecordTypeActivity extends BaseActivity {

    /**
     * Shared by both tabs; switching tabs changes only its mode and its items.
     */
    RecordTypeAdapter adapter;
    // 1 shows the payment list, anything else the receive list
    private int type;
    /**
     * Null when the screen is started through startAction, since only toRecordType puts this
     * extra.
     */
    private String projectId;

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.contract_receive)
    TextView contractReceive;
    @BindView(R.id.contract_payment)
    TextView contractPayment;

    @BindView(R.id.recycler)
    RecyclerView recycler;

    /**
     * Both lists are filled only when loadRecordTypes succeeds; until then they are null.
     */
    private List<RecordTypeModel> receiveSpecs;
    private List<RecordTypeModel> paySpecs;

    /**
     * Starts the screen without a project id; a type of 1 opens it on the payment tab.
     */
    public static void startAction(BaseActivity activity, int type) {
        Intent intent = new Intent(activity, RecordTypeActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Same as startAction but also passes mid, which is forwarded unchanged to
     * RecordCreateActivity when a row is picked.
     */
    public static void toRecordType(BaseActivity activity, int type, String mid) {
        Intent intent = new Intent(activity, RecordTypeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("projectId", mid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_type_activity);
        ButterKnife.bind(this);
        // A missing extra defaults to 2, which opens the receive tab. A value of 3 also opens the
        // receive tab, because only 1 selects payment.
        type = getIntent().getIntExtra("type", 2);
        projectId = getIntent().getStringExtra("projectId");
        adapter = new RecordTypeAdapter(this);
        adapter.setOnItemClickListener(new RecordTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecordTypeModel model, int mode) {
                ContractTypeModel contract = new ContractTypeModel(model.getContractTypeId(), model.getContractTypeName());
                ContractTypeModel specModel = new ContractTypeModel(model.getSpecTypeId(), model.getSpecTypeName());
                RecordCreateActivity.startActionWithProject(RecordTypeActivity.this, mode, specModel,
                        contract, projectId);
                // Closed after the create screen is launched, so going back from that screen skips
                // this chooser.
                finish();
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        // No tab is selected until this request succeeds.
        loadRecordTypes();
    }

    private void loadRecordTypes() {
        String url = "api/project/spec/type/payAndReceive/contractToSpecList";
        PelvaraRestClient.getRequest(url)
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<RecordTypeAllModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<RecordTypeAllModel> response) {
                        // One response carries both lists. The starting tab from the intent is
                        // applied here rather than in onCreate, so the first list shown is the
                        // fetched one.
                        receiveSpecs = response.data.getReceiveSpec();
                        paySpecs = response.data.getPaySpec();
                        if (type == 1) {
                            selectPaymentTab();
                        } else {
                            selectReceiveTab();
                        }
                    }
                });
    }

    @OnClick({R.id.contract_receive, R.id.contract_payment, R.id.imgFinish})
    public void payReceiveOnClick(View v) {
        switch (v.getId()) {
            case R.id.contract_receive:
                selectReceiveTab();
                break;
            case R.id.contract_payment:
                selectPaymentTab();
                break;
            case R.id.imgFinish:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Payment is mode 1 and receive is mode 2. The selected button gets white text and a solid
     * background on its side; the other gets color_999999 text and a stroke background.
     */
    private void selectPaymentTab() {
        adapter.setMode(1);
        adapter.setItems(paySpecs);
        contractReceive.setTextColor(getResources().getColor(R.color.color_999999));
        contractPayment.setTextColor(getResources().getColor(android.R.color.white));
        contractReceive.setBackgroundResource(R.drawable.shape_1ab394_stroke_left_radius_4);
        contractPayment.setBackgroundResource(R.drawable.shape_1ab394_solid_right_radius_4);
    }

    /**
     * Mirror of selectPaymentTab. The two methods must stay in step so that exactly one button
     * looks selected.
     */
    private void selectReceiveTab() {
        adapter.setMode(2);
        adapter.setItems(receiveSpecs);
        contractReceive.setTextColor(getResources().getColor(android.R.color.white));
        contractPayment.setTextColor(getResources().getColor(R.color.color_999999));
        contractReceive.setBackgroundResource(R.drawable.shape_1ab394_solid_left_radius_4);
        contractPayment.setBackgroundResource(R.drawable.shape_1ab394_stroke_right_radius_4);
    }
}
