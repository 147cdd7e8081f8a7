// Stand-in for CodePush for React Native (com.microsoft.codepush.react, not served by any registry): keeps the JS
// bundles of the app's React Native modules on disk, one folder per module, each downloaded package in a folder of
// its own, with the current and pending package recorded in the module folder's codepush.json.
package com.microsoft.codepush.react;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The packages of one module, kept in its folder: each downloaded package in the subfolder named by its hash, with
 * its metadata in app.json; codepush.json names the current package (the one that runs), the previous one and a
 * pending one (downloaded, not yet installed).
 */
public class CodePushUpdateManager {

    private static final String STATUS_FILE = "codepush.json";
    private static final String PACKAGE_FILE = "app.json";
    private static final String CURRENT_PACKAGE_KEY = "currentPackage";
    private static final String PREVIOUS_PACKAGE_KEY = "previousPackage";
    private static final String PENDING_PACKAGE_KEY = "pendingPackage";
    private static final String PACKAGE_HASH_KEY = "packageHash";
    private static final String RELATIVE_BUNDLE_PATH_KEY = "bundlePath";

    private final File moduleDir;

    public CodePushUpdateManager(String moduleDirectory) {
        moduleDir = new File(moduleDirectory);
    }

    private JSONObject getStatus() {
        JSONObject status = CodePushUtils.getJsonObjectFromFile(new File(moduleDir, STATUS_FILE));
        return status != null ? status : new JSONObject();
    }

    private void saveStatus(JSONObject status) {
        try {
            CodePushUtils.writeJsonToFile(status, new File(moduleDir, STATUS_FILE));
        } catch (IOException e) {
            throw new CodePushUnknownException("Unable to save the package status of " + moduleDir, e);
        }
    }

    private static String hashOf(JSONObject status, String key) {
        String hash = status.optString(key, null);
        return hash == null || hash.isEmpty() ? null : hash;
    }

    /** The folder of a package; a hash that is no plain file name (a path, "..") names none. */
    private File packageDir(String packageHash) {
        if (!packageHash.matches("[A-Za-z0-9._-]+") || packageHash.matches("\\.+")) {
            throw new CodePushUnknownException("Invalid package hash: " + packageHash, null);
        }
        return new File(moduleDir, packageHash);
    }

    public String getCurrentPackageHash() {
        return hashOf(getStatus(), CURRENT_PACKAGE_KEY);
    }

    public String getPendingPackageHash() {
        return hashOf(getStatus(), PENDING_PACKAGE_KEY);
    }

    /** The metadata of a package kept here, or null. */
    public JSONObject getPackage(String packageHash) {
        if (packageHash == null) {
            return null;
        }
        return CodePushUtils.getJsonObjectFromFile(new File(packageDir(packageHash), PACKAGE_FILE));
    }

    /** The metadata of the current package, or null where none is installed. */
    public JSONObject getCurrentPackage() {
        return getPackage(getCurrentPackageHash());
    }

    /** Replaces the metadata of a package kept here; nothing happens for a null one. */
    public void savePackage(String packageHash, JSONObject packageMetadata) {
        if (packageHash == null || packageMetadata == null) {
            return;
        }
        try {
            CodePushUtils.writeJsonToFile(packageMetadata, new File(packageDir(packageHash), PACKAGE_FILE));
        } catch (IOException e) {
            throw new CodePushUnknownException("Unable to save the metadata of package " + packageHash, e);
        }
    }

    /** Path of the current package's bundle, or null where no package is installed or its bundle is gone. */
    public String getCurrentPackageBundlePath(String bundleFileName) {
        String hash = getCurrentPackageHash();
        if (hash == null) {
            return null;
        }
        JSONObject metadata = getPackage(hash);
        String relative = metadata == null ? null : metadata.optString(RELATIVE_BUNDLE_PATH_KEY, null);
        File bundle = new File(packageDir(hash), relative != null && !relative.isEmpty() ? relative : bundleFileName);
        return bundle.isFile() ? bundle.getAbsolutePath() : null;
    }

