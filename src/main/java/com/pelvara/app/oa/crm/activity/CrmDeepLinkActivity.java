/*
 * Turns a CRM deep link into the matching create screen. The intent's data string is matched
 * against customer, contract and opportunity create prefixes, the matching controller fetches the
 * data the editor needs, and the editor is launched with it. No layout is set. Every path finishes
 * this activity: after a launch, after an error toast, or at once when no prefix matches. When
 * this activity was started for a result, the editor inherits the result target, so the original
 * caller gets the editor's result.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.model.CustomerPreModel;
import com.pelvara.app.oa.crm.model.PreModel;
import com.qiyu.wbg.ContextUtil;

import java.util.HashMap;

public class CrmDeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full URI string from the intent data. handleDeepLink calls startsWith on it, so the
        // intent must carry data.
        String action = getIntent().getDataString();
        handleDeepLink(action);
    }

    private void handleDeepLink(String action) {
        if (action.startsWith("gct://crm/customer/create")) {
            CustomerApiController.preCreateCustomer(this, new CustomerApiController.CustomerApiCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    CustomerPreModel customPreModel = (CustomerPreModel) objects[0];
                    Intent intent = CrmCustomerActivity.getIntent(CrmDeepLinkActivity.this, customPreModel);
                    // getCallingActivity is non-null only when this activity was started for a
                    // result. FLAG_ACTIVITY_FORWARD_RESULT then hands the pending result to the
                    // editor, which works because this activity finishes right after. The
                    // create_need_result extra is also set to true for the editor.
                    if (getCallingActivity() != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        intent.putExtra("create_need_result", true);
                    }
                    startActivity(intent);
                    // The slide transition is applied before finish, so the switch to the editor
                    // animates while this activity closes.
                    CrmDeepLinkActivity.this.overridePendingTransition(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("push_left_out"));
                    finish();
                }

                @Override
                public void onError(String errorMsg) {
                    Toast.makeText(CrmDeepLinkActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else if (action.startsWith("gct://crm/contract/create")) {
            ContractApiController.getCreateContractInfo(CrmDeepLinkActivity.this, 0L, new ContractApiController.ContractApiCallback() {
                @Override
                public void onSuccess(Object obj) {
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) obj;
                    // The editor opens only when isCreate is 1, using the custom field view and
                    // field rule strings from the map. Any other value shows the map's message
                    // instead.
                    int isCreate = (int) hashMap.get("isCreate");
                    if (isCreate == 1) {
                        String customFieldViewStr = (String) hashMap.get("customFieldView");
                        String fieldRuleStrCreate = (String) hashMap.get("fieldRule");
                        Intent intent = CrmContractActivity.buildIntent(CrmDeepLinkActivity.this, customFieldViewStr, fieldRuleStrCreate);
                        if (getCallingActivity() != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            intent.putExtra("create_need_result", true);
                        }
                        startActivity(intent);
                        overridePendingTransition(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("push_left_out"));
                    } else {
                        String msg = (String) hashMap.get("message");
                        Toast.makeText(CrmDeepLinkActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    // Finishes in both cases, whether after the launch or after the toast.
                    finish();
                }

                @Override
                public void onFail(String error) {
                    Toast.makeText(CrmDeepLinkActivity.this, error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else if (action.startsWith("gct://crm/opportunity/create")) {
            OpportunityApiController.fetchCreatePreModel(this, new OpportunityApiController.OpportunityApiCallback() {
                @Override
                public void onSuccess(Object obj) {
                    PreModel preModel = (PreModel) obj;
                    Intent intent = CrmOpportunityActivity.getIntent(CrmDeepLinkActivity.this, preModel);
                    if (getCallingActivity() != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        intent.putExtra("create_need_result", true);
                    }
                    startActivity(intent);
                    CrmDeepLinkActivity.this.overridePendingTransition(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("push_left_out"));
                    finish();
                }

                @Override
                public void onFailed(String error) {
                    Toast.makeText(CrmDeepLinkActivity.this, error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            // Links that match no prefix close the activity without any feedback.
            finish();
        }
    }
}
