/*
 * Main-tab screen showing a banner carousel above a draggable grid of office apps, plus a link to
 * the full app list. Banner and workbench data are both fetched on every onResume. The banner
 * result toggles the banner container and feeds AppImageBannerManager. The workbench result may
 * overwrite the locally stored app order before the grid is reloaded through WorkbenchController.
 * Banner auto-scroll follows onResume and onPause, and the workbench is synced in onStop.
 */
package com.pelvara.app.oa.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.application.model.BannerModel;
import com.pelvara.app.oa.core.views.sortablegridview.DragGridView;
import com.pelvara.app.oa.core.views.sortablegridview.MyScrollView;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.app.oa.work.activity.OfficeAppActivity;
import com.pelvara.app.oa.work.model.Workbench;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.app.oa.work.view.WorkbenchDataAdapter;
import com.pelvara.app.oa.work.view.WorkbenchGridView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.List;

public class ApplicationActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.llBannerLayout)
    LinearLayout llBannerLayout;
    @BindView(R.id.office_app_grid)
    WorkbenchGridView mWorkbenchGridView;
    @BindView(R.id.scroller_id)
    MyScrollView scrollView;
    @BindView(R.id.layout_more_app)
    FrameLayout layoutMoreApp;


    private WorkbenchDataAdapter workbenchAdapter;

    private AppImageBannerManager bannerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inMainTabActivity();
        setContentView(R.layout.activity_application);
        // Binding must come before initViews, which uses the bound banner layout, grid and scroll
        // view.
        ButterKnife.bind(this);
        initViews();
        // onResume runs after onCreate, so the first start requests banners here and again in
        // onResume.
        loadBanners();
    }

    private void loadBanners() {
        PelvaraRestClient.getRequest("project/main/v2/my/banners").setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<List<BannerModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<BannerModel>> response) {
                        // Null or empty data hides the banner area instead of showing an empty
                        // pager.
                        if (!CollectionUtils.isNullOrEmptyList(response.data)) {
                            llBannerLayout.setVisibility(View.VISIBLE);
                            bannerManager.setBannerData(response.data);
                        } else {
                            llBannerLayout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onError(String code, String msg) {
                        // A failed request also hides the banner area; the next attempt comes with
                        // the next onResume.
                        llBannerLayout.setVisibility(View.GONE);
                    }
                });

    }

    private void initViews() {
        // Must exist before any banner response arrives, since onSuccess uses it; its constructor
        // also inflates the banner into llBannerLayout.
        bannerManager = new AppImageBannerManager(llBannerLayout);
        // The grid is first filled from what WorkbenchController loads locally; the network
        // refresh started in onResume replaces it.
        workbenchAdapter = new WorkbenchDataAdapter(this, WorkbenchController.loadWorkbench(this));
        // The scroll view is cast to both listener types, so the view behind R.id.scroller_id must
        // implement them or these casts throw ClassCastException.
        workbenchAdapter.setOnImageScrollListener((DragGridView.OnImageScrollListener) scrollView);
        workbenchAdapter.setDragStateListener((DragGridView.DragStateChangeListener) scrollView);
        mWorkbenchGridView.setAdapter(workbenchAdapter);
        layoutMoreApp.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadWorkbench();
        loadBanners();
        if (bannerManager != null) {
            // Auto-scroll restarts on every return to the screen, pairing with the stop in
            // onPause.
            bannerManager.resumeAutoScroll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWorkbenchGridView.onPause();
        if (bannerManager != null) {
            bannerManager.pauseAutoScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hands the workbench to WorkbenchController each time the screen leaves view.
        WorkbenchController.syncWorkbench();
    }

    private void loadWorkbench() {
        PelvaraRestClient.getRequest("workbench")
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<Workbench>>() {
                    @Override
                    public void onSuccess(WbgResponse<Workbench> response) {
                        PelvaraLog.info("workbench", "need sync: " + WorkPreferences.isSynchronizeAppSequence());
                        // The server copy is written to preferences only when the sync flag is
                        // false; otherwise the stored order is kept, and the grid is reloaded from
                        // the controller in both cases.
                        if (!WorkPreferences.isSynchronizeAppSequence()) {
                            PelvaraLog.info("workbench", "need sync and refresh data");
                            WorkPreferences.setOfficeAppSequence(Convert.toJson(response.data));
                        }
                        Workbench rawWorkbench = WorkbenchController.loadWorkbench(ApplicationActivity.this);
                        workbenchAdapter.setWorkbench(rawWorkbench);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // On failure the grid falls back to the locally loaded workbench.
                        workbenchAdapter.setWorkbench(WorkbenchController.loadWorkbench(ApplicationActivity.this));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two checks are independent: result code 20 closes this screen, and request code 2002
        // reloads the grid, even when both match.
        if (20 == resultCode) {
            finish();
        }
        if (2002 == requestCode) {
            workbenchAdapter.setWorkbench(WorkbenchController.loadWorkbench(this));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_more_app) {
            // Opened with startActivity, so no result from this path reaches onActivityResult.
            Intent intent = new Intent(this, OfficeAppActivity.class);
            startActivity(intent);

        }
    }
}
