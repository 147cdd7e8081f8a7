/*
 * Lists the saved customer scenes 20 at a time and lets the user pick one; a pick posts
 * OnSelectSceneEvent with the chosen model on the default EventBus and closes the screen. The id
 * passed to buildIntent marks the row checked at start. refresh clears the list and loads from
 * offset zero, while onLoad loads the next page from the current size. A generation counter drops
 * responses from loads begun before the latest refresh.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.event.OnSelectSceneEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SceneManagerListActivity extends RootActivity
        implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Defaults to -1 when the intent has no "id" extra, in which case only a scene with id -1
     * would be shown checked.
     */
    private long sceneId;
    private List<CustomerSceneModel> scenes=new ArrayList<>();
    private SceneManagerAdapter adapter;
    /**
     * Bumped by each refresh; every request remembers the value it started with, and its callbacks
     * return early if the counter has moved on. Example: a load-more begins at 3, the user pulls
     * to refresh, making it 4, and the late reply sees 3 != 4 and is ignored instead of being
     * appended to the cleared list.
     */
    private int loadGeneration;
    @BindView(R.id.swipe_layout) CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list) RecyclerView mRecyclerView;
    @BindView(R.id.empty_view) View mEmptyView;

    public static Intent buildIntent(Context context,long id) {
        Intent intent = new Intent(context, SceneManagerListActivity.class);
        intent.putExtra("id",id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_manager_list);
        // Binding has to come before initViews, which uses the bound views.
        ButterKnife.bind(this);
        sceneId = getIntent().getLongExtra("id",-1);
        initViews();
        refresh();
    }

    private void initViews() {
        initToolbar();
        setTitle("常用筛选");

        adapter = new SceneManagerAdapter(this, scenes, sceneId);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Marks the new choice and notifies before posting, then finishes, so the event
                // carries the tapped model and the screen closes.
                CustomerSceneModel sceneModel = scenes.get(position);
                sceneId = sceneModel.id;
                adapter.setSelectedId(sceneId);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new OnSelectSceneEvent(sceneModel));
                finish();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        setupEmptyView();
    }

    private void setupEmptyView() {
        ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        imageView.setImageResource(R.drawable.crm_empty_scene);
        TextView emptyTitle = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
        emptyTitle.setText("暂无常用筛选");
        TextView textView = (TextView) mEmptyView.findViewById(R.id.tv_empty_hint);
        textView.setText("暂时没有常用筛选，快去网页端添加吧");
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        // Called from onCreate as well, so the spinner also shows for the first load.
        mSwipeRefreshView.setRefreshing(true);
        loadGeneration++;
        scenes.clear();
        adapter.notifyDataSetChanged();
        mSwipeRefreshView.setState(1);
        loadScenes();
    }


    @Override
    public void onLoad() {
        loadScenes();
    }

    private void loadScenes() {
        final int generation = loadGeneration;
        // Offset is the current list size; after a refresh that is 0.
        CustomerApiController.getCustomerScenes(this, scenes.size(), 20,
                new CustomerApiController.CustomerApiCallback() {
                    @Override
                    public void onSuccess(Object... args) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        mSwipeRefreshView.setRefreshing(false);
                        List<CustomerSceneModel> list = (List<CustomerSceneModel>) args[0];
                        if (ArrayUtils.isNotEmpty(list)) {
                            scenes.addAll(list);
                            mSwipeRefreshView.setState(1);
                        } else if (!ArrayUtils.isNotEmpty(list)&&!scenes.isEmpty()){
                            mSwipeRefreshView.setState(2);
                        }
                        adapter.notifyDataSetChanged();
                        // Updated only on success; an error leaves the empty view as it was.
                        mEmptyView.setVisibility(scenes.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(String error) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        Toast.makeText(SceneManagerListActivity.this, error, Toast.LENGTH_SHORT).show();
                        mSwipeRefreshView.setState(1);
                        mSwipeRefreshView.setRefreshing(false);
                    }
                });
    }
}
