/*
 * Lists the principals of one task in an expandable list split into an unfinished group and a
 * finished group, and lets users with the right permission remove or replace them. onCreate reads
 * the task id from the intent and loads the TaskDetail. Every later change goes through refreshUi,
 * which rebuilds the parallel groupTitles and groupMembers, recomputes the edit permission,
 * expands every group and rebuilds the menu. Removing a person from a row, or picking people in
 * the contact book (which calls back onSelect), rewrites taskDetail.principalIds and sends the
 * whole detail through ProjectNetHelper.editTask. A successful edit replaces taskDetail with the
 * returned copy, refreshes the screen and posts OnTaskChangedEvent.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.TaskDataSource;
import com.pelvara.app.oa.projects.data.TaskDetailDaataSource;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskPrincipalActivity extends BaseActivity implements ContactBookParam.ISelect {
    public static final String REQUEST_TASK = "request_task";

    /**
     * Builds the launch intent; the id travels under REQUEST_TASK and is read back in onCreate.
     */
    public static Intent getIntent(Context context, String taskId) {
        Intent intent = new Intent(context, TaskPrincipalActivity.class);
        intent.putExtra(REQUEST_TASK, taskId);
        return intent;
    }

    private String taskId;
    private LayoutInflater inflater;
    private TaskDetail taskDetail;
    /**
     * False until the detail loads, which also keeps onCreateOptionsMenu from reading a null
     * taskDetail.
     */
    private boolean canEditPrincipals;

    /**
     * Parallel to groupMembers: title i belongs to the member list stored under key i.
     */
    private ArrayList<String> groupTitles = new ArrayList<>(2);
    private SparseArray<ArrayList<UserMeta>> groupMembers = new SparseArray<>();

    private PrincipalListAdapter adapter;
    private ExpandableListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_principal);
        inflater = LayoutInflater.from(this);
        initToolbar();
        setTitle("负责人");
        taskId = getIntent().getStringExtra(REQUEST_TASK);
        listView = (ExpandableListView) findViewById(R.id.listview);
        listView.setGroupIndicator(null);
        listView.setChildIndicator(null);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning true consumes the click, so tapping a group never collapses it and the
            // groups stay expanded.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Opens the contact detail for the tapped person; returning false leaves the click
                // unconsumed.
                UserMeta meta = adapter.getChildUser(groupPosition, childPosition);
                UserContactDetailActivity.runActivity(TaskPrincipalActivity.this, meta.id);
                return false;
            }
        });
        adapter = new PrincipalListAdapter();
        listView.setAdapter(adapter);
        loadTaskDetail();
    }

    private void refreshUi() {
        // Groups are rebuilt first so the expand loop sees the new count. The permission is set
        // before notifyDataSetChanged so rows bind their delete button from it, and
        // invalidateOptionsMenu reruns onCreateOptionsMenu with the new permission and status.
        buildGroups();
        canEditPrincipals = TaskUtils.hasFlag9(taskDetail.getUserPermission());
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    private void loadTaskDetail() {
        try {
            // The progress dialog is dismissed in both callbacks; an error shows the returned
            // message and leaves the list as it was.
            showDialog();
            TaskDetailDaataSource daataSource = new TaskDetailDaataSource(taskId);
            daataSource.loadTask(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail data) {
                    dismissDialog();
                    taskDetail = data;
                    refreshUi();
                }

                @Override
                public void onError(String code, String message) {
                    showToast(message);
                    dismissDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both structures are cleared first, so repeated refreshes do not stack duplicate groups.
     */
    private void buildGroups() {
        groupTitles.clear();
        groupMembers.clear();
        if (taskDetail.uncompletedPrincipalIdsInfo != null && !taskDetail.uncompletedPrincipalIdsInfo.isEmpty()) {
            groupTitles.add("未完成 ");
            // Keys come from the current size, so they stay contiguous from 0. For example, with
            // no unfinished principals and three finished ones, the finished group gets key 0 and
            // title index 0.
            groupMembers.put(groupMembers.size(), taskDetail.uncompletedPrincipalIdsInfo);
        }
        if (taskDetail.completedPrincipalIdsInfo != null && !taskDetail.completedPrincipalIdsInfo.isEmpty()) {
            groupTitles.add("已完成 ");
            groupMembers.put(groupMembers.size(), taskDetail.completedPrincipalIdsInfo);
        }
        updateEmptyView();
    }


    private void removePrincipal(final String principalId) {
        // With no principals there is nothing to remove, and no confirmation appears.
        if (taskDetail.principalIds == null || taskDetail.principalIds.length == 0) {
            return;
        }
        new MaterialDialog.Builder(this).content(getString(R.string.task_delete_principal_toast))
            .positiveText(getString(R.string.delete))
            .negativeText(getString(R.string.cancel))
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The array is copied into a modifiable list because Arrays.asList is
                    // fixed-size. The row's string id is parsed and boxed so remove(Object) drops
                    // the first matching Long; an id that is not found leaves the list unchanged.
                    List<Long> list = new ArrayList<>(Arrays.asList(taskDetail.principalIds));
                    list.remove(Long.valueOf(StringUtils.toLong(principalId)));
                    taskDetail.principalIds = new Long[list.size()];
                    list.toArray(taskDetail.principalIds);
                    // The shortened array is written into taskDetail before the request, so the
                    // edit sends it.
                    updatePrincipals();
                }
            })
            .build()
            .show();
    }

    private void updatePrincipals() {
        showDialog();
        try {
            // The whole detail, including the rewritten principalIds, is sent as the edit.
            ProjectNetHelper.editTask(taskDetail, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail data) {
                    dismissDialog();
                    // A null result only closes the dialog; the list is not refreshed.
                    if (data == null) {
                        return;
                    }
                    taskDetail = data;
                    refreshUi();
                    // The event carries the project id as a string, the parent task id (or an
                    // empty string when there is no parent), and the task id.
                    EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent(String.valueOf(taskDetail.projectId),
                        taskDetail.parent == null ? "" : taskDetail.parent.id,
                        taskDetail.id));
                }

                @Override
                public void onError(String code, String message) {
                    dismissDialog();
                    showToast(message);
                }
            });
        } catch (Exception e) {
            // A failure before the request is sent closes the dialog and shows a fixed message.
            dismissDialog();
            e.printStackTrace();
            showToast("网络异常");
        }
    }

    @Override
    public boolean onSelect(List<Long> selected, int type) {
        // The selection replaces the principal list rather than merging with it, and the type
        // argument is not read.
        taskDetail.principalIds = new Long[selected.size()];
        selected.toArray(taskDetail.principalIds);
        updatePrincipals();
        return true;
    }

    /**
     * Reads groupTitles and groupMembers directly, so it always reflects what buildGroups last
     * produced.
     */
    private class PrincipalListAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildUser(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition + childPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupTitle(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on every position below getGroupCount having a key, which the contiguous keys
            // from buildGroups provide.
            return groupMembers.get(groupPosition).size();
        }

        public String getGroupTitle(int position) {
            return groupTitles.get(position);
        }

        public UserMeta getChildUser(int groupPosition, int childPosition) {
            return groupMembers.get(groupPosition).get(childPosition);
        }

        @Override
        public View getGroupView(final int groupPosition,
                                 final boolean isExpanded, View convertView,
                                 final ViewGroup parent) {
            // A new TextView is made on each call. Each title ends with a space, so the member
            // count follows after a gap, for example the title and then 3 for a group of three.
            TextView contentView = new TextView(TaskPrincipalActivity.this);
            contentView.setText(getGroupTitle(groupPosition) + getChildrenCount(groupPosition));
            contentView.setPadding(Utils.dpToPx(16f), Utils.dpToPx(1f), Utils.dpToPx(1f), 0);
            return contentView;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ViewHolder holder;
            View contentView;
            // Rows are recycled through the ViewHolder tag, so every field below is set again on
            // each bind.
            if (convertView == null) {
                holder = new ViewHolder();
                contentView = inflater.inflate(R.layout.item_task_principal, parent, false);
                holder.nameView = (TextView) contentView.findViewById(R.id.tv_name);
                holder.avatarView = (SimpleDraweeView) contentView.findViewById(R.id.avatar);
                holder.deleteButton = contentView.findViewById(R.id.btn_delete);
                holder.statusView = contentView.findViewById(R.id.img_status);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                contentView = convertView;
            }
            final UserMeta user = getChildUser(groupPosition, childPosition);
            holder.nameView.setText(user.fullname);
            // The finished state comes from the group title, so the title text added in
            // buildGroups and the string checked here must match.
            boolean isComplete = getGroupTitle(groupPosition).contains("已完成");
            if (isComplete) {
                holder.nameView.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                holder.nameView.setTextColor(getResources().getColor(R.color.color_333333));
            }
            holder.avatarView.setImageURI(ImageUtil.buildUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            holder.statusView.setVisibility(isComplete ? View.VISIBLE : View.GONE);
            if (canEditPrincipals) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                // The listener is reattached on each bind, so a recycled row removes the person it
                // currently shows.
                holder.deleteButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        removePrincipal(user.id);
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            return contentView;
        }

        private class ViewHolder {
            TextView nameView;
            SimpleDraweeView avatarView;
            View deleteButton;
            View statusView;
        }
    }

    private void updateEmptyView() {
        // The empty view shows when neither group was added.
        if (groupMembers.size() == 0) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        MenuItem item = menu.findItem(R.id.action_create);
        // Because of the short-circuit, taskDetail.status is read only once canEditPrincipals is
        // true, which happens only after a load. A status of "2" hides the add item even for
        // editors.
        if (canEditPrincipals && !TextUtils.equals(taskDetail.status, "2")) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            List<Long> selected = new ArrayList<>();
            // The current principals are passed as the preselection, so the picker returns the
            // full new list to onSelect.
            if (taskDetail.principalIds != null && taskDetail.principalIds.length > 0) {
                selected.addAll(Arrays.asList(taskDetail.principalIds));
            }
            ContactBookParam param = ContactBookParam.buildMultiSelectParam(getString(R.string.task_add_principal), selected, this);
            param.bGlobalSearch = false;
            // For a task inside a project, choices are limited to the project's participators and
            // leaders, resolved to users by ContactDoc; otherwise the source built by
            // buildMultiSelectParam is kept.
            if (taskDetail.projectId != 0 && taskDetail.project != null) {
                param.sourceItems = new ArrayList<>();
                if (taskDetail.project.participators != null) {
                    param.sourceItems.addAll(ContactDoc.getInstance().getUsersByIds(Arrays.asList(taskDetail.project.participators)));
                }
                if (taskDetail.project.leaders != null) {
                    param.sourceItems.addAll(ContactDoc.getInstance().getUsersByIds(Arrays.asList(taskDetail.project.leaders)));
                }
            }
            ContactBookActivity.runActivity(TaskPrincipalActivity.this, param);
        }
        // The base handler still runs after the picker is opened.
        return super.onOptionsItemSelected(item);
    }
}
