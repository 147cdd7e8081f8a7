/*
 * Keeps one static HMS API client used to request a push token. connect builds the client on its
 * first call, using that call's activity, and then connects it on every call. Once connected, a
 * background task requests the token. disconnect closes the connection but keeps the client, so a
 * later connect reuses it.
 */
package com.pelvara.app.oa.app;

import android.app.Activity;
import android.support.annotation.NonNull;

import bolts.Task;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;

import java.util.concurrent.Callable;

public class HuaweiPushClient {
    private static HuaweiApiClient mHuaweiClient;

    public static void connect(final Activity activity) {
        // The builder, and so the activity it is built with, is used only on the first call; later
        // calls pass their activity only to connect.
        if(null == mHuaweiClient) {
            mHuaweiClient = new HuaweiApiClient.Builder(activity)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected() {
                            // await blocks until the token request finishes, so it runs on a
                            // background thread instead of the connection callback's thread; any
                            // failure is only printed.
                            Task.callInBackground(new Callable<Void>() {
                                @Override
                                public Void call() {
                                    try{
                                        HuaweiPush.HuaweiPushApi.getToken(mHuaweiClient).await();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                            });
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            PelvaraLog.error("Huawei", "onConnectionSuspended " + i);
                        }
                    })
                    .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            PelvaraLog.error("Huawei", "onConnectionFailed " + connectionResult.getErrorCode());
                        }
                    })
                    .build();
        }
        mHuaweiClient.connect(activity);
    }

    /**
     * Does nothing if connect was never called.
     */
    public static void disconnect() {
        if(null != mHuaweiClient) {
            mHuaweiClient.disconnect();
        }
    }
}
