/*
 * Shows one asset history record as a list of label/value rows. The launcher passes the item, its
 * store entry and the history record as serializable extras. onCreate reads them, attaches the
 * adapter to the shared keyValues list and requests the item's specific detail from the server.
 * When the reply arrives, buildDetailItems refills keyValues from the item, the fetched detail,
 * the store entry and the record, then notifies the adapter.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.adapter.ZCGLOutOrInAdapter;
import com.pelvara.app.oa.zcgl.model.FieldValueEntity;
import com.pelvara.app.oa.zcgl.model.HistoryEntity;
import com.pelvara.app.oa.zcgl.model.KeyValue;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.SpecificFieldEntity;
import com.pelvara.app.oa.zcgl.model.StoreEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录点击后跳到这个页面
 * 目前使用出入库的adapter
 */

public class ZCGLRecordDetailActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    /**
     * The adapter holds this list by reference, and buildDetailItems clears and refills this same
     * instance, so assigning a new list to the field would leave the adapter showing the old one.
     */
    private List<KeyValue> keyValues = new ArrayList<>();
    private ZCGLOutOrInAdapter adapter;
    private MaterialEntity material;
    private StoreEntity store;
    /**
     * Filled only by the successful reply of loadMaterialDetail and null before it, so
     * buildDetailItems may run only after that reply.
     */
    private MaterialEntity materialDetail;
    private HistoryEntity history;
    //点击 历史记录
    public static void toRecordDetail(Context context, MaterialEntity itemInfo, StoreEntity store,
                                      HistoryEntity entity){
        // These extra keys must match the ones onCreate reads back.
        Intent intent = new Intent(context, ZCGLRecordDetailActivity.class);
        intent.putExtra("itemInfo", itemInfo);
        intent.putExtra("store", store);
        intent.putExtra("record", entity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_record_detail);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("记录详情");
        material = (MaterialEntity) getIntent().getSerializableExtra("itemInfo");
        store = (StoreEntity) getIntent().getSerializableExtra("store");
        history = (HistoryEntity) getIntent().getSerializableExtra("record");
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ZCGLOutOrInAdapter(this, keyValues);
        recycler.setAdapter(adapter);
        // The list stays empty until the request answers, so the screen first shows no rows.
        loadMaterialDetail();
    }

    private void loadMaterialDetail() {
        // The progress dialog stays up until onSuccess dismisses it.
        showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemSpecificId", material.getItemSpecificId());
        // Posts a JSON body with only the itemSpecificId of the passed item; the tag ties the
        // request to this activity.
        PelvaraRestClient.postRequest("asset/itemSpecific/fetch")
                .setTag(this).setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<MaterialEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<MaterialEntity> response) {
                        dismissDialog();
                        materialDetail = response.data;
                        buildDetailItems();
                    }
                });
    }

    private void buildDetailItems() {
        // The two lists are walked by the same index: the i-th field definition is paired with the
        // i-th self-defined value, so fieldValues must be at least as long as specificFields.
        List<SpecificFieldEntity> specificFields = materialDetail.getSpecificField();
        List<FieldValueEntity> fieldValues = material.getSelfDefineField();
        keyValues.clear();
        // This row and the "操作" row carry "-1" instead of data, marking where the item part and
        // the operation part of the list begin.
        keyValues.add(new KeyValue("物品信息", "-1"));
        keyValues.add(new KeyValue("物品名称", material.getName()));
        keyValues.add(new KeyValue("物品分类", materialDetail.getItemSpecificName()));
        for(int i = 0, count = specificFields.size() ; i < count ; i++){
            SpecificFieldEntity fieldEntity = specificFields.get(i);
            FieldValueEntity valueEntity = fieldValues.get(i);
            // A non-null option list means a choice field. Its stored value holds the chosen option
            // indices as decimal strings, so "2" picks the third option.
            if (fieldEntity.getFieldTypeContent() == null) {
                //非单选、多选
                keyValues.add(new KeyValue(fieldEntity.getFieldName(), valueEntity.getValue()));
            }else {
                // For a choice field the stored index string is turned into option names by
                // choiceNames.
                keyValues.add(new KeyValue(
                        fieldEntity.getFieldName(),
                        fieldEntity.choiceNames(valueEntity.getValue())));
            }
        }

        keyValues.add(new KeyValue("规格型号", material.getModel()));
        keyValues.add(new KeyValue("物品编号", store.getSn()));
        keyValues.add(new KeyValue("计量单位", material.getUnit()));
        // needReturn 1 shows 是, and any other value shows 否.
        keyValues.add(new KeyValue("需归还", material.getNeedReturn() == 1 ? "是" : "否"));
        keyValues.add(new KeyValue("备注", store.getInRemark()));
        // Store type 1 shows 闲置, and any other type shows 待归还.
        keyValues.add(new KeyValue("状态", store.getType() == 1 ? "闲置" : "待归还"));
        keyValues.add(new KeyValue("操作", "-1"));
        //历史单记录
        if(history.getType() == 1){
            keyValues.add(new KeyValue("操作类型", "入库"));
        }else {
            if(history.getType() == 2){
                keyValues.add(new KeyValue("操作类型", "出库"));
            }else{
                if(history.getType() == 3){
                    keyValues.add(new KeyValue("操作类型", "归还"));
                }else{
                    if(history.getType() == 4){
                        keyValues.add(new KeyValue("操作类型", "删除"));
                    }
                }
            }
        }
        keyValues.add(new KeyValue("操作人", history.getCreatedByInfo().fullname));
        keyValues.add(new KeyValue("操作时间", DateUtils.formatDateTime(history.getCreatedAt())));
        // Without a recipient the row is still added with empty text, so the 领用人 row is always
        // present.
        if(history.getBelongToInfo() != null){
            keyValues.add(new KeyValue("领用人", history.getBelongToInfo().fullname));
        }else{
            keyValues.add(new KeyValue("领用人", ""));
        }
        // The int cast drops any fractional part before the number becomes text.
        keyValues.add(new KeyValue("领用数量", (int) history.getQuantity() + ""));
        keyValues.add(new KeyValue("备注", history.getRemark()));
        // One full refresh is used because the whole list was cleared and rebuilt.
        adapter.notifyDataSetChanged();
    }
}
