/*
 * Lists the shared online-disk folders under one parent folder and lets the user hand a folder's
 * creator role to another project member. onCreate binds the views. initData then reads parentId
 * and memberIds from the launching intent and loads the first page. Pull-to-refresh reloads from
 * offset 0, and load-more appends the next page at the current list size. Tapping a row stores the
 * folder in selectedFolder and opens a single-select contact picker limited to memberIds. The
 * picker calls back onSelect, which asks for confirmation, sends the transfer and then reloads the
 * list from the top. Launch it through startAction so both extras are present.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.ProjectDiskFolderAdapter;
import com.pelvara.app.oa.projects.model.ProjectDiskFolder;
import com.pelvara.app.oa.projects.presenter.IAdapterClickCallback;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own refresh, load-more, row-click and contact-selection listener, so every
 * callback works on the same folders list and selectedFolder.
 */
public class ProjectDiskPermissionActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        IAdapterClickCallback,
        CustomSwipeRefreshView.OnLoadListener,
        ContactBookParam.ISelect {


    @BindView(R.id.custom_title)
    TextView customTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_line)
    View toolbarLine;
    @BindView(R.id.rv_permission_list)
    RecyclerView rvPermissionList;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView swipeLayout;
    @BindView(R.id.empty_image)
    ImageView emptyImage;
    @BindView(R.id.tv_empty_title)
    TextView tvEmptyTitle;
    @BindView(R.id.tv_empty_hint)
    TextView tvEmptyHint;
    @BindView(R.id.empty_view)
    RelativeLayout emptyView;
    /**
     * This list backs folderAdapter and changes only in updateFolders, which notifies the adapter
     * afterwards. Its size is the offset for the next load-more request.
     */
    private List<ProjectDiskFolder> folders = new ArrayList<>();
    private ProjectDiskFolderAdapter folderAdapter = null;


    /**
     * Both list requests use this page size. With 10, a refresh asks for items 0–9, and a
     * load-more after 25 items asks for offset 25, limit 10.
     */
    private int pageSize = 10;
    /**
     * Sent as the userId parameter on every list request; nothing in this class assigns it after
     * initialisation.
     */
    private String userId = "";
    private String parentId = "";
    /**
     * Read from the intent in initData. It limits the contact picker's candidates and is passed on
     * to the search screen.
     */
    private long[] memberIds;
    /**
     * Set in clickPositionItem before the picker opens and read in onSelect and in the dialog's
     * positive button. It keeps its value after a transfer.
     */
    ProjectDiskFolder selectedFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_disk_permission);
        ButterKnife.bind(this);
        initToolbar();
        initViews();
        // initViews must run before initData so the layout manager and listeners exist before the
        // adapter is attached and the first load starts.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.project_disc_pmn_menu, menu);
        menu.findItem(R.id.action_search).setIcon(R.drawable.ic_search_black);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Search is given the same parent folder and member ids, so it covers the same scope.
            // The item still falls through to the superclass handler.
            SearchByTypeActivity.actionByTypeAndId(ProjectDiskPermissionActivity.this, 11, parentId, memberIds);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The extra keys here must match the ones initData reads back.
     */
    public static void startAction(Context context, String parentId, long[] memberIds) {
        Intent intent = new Intent(context, ProjectDiskPermissionActivity.class);
        intent.putExtra("parentId", parentId);
        intent.putExtra("memberIds", memberIds);
        context.startActivity(intent);
    }

    private void initViews() {
        setTitle(R.string.project_change_permission);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        rvPermissionList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        parentId = getIntent().getStringExtra("parentId");
        memberIds = getIntent().getLongArrayExtra("memberIds");
        folderAdapter = new ProjectDiskFolderAdapter(folders, this);
        // The header/footer wrapper holds folderAdapter, and updateFolders notifies the inner
        // adapter directly.
        rvPermissionList.setAdapter(new HeaderAndFooterRecyclerViewAdapter(folderAdapter));
        // Passing true scrolls back to the top once the first page arrives.
        loadFolders(true);
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh passes false: the list is replaced, but no scroll is requested.
        loadFolders(false);
    }

    /**
     * isClean true replaces the list (first page) and false appends (next page). Either way a full
     * notifyDataSetChanged follows.
     */
    private void updateFolders(boolean isClean, List<ProjectDiskFolder> newFolders) {
        if (isClean) {
            folders.clear();
        }
        folders.addAll(newFolders);
        folderAdapter.notifyDataSetChanged();
    }

    private void loadFolders(final boolean isScrollToTop) {
        // The offset is always 0, so a successful response replaces the whole list. If
        // response.data is null, the current list is kept.
        PelvaraRestClient.getRequest("onlinedisk/querySharedByRange/v2")
                .setTag(this)
                .addParam("offset", String.valueOf(0))
                .addParam("userId", userId)
                .addParam("parentId", parentId)
                .addParam("limit", String.valueOf(pageSize))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectDiskFolder>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ProjectDiskFolder>> response) {
                        WbgListModel<ProjectDiskFolder> data = response.data;
                        if (data != null) {
                            updateFolders(true, data.items);
                            if (isScrollToTop) rvPermissionList.smoothScrollToPosition(0);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Resets the swipe layout's loading footer and refresh spinner once the
                        // request ends.
                        swipeLayout.dissmissLoading();
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setState(2);
                    }
                });
    }

    @Override
    public void onLoad() {
        // For load-more the offset is the number of folders already shown. For example, with 20
        // loaded and limit 10 it requests items 20–29 and appends them.
        PelvaraRestClient.getRequest("onlinedisk/querySharedByRange/v2")
                .setTag(this)
                .addParam("userId", userId)
                .addParam("parentId", parentId)
                .addParam("offset", String.valueOf(folders.size()))
                .addParam("limit", String.valueOf(pageSize))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectDiskFolder>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ProjectDiskFolder>> response) {
                        WbgListModel<ProjectDiskFolder> data = response.data;
                        if (data != null) {
                            // An empty page triggers the no-more-data toast. The empty list still
                            // goes to updateFolders, which adds nothing but redraws.
                            final boolean isEmptyArray = data.items.isEmpty() || data.items.size() == 0;
                            if (isEmptyArray) {
                                showToast(R.string.no_more_data);
                            }
                            updateFolders(false, data.items);
                        }
                    }

                    @Override
                    public void onFinish() {
                        swipeLayout.dissmissLoading();
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setState(2);
                    }
                });
    }

    /**
     * Only the first candidate is used, which matches the single-select picker set up in
     * clickPositionItem. If no row was tapped before, no dialog is shown.
     */
    @Override
    public boolean onSelect(List<Long> arrayCandidate, int dataFlag) {
        //转移文件夹的权限
        if(selectedFolder!=null){
            final long newCreatorId = arrayCandidate.get(0);
            // The new creator's name is looked up so the confirmation can show the folder name,
            // its current creator and the new one.
            String newName = ContactDoc.getInstance().getContact(newCreatorId).getFullName();
            String originName=selectedFolder.creatorIdInfo.fullname;
            String folderName=selectedFolder.name;
            MaterialDialog md;
            md = new MaterialDialog.Builder(this).content(getString(R.string.project_change_folder_confirm,
                    folderName, originName, newName))
                    .positiveText(getString(R.string.submit))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // selectedFolder is read when the button is pressed, not when the
                            // dialog was built.
                            transferFolder(selectedFolder.id, newCreatorId);
                        }
                    })
                    .build();
            md.show();
        }
        return true;
    }

    /**
     * Sends a PUT that replaces the folder's creator; fileName receives the folder id from
     * onSelect. On success it dismisses the progress dialog, reloads the first page scrolled to
     * the top and shows a toast. On failure it dismisses the dialog and shows the server's
     * message.
     */
    private void transferFolder(String fileName, long newCreator) {
        try {
            showDialog(getResources().getString(R.string.please_wait));

            HashMap<String, String> params = new HashMap<>();
            params.put("folderId", fileName);
            params.put("source", String.valueOf(1));
            params.put("newCreator", String.valueOf(newCreator));

            PelvaraRestClient.put(this, "onlinedisk/replaceCreator", params, "", new PelvaraRestClient.SuccessCallBack() {
                @Override
                public void onResult(String url, Object o) {
                    dismissDialog();
                    loadFolders(true);
                    Toast.makeText(ProjectDiskPermissionActivity.this, "转移成功", Toast.LENGTH_SHORT).show();

                }
            }, new PelvaraRestClient.FailCallBack() {
                @Override
                public void onFail(Context context, int code, String msg, String message) {
                    dismissDialog();
                    Toast.makeText(ProjectDiskPermissionActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void clickPositionItem(int position) {
        // Stores the tapped folder for onSelect, then opens a single-user picker whose candidates
        // come from memberIds. selectDone points back here, so the choice arrives in onSelect.
        selectedFolder = folders.get(position);
        ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择接收人", this);
        param.nCallerData = 3000;
        param.sourceItems = ContactDoc.getInstance().getContactsByLongIds(memberIds);
        param.parentId = 0;
        param.bGlobalSearch = false;
        param.bSelectMode = true;
        param.bMultiSelect = false;
        param.bDepartSelectable = false;
        param.selectDone = this;
        ContactBookActivity.runActivity(this, param);
    }

}
