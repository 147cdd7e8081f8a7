/*
 * Shows one asset's details and history, and lets the user issue it out or return it. The material
 * and store come either from serializable extras or, for a deep link, from a query by material id
 * and serial number. Both paths end in setupViews, which attaches adapters over keyValues and
 * recentRecords and then fires fetchItemSpecific, which fills keyValues, and fetchRecords, which
 * fills the history. store.getType() drives the mode: 1 offers issuing and 2 offers returning. A
 * return goes through returnStore and updateStore, while an issue completed elsewhere arrives
 * through onEvent.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.adapter.RecordAdapter;
import com.pelvara.app.oa.zcgl.adapter.ZCGLOutOrInAdapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.FieldValueEntity;
import com.pelvara.app.oa.zcgl.model.HistoryEntity;
import com.pelvara.app.oa.zcgl.model.HistoryListEntity;
import com.pelvara.app.oa.zcgl.model.KeyValue;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.MaterialListEntity;
import com.pelvara.app.oa.zcgl.model.SpecificFieldEntity;
import com.pelvara.app.oa.zcgl.model.StoreEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZCGLDetailActivity extends BaseActivity {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.tvUser)
    TextView tvUser;
    @BindView(R.id.recyclerHistory)
    RecyclerView recyclerHistory;
    @BindView(R.id.tvOutOrReturn)
    TextView tvOutOrReturn;
    @BindView(R.id.tvMoreRecord)
    TextView tvMoreRecord;
    private ZCGLOutOrInAdapter outOrInAdapter;
    /**
     * Category definition whose specific fields line up by index with material's self-defined
     * values.
     */
    private MaterialEntity itemSpecific;
    private MaterialEntity material;
    private RecordAdapter recordAdapter;
    /**
     * Shared with outOrInAdapter. updateStore relies on its fixed row order.
     */
    private List<KeyValue> keyValues=new ArrayList<>();
    /**
     * Full history from the last fetchRecords. recentRecords below holds at most its first four
     * entries and backs recordAdapter.
     */
    private List<HistoryEntity> allRecords=new ArrayList<>();
    private List<HistoryEntity> recentRecords=new ArrayList<>();
    private StoreEntity store;

    /**
     * Both objects travel as Serializable extras and are read back with getSerializableExtra.
     */
    public static void toZCGLDetail(Context context, MaterialEntity material,StoreEntity store) {
        Intent intent = new Intent(context, ZCGLDetailActivity.class);
        intent.putExtra("itemInfo", material);
        intent.putExtra("store", store);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_detail);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("物品详情");
        // For a deep link, the param extra must be JSON with a params object holding materialId
        // and sn. Views are set up only after fetchMaterial succeeds.
        if (getIntent().getBooleanExtra("is_deep_link_flag",false)){
            String stringExtra = getIntent().getStringExtra("param");
            PelvaraLog.trace(stringExtra);
            try {
                JSONObject paramJson = new JSONObject(stringExtra).getJSONObject("params");
                String materialId = paramJson.getString("materialId");
                String sn = paramJson.getString("sn");
                fetchMaterial(materialId,sn);
            } catch (JSONException e) {
                // Malformed JSON or a missing key is rethrown unchecked, which ends the activity
                // with an exception.
                throw new RuntimeException(e);
            }
        }else{
            material = (MaterialEntity) getIntent().getSerializableExtra("itemInfo");
            store = (StoreEntity) getIntent().getSerializableExtra("store");
            setupViews();

        }
    }

    /**
     * Requires material and store to be set. Adapters are attached before the two fetches because
     * their callbacks notify those adapters.
     */
    private void setupViews() {
        // For type 2 this shows the holder from the store. fetchRecords later replaces it with the
        // holder from the history.
        if (store.getType()==2){
            tvUser.setText(store.getBelongToInfo().fullname);
        }
        recycler.setLayoutManager(new LinearLayoutManager(this));
        outOrInAdapter = new ZCGLOutOrInAdapter(this, keyValues);
        recycler.setAdapter(outOrInAdapter);
        recyclerHistory.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new RecordAdapter(this, recentRecords);
        recyclerHistory.setAdapter(recordAdapter);
        recordAdapter.setOnItemClickListener((view,position)->{openRecordDetail(view,position);});
        if (store.getType()==1){//显示出库按钮
            tvOutOrReturn.setText("出库");
        }else{
            tvOutOrReturn.setText("归还");
        }

        tvMoreRecord.setOnClickListener((view)->openRecordList(view));
        tvOutOrReturn.setOnClickListener((view)->outOrReturn(view));
        fetchItemSpecific();
        fetchRecords();
    }

    private void openRecordDetail(View view,int position){
        // The adapter position indexes recentRecords directly because that list backs
        // recordAdapter.
        ZCGLRecordDetailActivity.toRecordDetail(this,material,store,recentRecords.get(position));
    }

    private void openRecordList(View view){
        // Hands over the complete history, not just the four rows shown, as JSON.
        ZCGLRecordListActivity.toRecord(this,material,store,Convert.toJson(allRecords));
    }

    private void outOrReturn(View view){
        if (store.getType()==1){
            // Opens the issue screen with the available count and serial number. The outcome comes
            // back as a type 2 event handled by onEvent.
            ZCGLOutActivity.toZCGLOut(this,material.getId(),material.getItemSpecificId(),store.getAvailable(),store.getSn(),"");
        }else{
            returnStore();
        }

    }

    /**
     * Asks for the first page (offset 0, limit 20) of stores for the material, filtered by serial
     * number, and uses the first store returned.
     */
    private void fetchMaterial(String materialId,String sn) {
        showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("offset", 0);
        jsonObject.addProperty("limit", 20);
        jsonObject.addProperty("sn", sn);
        PelvaraRestClient.postRequest("asset/store/query/" + materialId).setTag(this).setJsonBody(jsonObject.toString()).enqueue(new WbgResponseCallback<WbgResponse<MaterialListEntity>>() {

            @Override
            public void onSuccess(WbgResponse<MaterialListEntity> response) {
                dismissDialog();
                material = response.data.getItemInfo();
                // With no stores returned, the screen only shows a toast and setupViews never
                // runs, so it stays empty.
                if (response.data.getStores().size()<=0){
                    showToast("信息错误");
                    return;
                }
                store= response.data.getStores().get(0);
                setupViews();
            }
        });
    }


    /**
     * Fetches the category definition. Its field list is needed before buildKeyValues can label
     * the custom fields.
     */
    private void fetchItemSpecific() {
        showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemSpecificId", material.getItemSpecificId());
        PelvaraRestClient.postRequest("asset/itemSpecific/fetch").setTag(this).setJsonBody(jsonObject.toString()).enqueue(new WbgResponseCallback<WbgResponse<MaterialEntity>>() {

            @Override
            public void onSuccess(WbgResponse<MaterialEntity> response) {
                dismissDialog();
                itemSpecific = response.data;
                buildKeyValues();
            }
        });
    }

    /**
     * Sends the model wrapped in a one-element JSON array, together with the item id and serial
     * number.
     */
    private void fetchRecords() {
        showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemInfoId", material.getId());
        jsonObject.addProperty("sn", store.getSn());
        JsonArray array = new JsonArray();
        array.add(material.getModel());
        jsonObject.add("model",array);
        PelvaraRestClient.postRequest("asset/record").setTag(this).setJsonBody(jsonObject.toString()).enqueue(new WbgResponseCallback<WbgResponse<HistoryListEntity>>() {

            @Override
            public void onSuccess(WbgResponse<HistoryListEntity> response) {
                dismissDialog();
                allRecords.clear();
                allRecords.addAll(response.data.getItems());
                // For example, 6 records make tvMoreRecord visible and copy the first 4. With 3
                // records all 3 are copied and tvMoreRecord's visibility is left as it was.
                int showMax=4;
                int count=allRecords.size();

                if (count>showMax){
                    tvMoreRecord.setVisibility(View.VISIBLE);
                    count=showMax;
                }
                recentRecords.clear();
                for (int i=0;i<count;i++){
                    recentRecords.add(allRecords.get(i));
                }
                recordAdapter.notifyDataSetChanged();
                // Index 0 is the first record in the server's order, so this holder replaces the
                // one setupViews took from the store.
                if (store.getType()==2){
                    tvUser.setText(recentRecords.get(0).getBelongToInfo().fullname);
                }else{
                    tvUser.setText("--");
                }
            }
        });
    }

    /**
     * Pairs fields and values by index, so values needs at least as many entries as fields. The
     * rows are: name, category, one row per custom field, then model, serial, unit, price, return
     * flag, status and remark. With 3 custom fields that gives 2+3+7 = 12 rows, with status at
     * index 10, which is size-2 as updateStore expects.
     */
    private void buildKeyValues() {
        List<SpecificFieldEntity> fields = itemSpecific.getSpecificField();//分类内容名称
        List<FieldValueEntity> values = material.getSelfDefineField();//分类内容值
        int count = fields.size();
        keyValues.clear();
        keyValues.add(new KeyValue("物品名称", material.getName()));
        keyValues.add(new KeyValue("物品分类", itemSpecific.getItemSpecificName()));
        for (int i = 0; i < count; i++) {
            SpecificFieldEntity field = fields.get(i);
            FieldValueEntity value = values.get(i);
            if (field.getFieldTypeContent() == null) {
                keyValues.add(new KeyValue(field.getFieldName(), value.getValue()));
            } else {
                // For choice fields the stored value holds option indices. For example, "2" shows
                // the third option's name.
                keyValues.add(new KeyValue(field.getFieldName(), field.choiceNames(value.getValue())));
            }
        }
        keyValues.add(new KeyValue("规格型号", material.getModel()));
        keyValues.add(new KeyValue("物品编号", store.getSn()));
        keyValues.add(new KeyValue("计量单位", material.getUnit()));
        // TextUtils.isEmpty treats both null and "" as empty, so either shows "0".
        keyValues.add(new KeyValue("单价（元）", TextUtils.isEmpty(store.getPrice()) ? "0" : store.getPrice()));
        // Only the value 1 reads as needing return; any other value shows no.
        keyValues.add(new KeyValue("需归还", material.getNeedReturn() == 1 ? "是" : "否"));
        keyValues.add(new KeyValue("状态", store.getType() == 1 ? "闲置" : "待归还"));
        // An item that is out shows the remark from when it was issued; otherwise the remark from
        // when it was stored.
        if (store.getType() == 2) {//识别已领出
            keyValues.add(new KeyValue("备注", store.getOutRemark()));
        } else {
            keyValues.add(new KeyValue("备注", store.getInRemark()));
        }

        outOrInAdapter.notifyDataSetChanged();
    }

    /**
     * Sends this single store id as a one-element idList. On success it switches the screen to
     * idle locally instead of reloading the item.
     */
    private void returnStore() {
        showDialog();
        final JsonObject jsonObject = new JsonObject();
        final JsonArray array = new JsonArray();
        array.add(store.getId());
        jsonObject.add("idList", array);
        PelvaraRestClient.putRequest("asset/store/returnStore").setTag(this).setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<Integer>>() {
                    @Override
                    public void onSuccess(WbgResponse<Integer> response) {
                        dismissDialog();
                        showToast("归还成功");
                        // Raises the available count by one, for example 2.0 becomes 3.0, and
                        // relabels the button for issuing.
                        updateStore(1,"闲置","出库",store.getAvailableDou()+1);
                        RefreshZcglEvent<String> event = new RefreshZcglEvent<>(3);
                        // Type 3 tells other listeners that a return happened. This activity's own
                        // onEvent ignores everything except type 2.
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Must run after buildKeyValues has filled keyValues, because it overwrites the row at size-2,
     * which is the status row. It ends by refetching records so the history and holder line
     * reflect the change.
     */
    private void updateStore(int type,String status, String title, double i) {
        store.setType(type);
        // 状态行位于备注之前，是倒数第二项
        keyValues.get(keyValues.size() - 2).setValue(status);
        outOrInAdapter.notifyDataSetChanged();
        tvOutOrReturn.setText(title);
        store.setAvailable(i);
        fetchRecords();
    }

    /**
     * EventBus dispatches by the raw event class, so every RefreshZcglEvent arrives here whatever
     * its type parameter, and the type check filters them. For type 2, item is a
     * semicolon-separated serial list: for example, "A01;A02" with store serial A02 marks this
     * item as awaiting return and lowers available by one.
     */
    public void onEvent(RefreshZcglEvent<String> event){
        if (event.type== 2){
            String sn = event.item;
            String[] sns = sn.split(";");
            for (String item:sns){
                if(item.equals(store.getSn())){//本物品编号在列表中时标记为待归还
                    updateStore(2,"待归还","归还",store.getAvailableDou()-1);
                }
            }

        }
    }
}
