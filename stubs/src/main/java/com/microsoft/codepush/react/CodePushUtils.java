// Stand-in for CodePush for React Native (com.microsoft.codepush.react, not served by any registry): keeps the JS
// bundles of the app's React Native modules on disk, one folder per module, each downloaded package in a folder of
// its own, with the current and pending package recorded in the module folder's codepush.json.
package com.microsoft.codepush.react;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** File helpers of the bundle store. */
public class CodePushUtils {

    /**
     * The modules installed under a user's bundle folder, as the update check sends them:
     * [{"name": module, "version": hash of its current package}, ...]; modules with no current package are left out.
     */
    public static JSONArray getModulesInfo(String bundleDir) {
        JSONArray modules = new JSONArray();
        File[] dirs = new File(bundleDir).listFiles();
        if (dirs == null) {
            return modules;
        }
        java.util.Arrays.sort(dirs);
        for (File dir : dirs) {
            if (!dir.isDirectory()) {
                continue;
            }
            String version = new CodePushUpdateManager(dir.getAbsolutePath()).getCurrentPackageHash();
            if (version == null) {
                continue;
            }
            JSONObject module = new JSONObject();
            try {
                module.put("name", dir.getName());
                module.put("version", version);
            } catch (JSONException e) {
                continue;
            }
            modules.put(module);
        }
        return modules;
    }

    /** The hash of the module's current package, or null where none is installed. */
    public static String getModuleVersion(String bundleDir, String moduleName) {
        return new CodePushUpdateManager(new File(bundleDir, moduleName).getAbsolutePath()).getCurrentPackageHash();
    }

    static JSONObject getJsonObjectFromFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return new JSONObject(readFile(file));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    static void writeJsonToFile(JSONObject json, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static String readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f);
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }
}
