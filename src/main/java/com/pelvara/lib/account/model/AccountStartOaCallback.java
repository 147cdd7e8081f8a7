/*
 * Starts the activity class given at construction from a context supplied later; onClick does
 * nothing until setFromContext has set a non-null context.
 */
package com.pelvara.lib.account.model;

import android.content.Context;
import android.content.Intent;

public class AccountStartOaCallback {

    private Context fromContext;
    private Class toClass;

    public AccountStartOaCallback(Class toClass) {
        this.toClass = toClass;
    }

    public void setFromContext(Context fromContext) {
        this.fromContext = fromContext;
    }

    public void onClick() {
        if (null != fromContext) {
            Intent i = new Intent(fromContext, toClass);
            fromContext.startActivity(i);
        }
    }
}
