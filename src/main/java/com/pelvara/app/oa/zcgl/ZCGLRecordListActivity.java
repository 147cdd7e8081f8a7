/*
 * Lists the history records of one asset item and opens a record's detail on tap. The records
 * arrive as a JSON string extra and are parsed into a list. The item and store entry are not used
 * here; they are only passed on to the detail screen together with the tapped record. The adapter
 * shows the same list that openRecordDetail indexes, so a tapped position always maps to its
 * record.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.adapter.RecordAdapter;
import com.pelvara.app.oa.zcgl.model.HistoryEntity;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.StoreEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;

import java.util.List;

/**
 * 历史记录
 */
public class ZCGLRecordListActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    private List<HistoryEntity> records;
    private RecordAdapter adapter;
    private MaterialEntity material;
    private StoreEntity store;

    public static void toRecord(Context context, MaterialEntity itemInfo, StoreEntity store, String history) {
        Intent intent = new Intent(context, ZCGLRecordListActivity.class);
        intent.putExtra("itemInfo", itemInfo);
        intent.putExtra("store", store);
        // The JSON text of the history list, parsed back in onCreate.
        intent.putExtra("json", history); //展示历史记录列表
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_record);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("历史记录");
        String json = getIntent().getStringExtra("json");
        // The TypeToken keeps the generic List<HistoryEntity> type so each element is parsed as a
        // HistoryEntity.
        records = (List<HistoryEntity>) Convert.fromJson(json, new TypeToken<List<HistoryEntity>>() {}.getType());
        material = (MaterialEntity) getIntent().getSerializableExtra("itemInfo");
        store = (StoreEntity) getIntent().getSerializableExtra("store");
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecordAdapter(this, records);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener((view, position) -> openRecordDetail(view, position));
    }

    private void openRecordDetail(View view, int position) {
        // The position comes from the adapter built on this same records list.
        ZCGLRecordDetailActivity.toRecordDetail(this, material, store, records.get(position));
    }

}
