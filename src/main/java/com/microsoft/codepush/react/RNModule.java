package com.microsoft.codepush.react;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.JsonHelp;

import java.io.Serializable;

import org.json.JSONObject;

public class RNModule implements Serializable {
    public static final String STATUS_NORMAL = "0";
    public static final String STATUS_BLOCK = "1";
    public static final String STATUS_DELETE = "2";

    public String name;
    public String readableName;
    public String version;
    public String status;
    public String url;
    public String icon;
    public String md5;
    public String bundlePath;

    public RNModule(JSONObject json) {
        name = JsonHelp.b(json, "name");
        readableName = JsonHelp.b(json, "readableName");
        version = JsonHelp.b(json, "version");
        status = JsonHelp.b(json, "status");
        url = JsonHelp.b(json, "url");
        icon = JsonHelp.b(json, "icon");
        md5 = JsonHelp.b(json, "md5");

    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        JsonHelp.a(object, "name", name);
        JsonHelp.a(object, "readableName", readableName);
        JsonHelp.a(object, "version", version);
        JsonHelp.a(object, "status", status);
        JsonHelp.a(object, "url", url);
        JsonHelp.a(object, "icon", icon);
        JsonHelp.a(object, "md5", getMd5());
        return object;
    }

    public JSONObject updateJsonObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        if (!TextUtils.isEmpty(readableName)) {
            JsonHelp.a(json, "readableName", readableName);
        }
        if (!TextUtils.isEmpty(status)) {
            JsonHelp.a(json, "status", status);
        }
        if (!TextUtils.isEmpty(url)) {
            JsonHelp.a(json, "url", url);
        }
        if (!TextUtils.isEmpty(icon)) {
            JsonHelp.a(json, "icon", icon);
        }
        if (!TextUtils.isEmpty(version)) {
            JsonHelp.a(json, "version", version);
        }
        if (!TextUtils.isEmpty(version)) {
            // the md5 key is filled from the version string
            JsonHelp.a(json, "md5", version);
        }
        return json;
    }

    public boolean isDelete() {
        return TextUtils.equals(STATUS_DELETE, status);
    }

    public boolean isBlock() {
        return TextUtils.equals(STATUS_BLOCK, status);
    }

    public boolean isNormal() {
        return TextUtils.equals(STATUS_NORMAL, status);
    }

    public String getMd5() {
        if (TextUtils.isEmpty(md5)) {
            if (!TextUtils.isEmpty(version)) {
                return version;
            }
            return null;
        }
        return md5;
    }
}
