/*
 * Collects an approval remark, attachments, a signature and a list of contacts to notify, then
 * submits them as one JSON request to a contract approval endpoint. Intent extras set the contract
 * id, the page type and whether the decision grants. The page type picks both the endpoint and the
 * EventBus event posted on success. Pressing the menu item starts the inherited upload helper, and
 * getApi, overridden here, builds the request. getApi marks the screen busy and shows a dialog,
 * and the request's onFinish callback undoes both.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContractApprovalActivity extends BaseCreateActivity {

    @BindView(R.id.reject_content)
    EditText reject_content;
    @BindView(R.id.notify)
    View notifyLayout;
    @BindView(R.id.notify_content)
    TextView notifyContent;

    /**
     * Sent as the body's "id" and carried in export events. It is package-visible so the callback
     * classes in this package can read it.
     */
    String contractId;
    /**
     * Chooses the endpoint and the success event. Values 1, 3 and 4 are handled; any other value
     * uses the funds endpoint and posts no event.
     */
    private int pageType;
    /**
     * Sent as "granted". It defaults to true when the extra is absent, and it also decides whether
     * the notify row is shown.
     */
    private boolean granted;
    private boolean highApproval;
    /**
     * When true, the menu action refuses to submit an empty remark.
     */
    private boolean commentRequired;
    /**
     * Holds the contact ids chosen in the picker. Each selection replaces the whole list, and the
     * list is sent as "newScopeMbr".
     */
    private final List<Long> selectedIds = new ArrayList<>();
    private Gson gson = Convert.buildGson(new GsonBuilder());

    /**
     * The extra keys must match the ones read in readIntentExtras. "open_High_Approval" is not put
     * here, so highApproval stays false when started through this method.
     */
    public static void startAction(Context context, String contractId, int pageType, boolean
            granted, boolean commentRequired) {
        Intent intent = new Intent(context, ContractApprovalActivity.class);
        intent.putExtra("CONTRACT_ID", contractId);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        intent.putExtra("option_tag", granted);
        intent.putExtra("approval_Comment", commentRequired);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_approval_text);
        setRootBackground(R.color.approval_main_color);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("审批意见");

        // Extras must be read before setupViews, because setupViews depends on granted.
        readIntentExtras();
        setupViews();
    }

    private void readIntentExtras() {
        contractId = getIntent().getStringExtra("CONTRACT_ID");
        pageType = getIntent().getIntExtra("CONTRACT_PAGE_TYPE", 0);
        // A missing extra counts as a grant.
        granted = getIntent().getBooleanExtra("option_tag", true);
        highApproval = getIntent().getBooleanExtra("open_High_Approval", false);
        commentRequired = getIntent().getBooleanExtra("approval_Comment", false);
    }

    protected void setupViews() {
        // The notify row is hidden first and shown again only when the decision grants.
        notifyLayout.setVisibility(View.GONE);
        if (granted) {
            notifyLayout.setVisibility(View.VISIBLE);
        }

        bottomBar.showFeature(131);
        ((ViewGroup) findViewById(R.id.attachment_container)).addView(createDelegate.getAttachmentContainer().getLayout());
        ((ViewGroup) findViewById(R.id.signature_container)).addView(createDelegate.getImageListView());
        // On SDK versions above 11, the dashed divider, if the layout has one, is moved to a
        // software layer.
        if (Utils.getSdkVersion() > 11) {
            View view = findViewById(R.id.dash_mid_line);
            if (view != null) {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        notifyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a multi-select contact book with the current ids preselected.
                ContactBookParam param = ContactBookParam.buildMultiSelectParam(getResources()
                                .getString(R.string.tab_contact), selectedIds,
                        new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> ids, int type) {
                                // The picker result replaces the old selection instead of adding
                                // to it. The shown names are rebuilt from the new ids, and
                                // returning true accepts the selection.
                                selectedIds.clear();
                                selectedIds.addAll(ids);
                                String names = Contact.buildIdsString(ids);
                                notifyContent.setText(names);
                                return true;
                            }
                        });
                param.excludeIds = new ArrayList<>();
                // The organisation's own id hash is put on the picker's exclude list.
                param.excludeIds.add(ContactDoc.getOrgIdHash());
                ContactBookActivity.runActivity(ContractApprovalActivity.this, param);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_simple_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is not checked, so any menu item submits. With a required comment, an empty
        // remark only shows a prompt; a remark made of spaces is not empty and passes.
        if (commentRequired && TextUtils.isEmpty(reject_content.getText().toString())) {
            showToast(R.string.approve_success_required);
        } else {
            createHelper.startUpload();
        }
        return true;
    }

    @Override
    protected EditText getInputEditText() {
        return reject_content;
    }

    @Override
    protected RequestBuilder getApi() {
        // The busy flag, the hidden keyboard and the dialog shown below are all reset in the
        // callback's onFinish.
        setBusy(true);
        Utils.hideKeyboard(this);

        JSONObject object = new JSONObject();
        JsonHelp.putObject(object, "id", contractId);
        JsonHelp.putBoolean(object, "granted", granted);
        JsonHelp.putObject(object, "remark", reject_content.getText().toString());

        // Each selected id is added as a long. With no selection, an empty array is still sent.
        JSONArray array = new JSONArray();
        for (Long id : selectedIds) {
            JsonHelp.addLong(array, id);
        }
        JsonHelp.putObject(object, "newScopeMbr", array);
        DataPreprocessUtil.putAttachments(object, createDelegate.getAttachmentContainer());
        DataPreprocessUtil.putSignature(object, createDelegate.getSignature());

        // The endpoint depends on the page type: 4 goes to the invoice grant endpoint, 1 goes to
        // the high-approval grant endpoint, and 3 or any other value keeps the funds endpoint.
        String url = "api/project/contract/funds/highGrant";
        if (pageType == 3) {
            url = "api/project/contract/funds/highGrant";
        } else if (pageType == 4) {
            url = "api/project/contract/invoice/highGrant";
        } else if (pageType == 1) {
            url = "api/project/contract/highApproval/grant";
        }
        showDialog();

        RequestBuilder builder = new RequestBuilder();
        // The activity is the request tag, and the body is the JSON object built above.
        builder.setTag(this).setType(3).setUrl(url).setBody(object.toString())
                .setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> data) {
                        super.onSuccess(data);
                        App.showToast("批准成功");
                        // The event matches the endpoint choice: 3 posts next, 4 posts export with
                        // the contract id, and 1 posts back. Other page types post nothing but
                        // still close the screen.
                        if (pageType == 3) {
                            EventBus.getDefault().post(OnContractEvent.ofNext());
                        } else if (pageType == 4) {
                            EventBus.getDefault().post(OnContractEvent.ofExport(contractId));
                        } else if (pageType == 1) {
                            EventBus.getDefault().post(OnContractEvent.ofBack());
                        }
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        // Undoes the busy state and the dialog set at the start of getApi, and
                        // hides the keyboard.
                        super.onFinish();
                        dismissDialog();
                        setBusy(false);
                        hideSoftInput(reject_content);
                    }

                    @Override
                    public void onError(String errorCode, String msg) {
                        // The server message is shown as a long toast, and the screen is not
                        // closed.
                        super.onError(errorCode, msg);
                        App.showLongToast(msg);
                    }
                });
        return builder;
    }

}
