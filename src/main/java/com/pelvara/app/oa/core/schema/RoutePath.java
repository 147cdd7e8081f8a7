package com.pelvara.app.oa.core.schema;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a link from anywhere in the app without a caller context: {@code gct://} links go to
 * {@link DeepLinkActivity} (which dispatches every app route), web addresses open in the web screen
 * (or in the hybrid container when the app uses the Wbg JS SDK), and other schemes (tel:, mailto:)
 * go to the system. The screen is started from the activity in front, or from the application
 * with a new task when none is.
 */
public class RoutePath {

    private RoutePath() {
    }

    public static void open(String url) {
        route(url, "", parseParams(url));
    }

    public static void openUrl(String url) {
        route(url, "", parseParams(url));
    }

    public static void route(String url) {
        route(url, "", parseParams(url));
    }

    public static void routeTo(String url, String title) {
        route(url, title, parseParams(url));
    }

    /**
     * params are the link's query parameters; for a gct:// link they are also put on the intent as
     * extras, so the screen reads them like the ones the deep-link dispatcher passes.
     */
    public static void route(String url, String title, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url = url.trim();
        if (url.startsWith(SchemaUtil.SCHEME)) {
            Context context = context();
            Intent intent = new Intent(context, DeepLinkActivity.class);
            intent.setData(Uri.parse(url));
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("title", title);
            }
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (!intent.hasExtra(entry.getKey())) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
            }
            start(context, intent);
            return;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            routeToUrl(url, title, false);
            return;
        }
        Context context = context();
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A web address; one without a scheme is taken as http. useWbgSdk opens it in the hybrid
     * container, which gives the page the app's JS bridge.
     */
    public static void routeToUrl(String url, String title, boolean useWbgSdk) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url = url.trim();
        if (url.startsWith(SchemaUtil.SCHEME)) {
            routeTo(url, title);
            return;
        }
        if (Uri.parse(url).getScheme() == null) {
            url = "http://" + url;
        }
        Context context = context();
        if (useWbgSdk) {
            Intent intent = HybridActivity.getRunIntent(context, title, url);
            intent.putExtra(HybridActivity.WEB_USEWBGSDK, true);
            start(context, intent);
        } else {
            WebActivity.Params params = new WebActivity.Params(url);
            params.setTitle(title);
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(WebActivity.INTENT_PARAMS, params);
            start(context, intent);
        }
    }

    /**
     * The query parameters of a link, e.g. "gct://task/detail?id=5&from=chat" gives {id=5, from=chat}.
     * Never null.
     */
    public static HashMap<String, String> parseParams(String url) {
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        try {
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical()) {
                for (String key : uri.getQueryParameterNames()) {
                    params.put(key, uri.getQueryParameter(key));
                }
            }
        } catch (Exception e) {
            PelvaraLog.error("RoutePath", "parseParams " + url, e);
        }
        return params;
    }

    private static Context context() {
        Activity activity = App.getCurrentActivity();
        return activity != null ? activity : App.application;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PelvaraLog.error("RoutePath", "no screen for " + intent, e);
            App.showToast("无法打开该链接");
        }
    }
}
