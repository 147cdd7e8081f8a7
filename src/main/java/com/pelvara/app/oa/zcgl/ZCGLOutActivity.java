/*
 * Takes an asset item out of stock and assigns it to a chosen contact. onCreate reads the launch
 * extras, then chains two POSTs: the classification fetch must finish before the item fetch,
 * because fillKeyValues merges the classification's field definitions with the item's field values
 * into the detail rows. The item's needReturn flag picks the mode: serial numbers, where the count
 * equals the numbers picked, or batches, where the count is typed in. In each mode the option list
 * is loaded only when no number or batch came in the extras. Picks from SelectBatchSNActivity come
 * back through EventBus into onEvent, and submitDecrease posts the outbound record, broadcasts a
 * refresh event and closes.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.adapter.ZCGLOutOrInAdapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.BatchSnEntity;
import com.pelvara.app.oa.zcgl.model.FieldValueEntity;
import com.pelvara.app.oa.zcgl.model.KeyValue;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.SpecificFieldEntity;
import com.pelvara.app.oa.zcgl.model.StoreEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ZCGLOutActivity extends BaseActivity {
    private String itemInfoId;
    private String itemSpecificId;
    private String storeSn;
    private String storeBatch;
    /**
     * Stock quantity as passed in the extras; it stays a string, is parsed as a double only to
     * test for zero, and is shown verbatim in the last detail row.
     */
    private String available;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.llBatchSn)
    LinearLayout llBatchSn;
    @BindView(R.id.tvBatchSnName)
    TextView tvBatchSnName;
    @BindView(R.id.tvBatchSn)
    TextView tvBatchSn;
    @BindView(R.id.llUser)
    LinearLayout llUser;
    @BindView(R.id.tvUserName)
    TextView tvUserName;
    @BindView(R.id.tvUser)
    TextView tvUser;
    @BindView(R.id.tvCountName)
    TextView tvCountName;
    @BindView(R.id.tvCount)
    TextView tvCount;
    @BindView(R.id.etCount)
    EditText etCount;
    @BindView(R.id.edRemark)
    EditText edRemark;
    @BindView(R.id.tvOut)
    TextView tvOut;
    private ZCGLOutOrInAdapter adapter;
    /**
     * specificInfo holds the classification (field definitions and name) and itemInfo the item
     * itself; both stay null until their requests succeed, and submitDecrease returns early while
     * itemInfo is null.
     */
    private MaterialEntity specificInfo, itemInfo;//物品信息
    private List<KeyValue> keyValues = new ArrayList<>();
    /**
     * -1 means no recipient is chosen yet; submitDecrease refuses to submit in that state, and
     * openUserPicker pre-selects only a real ID.
     */
    private long userId = -1;//联系人ID
    /**
     * Options from whichever of the two list requests ran; onEvent indexes into it, so the
     * picker's positions must refer to this same list.
     */
    private List<BatchSnEntity> batchSnList = new ArrayList<>();

    /**
     * Serial mode only: indices of the chosen numbers, kept so onEvent can clear their select
     * flags before applying a new pick.
     */
    private List<Integer> selectedIndexes = new ArrayList<>();//选择的编号下标
    /**
     * Batch mode only: index of the chosen batch, -1 while none is chosen.
     */
    private int selectedIndex = -1;
    /**
     * In serial mode a ';'-joined list such as "A1;A2", which submitDecrease splits back into
     * snSet; in batch mode a single batch value.
     */
    private String selectedSn;//选择的物品编号或批次

    /**
     * store_sn and store_batch are put only when non-empty, so onCreate's isEmpty checks treat a
     * missing and an empty value alike; passing either one locks the number or batch row to that
     * value.
     */
    public static void toZCGLOut(Context context,
                                 String itemInfoId, String itemSpecificId,
                                 String available, String storeSn, String storeBatch) {
        Intent intent = new Intent(context, ZCGLOutActivity.class);
        intent.putExtra("itemInfoId", itemInfoId);
        intent.putExtra("itemSpecificId", itemSpecificId);
        intent.putExtra("available", available);
        if (!TextUtils.isEmpty(storeSn)) {
            intent.putExtra("store_sn", storeSn);
        }
        if (!TextUtils.isEmpty(storeBatch)) {
            intent.putExtra("store_batch", storeBatch);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_out);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("出库");

        itemInfoId = getIntent().getStringExtra("itemInfoId");//物品ID
        itemSpecificId = getIntent().getStringExtra("itemSpecificId");//分类ID
        available = getIntent().getStringExtra("available");//可用
        // A null or zero stock disables the recipient row and greys its labels; otherwise the text
        // must parse as a number. Example: "0.0" parses to 0 and disables the row, while "3"
        // leaves it enabled.
        if (available == null || 0 == Double.parseDouble(available)) {
            llUser.setEnabled(false);
            tvUserName.setTextColor(getResources().getColor(R.color.color_999999));
            tvCountName.setTextColor(getResources().getColor(R.color.color_999999));
        }
        storeSn = getIntent().getStringExtra("store_sn");
        // A preset serial number fixes the row: it is disabled, its drawables are removed, and the
        // count is set to 1 because one number is one item.
        if (!TextUtils.isEmpty(storeSn)) {
            llBatchSn.setEnabled(false);
            tvBatchSn.setText(storeSn);
            tvBatchSn.setCompoundDrawables(null, null, null, null);
            selectedSn = storeSn;
            tvCount.setText("1");
        }
        storeBatch = getIntent().getStringExtra("store_batch");
        // A preset batch locks the row the same way but switches to the editable count, starting
        // at 1, because a batch can release any quantity.
        if (!TextUtils.isEmpty(storeBatch)) {
            llBatchSn.setEnabled(false);
            tvBatchSn.setText(storeBatch);
            tvBatchSn.setCompoundDrawables(null, null, null, null);
            selectedSn = storeBatch;
            tvBatchSnName.setText("物品批次");
            tvCount.setVisibility(View.GONE);
            etCount.setVisibility(View.VISIBLE);
            etCount.setText("1");
        }

        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ZCGLOutOrInAdapter(this, keyValues);
        recycler.setAdapter(adapter);

        llBatchSn.setOnClickListener(v -> openBatchSnSelector(v));
        llUser.setOnClickListener(v -> openUserPicker(v));
        tvOut.setOnClickListener(v -> onOutClick(v));

        // Starts the request chain; the detail rows and the number or batch row are filled from
        // its callbacks.
        loadSpecificInfo();
    }

    private void openBatchSnSelector(View v) {
        // Reads itemInfo, so the item must have loaded. The current options go to the picker as
        // JSON, with the boolean choosing multi-select serial mode; the answer arrives in onEvent.
        SelectBatchSNActivity.toBatchSN(this, "选择编号", Convert.toJson(batchSnList), itemInfo.getNeedReturn() == 1);
    }

    private void openUserPicker(View v) {
        // Single-select contact picker that pre-checks the current recipient when one is set.
        ContactBookParam param = ContactBookParam.buildDefaultParam();
        param.title = "选择联系人";
        param.parentId = -3;
        param.bSelectMode = true;
        param.bMultiSelect = false;

        List<Long> selectedUids = new ArrayList<Long>();
        if (userId != -1) {
            selectedUids.add(userId);
        }
        param.selectedIds = selectedUids;
        param.selectDone = (list, position) -> onContactSelected(list, position);

        ContactBookActivity.runActivity(this, param);
    }

    private boolean onContactSelected(List uids, int position) {
        // Takes only the first returned ID, cast to long, and resolves it to a contact for the
        // display name.
        userId = (long) uids.get(0);
        Contact contact = Contact.fromId(userId);
        tvUser.setText(contact.getFullName());
        return true;
    }

    private void onOutClick(View v) {
        submitDecrease();
    }

