/*
 * Shows a customer's owner and joint follow-up people, and lets the user change the owner or add
 * and remove joint people when the server grants it. onCreate reads the customer id and starts
 * loadCustomer, which fetches the joint view, parses its operations and item in the background,
 * and binds them on the UI thread or closes the screen when JOINT_ACCESS is missing. The
 * permission strings stored in customerPrincipal.opreations decide which controls appear. A
 * removal edits the adapter's list in place, an addition reloads everything through loadCustomer,
 * and an owner change posts OnOwnerChangedEvent and finishes. Pressing back posts
 * OnJointFollowUpPeopleChangedEvent carrying the current principal.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.JointFollowUpAdapter;
import com.pelvara.app.oa.crm.dialog.ChangeCustomerOwnerDialog;
import com.pelvara.app.oa.crm.event.OnJointFollowUpPeopleChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.model.CustomerPrincipal;
import com.pelvara.app.oa.crm.model.PrincipalModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.MyGridView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserContactDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JointPeopleActivity extends RootActivity {

    /**
     * Read from the "customerid" extra; every request path below is built from it.
     */
    private long customerId;
    private TextView ownerName;
    private TextView ownerGroup;
    private SimpleDraweeView ownerAvatar;
    private View editButton;
    /**
     * Set only by loadCustomer's continuation and null until that continuation runs; its
     * opreations list gates the edit button and the adapter's modify mode.
     */
    private CustomerPrincipal customerPrincipal;
    private JointFollowUpAdapter followUpAdapter;

    public static Intent getIntent(Context context, long customerId) {
        Intent intent = new Intent(context, JointPeopleActivity.class);
        intent.putExtra("customerid", customerId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joint_follow_up_people);
        initToolbar();
        setTitle("联合跟进人");
        // A missing extra yields 0, which is still used in the request paths.
        customerId = getIntent().getLongExtra("customerid", 0);
        // The parsed result is delivered through a continuation posted to the UI thread, so it
        // cannot run before onCreate returns; initViews below therefore always finds the views
        // before bindPrincipal needs them.
        loadCustomer();
        initViews();
        // customerPrincipal is still null here, so this call returns at once; the real binding
        // happens in loadCustomer's continuation.
        bindPrincipal();
    }

    private void initViews() {
        ownerAvatar = (SimpleDraweeView) findViewById(R.id.img_ower_avatar);
        ownerAvatar.setOnClickListener(clickListener);
        ownerName = (TextView) findViewById(R.id.tv_owner_name);
        ownerGroup = (TextView) findViewById(R.id.tv_owner_group);
        editButton = findViewById(R.id.btn_edit);
        editButton.setOnClickListener(clickListener);
        MyGridView usersGrid = (MyGridView) findViewById(R.id.users_grid);
        followUpAdapter = new JointFollowUpAdapter(this);
        usersGrid.setAdapter(followUpAdapter);
    }

    private void bindPrincipal() {
        if (customerPrincipal == null) return;
        // Without owner info the name and avatar are cleared, but the department text is still
        // built from customerPrincipal.owner.
        if (customerPrincipal.ownerInfo == null) {
            ownerName.setText("");
            ownerAvatar.setImageURI("");
        } else {
            ownerName.setText(customerPrincipal.ownerInfo.fullname);
            ownerAvatar.setImageURI(ImageUtil.buildUrl(customerPrincipal.ownerInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        }
        ArrayList<DepartObj> departObjs = ContactDoc.getInstance().getDepartsContaining(customerPrincipal.owner);
        ownerGroup.setText(Contact.buildContactsString(departObjs));
        // The change-owner button shows only with the OWNER_CHANGE permission.
        editButton.setVisibility(customerPrincipal.opreations.contains("OWNER_CHANGE") ? View.VISIBLE : View.GONE);

        refreshPrincipals();
    }

    /**
     * Hands the joint list and the owner to the adapter and installs fresh listeners each time it
     * is called; it needs customerPrincipal to be non-null.
     */
    private void refreshPrincipals() {
        followUpAdapter.setUserList(customerPrincipal.principals);
        followUpAdapter.setOwner(customerPrincipal.ownerInfo);
        //有删除，添加权限 显示编辑功能
        followUpAdapter.canModify = customerPrincipal.opreations.contains("JOINT_CHANGE");
        followUpAdapter.setListener(new JointFollowUpAdapter.OnFollowUpChanged() {
            @Override
            public void onUserRemoved(ArrayList<PrincipalModel> list, PrincipalModel model) {
                removePrincipal(model);
            }

            @Override
            public void onUsersSelected(List<Long> selectedUsers) {
                addPrincipals(selectedUsers);
            }
        });
        followUpAdapter.setOnPrincipalClickListener(new JointFollowUpAdapter.OnPrincipalClickListener() {
            @Override
            public void onPrincipalClick(PrincipalModel bean) {
                // Only the owner, when this is the current user, gets the permission screen for a
                // joint person; the model travels through App.stashObject keyed by the target
                // class, and the intent carries only the customer id.
                if (customerPrincipal.ownerInfo != null
                        && Account.getInstance().isCurrentUserId(customerPrincipal.ownerInfo.id)
                        && bean.principalIdInfo != null) {
                    Intent intent = new Intent(JointPeopleActivity.this, PermissionSetActivity.class);
                    intent.putExtra("customerId", customerId);
                    App.stashObject(PermissionSetActivity.class, bean);
                    JointPeopleActivity.this.startActivity(intent);
                } else {
                    // Anyone else opens the person's contact card, and nothing happens when
                    // principalIdInfo is null.
                    if (bean.principalIdInfo != null)
                        UserContactDetailActivity.runActivity(JointPeopleActivity.this, bean.principalIdInfo.id);
                }
            }
        });
        followUpAdapter.notifyDataSetChanged();
        updateTitle();
    }

    private void removePrincipal(final PrincipalModel bean) {
        showLoading();
        // The principal id goes in the query string, and the request body is an empty JSON object.
        PelvaraRestClient.delete(this, String.format("customer/%s/joint?principalId=%s", customerId, bean.principalId), null, "{}", new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject json, JSONArray arr, String path) {
                if (err != null) {
                    App.showToast(err);
                } else {
                    // On success only the adapter's list is edited and no reload happens.
                    List<PrincipalModel> list = followUpAdapter.getUserList();
                    list.remove(bean);
                    // Removing the last joint person flips the adapter's editStatus.
                    if (list.isEmpty())
                        followUpAdapter.editStatus = !followUpAdapter.editStatus;
                    followUpAdapter.notifyDataSetChanged();
                    updateTitle();
                }
                // The loading indicator is dismissed on both success and error.
                dismissLoading();
            }
        });
    }

    private void updateTitle() {
        if (customerPrincipal == null) return;
        int count = 0;
        if (followUpAdapter != null && followUpAdapter.getUserList() != null)
            count = followUpAdapter.getUserList().size();
        // The owner is counted as one more person when ownerInfo is present, for example three
        // joint people plus an owner give (4人), while without an owner the title shows (3人).
        setTitle("联合跟进人(" + (customerPrincipal.ownerInfo != null ? (count + 1) : count) + "人)");
    }

    private void loadCustomer() {
        showLoading();
        String path = String.format("customer/%s/joint/view", customerId);
        PelvaraRestClient.get(this, path, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, final JSONObject json, JSONArray arr, String path) {
                if (err != null) {
                    dismissLoading();
                    App.showToast(err);
                    return;
                }
                // Parsing runs on a background thread; the result is null when JOINT_ACCESS is
                // absent, when the item is missing, or when conversion throws.
                Task.callInBackground(new Callable<CustomerPrincipal>() {
                    @Override
                    public CustomerPrincipal call() throws Exception {
                        return buildPrincipal();
                    }
                    private CustomerPrincipal buildPrincipal() {
                        List<String> operations1 = new ArrayList<String>();
                        JSONArray operationsArray = json.optJSONArray("operations");
                        if (operationsArray != null && operationsArray.length() > 0) {
                            for (int i = 0, n = operationsArray.length(); i < n; i++) {
                                operations1.add(operationsArray.optString(i));
                            }
                        }

                        JSONObject itemJson = json.optJSONObject("item");
                        CustomerPrincipal itemCustomerPrincipal = null;
                        if (operations1.contains("JOINT_ACCESS") &&itemJson != null) {//只有联合跟进人员权限时，加载联合跟进人员list
                            try {
                                itemCustomerPrincipal = Convert.fromJson(itemJson.toString(), CustomerPrincipal.class);
                                itemCustomerPrincipal.opreations = (ArrayList<String>) operations1;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return itemCustomerPrincipal;
                    }
                }).continueWith(new Continuation<CustomerPrincipal, Boolean>() {
                    @Override
                    public Boolean then(Task<CustomerPrincipal> task) throws Exception {
                        // This runs on the UI thread; since buildPrincipal returns an object only
                        // when JOINT_ACCESS is present, a null result shows the no-permission
                        // toast and closes the screen.
                        customerPrincipal = task.getResult();
                        //有查看权限，才显示
                        if (customerPrincipal != null && customerPrincipal.opreations.contains("JOINT_ACCESS")) {
                            bindPrincipal();
                        } else {
                            Toast.makeText(JointPeopleActivity.this, R.string.crm_no_permission_view_followup_people, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        dismissLoading();
                        return true;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    /**
     * addToJoint is sent as 1 or 0 and decides whether the replaced owner becomes a joint
     * follow-up person.
     */
    private void changeOwner(String ownerPrincipalId, boolean addToJoint) {
        showLoading();
        String path = String.format("customer/%s/owner", customerId);
        Map<String, String> params = new HashMap<>();
        params.put("principalId", ownerPrincipalId);
        params.put("addToJoint", String.valueOf(addToJoint ? 1 : 0));
        PelvaraRestClient.put(this, path, params, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject json, JSONArray arr, String path) {
                dismissLoading();
                if (err != null) {
                    App.showToast(err);
                } else {
                    App.showToast("负责人变更成功");
                    // The event is posted after a short delay while this screen finishes at once,
                    // so it is not handled here.
                    App.runAfterShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            //更换成功
                            EventBus.getDefault().post(new OnOwnerChangedEvent());
                        }
                    });
                    finish();
                }
            }
        });
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == editButton) {
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择负责人",
                        new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> selectedUsers, int type) {
                                // Rejects any selection other than exactly one user by returning
                                // false.
                                if (selectedUsers.size() != 1) return false;
                                final Contact contact = ContactDoc.getInstance().getContact(selectedUsers.get(0));
                                if (contact != null) {
                                    ChangeCustomerOwnerDialog dialog = new ChangeCustomerOwnerDialog(JointPeopleActivity.this,
                                            contact.getFullName(), new ChangeCustomerOwnerDialog.OnConfirmCallBack() {
                                        @Override
                                        public void onConfirm(boolean become_joint_follow) {
                                            // The contact's string id is sent as the new owner,
                                            // together with the dialog's choice about joining the
                                            // follow-up list.
                                            changeOwner(contact.getSId(), become_joint_follow);
                                        }
                                    });
                                    // The dialog is not shown once the activity is finishing.
                                    if (!JointPeopleActivity.this.isFinishing()) {
                                        dialog.show();
                                    }
                                }
                                return true;
                            }
                        });
                param.nCallerData = 3000;
                ContactBookActivity.runActivity(JointPeopleActivity.this, param);
            } else if (v == ownerAvatar) {
                if (customerPrincipal != null && customerPrincipal.ownerInfo != null)
                    UserContactDetailActivity.runActivity(JointPeopleActivity.this, customerPrincipal.ownerInfo.id);
            }
        }
    };

    /**
     * Sends the selected ids as {"principalIds":[...]}; on success the whole screen is reloaded
     * through loadCustomer rather than patched locally.
     */
    private void addPrincipals(List<Long> users) {
        showLoading();
        String path = String.format("customer/%s/joint", customerId);
        JSONObject jsonObject = new JSONObject();
        JSONArray userArray = new JSONArray();
        try {
            for (int it = 0, n = users.size(); it < n; it++) {
                userArray.put(users.get(it));
            }
            jsonObject.put("principalIds",userArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(this, path,null,jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject json, JSONArray arr, String path) {
                dismissLoading();
                if (err != null) {
                    App.showToast(err);
                } else {
                    loadCustomer();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Posts the current customerPrincipal, which is still null if loading never succeeded.
        EventBus.getDefault().post(new OnJointFollowUpPeopleChangedEvent(customerPrincipal));
        super.onBackPressed();
    }
}
