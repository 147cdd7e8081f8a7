/*
 * Shows one department for viewing and editing, or a blank form for creating one. The mode depends
 * on whether the id stashed by runActivity resolves to a valid contact in ContactDoc. onCreate
 * must run initViews before initData, because initData configures the adapter and the header and
 * footer views that initViews creates. In create mode, edits stay local until the ok menu item
 * posts everything through createDepartment. In info mode, each name, manager or member change is
 * sent at once through editDepartment or updateMembers, and picker results return through
 * onSelect, keyed by caller code.
 */
package com.lanritor.contact;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.utils.SDKUtils;
import com.pelvara.design.view.GridViewWithHeaderAndFooter;
import com.pelvara.design.widget.selectitem.SelectItemSingleView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentInfoActivity extends BaseActivity implements View.OnClickListener, ContactBookParam.ISelect, DepartmentAdapter.DeleteUserCallbackListenner{

    private Button deleteButton;
    private GridViewWithHeaderAndFooter usersGrid;
    private SelectItemSingleView parentDepView;
    private SelectItemSingleView nameView;
    private SelectItemSingleView managerView;

    private DepartmentAdapter adapter;

    private long departmentId;
    private String departmentName;
    /**
     * Zero means no manager; createDepartment and editDepartment then leave managerId out of the
     * request body.
     */
    private long managerId;
    private String managerName;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and refreshed
     * with notifyDataSetChanged; loadDepartment clears and refills it instead of replacing it.
     */
    private ArrayList<Contact> members = new ArrayList<>();

    // 16: create mode with the ok menu item shown, 1: info mode with it hidden
    private int menuMode = 1;

    /**
     * Stays true unless initData finds a valid department; it decides whether edits stay local or
     * go to the server at once.
     */
    private boolean isCreateMode = true;

    /**
     * Starts from the ADD_SUB_ORG intent extra and is replaced by setParentDepartment;
     * createDepartment swaps an empty or "0" value for the account's organization id.
     */
    private String parentOrgId;

    private Contact currentDepartment;
    private boolean isAdmin;

    public static final String ADD_SUB_ORG = "parentId";

    /**
     * Created with the no-argument constructor, so it runs messages on the thread that built the
     * activity. Message 0 comes from loadDepartment and carries the manager, or null when the
     * department has none; a null manager leaves the manager row and managerId unchanged.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    nameView.setContent(currentDepartment.getFullName());
                    Contact manager = (Contact)msg.obj;
                    if (manager != null) {
                        managerView.setContent(manager.getFullName());
                        managerId = manager.getId();
                        adapter.setmManager(manager);
                    }
                    // Focus and scroll go back to the top so the header rows are visible once the
                    // data is filled in.
                    nameView.requestFocus();
                    usersGrid.smoothScrollToPosition(0);
                    break;
            }
        }
    };

    /**
     * The id travels through App.stashObject rather than an intent extra, and initData takes it
     * back out. An id that does not resolve to a valid contact opens the screen in create mode. No
     * parent id extra is set here.
     */
    public static void runActivity(Context context, long departId) {
        App.stashObject(DepartmentInfoActivity.class, departId);
        Intent intent = new Intent(context, DepartmentInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.department_info_layout);
        isAdmin = Account.getInstance().isAdmin();
        initToolbar();
        initViews();
        initData();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Any other menuMode value leaves the ok item's visibility as it was.
        if (menuMode == 16) {
            menu.findItem(R.id.ok).setVisible(true);
        } else if (menuMode == 1) {
            menu.findItem(R.id.ok).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The ok item starts creation, and the event is still passed on to super.
        if (item.getItemId() == R.id.ok) {
            createDepartment();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The title defaults to the create text; initData replaces it when an existing department is
     * shown.
     */
    private void initViews() {
        setTitle(R.string.create_new_department);
        usersGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.users_grid);
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.header_department_info, usersGrid, false);
        usersGrid.addHeaderView(headerView);

        View footerView = inflater.inflate(R.layout.footer_department_info, usersGrid, false);
        usersGrid.addFooterView(footerView);

        deleteButton = (Button) footerView.findViewById(R.id.btn_delete_exit);
        deleteButton.setOnClickListener(this);

        parentDepView = (SelectItemSingleView) headerView.findViewById(R.id.parent_dep_btn);
        parentDepView.setOnClickListener(this);

        nameView = (SelectItemSingleView) headerView.findViewById(R.id.name_layout);
        nameView.setOnClickListener(this);

        managerView = (SelectItemSingleView) headerView.findViewById(R.id.manager_layout);
        managerView.setOnClickListener(this);
        // The adapter gets the members list itself, so later edits to members show up on the next
        // refresh.
        adapter = new DepartmentAdapter(this, members);

        // Non-admins see the name and manager rows as read-only; onClick also checks isAdmin
        // before opening their editors.
        if (!isAdmin) {
            nameView.setEditable(false);
            managerView.setEditable(false);
        }
    }

    private void initData() {
        // isOwer starts false and is set true only in create mode or for an admin viewing an
        // existing department.
        adapter.isOwer = false;
        usersGrid.setAdapter(adapter);

        // While the grid is disabled, touches are consumed only if it is still clickable or
        // long-clickable. While it is enabled, the listener never consumes a touch, so item clicks
        // still work. A release over empty space only turns the adapter's edit mode off.
        usersGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean enabled = usersGrid.isEnabled();
                if (!enabled) {
                    boolean clickable = usersGrid.isClickable();
                    boolean longClickable = usersGrid.isLongClickable();
                    if (clickable || longClickable) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // a tap on empty grid space leaves edit mode
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        int position = usersGrid.pointToPosition((int)event.getX(), (int)event.getY());
                        if (position == AdapterView.INVALID_POSITION) {
                            if (adapter.editStatus) {
                                adapter.editStatus = false;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return false;
                }
            }
        });
        // A missing stash is treated as id 0 before the ContactDoc lookup.
        Long stashedId = (Long) App.takeObject(DepartmentInfoActivity.class);
        if (stashedId == null)
            stashedId = 0L;
        currentDepartment = ContactDoc.getInstance().getContact(stashedId);
        parentOrgId = getIntent().getStringExtra(ADD_SUB_ORG);
        // An invalid contact selects create mode: the parent picker appears, and menuMode 16 plus
        // invalidateOptionsMenu make onPrepareOptionsMenu show the ok item.
        if (!Contact.isValidContact(currentDepartment)) {
            adapter.setCreate(true);
            setTitle(R.string.create_new_department);
            adapter.setListener(this);
            adapter.isOwer = true;
            parentDepView.setVisibility(View.VISIBLE);
            menuMode = 16;
            invalidateOptionsMenu();
        } else {
            adapter.setCreate(false);
            adapter.setListener(this);
            departmentId = currentDepartment.getId();
            isCreateMode = false;
            setTitle(R.string.department_info);
            // The delete button is hidden by default and shown only to admins, relabelled as
            // dismissing the department.
            deleteButton.setVisibility(View.GONE);
            if(isAdmin) {
                deleteButton.setVisibility(View.VISIBLE);
                adapter.isOwer = true;
                deleteButton.setText(R.string.dismissdepartment);
            }
            menuMode = 1;
            invalidateOptionsMenu();
            loadDepartment();
        }
    }

    /**
     * Reads everything from the local ContactDoc cache: the department's member ids are resolved
     * to contacts and copied into members. The manager lookup is skipped when the manager id is 0,
     * so the handler receives null.
     */
    private void loadDepartment() {
        ContactDoc contactDoc = ContactDoc.getInstance();
        DepartObj depart = contactDoc.getDepart(departmentId);
        ArrayList<Contact> members = contactDoc.getContactsByIds(depart.getMembers());
        this.members.clear();
        this.members.addAll(members);

        UserObj manager = null;
        if (depart.getManagerId() != 0L) {
            manager = contactDoc.getUser(depart.getManagerId());
        }
        // The header is filled through uiHandler rather than directly, so the update is queued and
        // runs after initData returns.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = manager;
        uiHandler.sendMessage(msg);
    }

    /**
     * Caller code 1000 appends the chosen contacts to members, and 3000 with exactly one id sets
     * the manager. Any other code, or 3000 with a different count, changes nothing. The method
     * returns true in every case.
     */
    @Override
    public boolean onSelect(List<Long> ids, int nCallerData) {
        if (nCallerData == 1000) {
            ArrayList<Contact> contactsByIds = ContactDoc.getInstance().getContactsByIds((Collection<Long>)ids);
            if (contactsByIds != null) {
                members.addAll(contactsByIds);
                if (isCreateMode) {
                    adapter.notifyDataSetChanged();
                } else {
                    // In info mode only the newly chosen contacts are sent as an addition; the
                    // local list has already been extended before the server replies.
                    updateMembers(contactsByIds, true);
                }
            }
        } else if (nCallerData == 3000 && ids.size() == 1) {
            Contact contact = ContactDoc.getInstance().getContact(ids.get(0));
            if (contact != null) {
                managerId = contact.getId();
                managerName = contact.getFullName();
                // The chosen manager is also added to the member grid if it is not already there.
                addManagerToUsers(contact);
                adapter.setmManager(contact);
                if (isCreateMode) {
                    managerView.setContent(contact.getFullName());
                } else {
                    // With a null name and null ids, editDepartment sends only the new managerId.
                    editDepartment(null, null);
                }
            }
        }
        return true;
    }

    /**
     * Builds {"addition": [...]} when add is true and {"deletion": [...]} otherwise, with string
     * ids. If extractStringIds returns null the body is just "{}". The body is sent as a PUT to
     * security/dept/member_v2/<departmentId>. On success the grid is refreshed and ContactDoc is
     * asked to sync from the server.
     */
    private void updateMembers(List<Contact> updateMembers, boolean add) {
        showDialog();
        final ArrayList<String> stringIds = Contact.extractStringIds(updateMembers);
        JSONObject json = new JSONObject();
        if (stringIds != null) {
            try {
                JSONArray array = new JSONArray();
                for (String id : stringIds) {
                    array.put(id);
                }
                if (add) {
                    json.put("addition", array);
                } else {
                    json.put("deletion", array);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PelvaraRestClient.putRequest("security/dept/member_v2/" + departmentId).setJsonBody(json.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(DepartmentInfoActivity.this," 修改成功",Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                        ContactDoc.getInstance().syncFromServer();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        Toast.makeText(DepartmentInfoActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Adds only what is set: a non-empty fullname, a non-zero managerId and a non-null contactIds.
     * For example, fullname "Sales" with managerId 0 and null ids sends {"fullname":"Sales"} as a
     * PUT to organizations/<departmentId>. On success the name and manager rows are updated;
     * managerName is the value onSelect stored.
     */
    public void editDepartment(String fullname, ArrayList<String> contactIds) {
        showDialog();
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(fullname)) {
                json.put("fullname", fullname);
            }
            if (managerId != 0L) {
                json.put("managerId", managerId);
            }
            if (contactIds != null) {
                JSONArray array = new JSONArray();
                for (String id : contactIds) {
                    array.put(id);
                }
                json.put("contactIds", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.put(this, "organizations/" + departmentId, null, json.toString(), new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onError(String status, String msg) {
                dismissDialog();
                Toast.makeText(DepartmentInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> restData) {
                dismissDialog();
                Toast.makeText(DepartmentInfoActivity.this," 修改成功",Toast.LENGTH_SHORT).show();
                if (!TextUtils.isEmpty(fullname)) {
                    nameView.setContent(fullname);
                }
                if (!TextUtils.isEmpty(managerName)) {
                    managerView.setContent(managerName);
                }
                if (contactIds != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * contains relies on Contact equality, so a manager already in the grid is not added twice;
     * the grid is refreshed either way.
     */
    public void addManagerToUsers(Contact manager) {
        if (!members.contains(manager)) {
            members.add(manager);
        }
        adapter.notifyDataSetChanged();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onClick(View v) {
        // The name dialog trims the input and ignores empty text. In create mode the name is only
        // stored and shown; in info mode it is sent at once through editDepartment. departmentName
        // is assigned even when empty, and createDepartment then refuses to proceed.
        if (v == nameView) {
            if (isAdmin) {
                final EditText editTextNew = new EditText(this);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("输入部门名称")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(editTextNew)
                        .setNegativeButton("取消", null);

                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击确定按钮之后，获取编辑框的内容
                        departmentName = editTextNew.getText().toString().trim();
                        if (!TextUtils.isEmpty(departmentName)) {
                            if (isCreateMode) {
                                nameView.setContent(departmentName);
                            } else {
                                editDepartment(departmentName, null);
                            }
                        }
                        hideSoftInput(editTextNew);
                    }
                });
                // Builder.setOnDismissListener needs API 17, so on 17 and above the keyboard is
                // hidden on every close path. Below that, the cancel button is re-registered with
                // a listener that hides it.
                if (SDKUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            hideSoftInput(editTextNew);
                        }
                    });
                } else {
                    alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideSoftInput(editTextNew);
                        }
                    });
                }
                alertDialog.show();
            }
        } else if (v == managerView) {
            if (isAdmin) {
                // Caller code 3000 makes onSelect treat the single picked user as the new manager.
                ContactBookParam contactBookParam = ContactBookParam.buildSingleUserSelectParam("选择部门负责人", this);
                contactBookParam.nCallerData = 3000;
                ContactBookActivity.runActivity(this, contactBookParam);
            }
        } else if (v == deleteButton) {
            // Dismissing the department only runs after the user confirms in the dialog.
            new MaterialDialog.Builder(this)
                    .content("确认解散该部门?")
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dismissDepartment();
                        }
                    })
                    .build().show();
        } else if (v == parentDepView) {
            // The picker callback accepts only a single chosen department and returns false for
            // any other count.
            ChooseParentOrgActivity.Param param = new ChooseParentOrgActivity.Param();
            param.multiSelect = false;
            param.selectable = false;
            param.callback = new ChooseParentOrgActivity.ISelectDeparts() {

                @Override
                public boolean onSelect(List<Long> ids) {
                    if (ids.size() == 1) {
                        setParentDepartment(ids.get(0));
                        return true;
                    } else {
                        return false;
                    }
                }
            };
            ChooseParentOrgActivity.runActivity(DepartmentInfoActivity.this, param);
        }
    }

    /**
     * The parent id is kept as a string because createDepartment sends it, and compares it, in
     * that form.
     */
    void setParentDepartment(long parentDepartmentId) {
        parentOrgId = String.valueOf(parentDepartmentId);
        parentDepView.setContent(Contact.fromId(parentDepartmentId).getFullName());
    }

    /**
     * Member ids are collected first and the manager is appended if set and not already present.
     * For example, members 12 and 15 with managerId 20 and parentOrgId "0" give contactIds
     * ["12","15","20"] and the account's organization as parentId. A missing name stops here with
     * a toast and sends nothing.
     */
    public void createDepartment() {
        ArrayList<String> stringIds = Contact.extractStringIds(members);
        String managerStringId = String.valueOf(managerId);
        if (!TextUtils.equals(managerStringId, "0"))
            if (!stringIds.contains(managerStringId))
                stringIds.add(managerStringId);
        if (TextUtils.isEmpty(parentOrgId) || TextUtils.equals(parentOrgId, "0")) {
            parentOrgId = Account.getInstance().getOrganizationId();
        }

        if (TextUtils.isEmpty(departmentName)) {
            Toast.makeText(this, R.string.no_department_name, Toast.LENGTH_SHORT).show();
            return;
        }

        showDialog();
        JSONObject json = new JSONObject();
        try {
            json.put("fullname", departmentName);
            if (!TextUtils.equals(managerStringId, "0"))
                json.put("managerId", managerStringId);
            json.put("parentId", parentOrgId);
            JSONArray array = new JSONArray();
            for (String id : stringIds) {
                array.put(id);
            }
            json.put("contactIds", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts to organizations and closes the screen on success.
        PelvaraRestClient.post(this, "organizations", null, json.toString(), new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onError(String status, String msg) {
                dismissDialog();
                Toast.makeText(DepartmentInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> restData) {
                dismissDialog();
                Toast.makeText(DepartmentInfoActivity.this,"创建成功",Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Sends a DELETE for organizations/<departmentId>. On success the department is removed from
     * the local ContactDoc cache before the screen closes.
     */
    private void dismissDepartment() {
        showDialog(getResources().getString(R.string.please_wait));
        PelvaraRestClient.delete(this, "organizations/" + departmentId, null, null, new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onError(String status, String msg) {
                dismissDialog();
                Toast.makeText(DepartmentInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> restData) {
                dismissDialog();
                Toast.makeText(DepartmentInfoActivity.this,"部门解散成功",Toast.LENGTH_SHORT).show();

                if(currentDepartment != null)
                {
                	ContactDoc.getInstance().removeContact(currentDepartment.getId());
                }
                
                finish();
            }
        });
    }

    /**
     * Calls updateMembers with a deletion listing only the contact passed as manager.
     */
    @Override
    public void userDeleteCallback(ArrayList<Contact> deleteMembers, Contact manager, boolean add) {
        updateMembers(Collections.singletonList(manager), false);
    }


    /**
     * When the removed item was the manager, clearing managerId and the manager row makes
     * createDepartment leave the manager out.
     */
    @Override
    public void userDeleteInCreateModel(int size, boolean manager) {
        if (manager) {
            managerId = 0;
            managerView.setContent("");
        }
    }
}
