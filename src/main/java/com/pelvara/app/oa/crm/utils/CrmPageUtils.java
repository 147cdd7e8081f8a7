/*
 * Opens CRM screens that need server-side set-up data first. Each open method asks an API
 * controller for that data and starts the activity only inside the success callback, so the screen
 * appears after the request finishes; a failure message is shown as a short Toast on the same
 * context. Callbacks hand back untyped values whose positions and types are set by the
 * controllers, and the casts here depend on them. Convenience overloads fill in defaults such as
 * view id 0 or null models and delegate to the general methods.
 */
package com.pelvara.app.oa.crm.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelvara.app.oa.crm.activity.CrmContactActivity;
import com.pelvara.app.oa.crm.activity.CrmContractActivity;
import com.pelvara.app.oa.crm.activity.CrmCustomerActivity;
import com.pelvara.app.oa.crm.activity.CrmOpportunityActivity;
import com.pelvara.app.oa.crm.activity.CrmPlatformApiController;
import com.pelvara.app.oa.crm.activity.CrmPlatformSettingActivity;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmPlatformLayoutApi;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.ViewModel;
import com.pelvara.app.oa.crm.model.CustomerPreModel;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.PreModel;

import java.util.HashMap;
import java.util.List;

/**
 * CRM模块跳转到其他模块的业务
 * 对外直接开启对应界面，没有钩子
 */

public class CrmPageUtils {

    /**
     * 打开平台设置界面
     */
    public static void openPlatformSetting(final Context context){
        // data[0] is an error flag and data[1] the layout settings; when the flag is true no
        // screen opens and nothing is shown.
        CrmPlatformApiController.fetchLayoutPreference(context, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                boolean bHasErrorMsg = (boolean) data[0];
                if (!bHasErrorMsg) {
                    CrmPlatformLayoutApi api = (CrmPlatformLayoutApi) data[1];
                    context.startActivity(CrmPlatformSettingActivity.buildIntent(context,api));
                }
            }

            @Override
            public void onFailure(String exp) {
                Toast.makeText(context,exp,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 打开客户列表
     */
    public static void openCustomer(final Context context) {
        CustomerApiController.preCreateCustomer(context,
                new CustomerApiController.CustomerApiCallback() {

                    @Override
                    public void onSuccess(Object... data) {
                        // data[0] must be the CustomerPreModel, which is forwarded to the customer
                        // list intent.
                        CustomerPreModel model = (CustomerPreModel) data[0];
                        context.startActivity(CrmCustomerActivity.getIntent(context,model));
                    }

                    @Override
                    public void onError(String exp) {
                        Toast.makeText(context, exp, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * 打开新建客户的页面
     */
    public static void openNewCustomer(final Context context) {
        CustomerApiController.preCreateCustomer(context,
                new CustomerApiController.CustomerApiCallback() {

                    @Override
                    public void onSuccess(Object... data) {
                        CustomerPreModel model = (CustomerPreModel) data[0];
                        // Same pre-create request as openCustomer, but a different getIntent
                        // overload with a null customer and the flags true and false.
                        context.startActivity(CrmCustomerActivity.getIntent(context, null, model, true, false));
                    }

                    @Override
                    public void onError(String exp) {
                        Toast.makeText(context, exp, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }



    /**
     * 从客户详情跳转到客户详情列表，传入客户id
     */
    public static void openCustomerList(final Context context,
                                        final long id) {
        CustomerApiController.getCustomerViewList(context,
                new CustomerApiController.CustomerApiCallback() {

                    @Override
                    public void onSuccess(Object... data) {
                        // Unchecked cast: the controller must put a List of ViewModel at data[0],
                        // and the caller's customer id is passed along with it.
                        List<ViewModel> list = (List<ViewModel>) data[0];
                        context.startActivity(CrmCustomerActivity.getIntent(context, id, list));
                    }

                    @Override
                    public void onError(String exp) {
                        Toast.makeText(context, exp, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * 打开联系人列表
     */
    public static void openContactDefault(final Context context) {
        // View id 0 selects the short intent inside openContact.
        openContact(context, 0L);
    }
    /**
     * 打开联系人列表
     */
    public static void openContact(final Context context, final long viewId) {
        ContactApiController.getCreatePreInfo(context, viewId, new ContactApiController
                .OnContactApiCallback() {
            @Override
            public void onResult(Object... objs) {
                // Both values arrive as strings; viewId 0 gets the three-argument intent, any
                // other id the long form with -1 and the given viewId.
                String preModel = (String) objs[0];
                String fieldRule = (String) objs[1];
                final Intent intent;
                if (viewId == 0) {
                    intent = CrmContactActivity.getIntent(context, preModel, fieldRule);
                } else {
                    intent = CrmContactActivity.getIntent(context, -1L, viewId, true, true, false, preModel, fieldRule);
                }
                context.startActivity(intent);
            }

            @Override
            public void onError(String exp) {
                Toast.makeText(context, exp, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public static void openNewOpportunity(final Context context) {
        // A null customer makes openOpportunity build the intent without a customer.
        openOpportunity(context, null);
    }
    /**
     * create a new opportunity
     */
    public static void openOpportunity(final Context context, final CustomerModel model) {
        OpportunityApiController.fetchCreatePreModel(context, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Intent intent;
                if (model == null) {
                    // The pre-model arrives as a single untyped value and is cast to PreModel.
                    intent = CrmOpportunityActivity.getIntent(context, (PreModel) o);
                } else {
                    intent = CrmOpportunityActivity.getIntent(context, (PreModel) o, model);
                }
                context.startActivity(intent);
            }

            @Override
            public void onFailed(String exp) {
                Toast.makeText(context, exp, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public static void openNewContract(final Context context) {
        openContract(context, null, null);
    }

    public static void openContractFromOpportunity(final Context context, Opportunity model) {
        openContract(context, model, null);
    }
    public static void openContractFromCustomer(final Context context, CustomerModel model) {
        openContract(context, null, model);
    }

    /**
     * Fetches contract set-up data with id 0 and opens the contract form when the response allows
     * it. When both model and customerModel are given, model takes priority and customerModel is
     * ignored.
     */
    public static void openContract(final Context HostContext, final Opportunity model, final CustomerModel customerModel) {
        ContractApiController.getCreateContractInfo(HostContext, 0L, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object o) {
                HashMap<String, Object> data = (HashMap<String, Object>) o;
                // isCreate 1 allows creation; any other value, e.g. 0, shows data.get("message")
                // as a Toast instead.
                int isCreate = (int) data.get("isCreate");
                if (isCreate == 1) {
                    // customFieldView and fieldRule are forwarded as strings to whichever
                    // buildIntent overload is chosen.
                    String customFieldView = (String) data.get("customFieldView");
                    String fieldRule = (String) data.get("fieldRule");
                    Intent intent;
                    if (model != null) {
                        intent = CrmContractActivity.buildIntent(HostContext, customFieldView, fieldRule, model);
                    } else if (customerModel != null) {
                        intent = CrmContractActivity.buildIntent(HostContext, customFieldView, fieldRule, customerModel);
                    } else {
                        intent = CrmContractActivity.buildIntent(HostContext, customFieldView, fieldRule);
                    }
                    HostContext.startActivity(intent);

                } else {
                    //无权限
                    String msg = (String) data.get("message");
                    Toast.makeText(HostContext, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String exp) {
                Toast.makeText(HostContext, exp, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
