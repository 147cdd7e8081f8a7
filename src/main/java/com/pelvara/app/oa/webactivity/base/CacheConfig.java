/*
 * In-memory form of a cache manifest: an overall version string, a map from resource path to that
 * resource's version, and the directory that held the manifest file. load reads and parses a JSON
 * file and returns null whenever the file is unreadable or malformed, so callers treat null as "no
 * manifest". save writes the same shape back. CacheLoader uses the map keys to decide what to
 * fetch and the per-resource versions to decide what is stale.
 */
package com.pelvara.app.oa.webactivity.base;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheConfig {

    /**
     * Parent directory of the manifest file; CacheLoader strips this prefix to turn a local path
     * into a manifest key.
     */
    private String dir; // directory of the config file
    private String version;
    private HashMap<String, String> resources; // <url, version>

    private CacheConfig() {
        resources = new HashMap<>();
    }

    /**
     * 从配置文件 res.json 文件中读取
     */
    public static CacheConfig load(File jsonFile) {
        // Stays null if the file is missing, unreadable or not valid JSON, which makes load return
        // null.
        JSONObject jObject = null;
        try {
            StringBuilder buffer = FileUtils.readFileToString(jsonFile.getAbsolutePath());
            if (null != buffer) {
                jObject = new JSONObject(buffer.toString());
            }
        } catch (Exception e) {
            PelvaraLog.error("CacheConfig", e.toString());
        }
        if (null != jObject) {
            // getParent gives the directory with no trailing slash, e.g. ".../_cache/h/app" for
            // ".../_cache/h/app/resource.json".
            return CacheConfig.parse(jsonFile.getParent(), jObject);
        }
        return null;
    }

    /**
     * @param resJson 格式为：
     * {
     *  "v": "dfa088e5231f1faf49fae48124b9ae7322cd644e",
     *  "resource": [
     *    {"url": "index.html","v": "d41d8cd98f00b204e9800998ecf8427e"},
     *    {"url": "css/base.css","v": "d41d8cd98f00b204e9800998ecf8427e"},
     *    {"url": "js/http.js","v": "d41d8cd98f00b204e9800998ecf8427e"}
     *   ...
     *  ]
     * }
     * @return CacheConfig
     */
    private static CacheConfig parse(String dir, JSONObject resJson) {
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.dir = dir;
        // A manifest without a top-level "v" is rejected outright rather than loaded with a null
        // version.
        if (!resJson.has("v")) {
            PelvaraLog.error("CacheConfig", "no version value in res.json file...");
            return null;
        }
        try {
            cacheConfig.version = resJson.getString("v");

            // A missing "resource" array, or an entry without "url" or "v", throws JSONException,
            // so one malformed entry discards the whole manifest.
            JSONArray jsonarry = resJson.getJSONArray("resource");
            for (int i = 0; i < jsonarry.length(); i++) {
                JSONObject jobj = jsonarry.getJSONObject(i);
                // When a url repeats, the version from its last occurrence wins.
                cacheConfig.resources.put(jobj.getString("url"), jobj.getString("v"));
            }
            return cacheConfig;
        } catch (JSONException e) {
            PelvaraLog.error("CacheConfig", "读取缓存配置文件失败: " + e.toString());
            return null;
        }
    }

    public void putResource(final String url, final String version) {
        resources.put(url, version);
    }

    /**
     * Returns the map's live key set, not a copy; a caller that changes the result must copy it
     * first, as checkUpdate does.
     */
    public Set<String> getUrls() {
        return resources.keySet();
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public String getResourceVersion(String res) {
        return resources.get(res);
    }

    public String getDir() {
        return dir;
    }

    /**
     * Rebuilds the JSON shape that parse accepts, with entries in HashMap iteration order rather
     * than the order of the loaded file. JSON and write errors are only logged, so the caller
     * cannot tell that saving failed.
     */
    public void save(File jsonFile) {
        try {
            JSONArray jsonarry = new JSONArray();
            Iterator<Map.Entry<String, String>> iter = resources.entrySet().iterator();
            Map.Entry<String, String> cur;
            while (iter.hasNext()) {
                cur = iter.next();
                JSONObject jobj = new JSONObject();
                jobj.put("url", cur.getKey());
                jobj.put("v", cur.getValue());
                jsonarry.put(jobj);
            }
            JSONObject jOjb = new JSONObject();
            jOjb.put("v", version);
            jOjb.put("resource", jsonarry);

            try (FileWriter fw = new FileWriter(jsonFile)) {
                fw.write(jOjb.toString());
                fw.flush();
            } catch (IOException e) {
                PelvaraLog.error("CacheConfig", e.toString());
            }
        } catch (JSONException e) {
            PelvaraLog.error("CacheConfig", e.toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("config version: ");
        result.append(version);
        Iterator<Map.Entry<String, String>> iter = resources.entrySet().iterator();
        Map.Entry<String, String> cur;
        while (iter.hasNext()) {
            cur = iter.next();
            result.append("\n   ");
            result.append(cur.getKey());
            result.append("    ");
            result.append(cur.getValue());
        }
        return result.toString();
    }

}
