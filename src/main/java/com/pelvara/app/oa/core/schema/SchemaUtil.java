package com.pelvara.app.oa.core.schema;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Builds and reads the app's {@code gct://} links.
 */
public class SchemaUtil {

    public static final String SCHEME = "gct://";

    /** Query parameter of a {@code gct://schemaURL} link that holds the page address. */
    public static final String PARAM_URL = "url";

    /**
     * {@code gct://<path>?<key>=<value>&...} from the members of params (null members are left out).
     */
    public static String buildSchema(String path, JSONObject params) {
        Uri.Builder builder = Uri.parse(SCHEME + path).buildUpon();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = params.opt(key);
                if (value != null && value != JSONObject.NULL) {
                    builder.appendQueryParameter(key, String.valueOf(value));
                }
            }
        }
        return builder.build().toString();
    }

    /**
     * The link of a create screen ({@code task/create}, ...) with the script's parameters.
     */
    public static String buildUrl(String className, JSONObject param) {
        return buildSchema(className, param);
    }

    /**
     * Reads a {@code gct://schemaURL?url=<page>&<name>=<value>...} link: returns the page address and puts
     * the other parameters (the cookies the page is opened with) into params. Null when the link has no url.
     */
    public static String parseUrl(Context context, String dataString, Map<String, String> params) {
        if (TextUtils.isEmpty(dataString)) {
            return null;
        }
        Uri uri = Uri.parse(dataString);
        String url = null;
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            if (PARAM_URL.equals(name)) {
                url = value;
            } else if (params != null && value != null) {
                params.put(name, value);
            }
        }
        return url;
    }
}