//region 网络请求

    /**
     * 获取物品分类信息
     */
    private void loadSpecificInfo() {
        showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemSpecificId", itemSpecificId);
        // Only onSuccess is overridden, so a failed fetch never reaches loadItemInfo; on success
        // the classification is stored first because fillKeyValues reads it.
        PelvaraRestClient.postRequest("asset/itemSpecific/fetch")
                .setTag(this).setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<MaterialEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<MaterialEntity> response) {
                        dismissDialog();
                        specificInfo = response.data;
                        loadItemInfo();
                    }
                });
    }

    /**
     * 加载物品信息
     */
    private void loadItemInfo() {
        showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemInfoId", itemInfoId);
        PelvaraRestClient.postRequest("asset/itemInfo/fetch")
                .setTag(this).setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<MaterialEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<MaterialEntity> response) {
                        dismissDialog();
                        itemInfo = response.data;
                        fillKeyValues();
                        // needReturn == 1 selects serial-number mode with a read-only count; any
                        // other value selects batch mode with an editable count. The option list
                        // is fetched only when no preset came in the extras, so a preset value is
                        // never overwritten.
                        if (itemInfo.getNeedReturn() == 1) {
                            tvBatchSnName.setText("物品编号");
                            tvBatchSn.setHint("请选择物品编号");
                            if (TextUtils.isEmpty(storeSn)) {
                                loadBatchSnOptions();
                            }
                        } else {
                            tvBatchSnName.setText("物品批次");
                            tvBatchSn.setHint("请选择物品批次");
                            tvCount.setVisibility(View.GONE);
                            etCount.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(storeBatch)) {
                                loadBatchList();
                            }
                        }

                    }
                });
    }

    /**
     * 填充数据
     */
    private void fillKeyValues() {
        // Rows are built in a fixed order: name, classification, one row per defined field, then
        // model, unit, return flag and stock. Field i is paired with value i by position, so the
        // item's value list must follow the classification's field order; with no value list at
        // all, every custom field shows empty.
        List<SpecificFieldEntity> fields = specificInfo.getSpecificField();
        List<FieldValueEntity> values = itemInfo.getSelfDefineField();
        keyValues.clear();
        keyValues.add(new KeyValue("物品名称", itemInfo.getName()));
        keyValues.add(new KeyValue("物品分类", specificInfo.getItemSpecificName()));
        SpecificFieldEntity field;
        FieldValueEntity value;
        int size = fields.size();
        for (int i = 0; i < size; i++) {
            field = fields.get(i);
            if (values == null) {
                keyValues.add(new KeyValue(field.getFieldName(), ""));
            } else {
                if (field.getFieldTypeContent() == null) {
                    value = values.get(i);
                    keyValues.add(new KeyValue(field.getFieldName(), value.getValue()));
                } else {
                    value = values.get(i);
                    // With option content, the stored value holds indices into it. For example, "2"
                    // shows the name of the third option.
                    keyValues.add(new KeyValue(field.getFieldName(), field.choiceNames(value.getValue())));
                }
            }
        }

        keyValues.add(new KeyValue("规格型号", itemInfo.getModel()));
        keyValues.add(new KeyValue("计量单位", itemInfo.getUnit()));
        keyValues.add(new KeyValue("需归还", itemInfo.getNeedReturn() == 1 ? "是" : "否"));
        keyValues.add(new KeyValue("库存", available));
        // The adapter was built over this same keyValues list, so clearing and refilling it in
        // place is enough before the refresh.
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取物品编号列表
     */
    private void loadBatchSnOptions() {
        showDialog();
        PelvaraRestClient.getRequest("asset/store/getSnOptions/" + itemInfoId)
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<List<BatchSnEntity>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<BatchSnEntity>> response) {
                        dismissDialog();
                        batchSnList = response.data;
                        // The row starts disabled. Exactly one number is picked automatically;
                        // more than one enables the picker; an empty list leaves the row disabled
                        // with nothing selected.
                        llBatchSn.setEnabled(false);
                        if (batchSnList.size() == 1) {
                            selectedSn = batchSnList.get(0).getSn();
                            tvBatchSn.setText(selectedSn);
                            // the only number is taken, so one item goes out
                            tvCount.setText("1");
                        } else if (batchSnList.size() > 1) {
                            llBatchSn.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * 获取物品批次列表
     */
    private void loadBatchList() {
        showDialog();
        PelvaraRestClient.getRequest("asset/store/getBatchInfo/" + itemInfoId)
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<List<BatchSnEntity>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<BatchSnEntity>> response) {
                        dismissDialog();
                        batchSnList = response.data;
                        // Same rule as for serial numbers, except that a single batch leaves the
                        // count to etCount.
                        llBatchSn.setEnabled(false);
                        if (batchSnList.size() == 1) {
                            selectedSn = batchSnList.get(0).getBatch();
                            tvBatchSn.setText(selectedSn);
                        } else if (batchSnList.size() > 1) {
                            llBatchSn.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * 出库
     */
    private void submitDecrease() {
        if (itemInfo == null) {
            return;
        }
        boolean needReturn = itemInfo.getNeedReturn() == 1;//是否需要归还

        // Checks run in order (selection, recipient, then quantity) and stop at the first failure
        // with a toast.
        if (TextUtils.isEmpty(selectedSn)) {
            showToast(needReturn ? "请选择物品编号" : "请选择物品批次");
            return;
        }

        if (userId == -1) {
            showToast("请选择领用人");
            return;
        }

        JsonObject jsonObject = new JsonObject();
        String quantity;
        if (needReturn) {
            JsonArray snSet = new JsonArray();
            // Example: "A1;A2" becomes snSet ["A1","A2"], and the quantity "2" comes from tvCount.
            String[] snArray = selectedSn.split(";");
            for (String sn : snArray) {
                snSet.add(sn);
            }
            jsonObject.add("snSet", snSet);
            quantity = tvCount.getText().toString().trim();
        } else {
            jsonObject.addProperty("batch", selectedSn);
            quantity = etCount.getText().toString().trim();
        }

        // The quantity is parsed as an int only to reject zero; it is sent as the trimmed string,
        // so etCount "5" goes out as "5".
        if (TextUtils.isEmpty(quantity) || Integer.parseInt(quantity)==0) {
            showToast("请添加领取数量");
            return;
        }
        String mark = edRemark.getText().toString().trim();
        jsonObject.addProperty("itemInfoId", itemInfoId);
        jsonObject.addProperty("quantity", quantity);
        jsonObject.addProperty("belongTo", userId);
        jsonObject.addProperty("outRemark", mark);

        showDialog();
        // On success a type-2 refresh event carries the selected number or batch to subscribers
        // before the screen closes; onEvent here reacts only to type 0. On error the server's
        // description is shown and the screen stays open.
        PelvaraRestClient.postRequest("asset/store/decrease")
                .setTag(this).setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<StoreEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<StoreEntity> response) {
                        dismissDialog();
                        showToast("出库成功");
                        RefreshZcglEvent event = new RefreshZcglEvent(2);
                        event.item = selectedSn;
                        EventBus.getDefault().post(event);
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, String desc) {
                        dismissDialog();
                        showToast(desc);
                    }
                });
    }

//endregion

    /**
     * 编号选择回调
     */
    public void onEvent(RefreshZcglEvent event) {
        // Only type 0, a pick from the selector, is handled. Serial mode clears the old flags,
        // adopts the new index list, marks those entries and joins their numbers with ';' minus
        // the trailing one: indices [0,2] over A1, A2, A3 give "A1;A3" and count 2, and an empty
        // list gives "" and count 0. Batch mode unmarks the previous index, marks event.position
        // and takes its batch.
        if (event.type == 0) {
            if (itemInfo.getNeedReturn() == 1) {
                for (Integer selectedIndex : selectedIndexes) {
                    batchSnList.get(selectedIndex).setSelect(false);
                }
                this.selectedIndexes = event.items;
                BatchSnEntity batchSnEntity;
                StringBuilder builder = new StringBuilder();
                for (Integer selectedIndex : selectedIndexes) {
                    batchSnEntity = batchSnList.get(selectedIndex);
                    batchSnEntity.setSelect(true);
                    builder.append(batchSnEntity.getSn());
                    builder.append(";");
                }
                selectedSn = builder.length() > 0 ? builder.subSequence(0, builder.length() - 1).toString() : "";
                tvCount.setText("" + selectedIndexes.size());
            } else {
                if (selectedIndex != -1) {
                    batchSnList.get(selectedIndex).setSelect(false);
                }
                selectedIndex = event.position;
                BatchSnEntity batchSnEntity = batchSnList.get(selectedIndex);
                batchSnEntity.setSelect(true);
                selectedSn = batchSnEntity.getBatch();
            }
            tvBatchSn.setText(selectedSn);
        }
    }
}
