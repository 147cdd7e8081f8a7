/*
 * Shows one contract term (the ContractSpec passed in the Intent): a header describing the term, a
 * list of its pay or receive records, and a footer. The footer shows one of three things: a
 * completed label, an entry for creating a record, or an empty state. onCreate reads the extras,
 * builds the adapter, header and footer in that order, then starts the record list request and the
 * record type request. When the passed permission does not settle whether creating is allowed, the
 * contract itself is fetched. The records list is shared between loadRecords and DetailAdapter,
 * and EventBus events of certain types reload it.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.model.RecordTypeModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractTermsDetailView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContractTermsDetailActivity extends BaseActivity {
    /**
     * Packs the term, side type, permission and isAddRecord under the same extra keys that
     * onCreate reads back, so a key changed here must be changed there too. onCreate reads the
     * term back with getSerializableExtra and casts it to ContractSpec.
     */
    public static void startAction(Context c, ContractSpec contractTermsModel, int contractType
            , int permission, boolean isAddRecord) {
        Intent intent = new Intent(c, ContractTermsDetailActivity.class);
        intent.putExtra("CONTRACT_TERMS_MODEL_KEY", contractTermsModel);
        intent.putExtra("type", contractType);
        intent.putExtra("permission", permission);
        intent.putExtra("is_add_record", isAddRecord);
        c.startActivity(intent);
    }

    ListView listView;
    View emptyLayout;
    private ContractSpec contractSpec;
    private int type;

    private int permission;

    View createRecordView;
    EmptyView emptyView;
    private DetailAdapter adapter;

    /**
     * Backing list for DetailAdapter; loadRecords clears and refills it in place, so the adapter
     * keeps the same reference and only needs notifyDataSetChanged.
     */
    private List<RecordModel> records = new ArrayList<RecordModel>();

    private ContractTermsDetailView headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_terms_detail_layout);
        initToolbar();
        EventBus.getDefault().register(this);
        setTitle(getString(R.string.contract_terms));
        contractSpec = (ContractSpec) getIntent().getSerializableExtra("CONTRACT_TERMS_MODEL_KEY");
        // A missing "type" defaults to 2, which selects the receipt-side text and images in the
        // footer. A missing permission defaults to 0, which setupFooter treats as not yet known.
        type = getIntent().getIntExtra("type", 2);
        permission = getIntent().getIntExtra("permission", 0);
        isAddRecord = getIntent().getBooleanExtra("is_add_record", false);
        adapter = new DetailAdapter();
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header and footer rows too; getItemAtPosition maps them
                // through the ListView's wrapping adapter, so with one header, position 1 is
                // records.get(0) while header and footer rows give null and are skipped here.
                RecordModel model = (RecordModel) parent.getItemAtPosition(position);
                if (model != null) {
                    RecordDetailActivity.startAction(ContractTermsDetailActivity.this
                            , contractSpec, model.id, type);
                }
            }
        });
        headerView = new ContractTermsDetailView(this);
        headerView.setData(type, contractSpec);
        listView.addHeaderView(headerView);
        ButterKnife.bind(this);

        // Must run before loadRecords: the records callback reads createRecordView and toggles
        // emptyLayout and emptyView, which are only assigned inside setupFooter.
        setupFooter();

        loadRecords();
        // Fills contractType, which the create entry hands to RecordCreateActivity; the field
        // holds null until this request answers.
        loadRecordType();
    }

    /**
     * Chooses the footer state in order: completed when received equals amount, else the create
     * entry when the permission check or isAddRecord allows it, else a contract fetch to get the
     * real permission.
     */
    private void setupFooter() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.contract_terms_footer_layout, listView, false);
        TextView createView = (TextView) footerView.findViewById(R.id.create_txt);
        TextView completedView = (TextView) footerView.findViewById(R.id.terms_completed);
        // Type 2 labels the entry as adding a receipt record; any other type labels it as adding a
        // payment record.
        createView.setText(type == 2 ? "添加收款记录" : "添加付款记录");
        createRecordView = footerView.findViewById(R.id.create_record);
        createRecordView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                RecordCreateActivity.startAction(ContractTermsDetailActivity.this, type, contractSpec, contractType, true);
            }
        });
        emptyLayout = footerView.findViewById(R.id.empty_layout);
        emptyView = (EmptyView) footerView.findViewById(R.id.emptyView);
        emptyView.setTitle(getString(type == 2
                ? R.string.contract_empty_record : R.string.contract_empty_pay_record));
        emptyView.setImage(type == 2
                ? R.drawable.project_empty_rec_record : R.drawable.project_empty_pay_record);

        listView.addFooterView(footerView);
        // TextUtils.equals compares the two strings exactly, so "100" and "100" count as completed
        // but "100" and "100.00" do not; two null values also count as equal.
        if (contractSpec != null && TextUtils.equals(contractSpec.received, contractSpec.amount)) {
            completedView.setVisibility(View.VISIBLE);
            completedView.setText(getString(type == 2
                    ? R.string.contract_terms_rec_completed : R.string.contract_terms_pay_completed));
        } else if ((permission != 0
                && ContractUtils.hasFlagFive(permission))
                || isAddRecord) {
            createRecordView.setVisibility(View.VISIBLE);
        } else {
            // permission unknown here, fetch the contract to decide
            loadContract();
        }
    }

    /**
     * Shows a dialog, then requests the records for contractSpec.id. On success a non-null result
     * replaces the list and updates the header count; for example, 3 records set the count to "3".
     * A null result leaves both unchanged.
     */
    private void loadRecords() {
        showDialog();
        ContractsNetController.getPayRecordList(null, -1
                , contractSpec.id, 3
                , new IResponseData<List<RecordModel>>() {
                    @Override
                    public void onSuccess(List<RecordModel> data) {
                        if (data != null) {
                            records.clear();
                            records.addAll(data);
                            adapter.notifyDataSetChanged();
                            headerView.setRecordCount(String.valueOf(records.size()));
                        }
                        // The empty state is toggled only while the create entry is hidden, so the
                        // create row and the empty picture never appear together from this path;
                        // loadContract hides the empty views itself when it reveals the entry
                        // later.
                        if (createRecordView.getVisibility() != View.VISIBLE) {
                            if (records.isEmpty()) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Pairs with the showDialog call made before the request.
                        dismissDialog();
                    }
                });
    }

    /**
     * Reached only when setupFooter could not decide. Stores the fetched contract and replaces
     * permission with the contract's own value, then reruns the footer test. If the test passes,
     * it reveals the create entry and hides any empty state that loadRecords may already have
     * shown. A null result leaves the footer unchanged.
     */
    private void loadContract() {
        if (contractSpec == null) {
            return;
        }
        ContractsNetController.getContract(contractSpec.contractId
                , new IResponseData<ContractModel>() {
                    @Override
                    public void onSuccess(ContractModel data) {
                        if (data != null) {
                            contractModel = data;
                            permission = contractModel.permission;
                            if ((permission != 0
                                    && ContractUtils.hasFlagFive(permission))
                                    || isAddRecord) {
                                createRecordView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    private ContractTypeModel contractType;
    private void loadRecordType() {
        // The path joins the side type and the term's contract type id; for example, type 2 and id
        // 15 give "api/project/spec/type/payAndReceive/2/15". The request is tagged with this
        // activity.
        PelvaraRestClient.getRequest("api/project/spec/type/payAndReceive/" + type + "/" + contractSpec.contractTypeInfo.getId())
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<RecordTypeModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<RecordTypeModel> response) {
                        // Keeps only the spec type id and name, wrapped as the ContractTypeModel
                        // that the create entry passes on.
                        contractType = new ContractTypeModel(response.data.getSpecTypeId(), response.data.getSpecTypeName());

                    }
                });
    }


    ContractModel contractModel;

    /**
     * Rows index straight into records, and getItemId is just the row position.
     */
    class DetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler hodler = null;
            // Inflates a row only when there is no recycled view; the ViewHodler is stored as the
            // row's tag so reused rows skip the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(ContractTermsDetailActivity.this)
                        .inflate(R.layout.contract_terms_list_item1, parent, false);
                hodler = new ViewHodler(convertView);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }
            RecordModel data = records.get(position);
            // A null record returns the row without binding any data to it.
            if (data == null) {
                return convertView;
            }
            hodler.title.setText(ContractUtils.getAmountLabel(ContractTermsDetailActivity.this
                    , type, 3)
                    + "  "
                    + ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(data.amount)));
            hodler.line1Label.setText(ContractUtils.getDateLabel(ContractTermsDetailActivity.this
                    , type, 3));
            hodler.line2Label.setText(ContractUtils.getWayLabel(ContractTermsDetailActivity.this
                    , type, 3));
            hodler.line1Value.setText(ContractUtils.formatDate(data.payDate));
            hodler.line2Value.setText(data.payType);
            hodler.status.setVisibility(View.VISIBLE);
            hodler.status.setText(ContractUtils.getStatusText(data.status));
            // getStatusColor gives a color resource id, which getResources().getColor resolves to
            // the actual color value.
            hodler.status.setTextColor(getResources().getColor(ContractUtils.getStatusColor(data.status)));
            return convertView;
        }
    }

    private boolean isAddRecord;

    static class ViewHodler {
        TextView title;
        TextView status;
        TextView line1Label;
        TextView line1Value;
        TextView line2Label;
        TextView line2Value;

        public ViewHodler(View itemView) {
            title = (TextView) itemView.findViewById(R.id.title);
            status = (TextView) itemView.findViewById(R.id.status_txt);
            line1Label = (TextView) itemView.findViewById(R.id.line1_txt);
            line1Value = (TextView) itemView.findViewById(R.id.line1_value);
            line2Label = (TextView) itemView.findViewById(R.id.line2_txt);
            line2Value = (TextView) itemView.findViewById(R.id.line2_value);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted OnContractEvent. A null event is
     * ignored. Types 7, 8, 9, 10 and 12 trigger a full reload of the records list, and every other
     * type leaves the list as it is.
     */
    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }

        // reload the records for the events that change them
        if (event.type == 7
                || event.type == 8
                || event.type == 9
                || event.type == 12
                || event.type == 10) {
            loadRecords();
        }
    }
}
