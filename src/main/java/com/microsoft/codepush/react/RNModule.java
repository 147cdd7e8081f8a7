/*
 * Holds one React Native module's update record read from JSON. It can write the record back out
 * whole, or merge its non-empty fields into an existing object. getMd5 supplies the hash used for
 * version comparison.
 */
package com.microsoft.codepush.react;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.JsonHelp;

import java.io.Serializable;

import org.json.JSONObject;

public class RNModule implements Serializable {
    /**
     * Status codes are compared by exact string equality; a null or unknown status matches none of
     * the three checks.
     */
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
    /**
     * No method here reads or writes this field from JSON, so it stays null unless assigned
     * directly.
     */
    public String bundlePath;

    public RNModule(JSONObject json) {
        name = JsonHelp.getString(json, "name");
        readableName = JsonHelp.getString(json, "readableName");
        version = JsonHelp.getString(json, "version");
        status = JsonHelp.getString(json, "status");
        url = JsonHelp.getString(json, "url");
        icon = JsonHelp.getString(json, "icon");
        md5 = JsonHelp.getString(json, "md5");

    }

    /**
     * Writes every field except bundlePath; the md5 key gets getMd5, so a record without an md5
     * stores its version there.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        JsonHelp.putObject(object, "name", name);
        JsonHelp.putObject(object, "readableName", readableName);
        JsonHelp.putObject(object, "version", version);
        JsonHelp.putObject(object, "status", status);
        JsonHelp.putObject(object, "url", url);
        JsonHelp.putObject(object, "icon", icon);
        JsonHelp.putObject(object, "md5", getMd5());
        return object;
    }

    /**
     * Merges into and returns the same object it is given, skipping empty fields so existing
     * values survive; name is never overwritten, and a null input yields null.
     */
    public JSONObject updateJsonObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        if (!TextUtils.isEmpty(readableName)) {
            JsonHelp.putObject(json, "readableName", readableName);
        }
        if (!TextUtils.isEmpty(status)) {
            JsonHelp.putObject(json, "status", status);
        }
        if (!TextUtils.isEmpty(url)) {
            JsonHelp.putObject(json, "url", url);
        }
        if (!TextUtils.isEmpty(icon)) {
            JsonHelp.putObject(json, "icon", icon);
        }
        if (!TextUtils.isEmpty(version)) {
            JsonHelp.putObject(json, "version", version);
        }
        if (!TextUtils.isEmpty(getMd5())) {
            // the md5 key falls back to the version string when no md5 is set
            JsonHelp.putObject(json, "md5", getMd5());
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

    /**
     * Example: md5 empty and version "1.4" returns "1.4"; if both are empty it returns null.
     */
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
