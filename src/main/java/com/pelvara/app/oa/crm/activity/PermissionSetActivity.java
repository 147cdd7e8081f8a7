/*
 * Shows one joint follower of a customer and lets the user change that follower's permission
 * levels on customers, contacts and contracts. onCreate takes a PrincipalModel stashed in App
 * under this class, fills the avatar, name and department from ContactDoc, and shows the model's
 * three levels. Each row opens SelectPermissionActivity with its current level and target id. The
 * chosen level comes back as a CrmPermissionEvent on the EventBus; onEvent stores it and
 * savePermissions posts all three levels. The model is updated only after a successful post, and
 * on error the screen goes back to the model's values.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.event.CrmPermissionEvent;
import com.pelvara.app.oa.crm.model.PrincipalModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserContactDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionSetActivity extends RootActivity {

    /**
     * Permission levels kept in the three fields and sent unchanged in the save request;
     * showPermissionText has a label for only these three values.
     */
    public static final int PERMISSION_NO = 0;
    public static final int PERMISSION_ACCESS = 1;
    public static final int PERMISSION_EDIT = 2;

    /**
     * Target ids sent to SelectPermissionActivity as "targetId" and matched against
     * CrmPermissionEvent.permissionTargetId, so onEvent knows which of the three fields a chosen
     * level belongs to.
     */
    public static final int PERMISSION_TARGET_CUSTOMER = 100;
    public static final int PERMISSION_TARGET_CONTACT = 200;
    public static final int PERMISSION_TARGET_CONTRACT = 300;

    private long principalId;
    private PrincipalModel principalModel;

    /**
     * Each level starts at PERMISSION_ACCESS and keeps that value unless a principal model with an
     * id arrives.
     */
    private int customerPermission = 1;
    private int contactPermission = 1;
    private int contractPermission = 1;
    /**
     * Used only to build the save path; it is 0 when the "customerId" extra is absent.
     */
    private long customerId;

    @BindView(R.id.avatar)
    SimpleDraweeView mAvatar;

    @BindView(R.id.tv_user_name)
    TextView mTvName;

    @BindView(R.id.tv_user_department)
    TextView mTvDepartment;

    @BindView(R.id.tv_customer_permission)
    TextView mTvCustomerPermission;

    @BindView(R.id.tv_contact_permission)
    TextView mTvContactPermission;

    @BindView(R.id.tv_contract_permission)
    TextView mTvContractPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the layout is set up means a CrmPermissionEvent can reach onEvent for
        // as long as the activity lives; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_permission_set);
        initToolbar();
        // ButterKnife.bind must come after setContentView, because it looks the views up in the
        // inflated layout and they are used right below.
        ButterKnife.bind(this);
        setTitle("权限设置");

        customerId = getIntent().getLongExtra("customerId", 0L);
        // When this is null or has no principal id, the defaults are shown, principalId stays 0
        // and savePermissions never posts.
        principalModel = (PrincipalModel) App.takeObject(PermissionSetActivity.class);
        if (principalModel != null && principalModel.principalIdInfo != null && !TextUtils.isEmpty(principalModel.principalIdInfo.id)) {
            principalId = StringUtils.toLong(principalModel.principalIdInfo.id);
            // The stashed model carries only the id as a string, so the display details come from
            // the ContactDoc entry for the parsed numeric id.
            Contact contactInfo = ContactDoc.getInstance().getContact(principalId);
            if (!TextUtils.isEmpty(contactInfo.getAvatar())) {
                mAvatar.setImageURI(ImageUtil.buildUrl(contactInfo.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                mAvatar.setImageURI("");
            }
            if (!TextUtils.isEmpty(contactInfo.getFullName())) {
                mTvName.setText(contactInfo.getFullName());
            } else {
                mTvName.setText("");
            }
            // When the principal belongs to several departments, only the first one in the
            // returned list is shown.
            List<DepartObj> departObjs = ContactDoc.getInstance().getDepartsContaining(principalId);
            if (departObjs != null && departObjs.size() > 0) {
                mTvDepartment.setText(departObjs.get(0).getFullName());
            } else {
                mTvDepartment.setText("");
            }
            // These model values replace the defaults, and they are also what the error branch in
            // savePermissions restores.
            customerPermission = principalModel.optionsCustomer;
            contactPermission = principalModel.optionsContact;
            contractPermission = principalModel.optionsContract;
        }

        showPermissionText(mTvCustomerPermission, customerPermission);
        showPermissionText(mTvContactPermission, contactPermission);
        showPermissionText(mTvContractPermission, contractPermission);

        findView(R.id.view_set_customer_permission).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(PermissionSetActivity.this, SelectPermissionActivity.class);
                // The current level goes along so the picker can show it as selected; the target
                // id decides which field onEvent updates with the answer.
                intent.putExtra("selected_permission", customerPermission);
                intent.putExtra("targetId", PERMISSION_TARGET_CUSTOMER);
                intent.putExtra("description", getResources().getString(R.string.crm_customer_permission_hint));
                startActivity(intent);
            }
        });

        findView(R.id.view_set_contact_permission).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(PermissionSetActivity.this, SelectPermissionActivity.class);
                intent.putExtra("selected_permission", contactPermission);
                intent.putExtra("targetId", PERMISSION_TARGET_CONTACT);
                intent.putExtra("description", getResources().getString(R.string.crm_contact_permission_hint));
                startActivity(intent);
            }
        });

        findView(R.id.view_set_contract_permission).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(PermissionSetActivity.this, SelectPermissionActivity.class);
                intent.putExtra("selected_permission", contractPermission);
                intent.putExtra("targetId", PERMISSION_TARGET_CONTRACT);
                intent.putExtra("description", getResources().getString(R.string.crm_contract_permission_hint));
                startActivity(intent);
            }
        });

        mAvatar.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The id is turned back into a string for the detail screen; it is "0" when no
                // principal id was found in onCreate.
                UserContactDetailActivity.runActivity(PermissionSetActivity.this, String.valueOf(principalId));
            }
        });
    }

    /**
     * Values other than 0, 1 and 2 leave the label text as it was.
     */
    private void showPermissionText(TextView textView, int permiessiom) {
        if (permiessiom == PERMISSION_NO) {
            textView.setText(getString(R.string.crm_permission_no_hint));
        } else if (permiessiom == PERMISSION_ACCESS) {
            textView.setText(getString(R.string.crm_permission_access_hint));
        } else if (permiessiom == PERMISSION_EDIT) {
            textView.setText(getString(R.string.crm_permission_edit_hint));
        }
    }

    private void savePermissions() {
        if (principalModel == null || principalModel.principalIdInfo == null) {
            return;
        }
        // Both callback branches end with dismissLoading, so the indicator is cleared whether the
        // post fails or succeeds.
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            // The id goes out as the model's string, and all three levels are always sent, even
            // though an event changes only one of them.
            jsonObject.put("principalId", principalModel.principalIdInfo.id);
            jsonObject.put("optionsContract", contractPermission);
            jsonObject.put("optionsContact", contactPermission);
            jsonObject.put("optionsCustomer", customerPermission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With %s a long prints in decimal, so customerId 42 gives the path
        // "customer/42/joint/options"; the body is the JSON text built above.
        PelvaraRestClient.post(PermissionSetActivity.this,
                String.format("customer/%s/joint/options", customerId),
                null,
                jsonObject.toString(),
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String error, JSONObject object, JSONArray array, String response) {
                        if (error != null) {
                            App.showToast(error);
                            // Restoring from the model undoes the level set in onEvent, and
                            // showPermissionText redraws the label that onEvent had set from the
                            // event's description.
                            customerPermission = principalModel.optionsCustomer;
                            contactPermission = principalModel.optionsContact;
                            contractPermission = principalModel.optionsContract;
                            showPermissionText(mTvCustomerPermission, customerPermission);
                            showPermissionText(mTvContactPermission, contactPermission);
                            showPermissionText(mTvContractPermission, contractPermission);
                        } else {
                            Toast.makeText(PermissionSetActivity.this, "修改联合跟进人权限成功", Toast.LENGTH_SHORT).show();
                            // Only on success is the model brought in line. After an error, the
                            // fields and labels go back to the model's values.
                            principalModel.optionsCustomer = customerPermission;
                            principalModel.optionsContact = contactPermission;
                            principalModel.optionsContract = contractPermission;
                        }
                        dismissLoading();
                    }
                });
    }

    /**
     * A level chosen in SelectPermissionActivity arrives here; the matching field and label are
     * updated and the new set is saved.
     */
    public void onEvent(CrmPermissionEvent event) {
        if (event.permissionTargetId == PERMISSION_TARGET_CUSTOMER) {
            // Returning when the level is unchanged keeps a repeat choice from sending a request.
            if (customerPermission == event.code) {
                return;
            } else {
                customerPermission = event.code;
                // The label takes the event's own description text instead of going through
                // showPermissionText.
                mTvCustomerPermission.setText(event.codeDescription);
            }
        } else if (event.permissionTargetId == PERMISSION_TARGET_CONTACT) {
            if (contactPermission == event.code) {
                return;
            } else {
                contactPermission = event.code;
                mTvContactPermission.setText(event.codeDescription);
            }
        } else if (event.permissionTargetId == PERMISSION_TARGET_CONTRACT) {
            if (contractPermission == event.code) {
                return;
            } else {
                contractPermission = event.code;
                mTvContractPermission.setText(event.codeDescription);
            }
        }
        // An event whose target id matches none of the three still reaches this call and posts the
        // current, unchanged levels.
        savePermissions();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from arriving while the activity is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
