/*
 * Records stock intake for one asset item. Loading runs as a chain: the category details are
 * fetched, then the item details, and only then are the read-only rows built and the input mode
 * chosen from the item's return flag. Return-required items take a typed serial and price with a
 * fixed count of one. Other items take a typed count against a batch, which is filled in
 * automatically or picked, with the picker's choice arriving in onEvent. The fields batchSn and
 * price are shared by the batch load, the picker event and submitIn, which checks them and posts
 * the intake.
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ZCGLInActivity extends BaseActivity {

    /**
     * All three extras are read as strings in onCreate. available is only shown, as the stock row.
     */
    public static void toZCGLIn(Context context, String itemInfoId, String itemSpecificId, String available) {
        Intent intent = new Intent(context, ZCGLInActivity.class);
        intent.putExtra("itemInfoId", itemInfoId);
        intent.putExtra("itemSpecificId", itemSpecificId);
        intent.putExtra("available", available);
        context.startActivity(intent);
    }

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.tvBatchSnName)
    TextView tvBatchSnName;
    @BindView(R.id.etBatchSn)
    EditText etBatchSn;
    @BindView(R.id.tvBatchSn)
    TextView tvBatchSn;
    @BindView(R.id.llBatchSn)
    LinearLayout llBatchSn;
    @BindView(R.id.tvCountName)
    TextView tvCountName;
    @BindView(R.id.tvCount)
    TextView tvCount;
    @BindView(R.id.etCount)
    EditText etCount;
    @BindView(R.id.tvPriceName)
    TextView tvPriceName;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.etPrice)
    EditText etPrice;
    @BindView(R.id.llPrice)
    LinearLayout llPrice;

    @BindView(R.id.edRemark)
    EditText edRemark;
    @BindView(R.id.tvOut)
    TextView tvOut;
    @BindView(R.id.tvOutAndNext)
    TextView tvOutAndNext;

    private ZCGLOutOrInAdapter adapter;
    private List<KeyValue> keyValues = new ArrayList<>();
    private List<BatchSnEntity> batchSnList = new ArrayList<>();
    /**
     * Position in batchSnList of the batch currently marked selected, or -1 when none is. It is
     * used to clear the previous entry's flag when another batch is picked.
     */
    private int selectedBatchIndex = -1;

    private String itemInfoId;
    private String itemSpecificId;
    private MaterialEntity specificMaterial;
    private MaterialEntity infoMaterial;

    /**
     * Set once the item details arrive. It decides which inputs submitIn reads and whether picker
     * events are ignored.
     */
    boolean needReturn;
    private String available;
    /**
     * Batch or serial value that is sent on submit. It is written by the single-batch auto-fill,
     * by onEvent and by submitIn itself.
     */
    private String batchSn;
    private String price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_in);
        ButterKnife.bind(this);
        // Registration lets onEvent receive the batch picker's choice as a RefreshZcglEvent.
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("入库");
        itemInfoId = getIntent().getStringExtra("itemInfoId");
        itemSpecificId = getIntent().getStringExtra("itemSpecificId");
        available = getIntent().getStringExtra("available");
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ZCGLOutOrInAdapter(this, keyValues);
        recycler.setAdapter(adapter);
        llBatchSn.setOnClickListener(this::onBatchSnClick);
        tvOut.setOnClickListener(this::onOutClick);
        tvOutAndNext.setOnClickListener(this::onOutAndNextClick);
        // The chain has to start with the category, because buildKeyValues needs both the category
        // and the item details, and it only runs after the second fetch.
        loadSpecificMaterial();
    }

    private void onBatchSnClick(View view) {
        // The current batch list goes to the picker as JSON. onEvent handles a type-0 event that
        // carries the chosen position in this same list.
        SelectBatchSNActivity.toBatchSN(this, "选择编号", Convert.toJson(batchSnList), false);
    }

    private void onOutClick(View view) {
        submitIn(false);
    }

    private void onOutAndNextClick(View view) {
        submitIn(true);
    }

    /**
     * 加载分类详情
     */
    private void loadSpecificMaterial() {
        showDialog();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemSpecificId", itemSpecificId);

        PelvaraRestClient.postRequest("asset/itemSpecific/fetch").setTag(this)
                                                      .setJsonBody(jsonObject.toString())
                                                      .enqueue(new WbgResponseCallback<WbgResponse<MaterialEntity>>() {
                                                          @Override
                                                          public void onSuccess(WbgResponse<MaterialEntity> response) {
                                                              dismissDialog();
                                                              // The item fetch starts only inside this success
                                                              // callback, so specificMaterial is set before
                                                              // buildKeyValues reads it.
                                                              specificMaterial = response.data;
                                                              loadInfoMaterial();
                                                          }
                                                      });
    }

    /**
     * 加载物品详情
     */
    private void loadInfoMaterial() {
        showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemInfoId", itemInfoId);
        PelvaraRestClient.postRequest("asset/itemInfo/fetch").setTag(this)
                                                  .setJsonBody(jsonObject.toString())
                                                  .enqueue(new WbgResponseCallback<WbgResponse<MaterialEntity>>() {
                                                      @Override
                                                      public void onSuccess(WbgResponse<MaterialEntity> response) {
                                                          dismissDialog();
                                                          infoMaterial = response.data;
                                                          buildKeyValues();
                                                          // Return-required items keep the layout's default
                                                          // inputs: a typed serial, an editable price and a
                                                          // text count of one.
                                                          needReturn = infoMaterial.getNeedReturn() == 1;
                                                          if (needReturn) tvCount.setText("1");
                                                          if (needReturn) return;
                                                          // From here on, only non-return items are handled.
                                                          // The typed serial is swapped for a batch label, the
                                                          // price row is hidden until a batch is known, and
                                                          // the fixed count is swapped for a typed one.
                                                          tvBatchSnName.setText("物品批次");
                                                          etBatchSn.setVisibility(View.GONE);
                                                          tvBatchSn.setVisibility(View.VISIBLE);
                                                          llPrice.setVisibility(View.GONE);
                                                          tvCount.setVisibility(View.GONE);
                                                          etCount.setVisibility(View.VISIBLE);
                                                          loadBatchList();
                                                      }
                                                  });
    }

    /**
     * Rows are name, category, one row per category field, model, unit, return flag and stock, in
     * that order. Category fields and the item's values are paired by index: the i-th field takes
     * the i-th value, so the item's value list must be at least as long as the field list.
     */
    private void buildKeyValues() {
        List<SpecificFieldEntity> specificFieldList = specificMaterial.getSpecificField();
        List<FieldValueEntity> selfDefineList = infoMaterial.getSelfDefineField();
        keyValues.clear();
        keyValues.add(new KeyValue("物品名称", infoMaterial.getName()));
        keyValues.add(new KeyValue("物品分类", specificMaterial.getItemSpecificName()));
        int size = specificFieldList.size();
        for (int i = 0; i < size; i++) {
            SpecificFieldEntity specificField = specificFieldList.get(i);
            FieldValueEntity selfDefineField = selfDefineList.get(i);
            if (specificField.getFieldTypeContent() == null) {
                keyValues.add(new KeyValue(specificField.getFieldName(), selfDefineField.getValue()));
            } else {
                // For option fields the stored value holds indices into the options. For example,
                // "2" shows the third option's name.
                keyValues.add(new KeyValue(specificField.getFieldName(), specificField.choiceNames(selfDefineField.getValue())));
            }
        }
        // The fixed trailing rows follow the per-field rows, so their place depends on how many
        // fields the category defines.
        keyValues.add(new KeyValue("规格型号", infoMaterial.getModel()));
        keyValues.add(new KeyValue("计量单位", infoMaterial.getUnit()));
        // A return flag of 1 shows one label, and any other value shows the other.
        keyValues.add(new KeyValue("需归还", infoMaterial.getNeedReturn() == 1 ? "是" : "否"));
        keyValues.add(new KeyValue("库存", available));
        adapter.notifyDataSetChanged();
    }

    /**
     * The batch list comes from a GET whose path ends in the item id, not from a JSON body.
     */
    private void loadBatchList() {
        showDialog();
        PelvaraRestClient.getRequest("asset/store/getBatchInfo/" + itemInfoId).setTag(this)
                                                                    .enqueue(new WbgResponseCallback<WbgResponse<List<BatchSnEntity>>>() {
                                                                        @Override
                                                                        public void onSuccess(WbgResponse<List<BatchSnEntity>> response) {
                                                                            dismissDialog();
                                                                            batchSnList = response.data;
                                                                            // The picker stays disabled unless there are several
                                                                            // batches. A single batch is auto-filled, its price
                                                                            // shown as a picked batch's is. An empty
                                                                            // list leaves no batch, and submit is then refused.
                                                                            llBatchSn.setEnabled(false);
                                                                            if (batchSnList.size() == 1) {
                                                                                batchSn = batchSnList.get(0).getBatch();
                                                                                price = batchSnList.get(0).getPrice();
                                                                                tvBatchSn.setText(batchSn);
                                                                                llPrice.setVisibility(View.VISIBLE);
                                                                                tvPrice.setVisibility(View.VISIBLE);
                                                                                etPrice.setVisibility(View.GONE);
                                                                                tvPrice.setText(price);
                                                                            } else if (batchSnList.size() > 1) {
                                                                                llBatchSn.setEnabled(true);
                                                                            }
                                                                        }
                                                                    });
    }

    /**
     * isNext chooses between staying on the screen for another entry and closing it after success.
     * The checks below run in order, and the first one that fails shows its message and stops.
     */
    private void submitIn(boolean isNext) {
        JsonObject jsonObject = new JsonObject();
        String count;
        if (needReturn) {
            JsonArray snSet = new JsonArray();
            // In return mode the typed serial replaces batchSn and is sent as a one-element snSet.
            // The count comes from the fixed "1" label, and the price comes from the editable
            // field.
            batchSn = etBatchSn.getText().toString().trim();
            snSet.add(batchSn);
            jsonObject.add("snSet", snSet);
            count = tvCount.getText().toString().trim();
            price = etPrice.getText().toString().trim();
        } else {
            // The batch property takes batchSn as it was set by auto-fill or the picker. batchSn
            // is then read again from the displayed text, and that text is what the emptiness
            // check below tests.
            jsonObject.addProperty("batch", batchSn);
            count = etCount.getText().toString().trim();
            batchSn = tvBatchSn.getText().toString().trim();
        }

        // In batch mode an empty batch list never sets the label, so submitting is refused here.
        if (TextUtils.isEmpty(batchSn)) {
            showToast(needReturn ? "请输入物品编号" : "请选择物品批次");
            return;
        }
        // In batch mode the price is the picked or auto-filled batch's price, because the price
        // input is hidden.
        if (TextUtils.isEmpty(price)) {
            showToast("请输入单价");
            return;
        }
        // The count must be present and must not parse to zero. For example, "" and "0" are both
        // refused with the same message.
        if (TextUtils.isEmpty(count) || Integer.parseInt(count) == 0) {
            showToast("请添加入库数量");
            return;
        }

        String remark = edRemark.getText().toString().trim();

        jsonObject.addProperty("itemInfoId", itemInfoId);
        // Quantity and price are sent as the trimmed strings the user typed, not as numbers.
        jsonObject.addProperty("quantity", count);
        jsonObject.addProperty("price", price);
        jsonObject.addProperty("inRemark", remark);

        showDialog();
        PelvaraRestClient.postRequest("asset/store/increase").setTag(this)
                                                 .setJsonBody(jsonObject.toString())
                                                 .enqueue(new WbgResponseCallback<WbgResponse<StoreEntity>>() {
                                                     @Override
                                                     public void onSuccess(WbgResponse<StoreEntity> response) {
                                                         dismissDialog();
                                                         showToast("入库成功");
                                                         // Staying for the next entry only clears the typed
                                                         // serial in return mode. Count, price, remark and
                                                         // the chosen batch are kept.
                                                         if (isNext) {
                                                             if (needReturn) {
                                                                 etBatchSn.setText("");
                                                             }
                                                         } else {
                                                             // A type-1 event tells other listeners to refresh
                                                             // before the screen closes. This screen also
                                                             // receives it, and onEvent ignores it because it
                                                             // only acts on type 0.
                                                             EventBus.getDefault().post(new RefreshZcglEvent<>(1));
                                                             finish();
                                                         }
                                                     }

                                                     @Override
                                                     public void onError(String code, String message) {
                                                         dismissDialog();
                                                         showToast(message);
                                                     }
                                                 });
    }

    /**
     * Acts only on the type-0 batch choice. The previous selection flag is cleared, the new one is
     * set, and the batch and price are shown as read-only. For example, picking position 2 after
     * position 0 unflags entry 0 and flags entry 2.
     */
    public void onEvent(RefreshZcglEvent event) {
        if (event.type == 0) {
            // Choices are ignored for return-required items. Reading the flag here requires the
            // item details to have loaded already.
            if (infoMaterial.getNeedReturn() == 1) return;
            if (selectedBatchIndex != -1) {
                batchSnList.get(selectedBatchIndex).setSelect(false);
            }
            selectedBatchIndex = event.position;
            BatchSnEntity snEntity = batchSnList.get(selectedBatchIndex);
            snEntity.setSelect(true);
            batchSn = snEntity.getBatch();
            price = snEntity.getPrice();
            tvBatchSn.setText(batchSn);
            llPrice.setVisibility(View.VISIBLE);
            tvPrice.setVisibility(View.VISIBLE);
            etPrice.setVisibility(View.GONE);
            tvPrice.setText(price);
        }
    }
}