    /**
     * Downloads the module's package from its url into the folder of its hash and records it as pending. A zip is
     * unpacked (the bundle is the file of that name in it); anything else is the bundle itself. Where the module
     * carries an MD5, the download must match it.
     */
    public void downloadPackage(RNModule module, String expectedBundleFileName, DownloadProgressCallback progressCallback)
            throws IOException {
        String hash = module.getMd5();
        if (hash == null || module.url == null || module.url.isEmpty()) {
            throw new IOException("The module " + module.name + " has no package to download");
        }
        File dir = packageDir(hash);
        if (dir.exists()) {
            CodePushUtils.deleteDirectory(dir);
        }
        if (!dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File download = new File(dir, "download.tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(module.url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("Download of " + module.url + " failed: HTTP " + code);
            }
            long total = connection.getContentLengthLong();
            try (InputStream in = new BufferedInputStream(connection.getInputStream());
                 OutputStream out = new FileOutputStream(download)) {
                byte[] buffer = new byte[8192];
                long received = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    received += n;
                    if (progressCallback != null) {
                        progressCallback.call(received, total);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }

        if (module.md5 != null && module.md5.matches("[0-9a-fA-F]{32}") && !module.md5.equalsIgnoreCase(md5(download))) {
            CodePushUtils.deleteDirectory(dir);
            throw new IOException("The update contents failed the data integrity check");
        }

        String bundlePath = expectedBundleFileName;
        if (isZip(download)) {
            String found = unzip(download, dir, expectedBundleFileName);
            download.delete();
            if (found == null) {
                CodePushUtils.deleteDirectory(dir);
                throw new IOException("The package holds no " + expectedBundleFileName);
            }
            bundlePath = found;
        } else if (!download.renameTo(new File(dir, expectedBundleFileName))) {
            throw new IOException("Cannot move the download to " + expectedBundleFileName);
        }

        JSONObject metadata = module.toJsonObject();
        try {
            metadata.put(PACKAGE_HASH_KEY, hash);
            metadata.put(RELATIVE_BUNDLE_PATH_KEY, bundlePath);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        savePackage(hash, metadata);
        JSONObject status = getStatus();
        try {
            status.put(PENDING_PACKAGE_KEY, hash);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        saveStatus(status);
    }

    /** Makes the module's downloaded package the current one; the one it replaces becomes the previous. */
    public void installPackage(RNModule module) {
        install(module.getMd5());
    }

    /** Makes the pending package the current one, where there is one. */
    public void installPendingPackage() {
        String pending = getPendingPackageHash();
        if (pending != null) {
            install(pending);
        }
    }

    private void install(String hash) {
        if (hash == null || getPackage(hash) == null) {
            throw new CodePushUnknownException("Package " + hash + " has not been downloaded", null);
        }
        JSONObject status = getStatus();
        String current = hashOf(status, CURRENT_PACKAGE_KEY);
        String previous = hashOf(status, PREVIOUS_PACKAGE_KEY);
        try {
            if (current != null && !current.equals(hash)) {
                if (previous != null && !previous.equals(hash) && !previous.equals(current)) {
                    CodePushUtils.deleteDirectory(packageDir(previous));
                }
                status.put(PREVIOUS_PACKAGE_KEY, current);
            }
            status.put(CURRENT_PACKAGE_KEY, hash);
            if (hash.equals(hashOf(status, PENDING_PACKAGE_KEY))) {
                status.remove(PENDING_PACKAGE_KEY);
            }
        } catch (JSONException e) {
            throw new CodePushUnknownException("Unable to install package " + hash, e);
        }
        saveStatus(status);
    }

    private static boolean isZip(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return in.read() == 'P' && in.read() == 'K' && in.read() == 3 && in.read() == 4;
        }
    }

    /** Unpacks the zip into dir; returns the path (relative to dir) of the file named bundleFileName, or null. */
    private static String unzip(File zip, File dir, String bundleFileName) throws IOException {
        String bundlePath = null;
        String base = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Bad entry in package: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    CodePushUtils.copy(in, out);
                }
                if (target.getName().equals(bundleFileName) && bundlePath == null) {
                    bundlePath = target.getCanonicalPath().substring(base.length());
                }
            }
        }
        return bundlePath;
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
