/*
 * Loads the mobile web chat page in the hybrid WebView after planting the user's session cookies
 * for that page's host.
 */
package com.pelvara.app.oa.agora.fragment;

import android.net.Uri;

import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelHybridFragment extends BaseHybridFragment {

    @Override
    protected void loadContent() {
        String url=Account.getInstance().getMobileUrl()+"app/Vchat/index.html";
        // 增加cookie
        Account account = Account.getInstance();
        // The map always holds these three keys, so the cookie list below is never empty.
        Map<String, String> cookieMap = new HashMap<>();
        cookieMap.put("HZUID", SecurePref.getInstance().getHzuid());
        cookieMap.put("userId", account.getUserId());
        cookieMap.put("access_token", account.getAccessToken());

        //格式化cookie
        List<String> cookies = new ArrayList<>(cookieMap.size());
        for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
            // Formats each entry as name=value; HashMap iteration order is unspecified, which does
            // not matter for setting cookies.
            String cookie = entry.getKey() + "=" + entry.getValue();
            cookies.add(cookie);
        }

        //为当前host同步cookie
        Uri uri = Uri.parse(url);
        if (!cookies.isEmpty()) {
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            String curHostUrl = uri.getScheme() + "://" + uri.getHost();
            for (String ck : cookies) {
                cookieManager.setCookie(curHostUrl, ck);
            }
            // Flushes and syncs before loadUrl so the first page request carries the cookies.
            cookieManager.flush();
            CookieSyncManager.getInstance().sync();
        }
        mWebView.loadUrl(url);

    }
}
