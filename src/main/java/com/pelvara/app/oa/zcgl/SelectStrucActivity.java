/*
 * Walks a category tree one level per screen. Each instance decodes a JSON list of LeafEntity and
 * shows it. Tapping a node that has children opens a new instance for those children with the same
 * selectType. Tapping a node without children posts a RefreshZcglEvent carrying that leaf. Every
 * instance registers on EventBus in onCreate, and onEvent finishes on any RefreshZcglEvent, so one
 * post closes the whole stack of nested screens.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.zcgl.adapter.SelectLeafAdapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.LeafEntity;
import com.pelvara.lib.sdk.convert.Convert;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SelectStrucActivity extends BaseOrientationActivity {
    public static final String TITLE = "title";
    public static final String ENTITY = "entity";
    public static final String TYPE = "type";
    public static final String SELECT="select";
    @BindView(R.id.recycler)
    RecyclerView recycler;
    private SelectLeafAdapter adapter;
    private List<LeafEntity> leaves;
    /**
     * Read once from the intent, then passed unchanged to each nested level and into the final
     * event, so the receiver can tell which picker produced the leaf.
     */
    private int selectType;

    public static void toStruc(Context context, String title, String entity, int selectType) {
        Intent intent = new Intent(context, SelectStrucActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(ENTITY, entity);
        intent.putExtra(TYPE, selectType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_sn);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();

        setTitle(getIntent().getStringExtra(TITLE));
        // Defaults to -1 when the launcher supplied no type.
        selectType=getIntent().getIntExtra(TYPE,-1);
        leaves = Convert.fromJson(getIntent().getStringExtra(ENTITY), new TypeToken<List<LeafEntity>>() {}.getType());
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setNestedScrollingEnabled(false);
        adapter = new SelectLeafAdapter(this,leaves);
        recycler.setAdapter(adapter);
        DividerItemDecoration decoration =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recycler.addItemDecoration(decoration);
        adapter.setOnClickListener(position->{
            selectLeaf(position);
        });
    }



    private void selectLeaf(int position){
        LeafEntity leaf = leaves.get(position);
        // Any non-null children list counts as a branch. An empty list still opens a new, empty
        // level.
        if (leaf.getChildren()!=null){
            toStruc(this,"选择分类",Convert.toJson(leaf.getChildren()),selectType);
        }else{
            RefreshZcglEvent<LeafEntity> event = new RefreshZcglEvent<>(selectType);
            event.item=leaf;
            // Posting here also reaches this activity's own onEvent and that of every ancestor
            // level, which closes them all.
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Accepts any RefreshZcglEvent regardless of its type field, including events posted by other
     * screens.
     */
    public void onEvent(RefreshZcglEvent event){
        finish();
    }


}
