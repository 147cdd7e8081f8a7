/*
 * Shows a list of batch entries decoded from a JSON extra and reports the user's choice back over
 * EventBus. toBatchSN packs the title, the JSON list and a mode flag into the intent, and onCreate
 * reads them back. In single mode a tap posts a type 0 RefreshZcglEvent carrying the tapped
 * position and closes the screen. In select mode taps toggle positions in selectedPositions, and
 * the confirm menu item posts that list and closes the screen. The confirm item is inflated only
 * in select mode.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.zcgl.adapter.SelectBatchSNAdapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.BatchSnEntity;
import com.pelvara.lib.sdk.convert.Convert;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectBatchSNActivity extends BaseOrientationActivity {
    public static final String TITLE = "title";
    public static final String ENTITY = "entity";
    public static final String TYPE = "type";
    public static final String SELECT="select";
    @BindView(R.id.recycler)
    RecyclerView recycler;
    private SelectBatchSNAdapter adapter;
    /**
     * Replaced in onCreate by the list decoded from the intent; the same instance is then handed
     * to the adapter.
     */
    private List<BatchSnEntity> entities= new ArrayList<>();
    private boolean selectMode;
    /**
     * Holds adapter positions, not entities, in the order they were first tapped.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    /**
     * The entity argument must be JSON for a list of BatchSnEntity, since onCreate decodes it with
     * exactly that type.
     */
    public static void toBatchSN(Context context, String title, String entity,boolean selectMode) {
        Intent intent = new Intent(context, SelectBatchSNActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(ENTITY, entity);
        intent.putExtra(SELECT, selectMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_sn);
        ButterKnife.bind(this);
        initToolbar();

        setTitle(getIntent().getStringExtra(TITLE));
        // A missing extra defaults to false, so the screen falls back to single-pick mode.
        selectMode=getIntent().getBooleanExtra(SELECT,false);
        entities = Convert.fromJson(getIntent().getStringExtra(ENTITY), new TypeToken<List<BatchSnEntity>>() {}.getType());
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setNestedScrollingEnabled(false);
        adapter = new SelectBatchSNAdapter(this,entities,selectMode);
        recycler.setAdapter(adapter);
        DividerItemDecoration decoration =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recycler.addItemDecoration(decoration);
        // Every row tap is routed through selectItem, which decides by mode.
        adapter.setOnClickListener(position->{
            selectItem(position);
        });
    }



    private void selectItem(int position){
        if (selectMode){
            if (selectedPositions.contains(position)){
                // Boxing with Integer.valueOf makes this call remove(Object) rather than
                // remove(int index). For example, with [5, 3] and position 3, the boxed call
                // removes the value 3, while remove(3) by index would be out of range.
                selectedPositions.remove(Integer.valueOf(position));
            }else{
                selectedPositions.add(position);
            }
        }else{
            // The receiver reads the tapped row from event.position.
            RefreshZcglEvent<String> event = new RefreshZcglEvent<>(0);
            event.position=position;
            EventBus.getDefault().post(event);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without this menu the sure branch in onOptionsItemSelected cannot be reached, so single
        // mode can only end through a row tap.
        if (selectMode){
            getMenuInflater().inflate(R.menu.zcgl_sure, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id==R.id.sure){
            RefreshZcglEvent<Integer> event = new RefreshZcglEvent<>(0);
            // Passes the live selectedPositions list itself. An empty list is still posted if
            // nothing was ticked.
            event.items=selectedPositions;
            EventBus.getDefault().post(event);
            finish();
        }
        // Other items, such as toolbar navigation, still reach the base handling.
        return super.onOptionsItemSelected(item);
    }


}
