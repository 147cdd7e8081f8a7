package com.lanritor.module;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens {@code gct://} links. The link is built from a url, an optional object id and parameters, and
 * handed to the app as an {@link Intent#ACTION_VIEW} intent bound to the app's own package, so it goes
 * through the app's deep-link dispatch ({@code core.schema.DeepLinkActivity} and its
 * {@code DeepLinkDelegate}), which starts the screen mapped to the link with the parameters as extras.
 */
public class Router {

    private static final String TAG = "Router";

    public static Builder builder(Context context) {
        return new Builder().setContext(context);
    }

    public static Builder with(Context context) {
        return builder(context);
    }

    /**
     * Opens a {@code gct://} link as written.
     */
    public static boolean openUrl(Context context, String url) {
        return builder(context).setUrl(url).open();
    }

    /**
     * Opens the chat room of a user or group: type "1" is a group, "2" a colleague, "7" an outside contact.
     */
    public static boolean openChatRoom(Context context, String id, String title, String type) {
        return builder(context).setUrl("gct://chat/chatroom").setId(id)
                .addParam("title", title).addParam("type", type).open();
    }

    public static boolean openShareDetail(Context context, String id) {
        return builder(context).setUrl("gct://share/detail").setId(id).open();
    }

    /**
     * Hands the link to the app's deep-link dispatch.
     */
    public static boolean open(Context context, Uri uri) {
        if (context == null || uri == null) {
            Log.w(TAG, "no context or link: " + uri);
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        // the app's deep-link screen that takes the link (named in the manifest for the gct scheme)
        ResolveInfo target = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (target != null && target.activityInfo != null) {
            intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no screen for " + uri, e);
            return false;
        }
    }

    public static class Builder {
        private Context context;
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder context(Context context) {
            return setContext(context);
        }

        public Builder with(Context context) {
            return setContext(context);
        }

        /**
         * The link to open, e.g. {@code gct://task/detail}; it may carry a query of its own.
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder url(String url) {
            return setUrl(url);
        }

        public Builder uri(String uri) {
            return setUrl(uri);
        }

        public Builder path(String path) {
            return setUrl(path);
        }

        /**
         * The id of the object the screen shows, sent as the "id" parameter.
         */
        public Builder setId(String id) {
            return addParam("id", id);
        }

        public Builder id(String id) {
            return setId(id);
        }

        /**
         * The screen that opens the link, sent as the "from" parameter (e.g. "collection").
         */
        public Builder setFrom(String from) {
            return addParam("from", from);
        }

        public Builder from(String from) {
            return setFrom(from);
        }

        public Builder source(String source) {
            return setFrom(source);
        }

        /**
         * Adds a query parameter; a null value adds nothing.
         */
        public Builder addParam(String key, Object value) {
            if (!TextUtils.isEmpty(key) && value != null) {
                params.put(key, String.valueOf(value));
            }
            return this;
        }

        public Builder param(String key, Object value) {
            return addParam(key, value);
        }

        public Builder params(Map<String, String> values) {
            if (values != null) {
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    addParam(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        /**
         * The link with id and parameters in its query.
         */
        public Uri build() {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            StringBuilder sb = new StringBuilder(url);
            boolean hasQuery = url.indexOf('?') >= 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(hasQuery ? '&' : '?');
                hasQuery = true;
                String value = entry.getValue();
                sb.append(Uri.encode(entry.getKey())).append('=')
                        .append(Uri.encode(value));
            }
            return Uri.parse(sb.toString());
        }

        public boolean open() {
            return Router.open(context, build());
        }

        public boolean navigate() {
            return open();
        }

        public boolean go() {
            return open();
        }

        public boolean start() {
            return open();
        }
    }
}
