/*
 * Shows the server's draft list, with an empty view when there are no drafts. On creation it
 * clears the draft tip preference, asks the server to clear the unread flag, loads the list, and
 * registers for RefreshDraftList events, each of which triggers another load; onDestroy
 * unregisters. Tapping a draft fetches its full data and opens the editor chosen by its workType,
 * and a long press offers deletion, which reloads the list on success. The drafts field is
 * replaced on each load and read by the click handlers at click time, so positions index the list
 * last given to the adapter.
 */
package com.pelvara.app.oa.draft.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementCreateActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.draft.OnRecyclerViewDataChangedListener;
import com.pelvara.app.oa.draft.adapter.DraftBoxAdapter;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.draft.model.RefreshDraftList;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.report.templates.ReportCreateActivity;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DraftBoxActivity extends BaseActivity implements OnRecyclerViewDataChangedListener {
    private RecyclerView   recyclerView;
    /**
     * workType of the draft last tapped; read in the fetch callback to pick the editor.
     */
    private String         workType;
    private EmptyView      emptyView;
    /**
     * Reassigned on every successful load, and replaced by an empty list when the server returns
     * none.
     */
    private List<DraftModel> drafts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_box);
        WorkPreferences.setDraftTip(false);
        initToolbar();
        initViews();
        clearUnreadFlag();
        loadDrafts();
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name, so touching
     * views here is allowed. Each event triggers a full reload, for example after
     * DraftUtil.deleteDraft succeeds.
     */
    public void onEventMainThread(RefreshDraftList refreshDraftList) {
        loadDrafts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the destroyed activity and keep calling
        // loadDrafts on it.
        EventBus.getDefault().unregister(this);
    }

    private void clearUnreadFlag() {
        // The response goes to a bare WbgResponseCallback with no overrides.
        PelvaraRestClient.put(this, "draftBox/clear/unread", null, null, new WbgResponseCallback());
    }

    private void initViews() {
        setTitle("草稿箱");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        assert recyclerView != null;
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        drafts = new ArrayList<>();
        {
            // The adapter starts with the empty list; loadDrafts later swaps in the server list
            // through setDrafts.
            DraftBoxAdapter adapter = new DraftBoxAdapter(this, drafts);
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    PelvaraAgent.trackEvent("");
                    final DraftModel draft = drafts.get(position);
                    workType = draft.workType;
                    // A progress dialog stays up while the full draft is fetched; onFinish
                    // dismisses it.
                    showDialog();
                    PelvaraRestClient.get(DraftBoxActivity.this, "draftBox/get/" + draft.id, null, new WbgResponseCallback<WbgResponse<DraftModel>>() {
                        @Override
                        public void onError(String code, String msg) {
                            Toast.makeText(DraftBoxActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(WbgResponse<DraftModel> data) {
                            DraftModel draftModel = data.data;
                            // A response without data opens no editor.
                            if (draftModel == null) return;
                            // workType is matched with contains, in this order, so the first code
                            // found wins. Any type that matches none of the four codes goes to the
                            // schedule editor.
                            if (workType.contains("101")) {//报告

                                ReportCreateActivity.runActivity(DraftBoxActivity.this, draftModel);
                            } else if (workType.contains("103")) {//任务

                                TaskActivity.runActivity(DraftBoxActivity.this, draftModel);
                            } else if (workType.contains("104")) {//公告

                                AnnouncementCreateActivity.runActivity(DraftBoxActivity.this, draftModel);
                            } else if (workType.contains("105")) {

                                ShareActivity.runActivity(DraftBoxActivity.this, draftModel);
                            } else {

                                ScheduleCreateActivity.runActivity(DraftBoxActivity.this, draftModel);
                            }
                        }

                        @Override
                        public void onFinish() {
                            dismissDialog();
                        }
                    });
                }
            });
            adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(View v, int position) {
                    PelvaraAgent.trackEvent("");
                    final DraftModel draft = drafts.get(position);
                    // Single-row menu. Picking the row deletes the draft on the server and, on
                    // success, reloads the list from the server rather than removing the row
                    // locally.
                    new MaterialDialog.Builder(DraftBoxActivity.this).items(new CharSequence[]{"删除"}).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(final MaterialDialog dialog, View v, int position, CharSequence text) {
                            PelvaraAgent.trackEvent("");
                            dialog.dismiss();
                            PelvaraRestClient.delete(DraftBoxActivity.this,
                                    "draftBox/delete/" + draft.id, null, null, new WbgResponseCallback<WbgResponse<Void>>() {
                                        @Override
                                        public void onError(String code, String msg) {
                                            Toast.makeText(DraftBoxActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onSuccess(WbgResponse<Void> data) {
                                            Toast.makeText(DraftBoxActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                            loadDrafts();
                                        }
                                    });
                        }


                    }).dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            PelvaraAgent.trackEvent("");
                        }
                    }).show();
                    return true;
                }
            });
            recyclerView.setAdapter(adapter);
        }
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setTitle("暂无草稿~");
    }

    private void loadDrafts() {
        showDialog();
        // Swaps in the server list, or an empty list when its data is null, so neither the field
        // nor the adapter holds null. The progress dialog is closed on both success and error.
        PelvaraRestClient.get(this, "draftBox/get/list", null, new WbgResponseCallback<WbgResponse<List<DraftModel>>>() {
            @Override
            public void onSuccess(WbgResponse<List<DraftModel>> data) {
                drafts = data.data;
                if (drafts == null) {
                    drafts = new ArrayList<>();
                }

                dismissDialog();
                ((DraftBoxAdapter) recyclerView.getAdapter()).setDrafts(drafts);
            }


            @Override
            public void onError(String code, String msg) {
                Toast.makeText(DraftBoxActivity.this, msg, Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        PelvaraAgent.trackEvent("");
        finish();
        super.onBackPressed();
    }

    @Override
    public void onRecyclerViewDataChanged(Collection data) {
        // A size of 0 or less shows the empty view and hides the list. For example, a load that
        // returns 3 drafts hides the empty view and shows the list.
        if (ArrayUtils.sizeOf(data) <= 0) {
            showView(emptyView);
            hideView(recyclerView);
        } else {
            hideView(emptyView);
            showView(recyclerView);
        }

    }
}
