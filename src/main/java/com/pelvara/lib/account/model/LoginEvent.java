/*
 * Immutable event carrying a login outcome code, meant to be compared against the three constants
 * declared here.
 */
package com.pelvara.lib.account.model;

import com.facebook.common.internal.DoNotStrip;

@DoNotStrip
public class LoginEvent {
    public static final int LOGIN_SUCCEED = 1;
    public static final int LOGIN_CANCLED = 2;
    public static final int LOGIN_FAILED = 3;

    public final int loginStatus;

    public LoginEvent(int loginStatus) {
        this.loginStatus = loginStatus;
    }
}
