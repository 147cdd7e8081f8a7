/*
 * Runs a screen where the user picks an item category, then an item name, then a model. After that
 * it loads stock, spec fields and serial numbers or batches, takes a quantity, and on confirm
 * posts all choices as a BatchParamEntity over EventBus with type 8. Selection screens report back
 * through onEvent. Each choice clears the ones below it and starts the next request, so the order
 * must be category, item, model, batch. When started with a BatchParamEntity, it restores that
 * state instead of fetching categories and shows a delete action that posts type 9 with the
 * entry's position.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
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
import com.pelvara.app.oa.zcgl.model.BatchParamEntity;
import com.pelvara.app.oa.zcgl.model.BatchSnEntity;
import com.pelvara.app.oa.zcgl.model.FieldValueEntity;
import com.pelvara.app.oa.zcgl.model.ItemStrucEntity;
import com.pelvara.app.oa.zcgl.model.KeyValue;
import com.pelvara.app.oa.zcgl.model.LeafEntity;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.MaterialListEntity;
import com.pelvara.app.oa.zcgl.model.SpecificFieldEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ItemAddActivity extends BaseActivity {
    /**
     * Intent extra keys; toItemAdd writes them and onCreate reads them back.
     */
    public static final String ENTITY = "entity";
    public static final String POSITION = "position";

    @BindView(R.id.llStruc)
    LinearLayout llStruc;
    @BindView(R.id.tvStruc)
    TextView tvStruc;
    @BindView(R.id.llItem)
    LinearLayout llItem;
    @BindView(R.id.tvItem)
    TextView tvItem;
    @BindView(R.id.llModel)
    LinearLayout llModel;
    @BindView(R.id.tvModel)
    TextView tvModel;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.llBUC)
    LinearLayout llBUC;
    @BindView(R.id.llBatchSn)
    LinearLayout llBatchSn;
    @BindView(R.id.tvBatchSnName)
    TextView tvBatchSnName;
    @BindView(R.id.tvBatchSn)
    TextView tvBatchSn;
    @BindView(R.id.tvUnit)
    TextView tvUnit;
    @BindView(R.id.tvStockCount)
    TextView tvStockCount;
    @BindView(R.id.llUseCount)
    LinearLayout llUseCount;
    @BindView(R.id.tvUseCount)
    TextView tvUseCount;
    @BindView(R.id.etUseCount)
    EditText etUseCount;
    @BindView(R.id.edRemark)
    EditText edRemark;
    @BindView(R.id.tvDelete)
    TextView tvDelete;

    /**
     * The three current picks, filled by onEvent types 5, 6 and 7 or restored from the param;
     * confirm checks them in this order.
     */
    private LeafEntity selectedStruc;
    private LeafEntity selectedItem;
    private LeafEntity selectedModel;
    /**
     * Stock record of the chosen model; its needReturn flag decides between serial-number mode (1)
     * and batch mode (anything else).
     */
    private MaterialEntity itemInfo;
    /**
     * Display and submit value: serial numbers joined by ";" in serial mode, or a single batch
     * string in batch mode.
     */
    private String batchSn;
    private MaterialEntity itemSpecificInfo;

    /**
     * Options from loadBatchSnOptions or loadBatchInfo; selects holds chosen indexes into it in
     * serial mode, select the one chosen index in batch mode, with -1 meaning none.
     */
    private List<BatchSnEntity> batchSnList = new ArrayList<>();
    private List<Integer> selects = new ArrayList<>();
    private int select = -1;
    private List<LeafEntity> items = new ArrayList<>();
    private List<LeafEntity> models = new ArrayList<>();

    private List<KeyValue> datas = new ArrayList<>();
    private ZCGLOutOrInAdapter adapter;

    /**
     * Category tree from loadItemSpecificStruc, handed as JSON to the category picker.
     */
    private List<LeafEntity> itemSpecificStrucs;
    private BatchParamEntity param;
    /**
     * Index of the entry being edited, sent back in the delete event.
     */
    private int position;

    /**
     * Opens the screen; with a null param it starts a fresh add and no position is passed,
     * otherwise it opens in edit mode for that entry.
     */
    public static void toItemAdd(Context context, BatchParamEntity param, int position) {
        Intent intent = new Intent(context, ItemAddActivity.class);
        if (param != null) {
            intent.putExtra(ENTITY, param);
            intent.putExtra(POSITION, position);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_batch_item_add);
        ButterKnife.bind(this);
        // Registration lets the picker screens deliver their choices to onEvent.
        EventBus.getDefault().register(this);

        initToolbar();
        setTitle("选择物品");

        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ZCGLOutOrInAdapter(this, datas);
        recycler.setAdapter(adapter);

        llStruc.setOnClickListener(view -> onStrucClick(view));
        llItem.setOnClickListener(view -> onItemClick(view));
        llModel.setOnClickListener(view -> onModelClick(view));
        llBatchSn.setOnClickListener(view -> openBatchSnSelect(view));
        tvDelete.setOnClickListener(view -> onDeleteClick(view));

        // A present param means edit mode; only a fresh add fetches the category tree.
        param = (BatchParamEntity) getIntent().getSerializableExtra(ENTITY);
        if (param == null) {
            loadItemSpecificStruc();
        } else {
            position = getIntent().getIntExtra(POSITION, 0);

            // Edit mode starts with a model already chosen, so the stock, remark and delete
            // sections are shown at once.
            edRemark.setVisibility(View.VISIBLE);
            llBUC.setVisibility(View.VISIBLE);
            llUseCount.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.VISIBLE);

            // Restores every list and pick saved by the confirm handler, so later taps reopen the
            // same options without new requests.
            batchSnList = param.getBatchSnList();
            selects = param.getSelects();
            select = param.getSelect();
            batchSn = param.getBatchSn();

            itemSpecificStrucs = param.getItemSpecificStruc();
            selectedStruc = param.getSelectStruc();

            items = param.getItems();
            selectedItem = param.getSelectItem();

            models = param.getModels();
            selectedModel = param.getSelectModel();

            itemInfo = param.getItemInfo();
            itemSpecificInfo = param.getSpecificFields();

            datas = param.getDatas();

            // In edit mode the saved category, item and model must be non-null, since their names
            // are read directly.
            tvStruc.setText(selectedStruc.getName());
            tvItem.setText(selectedItem.getName());
            tvModel.setText(selectedModel.getName());

            refreshSpecificFields();

            // In serial mode the count comes from the number of chosen serials and stays
            // read-only; in batch mode the count is typed into etUseCount.
            if (itemInfo.getNeedReturn() == 1) {
                tvBatchSnName.setText("物品编号");
            } else {
                tvBatchSnName.setText("物品批次");
                tvUseCount.setVisibility(View.GONE);
                etUseCount.setVisibility(View.VISIBLE);
            }

            tvBatchSn.setText(batchSn);
            tvUnit.setText(itemInfo.getUnit());
            tvStockCount.setText(itemInfo.getStore().getAvailable());
            tvUseCount.setText(param.getQuantity() + "");
            etUseCount.setText(param.getQuantity() + "");
        }
    }

    // 选择分类
    private void onStrucClick(View view) {
        // The number 5 is the event type onEvent treats as a category choice; 6 and 7 below pair
        // with the item and model branches in the same way.
        SelectStrucActivity.toStruc(this, "选择分类", Convert.toJson(itemSpecificStrucs), 5);
    }

    // 选择物品
    private void onItemClick(View view) {
        // Returns without opening the picker while no option list exists.
        if (items == null) {
            return;
        }

        SelectStrucActivity.toStruc(this, "选择物品", Convert.toJson(items), 6);
    }

    // 选择型号
    private void onModelClick(View view) {
        if (models == null) {
            return;
        }

        SelectStrucActivity.toStruc(this, "选择型号", Convert.toJson(models), 7);
    }

    // 打开编号选择
    private void openBatchSnSelect(View view) {
        if (batchSnList == null) {
            return;
        }

        // The last argument is true in serial mode, where several entries may be chosen; onEvent
        // type 0 handles the result either way.
        SelectBatchSNActivity.toBatchSN(this, "选择编号", Convert.toJson(batchSnList)
                , itemInfo.getNeedReturn() == 1);
    }

    // 删除按钮
    private void onDeleteClick(View view) {
        // Type 9 carries only the position, so the receiver drops the entry at that index; nothing
        // else is saved.
        RefreshZcglEvent<Void> event = new RefreshZcglEvent<>(9);
        event.position = position;
        EventBus.getDefault().post(event);
        finish();
    }

    // 获取物品规格结构
    private void loadItemSpecificStruc() {
        // Each request shows the dialog and its onSuccess dismisses it.
        showDialog();

        JsonObject object = new JsonObject();
        PelvaraRestClient.postRequest("asset/itemSpecific/strucGet")
                .setTag(this)
                .setJsonBody(object.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<ItemStrucEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<ItemStrucEntity> response) {
                        dismissDialog();

                        // Only stores the tree; nothing is displayed until the category row is
                        // tapped.
                        itemSpecificStrucs = response.data.getItemSpecificStruc();
                    }
                });
    }

    // 获取物品名选项
    private void loadItemNames() {
        showDialog();

        JsonObject object = new JsonObject();
        // Needs selectedStruc, so it is called only from onEvent type 5 after that field is set.
        object.addProperty("itemSpecificId", selectedStruc.getId());
        PelvaraRestClient.postRequest("asset/itemSpecific/nameBelongTo")
                .setTag(this)
                .setJsonBody(object.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<List<String>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<String>> response) {
                        dismissDialog();

                        List<String> data = response.data;
                        // Clears and refills the same list instead of replacing it, so the
                        // reference handed to the next picker stays current.
                        items.clear();
                        for (String name : data) {
                            items.add(new LeafEntity(name));
                        }
                    }
                });
    }

    // 获取物品型号选项
    private void loadModelOptions() {
        showDialog();

        JsonObject object = new JsonObject();
        // Model options are looked up by item name alone, without the category id.
        object.addProperty("itemName", selectedItem.getName());
        PelvaraRestClient.postRequest("asset/itemInfo/getModelOptions")
                .setTag(this)
                .setJsonBody(object.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<List<String>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<String>> response) {
                        dismissDialog();

                        List<String> data = response.data;
                        models.clear();
                        for (String name : data) {
                            models.add(new LeafEntity(name));
                        }
                    }
                });
    }

    // 库存信息
    private void loadStoreInfo() {
        showDialog();

        JsonObject object = new JsonObject();
        // Example body: {"itemInfoName":"Pen","itemSpecificId":"12","modelSet":["A4"]}, with a
        // one-element model array built from the single chosen model.
        object.addProperty("itemInfoName", selectedItem.getName());
        object.addProperty("itemSpecificId", selectedStruc.getId());
        JsonArray array = new JsonArray();
        array.add(selectedModel.getName());
        object.add("modelSet", array);
        PelvaraRestClient.postRequest("asset/store/query/allStore")
                .setTag(this)
                .setJsonBody(object.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<MaterialListEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<MaterialListEntity> response) {
                        dismissDialog();

                        // Only the first material returned is used.
                        itemInfo = response.data.getMaterials().get(0);

                        tvUnit.setText(itemInfo.getUnit());
                        tvStockCount.setText(itemInfo.getStore().getAvailable());

                        // Spec fields depend on itemInfo, so they are fetched only after the stock
                        // record arrives.
                        loadItemSpecific();

                        // Drops any serial or batch choice left over from the previous model
                        // before the new option list is loaded.
                        batchSn = null;
                        selects = new ArrayList<>();
                        select = -1;
                        tvBatchSn.setText("");
                        tvUseCount.setText("");

                        if (itemInfo.getNeedReturn() == 1) {
                            tvBatchSnName.setText("物品编号");
                            tvBatchSn.setHint("请选择物品编号");
                            loadBatchSnOptions();
                        } else {
                            tvBatchSnName.setText("物品批次");
                            tvBatchSn.setHint("请选择物品批次");
                            tvUseCount.setVisibility(View.GONE);
                            etUseCount.setVisibility(View.VISIBLE);
                            loadBatchInfo();
                        }
                    }
                });
    }

    // 获取物品规格
    private void loadItemSpecific() {
        showDialog();

        JsonObject object = new JsonObject();
        // Uses the spec id from the stock record, not the category picked in the tree.
        object.addProperty("itemSpecificId", itemInfo.getItemSpecificId());
        PelvaraRestClient.postRequest("asset/itemSpecific/fetch")
                .setTag(this)
                .setJsonBody(object.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<MaterialEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<MaterialEntity> response) {
                        dismissDialog();

                        itemSpecificInfo = response.data;

                        refreshSpecificFields();
                    }
                });
    }

    /**
     * Pairs the spec field at each index with the value at the same index in itemInfo, so both
     * itemInfo and itemSpecificInfo must be set and values must be at least as long as fields.
     * Plain fields show the raw value, while fields with type content show the result of
     * choiceNames on that value.
     */
    private void refreshSpecificFields() {
        List<SpecificFieldEntity> fields = itemSpecificInfo.getSpecificField();
        List<FieldValueEntity> values = itemInfo.getSelfDefineField();
        datas.clear();
        for (int i = 0, size = fields.size(); i < size; i++) {
            SpecificFieldEntity field = fields.get(i);
            FieldValueEntity value = values.get(i);

            if (field.getFieldTypeContent() == null) {
                datas.add(new KeyValue(field.getFieldName(), value.getValue()));
            } else {
                KeyValue data = new KeyValue(field.getFieldName(), field.choiceNames(value.getValue()));
                datas.add(data);
            }

        }

        adapter.notifyDataSetChanged();
    }

    // 获取物品编号
    private void loadBatchSnOptions() {
        showDialog();

        PelvaraRestClient.getRequest("asset/store/getSnOptions/" + itemInfo.getId())
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<List<BatchSnEntity>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<BatchSnEntity>> response) {
                        dismissDialog();

                        batchSnList = response.data;

                        // Zero options leaves the row disabled and batchSn empty, so confirm later
                        // asks for a selection. One option is picked automatically with count 1.
                        // More than one option enables the picker.
                        llBatchSn.setEnabled(false); // 先设置为不能点击
                        if (batchSnList.size() == 1) {
                            batchSn = batchSnList.get(0).getSn();
                            tvBatchSn.setText(batchSn);
                            tvUseCount.setText("1");
                        } else if (batchSnList.size() > 1) {
                            llBatchSn.setEnabled(true);
                        }
                    }
                });
    }

    // 获取物品批次列表
    private void loadBatchInfo() {
        showDialog();

        PelvaraRestClient.getRequest("asset/store/getBatchInfo/" + itemInfo.getId())
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<List<BatchSnEntity>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<BatchSnEntity>> response) {
                        dismissDialog();

                        batchSnList = response.data;

                        llBatchSn.setEnabled(false); // 先设置为不能点击
                        if (batchSnList.size() == 1) {
                            // Batch mode picks the batch string, not a serial, and leaves the
                            // count for the user to type.
                            batchSn = batchSnList.get(0).getBatch();
                            tvBatchSn.setText(batchSn);
                        } else if (batchSnList.size() > 1) {
                            llBatchSn.setEnabled(true);
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zcgl_sure, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checks run top-down, so only the first missing choice is reported.
        if (item.getItemId() == (R.id.sure)) {
            if (selectedStruc == null) {
                showToast("请选择物品分类");
            } else if (selectedItem == null) {
                showToast("请选择物品");
            } else if (selectedModel == null) {
                showToast("请选择物品类型");
            } else {
                boolean needReturn = itemInfo.getNeedReturn() == 1;
                if (TextUtils.isEmpty(batchSn)) {
                    showToast(needReturn ? "请选择物品编号" : "请选择物品批次");
                } else {
                    int quantity;
                    List<String> snSet = new ArrayList<>();
                    String batch = null;
                    if (needReturn) {
                        // For example, "S1;S2" becomes ["S1","S2"]; the quantity is read from
                        // tvUseCount, which onEvent set to the number of chosen serials, here 2.
                        for (String sn : batchSn.split(";")) {
                            snSet.add(sn);
                        }
                        quantity = Integer.parseInt(tvUseCount.getText().toString().trim());
                    } else {
                        batch = batchSn;
                        String countText = etUseCount.getText().toString().trim();
                        // an empty input counts as no quantity
                        quantity = TextUtils.isEmpty(countText) ? 0 : Integer.parseInt(countText);
                    }
                    // A zero count, including an empty batch-mode input, blocks submission.
                    if (quantity == 0) {
                        showToast("请添加领取数量");
                    } else {
                        BatchParamEntity param = new BatchParamEntity();

                        param.setOutRemark(edRemark.getText().toString().trim());

                        // Only one of snSet or batch is sent, according to the mode.
                        if (needReturn) {
                            param.setSnSet(snSet);
                        } else {
                            param.setBatch(batch);
                        }
                        param.setItemInfoId(itemInfo.getId());
                        param.setQuantity(quantity);

                        param.setName(itemInfo.getName());
                        param.setModel(itemInfo.getModel());

                        // The full selection state is stored with the result, so reopening this
                        // entry through toItemAdd can restore it in onCreate.
                        param.setBatchSnList(batchSnList);
                        param.setSelects(selects);
                        param.setSelect(select);
                        param.setBatchSn(batchSn);

                        param.setItemSpecificStruc(itemSpecificStrucs);
                        param.setSelectStruc(selectedStruc);
                        param.setItems(items);
                        param.setSelectItem(selectedItem);
                        param.setModels(models);
                        param.setSelectModel(selectedModel);
                        param.setItemInfo(itemInfo);
                        param.setSpecificFields(itemSpecificInfo);
                        param.setDatas(datas);

                        // Type 8 carries the finished entry to the receiver.
                        RefreshZcglEvent<BatchParamEntity> event = new RefreshZcglEvent<>(8);
                        event.item = param;
                        EventBus.getDefault().post(event);

                        finish();
                    }
                }
            }
        }

        // Every menu item, including confirm, also reaches the base handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches on event.type: 5, 6 and 7 are category, item and model choices, and 0 is a serial
     * or batch choice.
     */
    public void onEvent(RefreshZcglEvent event) {
        if (event.type == 5) {
            // The field is overwritten before the comparison, so choosing the same name again
            // keeps the lower picks but still replaces the stored object.
            selectedStruc = (LeafEntity) event.item;
            String business = tvStruc.getText().toString().trim();
            if (selectedStruc.getName().equals(business)) {
                return;
            }

            // A new category invalidates item and model, so both are cleared and the stock
            // sections hidden until a model is chosen again.
            selectedItem = null;
            selectedModel = null;
            edRemark.setVisibility(View.GONE);
            llBUC.setVisibility(View.GONE);
            llUseCount.setVisibility(View.GONE);

            tvStruc.setText(selectedStruc.getName());
            tvItem.setText("");
            tvModel.setText("");
            loadItemNames();
        } else if (event.type == 6) {
            selectedItem = (LeafEntity) event.item;
            String business = tvItem.getText().toString().trim();
            if (selectedItem.getName().equals(business)) {
                return;
            }

            edRemark.setVisibility(View.GONE);
            llBUC.setVisibility(View.GONE);
            llUseCount.setVisibility(View.GONE);

            tvItem.setText(selectedItem.getName());
            tvModel.setText("");
            loadModelOptions();
        } else if (event.type == 7) {
            // Model has no same-name check, so re-picking the same model reloads stock and resets
            // the serial or batch choice.
            selectedModel = (LeafEntity) event.item;
            tvModel.setText(selectedModel.getName());

            edRemark.setVisibility(View.VISIBLE);
            llBUC.setVisibility(View.VISIBLE);
            llUseCount.setVisibility(View.VISIBLE);

            loadStoreInfo();
        } else if (event.type == 0) {
            if (itemInfo.getNeedReturn() == 1) {
                // Unmarks the previous serial picks before marking the new ones, so the flags in
                // batchSnList match selects for the next picker open.
                for (Integer index : selects) {
                    batchSnList.get(index).setSelect(false);
                }
                selects = event.items;
                StringBuilder builder = new StringBuilder();
                for (Integer index : selects) {
                    BatchSnEntity item = batchSnList.get(index);
                    item.setSelect(true);
                    builder.append(item.getSn());
                    builder.append(";");
                }
                // Drops the trailing ";": picks [0,2] with serials "A" and "C" build "A;C;", which
                // becomes "A;C", and the count shows 2.
                batchSn = (String) builder.subSequence(0, builder.length() - 1);
                tvUseCount.setText(selects.size() + "");
            } else {
                // Batch mode keeps a single selection, so only the previously marked entry is
                // cleared.
                if (select != -1) {
                    batchSnList.get(select).setSelect(false);
                }
                select = event.position;
                BatchSnEntity item = batchSnList.get(select);
                item.setSelect(true);
                batchSn = item.getBatch();
            }

            tvBatchSn.setText(batchSn);
        }
    }
}
