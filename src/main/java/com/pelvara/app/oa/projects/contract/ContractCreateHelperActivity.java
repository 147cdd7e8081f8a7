/*
 * Shows a create chooser built by CreateContractViewHelper as this activity's whole content, then
 * sends each choice to the next screen and closes itself. Contract and invoice choices open the
 * contract type picker, tied to a customer when one came in through a deep link. Record choices
 * open RecordTypeActivity with 2 for receive and 1 for payment. Choices and dismissal close the
 * chooser after a 300 ms delay with no transition, while cancel closes it at once.
 */
package com.pelvara.app.oa.projects.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.app.oa.projects.contract.dialog.OnCreateDialogListener;
import com.pelvara.app.oa.projects.contract.utils.CreateContractViewHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

public class ContractCreateHelperActivity extends BaseActivity {
    CreateContractViewHelper viewHelper;

    private String customId;
    private String customName;
    private int contractType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewHelper = new CreateContractViewHelper();

        // The customer and type come only from a deep link; otherwise customId stays null and
        // contractType stays 0.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            customId = getIntent().getStringExtra("customId");
            customName = getIntent().getStringExtra("customName");
            String typeStr = getIntent().getStringExtra("type");
            if (!TextUtils.isEmpty(typeStr)) {
                contractType = StringUtils.toInt(typeStr);
            }
        }

        // Any type other than 8, 10, 12 or 13 falls back to 8. For example, a deep link with type
        // "5", or with no type, gives 8, while "12" is kept.
        if (contractType == 0 || (contractType != 8 && contractType != 10 && contractType != 12 && contractType != 13)) {
            contractType = 8;
        }

        View dialog = viewHelper.createView(this, new OnCreateDialogListener() {
            @Override
            public void onSelected() {
                // Runs right after the next screen is started, so that switch has no animation;
                // the chooser itself closes 300 ms later.
                overridePendingTransition(0, 0);
                closeWithDelay();
            }

            @Override
            public void onDismiss() {
                overridePendingTransition(0, 0);
                closeWithDelay();
            }

            @Override
            public void onCancel() {
                // Cancel finishes immediately, without the delay used by the other paths.
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onContractReceive() {
                // Each choice opens its screen and then follows the same close path as onSelected.
                openContractTypes();
                onSelected();
            }

            @Override
            public void onContractPayment() {
                openContractTypes();
                onSelected();
            }

            @Override
            public void onRecordReceive() {
                RecordTypeActivity.startAction(ContractCreateHelperActivity.this, 2);
                onSelected();
            }

            @Override
            public void onRecordPayment() {
                RecordTypeActivity.startAction(ContractCreateHelperActivity.this, 1);
                onSelected();
            }

            @Override
            public void onInvoiceReceive() {
                openContractTypes();
                onSelected();
            }

            @Override
            public void onInvoicePayment() {
                openContractTypes();
                onSelected();
            }
        }, contractType);
        // A customer id replaces the chooser's title with the project-contract title.
        if (!TextUtils.isEmpty(customId)) {
            viewHelper.setTitle("添加项目合同");
        }
        setContentView(dialog);

        // The entry animation starts 100 ms after the view becomes the content.
        dialog.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewHelper.animateIn();
            }
        }, 100);
    }

    /**
     * The type picker offers the contract, record and invoice types; from a customer the new
     * contract belongs to that customer.
     */
    private void openContractTypes() {
        if (!TextUtils.isEmpty(customId)) {
            ContractTypeActivity.toContractTypeFromCustomer(this, customId, customName);
        } else {
            ContractTypeActivity.toContractType(this, false);
        }
    }

    private void closeWithDelay() {
        App.runDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

    /**
     * The context must be an Activity, or the cast below throws. No extras are passed, so customId
     * stays null and the type becomes 8.
     */
    public static void startAction(Context context) {
        context.startActivity(new Intent(context, ContractCreateHelperActivity.class));
        ((Activity) context).overridePendingTransition(0, 0);
    }
}
