// Stand-in for Huawei HMS's com.huawei.hms.support.api.push.HuaweiPushApi: the push calls of HuaweiPush.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public interface HuaweiPushApi {
    /**
     * Asks for this device's push token. As with HMS, the token also arrives at the app's
     * PushReceiver (onToken).
     */
    PendingResult<TokenResult> getToken(HuaweiApiClient client);

    void deleteToken(HuaweiApiClient client, String token);
}
