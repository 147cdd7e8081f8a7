/*
 * Screen for creating a folder, either a normal one or a project root folder, with a list of
 * authority groups that each pair a set of access rights with a scope of members or roles.
 * readIntentData decides the mode, initView binds views and builds the group list, and the
 * adapter's callbacks open pickers whose results come back through onActivityResult or onSelect
 * and are written into the group at selectedPosition. Pressing ok validates the name and groups,
 * then builds either a FolderModel or a ProjectCreateRootFolder and hands it to NDCreatePresenter.
 * On success the created folder is returned to the caller with RESULT_OK.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDCreatePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.ICreateFolderView;
import com.pelvara.app.oa.networkdisk.client.ui.disk.setting.NDAuthorityActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.projects.ProjectRoleListActivity;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectCreateRootFolder;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreateFolderActivity extends MVPBaseActivity implements ICreateFolderView, ContactBookParam.ISelect {
    @BindView(R.id.folder_name_et)
    public EditText mNameEdit;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.add_item_btn)
    public Button mAddItemBtn;
    @BindView(R.id.parent_dep_btn)
    public View mNameLayout;
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    protected FolderModel folderModel;
    /**
     * Set from the intent; switches scopes to roles, changes the title and sends a root-folder
     * request instead of a FolderModel.
     */
    protected boolean isProjectRoot;
    protected String projectId;
    /**
     * True for project roots and for folders whose parent is at level 0; only then is the group
     * list shown and every group required to have a scope.
     */
    private boolean requireScope;
    protected AuthorityGroupAdapter adapter;
    /**
     * Row whose access or scope picker is open; every picker result is written back to the group
     * at this index.
     */
    private int selectedPosition;
    protected List<AuthorityGroup> authorities;
    /**
     * Full role list, filled from the first role picker result and kept for later ones.
     */
    protected List<MutiSelectModel> roles;

    @Override
    protected BasePresenter createPresenter() {
        return createNDCreatePresenter();
    }

    public static void runActivity(Context context) {
        // With no folder in the intent, initView stops before binding views or building the list.
        runActivity(context, null);
    }

    public static void runActivity(Context context, FolderModel folderModel) {
        Intent intent = new Intent(context, CreateFolderActivity.class);
        intent.putExtra("bundle", folderModel);
        context.startActivity(intent);
    }

    public static void runActivityForResult(Context context, FolderModel folderModel, int requestCode) {
        // A non-Activity context cannot receive a result, so nothing is started in that case.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, CreateFolderActivity.class);
            intent.putExtra("bundle", folderModel);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    public static void runActivityForResult(Context context, FolderModel folderModel,
                                            int requestCode, boolean isProjectRoot, String projectId) {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, CreateFolderActivity.class);
            intent.putExtra("bundle", folderModel);
            intent.putExtra("isprojectroot", isProjectRoot);
            intent.putExtra("projectId", projectId);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_create_folder_activity);
        initView();
    }

    protected NDCreatePresenter createNDCreatePresenter() {
        return new NDCreatePresenter(this, this);
    }


    public void initView() {
        readIntentData();
        // Every later step dereferences folderModel, so without it the screen stays unbound.
        if (folderModel == null) {
            return;
        }
        ButterKnife.bind(this);
        initTitleAndMenu();
        initAuthorityGroups(true);
    }

    protected void initAuthorityGroups(boolean createDefault) {
        // An existing list is kept as is, so code that fills authorities before this call keeps
        // its groups and gets no default one.
        if (authorities == null) {
            authorities = new ArrayList<>();
            if (createDefault) {
                authorities.add(createDefaultAuthorityGroup());
            }
        }
        adapter = new AuthorityGroupAdapter(this, authorities);
        if (isProjectRoot) {
            adapter.setProjectRole(isProjectRoot);
            mAddItemBtn.setText(R.string.add_role_permission);
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
        // Vertical scrolling is turned off so the enclosing NestedScrollView scrolls the name
        // field and all groups as one page.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        adapter.setOnAuthorityItemClickListener(new AuthorityGroupAdapter.OnAuthorityItemClickListener() {
            @Override
            public void onAuthorityItemClick(View view, int position) {
                selectedPosition = position;
                // A copy is handed to the access picker so editing it there cannot change the
                // group until a result is accepted.
                ArrayList<Integer> list = new ArrayList<>(authorities.get(position).getAuthorities());
                NDAuthorityActivity.runActivityForResult(CreateFolderActivity.this, list, isProjectRoot);
            }
        });

        adapter.setOnScopeItemClickListener(new AuthorityGroupAdapter.OnScopeItemClickListener() {
            @Override
            public void onScopeItemClick(View view, int position) {
                if (isProjectRoot) {
                    selectedPosition = position;
                    ProjectRoleListActivity.startAction(CreateFolderActivity.this, authorities.get(position).getRoles());
                } else {
                    selectedPosition = position;
                    // Groups that include edit access open a picker limited to users; others may
                    // also pick departments and groups. onActivityResult keeps the two consistent.
                    if (authorities.get(selectedPosition).getAuthorities().contains(Access.EDIT.getIndex())) {
                        ContactBookParam param = ContactBookParam.buildMultiSelectUserParam("可见范围",
                                authorities.get(selectedPosition).getGroups(), CreateFolderActivity.this);
                        ContactBookActivity.runActivity(CreateFolderActivity.this, param);
                    } else {
                        ContactBookParam param = ContactBookParam.buildMultiSelectParam("可见范围",
                                authorities.get(selectedPosition).getGroups(), CreateFolderActivity.this);
                        ContactBookActivity.runActivity(CreateFolderActivity.this, param);
                    }
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                // Deletion is offered only while more than one group exists, so the list never
                // drops to zero by long press.
                if (authorities.size() > 1) {
                    new MaterialDialog.Builder(CreateFolderActivity.this).content(R.string.delete_authority_group).positiveText(R.string.okay_action).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog1, @NonNull DialogAction which) {
                            authorities.remove(position);
                            // Only the removal is announced; the adapter's listeners find the
                            // shifted rows' indexes at click time.
                            adapter.notifyItemRemoved(position);
                        }
                    }).negativeText(R.string.cancel).show();
                }
            }
        });

        if (requireScope) {
            showView(mRecyclerView);
            showView(mAddItemBtn);
        } else {
            hideView(mRecyclerView);
            hideView(mAddItemBtn);
        }

        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any input past 50 characters is cut back and the cursor clamped; e.g. pasting to
                // reach 57 characters with the cursor at 57 leaves 50 characters with the cursor
                // at 50.
                Editable editable = mNameEdit.getText();
                int len = editable.length();
                if (len > 50) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, 50);
                    // setText fires this watcher again, but the new length is 50, so the second
                    // pass does nothing.
                    mNameEdit.setText(newStr);
                    editable = mNameEdit.getText();
                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                    showToast(getString(R.string.folder_name_too_long, 50));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    protected void initTitleAndMenu() {
        // Top-level and project-root folders get the shared-folder title; deeper folders get the
        // plain one.
        if (folderModel.level == 0 || isProjectRoot) {
            initTitle("新建共享文件夹", 16);
        } else {
            initTitle("新建文件夹", 16);
        }
        setOnMenuItemSelectedListener(this);
    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        if (R.id.ok == itemId) {
            // validateInput returns true when a check fails, so the press is consumed without
            // sending a request.
            if (validateInput()) {
                return true;
            }
            if (isProjectRoot) {
                ProjectCreateRootFolder request = buildRootFolder();
                ((NDCreatePresenter) this.presenter).createRootFolder(request);
            } else {
                /**
                 * 部门 需要检查可见范围
                 * 普通文件夹则不需要检查可见范围
                 */
                if (folderModel.level == 0) {
                    for (int i = 0; i < CollectionUtils.sizeOf(authorities); i++) {
                        if (CollectionUtils.sizeOf(authorities.get(i).getGroups()) != 0) {
                            ((NDCreatePresenter) presenter).createFolder(folderModel, buildFolderModel());
                            return true;
                        }
                    }
                    // The first child on screen is shaken, which is the first group because the
                    // list does not scroll on its own.
                    Utils.shakeView(mRecyclerView.getLayoutManager().getChildAt(0).findViewById(R.id.scope_layout));
                    showToast(R.string.choose_folder_scope);
                    return true;
                }
                ((NDCreatePresenter) presenter).createFolder(folderModel, buildFolderModel());
            }
        }
        return true;
    }

    protected void readIntentData() {
        folderModel = (FolderModel) getIntent().getSerializableExtra("bundle");
        isProjectRoot = getIntent().getBooleanExtra("isprojectroot", false);
        projectId = getIntent().getStringExtra("projectId");
        // requireScope is set only here, from the intent, and never reset afterwards.
        if (isProjectRoot || (folderModel != null && folderModel.level == 0)) {
            requireScope = true;
        }
    }

    public String getFolderName() {
        return mNameEdit.getText().toString().trim();
    }

    public List<AuthorityGroup> getAuthorities() {
        return authorities;
    }

    /**
     * The whole list is refreshed because the changed row's scope text is rebuilt from the new
     * ids.
     */
    public void setScopes(List<Long> groups, int position) {
        authorities.get(position).setGroups(groups);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccessCreateFolder(FolderModel folderModel) {
        Intent intent = new Intent();
        intent.putExtra("bundle", folderModel);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onSuccessUpdateFolder(FolderModel folderModel) {
        Intent intent = new Intent();
        intent.putExtra("bundle", folderModel);
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.add_item_btn)
    public void addItem() {
        // At 10 groups no more can be added; the count check runs before the scope check so the
        // limit message wins.
        if (CollectionUtils.sizeOf(authorities) >= 10) {
            showToast(getString(R.string.too_much_authority_groups, 10));
            return;
        }
        // Every existing group must already have a scope before another can be added.
        if (checkAuthorityLimit()) {
            return;
        }
        authorities.add(createDefaultAuthorityGroup());
        // The scroll is delayed 100 ms so the inserted row is laid out and the page height
        // includes it.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, mScrollView.getHeight());
            }
        }, 100);
        adapter.notifyItemInserted(mRecyclerView.getAdapter().getItemCount() - 1);
    }


    /**
     * Returns true on the first failing check after showing its message; false means the input can
     * be sent.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(getFolderName())) {
            Utils.shakeView(mNameLayout);
            showToast(R.string.input_folder_name);
            return true;
        }
        // The name is trimmed before this length check, so surrounding spaces do not count toward
        // the 50.
        if (getFolderName().length() > 50) {
            Utils.shakeView(mNameLayout);
            showToast(getString(R.string.folder_name_too_long, 50));
            return true;
        }
        // This reuses the add-time scope check; a list of up to 10 groups can be saved.
        if (checkAuthorityLimit()) {
            return true;
        }
        return false;
    }

    private boolean checkAuthorityLimit() {
        // More than 10 groups are refused; addItem refuses adding once 10 groups exist.
        if (CollectionUtils.sizeOf(authorities) > 10) {
            showToast(getString(R.string.too_much_authority_groups, 10));
            return true;
        }

        // 确保每个权限组都至少有个范围(被邀请人不都为空) 角色也不允许为空

        if (requireScope) {
            // Only the first empty group is flagged; fixing it and retrying surfaces the next one.
            int pos = findEmptyScopePosition();
            if (pos != -1) {
                final View positionView = mRecyclerView.getLayoutManager().findViewByPosition(pos);
                // findViewByPosition returns null for a row that is not laid out, so the shake is
                // skipped but the toast still shows.
                if (positionView != null) {
                    // Posting waits until the row has been laid out so its bottom edge is known
                    // when scrolling.
                    positionView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.smoothScrollTo(0, positionView.getBottom());
                            Utils.shakeView(positionView.findViewById(R.id.scope_layout));
                        }
                    });
                }
                if (isProjectRoot) {
                    Toast.makeText(this, "还未选择角色", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "至少选择一个成员", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }
        return false;
    }

    //创建默认的权限组对象
    private AuthorityGroup createDefaultAuthorityGroup() {
        // The default grants eight rights: upload/create, preview, download, copy, move, delete,
        // rename and setting. Edit is not among them, so a new group's scope picker allows
        // departments and groups.
        Integer[] accesses = isProjectRoot ? new Integer[]{
                Access.UPLOAD_Create.getIndex(), Access.PREVIEW.getIndex(), Access.DOWNLOAD.getIndex(),
                Access.COPY.getIndex(), Access.MOVE.getIndex(), Access.DELETE.getIndex(), Access.RENAME.getIndex(),
                Access.SETTING.getIndex()
        } : new Integer[]{
                Access.UPLOAD_Create.getIndex(), Access.PREVIEW.getIndex(), Access.DOWNLOAD.getIndex(),
                Access.COPY.getIndex(), Access.MOVE.getIndex(), Access.DELETE.getIndex(), Access.RENAME.getIndex(),
                Access.SETTING.getIndex()
        };
        return new AuthorityGroup(Arrays.asList(accesses));
    }

    private FolderModel buildFolderModel() {
        FolderModel requestFolderModel = new FolderModel();
        requestFolderModel.name = getFolderName();
        // This is the same list object as authorities, so groups removed below also disappear from
        // the screen's list and adapter.
        requestFolderModel.authorityGroups = authorities;
        if (folderModel != null) {
            requestFolderModel.parentId = folderModel.id;
        }
        List<AuthorityGroup> authorityGroups = new ArrayList<>(authorities);
        // A copy is walked from the end and groups with no members are removed by object; e.g. [A
        // with 2 ids, B with none] becomes [A].
        for (int i = authorityGroups.size(); i > 0; i--) {
            int index = i - 1;
            if (CollectionUtils.sizeOf(authorityGroups.get(index).getGroups()) == 0) {
                requestFolderModel.authorityGroups.remove(authorityGroups.get(index));
            }
        }
        // If no group has members, null is sent instead of an empty list.
        if (CollectionUtils.sizeOf(requestFolderModel.authorityGroups) == 0) {
            requestFolderModel.authorityGroups = null;
        }
        return requestFolderModel;
    }

    protected ProjectCreateRootFolder buildRootFolder() {
        ProjectCreateRootFolder request = new ProjectCreateRootFolder();
        request.folderName = getFolderName();
        request.projectId = projectId;
        request.parentId = folderModel.id;
        // Groups are sent unfiltered; validation has already required a role in each.
        request.rolesRelations = authorities;
        return request;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the access picker carrying the new access list for the selected group.
        if (requestCode == 401 && resultCode == 402) {
            List<Integer> authorities = data.getIntegerArrayListExtra("nd_authority_activity_data_authority");
            AuthorityGroup group = this.authorities.get(selectedPosition);
            PelvaraLog.logCollection(TAG, authorities);
            // A group whose scope already holds a department or group may not take edit access;
            // the old rights stay and a message is shown.
            if (authorities.contains(Access.EDIT.getIndex()) && haveGroupOrDepart(group.getGroups())) {
                showToast("有编辑权限的权限组成员不能选择部门或群组，请重新选择");
            } else {
                this.authorities.get(selectedPosition).setAuthorities(authorities);
                adapter.notifyDataSetChanged();
            }

        } else if (resultCode == RESULT_OK && requestCode == 3) {
            if (roles == null) {
                // The first role result supplies the full role list for the adapter; later results
                // only change a group's selected roles.
                roles = (List<MutiSelectModel>) data.getSerializableExtra("mutirolelist");
                adapter.setRoles(roles);
            }
            List selectRoles = (List) data.getSerializableExtra("selectrolelist");
            authorities.get(selectedPosition).setRoles(selectRoles);
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True if any id in the list resolves to a department or group contact; a null list or ids
     * that resolve to no contact give false.
     */
    public boolean haveGroupOrDepart(List<Long> groups) {
        if (groups == null) {
            return false;
        }
        for (Long item : groups) {
            Contact contact = Contact.fromId(item.longValue());
            if (contact != null) {
                if (contact.isDepart() || contact.isGroup()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onSelect(List<Long> data, int resultCode) {
        setScopes(data, selectedPosition);
        return true;
    }

    /**
     * Returns the first index whose roles (project root) or groups are null or empty, or -1 if
     * there is none. adapter.getData() is the same list as authorities.
     */
    private int findEmptyScopePosition() {
        for (int i = 0; i < adapter.getData().size(); i++) {
            AuthorityGroup group = adapter.getData().get(i);
            if (isProjectRoot) {
                if (CollectionUtils.isNullOrEmptyList(group.getRoles())) {

                    return i;
                }
            } else {
                if (CollectionUtils.isNullOrEmptyList(group.getGroups())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
