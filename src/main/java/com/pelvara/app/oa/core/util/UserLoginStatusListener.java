package com.pelvara.app.oa.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelvara.app.oa.app.BaiduPushMessageReceiver;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.app.MQTTService;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

/**
 * What the app does when the account logs in, logs out or changes company (given to
 * {@link Account#init}):
 * <ul>
 * <li>log in: requests carry the new account, the IM connection starts, the push token is sent
 * again for this account;</li>
 * <li>log out: the IM connection closes, the account is forgotten, every screen closes and the
 * login screen opens;</li>
 * <li>company change: the IM connection of the old company closes; the new login opens it again.</li>
 * </ul>
 */
public class UserLoginStatusListener implements Account.LoginStatusListener {

    /** The local broadcast every base screen finishes on. */
    public static final String ACTION_EXIT_APP = "com.weibangong.engineering.action.exitapp";

    @Override
    public void onLogin(Context context) {
        Account account = Account.getInstance();
        PelvaraRestClient.setToken(account.getAccessToken());
        PelvaraRestClient.setPrefix(account.getOrganizationId() + "_" + account.getUserId());
        BaiduPushMessageReceiver.clearTokenUploadFlag();
        MQTTService.startMqttService(context.getApplicationContext());
        MQTTAction.getMQTTActionInstance().connectCheck();
    }

    @Override
    public void onLogout(Activity context) {
        MQTTAction.getMQTTActionInstance().disConnect();
        BaiduPushMessageReceiver.clearTokenUploadFlag();
        Account.getInstance().logout();
        PelvaraRestClient.clearToken();
        PelvaraRestClient.clearUserId();
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ACTION_EXIT_APP));
        Intent login = OALoginActivity.getIntent(app);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(login);
    }

    @Override
    public void onExchangeCompany(Context context) {
    }

    @Override
    public void onExchangeCompanySuccesed(Context context) {
        MQTTAction.getMQTTActionInstance().disConnect();
        BaiduPushMessageReceiver.clearTokenUploadFlag();
    }
}
