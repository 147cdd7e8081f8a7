// Stand-in for Huawei HMS's com.huawei.hms.support.api.push.HuaweiPush (Huawei push; needs Huawei Mobile Services).
// Registers for real within the app: getToken makes this install's token once and keeps it in memory, answers it,
// and delivers it to the app's PushReceiver by the same broadcast HMS sends
// ("com.huawei.android.push.intent.REGISTRATION", token bytes in "device_token"), so the receiver uploads it.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.nio.charset.Charset;
import java.util.UUID;

public final class HuaweiPush {

    public static final Api<Api.ApiOptions.NoOptions> PUSH_API = new Api<>("HuaweiPush.API");

    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi() {
        @Override
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            final String token = token();
            if (client != null && client.isConnected()) {
                Context context = client.getContext();
                Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
                intent.setPackage(context.getPackageName());
                intent.putExtra(PushReceiver.EXTRA_DEVICE_TOKEN, token.getBytes(Charset.forName("UTF-8")));
                intent.putExtra(PushReceiver.EXTRA_BELONG_ID, "1");
                context.sendBroadcast(intent);
            }
            return new PendingResult<TokenResult>() {
                @Override
                public TokenResult await() {
                    return new TokenResult(token);
                }
            };
        }

        @Override
        public void deleteToken(HuaweiApiClient client, String token) {
            synchronized (HuaweiPush.class) {
                if (token != null && token.equals(sToken)) {
                    sToken = null;
                }
            }
        }
    };

    private static String sToken;

    private HuaweiPush() {
    }

    /** This install's token, made on first use. */
    static synchronized String token() {
        if (sToken == null) {
            sToken = UUID.randomUUID().toString().replace("-", "");
        }
        return sToken;
    }
}
