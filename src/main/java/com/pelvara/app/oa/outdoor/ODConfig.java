/*
 * Fetches the outdoor configuration and its extra configuration from the server and stores each
 * one through ODPreferences. Both requests are tagged with the application object, not an
 * Activity, so they are not tied to any screen. After the extra-config request finishes,
 * OutdoorFieldDelegate is initialised.
 */
package com.pelvara.app.oa.outdoor;

import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.model.OutdoorConfigExtra;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

public class ODConfig {
    private static ODConfig instance;

    private ODConfig() {
    }

    /**
     * Created on the first call and reused after that; the object has no fields, so all state
     * lives in ODPreferences.
     */
    public static ODConfig getInstance() {
        if (null == instance) {
            instance = new ODConfig();
        }
        return instance;
    }

    public void fetchConfig() {
        PelvaraRestClient.getRequest("outdoorConfig/getConfig").setTag(
                App.application).enqueue(new WbgResponseCallback<WbgResponse<OutdoorConfig>>() {
            @Override
            public void onSuccess(WbgResponse<OutdoorConfig> response) {
                super.onSuccess(response);
                if (null != response && null != response.data) {
                    // 拉取到外勤配置以后保存下来
                    ODPreferences.saveOutdoorConfig(response.data);
                    // The log shows the config read back from ODPreferences after saving, not the
                    // raw response object.
                    PelvaraLog.info("ODConfig", "拉取外勤配置:" + Convert.toJson(ODPreferences.getOutdoorConfig()));
                }
            }
        });
    }

    /**
     * A response with no data leaves the stored extra config unchanged.
     */
    public void fetchExtraConfig(){
        PelvaraRestClient.getRequest("outdoorConfig/Extra").setTag(App.application)
                .enqueue(new WbgResponseCallback<WbgResponse<OutdoorConfigExtra>>(){

                    @Override
                    public void onSuccess(WbgResponse<OutdoorConfigExtra> response) {
                        super.onSuccess(response);
                        if (null != response && null != response.data) {
                            ODPreferences.saveOutdoorConfigExtra(response.data);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Placed in onFinish rather than onSuccess, so initialisation does not
                        // depend on this request succeeding.
                        OutdoorFieldDelegate.init();
                    }
                });
    }
}
