/*
 * Shows and edits who can see one task, as a list of contacts built from the task's scope id
 * arrays. onCreate reads the task id and permission from the intent and sets editable. If
 * editable, it asks the server for excludeSelf. It then loads the task detail, and each success
 * rebuilds the list through refreshContacts. Adding, through the contact book's onSelect callback,
 * and deleting, through a confirm dialog, both change the id arrays of the shared taskDetail in
 * place and then call saveScope. saveScope sends the whole detail, swaps in the server's copy,
 * refreshes the list and posts a change event.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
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
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TaskScopeActivity extends BaseActivity implements ContactBookParam.ISelect {
    /**
     * Extra key for the task id; the permission travels under the literal key "userPermission".
     */
    public static final String REQUEST_TASK = "request_id";

    @BindView(R.id.listview)
    ListView listview;

    private LayoutInflater inflater;
    /**
     * Backing list the adapter reads; it is cleared and refilled in place so the adapter keeps
     * pointing at the same list.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * The adapter uses the outer contacts and inflater fields; inflater is set in onCreate before
     * the adapter is attached to the list view.
     */
    private TaskScopeAdapter adapter = new TaskScopeAdapter();
    private String taskId;
    /**
     * Null until the first load succeeds; onSelect and refreshContacts do nothing while it is
     * null.
     */
    private TaskDetail taskDetail;
    /**
     * Controls both the add menu entry and the per-row delete buttons.
     */
    private boolean editable;
    /**
     * Set only by the asynchronous blacklist check; stays false when the check fails, has not
     * returned yet, or never ran because the screen is read-only.
     */
    private boolean excludeSelf;


    /**
     * The permission int is later tested with TaskUtils.hasFlag8 to decide whether the scope may
     * be edited.
     */
    public static Intent getIntent(Context context, String taskId, int userPermission) {
        Intent intent = new Intent(context, TaskScopeActivity.class);
        intent.putExtra(REQUEST_TASK, taskId);
        intent.putExtra("userPermission", userPermission);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_scope);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("可见范围");
        taskId = getIntent().getStringExtra(REQUEST_TASK);
        // A missing permission extra is read as 0 before the flag test.
        editable = TaskUtils.hasFlag8(getIntent().getIntExtra("userPermission", 0));
        inflater = LayoutInflater.from(this);
        listview.setAdapter(adapter);
        // On a fresh instance taskDetail is still null here, so this returns at once; the list
        // fills when loadTaskDetail succeeds.
        refreshContacts();
        if (editable) {
            // The result only matters when the add entry opens the contact book, and that entry
            // exists only for editable users.
            ProjectNetHelper.checkInBlackList(this, new TaskDataSource.LoadTasksCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    excludeSelf = result;
                }

                @Override
                public void onError(String errorCode, String errorMsg) {

                }
            });
        }
        loadTaskDetail();
    }

    /**
     * Shows a progress dialog and loads the detail for taskId; success stores it and rebuilds the
     * list, failure toasts the server message.
     */
    private void loadTaskDetail() {
        try {
            showDialog();
            TaskDetailDaataSource dataSource = new TaskDetailDaataSource(taskId);
            dataSource.loadTask(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail result) {
                    dismissDialog();
                    taskDetail = result;
                    refreshContacts();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    showToast(errorMsg);
                    dismissDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSelect(List<Long> selected, int groupType) {
        // Picks made before the detail has loaded are dropped.
        if (taskDetail == null) return true;
        boolean change = false;
        ArrayList<Long> tmp = new ArrayList<Long>();
        if (taskDetail.userScope != null && taskDetail.userScope.length > 0) {
            // A null or empty userScope starts the merge from an empty list.
            Collections.addAll(tmp, taskDetail.userScope);
        }
        for (Long l : selected) {
            if (!tmp.contains(l)) {
                tmp.add(l);
                change = true;
            }
        }
        if (change) {
            // The array is sized first so toArray fills it rather than allocating another.
            taskDetail.userScope = new Long[tmp.size()];
            tmp.toArray(taskDetail.userScope);
            saveScope();
        }
        return true;
    }

    /**
     * Sends the whole taskDetail, so the caller must already have changed its arrays. On success
     * the server's result replaces the local copy. On a server error its message is toasted. A
     * synchronous exception dismisses the dialog and shows a network error toast.
     */
    private void saveScope() {
        showDialog();
        try {
            ProjectNetHelper.editTask(taskDetail, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail result) {
                    dismissDialog();
                    taskDetail = result;
                    refreshContacts();
                    // Tells other screens which task changed: the project id as a string, the
                    // parent id or "" when there is no parent, and the task id.
                    EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent(String.valueOf(taskDetail.projectId),
                            taskDetail.parent != null ? taskDetail.parent.id : "", taskDetail.id));
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    dismissDialog();
                    Toast.makeText(TaskScopeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            dismissDialog();
            e.printStackTrace();
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the rows from the current detail and shows the empty view only when the scope
     * yields no contacts.
     */
    private void refreshContacts() {
        if (taskDetail == null) return;
        contacts.clear();
        List<Contact> list = TaskUtils.getScopeContacts(taskDetail);
        contacts.addAll(list);
        adapter.notifyDataSetChanged();
        if (list.isEmpty()) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }

    /**
     * On confirm, removes the contact's id from userScope, scope, atScope and atUser, and saves
     * only if at least one of them actually changed.
     */
    private void showDeleteDialog(final Contact contact) {
        new MaterialDialog.Builder(this)
                .content(getString(R.string.task_reconfirm_delete_scope_member, contact.getFullName()))
                .positiveText(getString(R.string.dialog_del_button))
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        boolean change = false;
                        // removeId returns a new array even when nothing was removed, so
                        // Arrays.equals compares contents. A null array comes back null and counts
                        // as equal, so it is left unchanged.
                        Long[] longs = removeId(taskDetail.userScope, contact.getId());
                        if (!Arrays.equals(longs, taskDetail.userScope)) {
                            change = true;
                            taskDetail.userScope = longs;
                        }
                        longs = removeId(taskDetail.scope, contact.getId());
                        if (!Arrays.equals(longs, taskDetail.scope)) {
                            change = true;
                            taskDetail.scope = longs;
                        }
                        longs = removeId(taskDetail.atScope, contact.getId());
                        if (!Arrays.equals(longs, taskDetail.atScope)) {
                            change = true;
                            taskDetail.atScope = longs;
                        }

                        // remove reports true only when the boxed id was present, and only that
                        // case counts as a change.
                        if (taskDetail.atUser != null && taskDetail.atUser.remove(Long.valueOf(contact.getId()))) {
                            change = true;
                        }
                        if (change) saveScope();
                    }
                })
                .build().show();
    }

    /**
     * Returns null for null input; otherwise returns a new array without the first element equal
     * to deleteItem. Because deleteItem is a Long, remove matches by value, not by index. For
     * example, [5,7,5] minus 5 gives [7,5].
     */
    private Long[] removeId(Long[] range, Long deleteItem) {
        if (range == null) return null;
        ArrayList<Long> list = new ArrayList<Long>(Arrays.asList(range));
        list.remove(deleteItem);
        Long[] lis = new Long[list.size()];
        list.toArray(lis);
        return lis;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        MenuItem item = menu.findItem(R.id.action_create);
        if (item.getItemId() == R.id.action_create) {//添加可见人入口
            // Read-only users get no entry for adding visible members.
            if (!editable) {
                item.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //入口点击事件
        if (item.getItemId() == R.id.action_create) {//添加可见人入口
            // Opens the contact book in multi-select mode, pre-selecting the ids of the contacts
            // currently listed; the picks come back through onSelect.
            ContactBookParam param = ContactBookParam.buildMultiSelectParam("可见范围",
                    Contact.extractIds(contacts), this);
            if (excludeSelf) {
                param.excludeIds = new ArrayList<>();
                // Keeps the id from ContactDoc.getOrgIdHash() out of the picker when the blacklist
                // check returned true.
                param.excludeIds.add(Long.valueOf(ContactDoc.getOrgIdHash()));
            }
            ContactBookActivity.runActivity(TaskScopeActivity.this, param);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row adapter over the contacts list; each row shows an avatar, a name and, when editable, a
     * delete button.
     */
    private class TaskScopeAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getContact(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        public Contact getContact(int position) {
            return contacts.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_task_principal, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Contact contact = getContact(position);
            // Hidden by default and shown only in the final branch; the reset is needed because
            // recycled rows may have shown it before.
            holder.imageTx.setVisibility(View.GONE);
            GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
            hierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            hierarchyBuilder.setRoundingParams(roundingParams);

            if (contact.isGroup()) {
                hierarchyBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.contacts_icon_group), ScalingUtils.ScaleType.FIT_CENTER);
                holder.avatar.setHierarchy(hierarchyBuilder.build());
                holder.avatar.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            } else if (contact.isUser()) {
                hierarchyBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER);
                holder.avatar.setHierarchy(hierarchyBuilder.build());
                holder.avatar.setImageURI(Uri.parse(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL)));
            } else {
                holder.imageTx.setVisibility(View.VISIBLE);
                hierarchyBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.department_icon_default), ScalingUtils.ScaleType.FIT_CENTER);
                holder.avatar.setHierarchy(hierarchyBuilder.build());
                // An empty URI loads no image, so the department placeholder and the text label
                // stay visible.
                holder.avatar.setImageURI("");
                String fullName = contact.getFullName();
                // The label is the first character of the name, or "部" when the name is empty.
                if (fullName.length() > 0) {
                    String str = String.valueOf(fullName.charAt(0));
                    holder.imageTx.setText(str);
                } else {
                    holder.imageTx.setText("部");
                }
            }
            holder.tvName.setText(contact.getFullName());
            if (editable) {
                holder.btnDelete.setVisibility(View.VISIBLE);
                // The listener is reattached on every bind so a recycled row deletes the contact
                // it now shows.
                holder.btnDelete.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        showDeleteDialog(contact);
                    }
                });
            } else {
                holder.btnDelete.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Holds one row's views, bound by ButterKnife from the inflated row layout.
     */
    static class ViewHolder {
        @BindView(R.id.avatar)
        SimpleDraweeView avatar;
        @BindView(R.id.image_tx)
        TextView imageTx;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.btn_delete)
        View btnDelete;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
