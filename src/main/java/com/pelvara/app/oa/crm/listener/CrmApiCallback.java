/*
 * Reports an API call's result values or its error message.
 */
package com.pelvara.app.oa.crm.listener;

public interface CrmApiCallback {

    void onSuccess(Object... results);

    void onFailure(String err);
}
