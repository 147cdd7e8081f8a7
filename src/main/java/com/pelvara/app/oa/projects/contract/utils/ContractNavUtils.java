/*
 * Static launch helpers that open the contract, record and invoice detail screens, handing the id
 * straight to each activity's startAction.
 */
package com.pelvara.app.oa.projects.contract.utils;

import android.content.Context;

import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.InvoiceDetailActivity;
import com.pelvara.app.oa.projects.contract.RecordDetailActivity;

public class ContractNavUtils {

    public static void startContractDetail(Context context, String id, int type, int contractType) {
        // contractType is reduced to kind 1 or 2 before launch: contractType 5 gives kind 1,
        // contractType 3 gives kind 2.
        int kind = ContractUtils.getContractKind(contractType);
        ContractDetailActivity.startAction(context, id, type, kind);
    }

    public static void startRecordDetail(Context context, String id) {
        RecordDetailActivity.startAction(context, id);
    }

    public static void startInvoiceDetail(Context context, String id) {
        InvoiceDetailActivity.startAction(context, id);
    }
}
