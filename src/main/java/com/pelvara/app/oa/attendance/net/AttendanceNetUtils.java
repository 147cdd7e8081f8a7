/*
 * Builds attendance service addresses and punch request bodies from the signed-in Account. Each
 * URL starts from the account's attendance host, and relative paths are appended to it with no
 * separator. The login request here uses the same cache key as the one AttendanceAlertUtil sends,
 * so either request fills the same cached login.
 */
package com.pelvara.app.oa.attendance.net;

import android.net.Uri;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.callback.AbsCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.util.HashMap;
import java.util.Map;

public class AttendanceNetUtils {

    public static String getKaoqinHost(){
        return Account.getInstance().getKaoqinHost();
    }

    public static String getKaoqinH5Host(){
        return Account.getInstance().getKaoqinHost() + "h5";
    }

    public static String getKaoqinH5HostName(){
        // Takes only the host part of the H5 address and appends "h5" to it directly.
        return Uri.parse(getKaoqinH5Host()).getHost()+"h5";
    }

    public static void requestCachedLogin(AbsCallback callback){
        PelvaraRestClient.getRequest(AttendanceNetUtils.getKaoqinHost() + "api/portal/wbg_app")
                .addParam("access_token", Account.getInstance().getAccessToken())
                .setCacheKey("cachekey_login")
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(callback);
    }

    public static String getKaoqinUrl(String url){
        return getKaoqinHost() + url;
    }

    public static String buildPunchParams(Map<String, String> params){
        Map<String, String> map = new HashMap<>();
        map.put("wbg_access_token", Account.getInstance().getAccessToken());
        map.put("wbg_company_id", Account.getInstance().getOrganizationId());
        // The caller's key is read exactly as spelled, "timestramp"; a key missing from params
        // puts a null value into the map.
        map.put("punch_timestamp",params.get("timestramp"));
        map.put("longitude",params.get("longitude"));
        map.put("latitude",params.get("latitude"));
        map.put("wifi_name",params.get("wifi_name"));
        map.put("site_name",params.get("site_name"));
        map.put("mac_address",params.get("mac_address"));
        map.put("device_name",params.get("device_name"));
        map.put("device_id",params.get("device_id"));
        // The token and the company id come from Account, not from params, and type is fixed.
        map.put("type","android");
        return Convert.toJson(map);
    }
}
