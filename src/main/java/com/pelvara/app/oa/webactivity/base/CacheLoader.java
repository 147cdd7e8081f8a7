/*
 * Keeps a local on-disk mirror of web resources under a base URL and serves it to the WebView.
 * Resources are versioned by JSON manifests read through CacheConfig: a top-level one named
 * configName and nested resource.json files in subdirectories. extractResources seeds the mirror
 * from a zipped asset. checkUpdate compares the server manifest with the local one and downloads,
 * deletes or keeps files. interceptUrl answers WebView requests from the mirror and fetches listed
 * but absent resources in the background. The configs map memoizes nested manifests between
 * requests.
 */
package com.pelvara.app.oa.webactivity.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import bolts.Task;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class CacheLoader {
    /**
     * Shared by every instance and thread and guarded by synchronizing on the map itself; keyed by
     * the caller's label, so two overlapping timings with the same label overwrite each other.
     */
    private static final HashMap<String, Long> funcStartTimes = new HashMap<>();
    private String baseUrl;
    private String configName;
    private String cacheDir;
    private Context context;
    private String tag = CacheLoader.class.getName();

    /**
     * Memoizes nested resource.json manifests found by findConfig, keyed by the directory that
     * holds them (cacheDir plus path segments, ending in "/").
     */
    private HashMap<String, CacheConfig> configs; // <baseurl+configName,  CacheConfig>

    public CacheLoader(final Context context, final String baseUrl, final String configName) {
        this.configs = new HashMap<>();
        this.baseUrl = baseUrl;
        this.context = context;
        this.configName = configName;
        // Later paths are built as cacheDir plus a relative path with no separator added, so this
        // relies on baseUrl's path ending in "/".
        cacheDir = CacheUtil.getCachePath(this.baseUrl);
        File home = new File(cacheDir);
        if (!home.exists()) {
            PelvaraLog.debug("CacheLoader", "mkdir: " + cacheDir + " " + home.mkdirs());
        }
    }

    public void extractResources(final String zipFile, final String version, final InitCallback callback) {
        final SharedPreferences prefs = context.getSharedPreferences("CacheLoader", Context.MODE_PRIVATE);
        // The last version that was extracted successfully is stored per baseUrl; version must be
        // non-null because equals is called on it.
        String extractVersion = prefs.getString(baseUrl, null);
        // 如果压缩包的版本与当前程序配置的版本号一致，则不做任何操作
        if (!version.equals(extractVersion)) {
            Task.callInBackground(new Callable() {
                @Override
                public Object call() throws Exception {
                    return work();
                }

                public Void work() {
                    log("extract resources： " + zipFile);
                    try {
                        startRecordFunc("CacheLoader ExtractAsset...");
                        FileUtils.unzipFromAssets(zipFile, cacheDir);
                        stopRecordFunc("CacheLoader ExtractAsset...");
                        // Recorded only after the unzip succeeds, so an interrupted extraction is
                        // retried on the next call.
                        prefs.edit().putString(baseUrl, version).apply();
                        callback.onComplete();
                    } catch (IOException e) {
                        log(e.getMessage());
                        // Clearing the key forces re-extraction next time, and the callback still
                        // runs on failure so the caller is not left waiting.
                        prefs.edit().remove(baseUrl).apply();
                        log(e.toString());
                        e.printStackTrace();
                        callback.onComplete();
                    }
                    return null;
                }
            });
        } else {
            log("no need to extracted again...");
            // Here the callback runs on the calling thread, whereas the extraction path calls it
            // from a background thread.
            callback.onComplete();
        }
    }

    public void checkUpdateAsync() {
        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                return work();
            }

            public Void work() {
                checkUpdate();
                return null;
            }
        });
    }

    /**
     * res.json 保存的资源版本号，与服务器对比，由于可能目录结构有调整，所以还需要检查文件是否存在
     */
    public void checkUpdate() {
        log("checkUpdate...");
        // Download the server version
        log("download version file: ", baseUrl + configName);
        // The server manifest goes to a .temp file first, so a failed download cannot overwrite
        // the local manifest.
        download(baseUrl + configName, new File(cacheDir + configName + ".temp"));

        //load local version
        final File localCfg = new File(cacheDir + configName);
        final CacheConfig localVersion = CacheConfig.load(localCfg);
        final CacheConfig serverVersion = CacheConfig.load(new File(cacheDir + configName + ".temp"));

        log("old version file: \n" + localVersion);
        log("new version file: \n" + serverVersion);

        // If the server manifest could not be downloaded or parsed, the local manifest and
        // resources stay as they are.
        if (null == serverVersion) {
            return;
        }

        //delete old resource
        if (null != localVersion) {
            // Copies are needed because getUrls returns live key sets. After the set operations,
            // localUrls holds the entries that are listed locally but absent on the server, and
            // only their nested resource.json is deleted. E.g. dropping entry "b" removes cacheDir
            // + "b/resource.json", so findConfig's existence check no longer finds that manifest.
            Set<String> localUrls = new HashSet<>(localVersion.getUrls());
            Set<String> serverUrls = new HashSet<>(serverVersion.getUrls());
            // 取交集
            serverUrls.retainAll(localUrls);
            // 本地资源对象减去交集，得到的是要删除的资源
            localUrls.removeAll(serverUrls);
            for (String url : localUrls) {
                if (isInCacheDir(cacheDir + url + "/resource.json")) {
                    deleteFile(cacheDir + url + "/resource.json");
                }
            }
        }

        String url;
        // check new version resource
        Iterator<String> itServerUrls = serverVersion.getUrls().iterator();
        while (itServerUrls.hasNext()) {
            url = itServerUrls.next();
            // Entries that resolve outside cacheDir, for example through "..", are neither fetched
            // nor written.
            if (!isInCacheDir(cacheDir + url)) {
                log("skip res outside cache dir: ", url);
                continue;
            }
            log("check res", url);
            // A resource is fetched when its file is missing or its version differs from the local
            // manifest; entries ending in resource.json are nested manifests and go to
            // fetchConfig.
            if (!fileExists(cacheDir + url) || !isResourceUpToDate(url, serverVersion, localVersion)) {
                log("update :", url);
                boolean result;
                if (url.endsWith("resource.json")) {
                    result = fetchConfig(baseUrl + url);
                } else {
                    result = fetchResource(baseUrl + url);
                }

                // On failure the saved manifest keeps the local versions (the overall one and this
                // entry's), or "0" when there is no local manifest, so the next check sees a
                // mismatch and retries.
                if (!result) {
                    // Failed, keep the old version
                    serverVersion.setVersion(null == localVersion ? "0" : localVersion.getVersion());
                    serverVersion.putResource(url, null == localVersion ? "0" : localVersion.getResourceVersion(url));
                }
            }
        }
        serverVersion.save(localCfg);
    }

    /**
     * Download a resource cache info file
     *
     * @param url
     */
    public boolean fetchConfig(String url) {

        // toLocalPath maps the URL into cacheDir, e.g. baseUrl + "app/resource.json" becomes
        // cacheDir + "app/resource.json.temp".
        String tempFilePath = toLocalPath(url) + ".temp";
        if (!isInCacheDir(tempFilePath)) {
            return false;
        }
        final File tempFile = new File(tempFilePath);
        File parentDir = tempFile.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        log("fetchConfig: ", url, " --> ", tempFile.getAbsolutePath());
        download(url, tempFile);
        // load local config
        final File localCfg = new File(tempFilePath.substring(0, tempFilePath.length() - ".temp".length()));
        final CacheConfig localVersion = CacheConfig.load(localCfg);
        // load updated config
        final CacheConfig serverVersion = CacheConfig.load(tempFile);

        log("old config: \n" + localVersion);
        log("new config: \n" + serverVersion);

        if (null == serverVersion) {
            return false;
        }
        // The manifest's directory with its trailing "/"; keys inside a nested manifest are
        // relative to it.
        String parentPath = tempFilePath.substring(0, tempFilePath.lastIndexOf('/') + 1);
        Iterator<String> itServerUrls = serverVersion.getUrls().iterator();
        String key;
        while (itServerUrls.hasNext()) {
            key = itServerUrls.next();
            if (!isInCacheDir(parentPath + key)) {
                continue;
            }
            // Stale files are only deleted here, not downloaded again; a later interceptUrl finds
            // them missing, and resolveResponse fetches them on demand through loadAndCache.
            if (fileExists(parentPath + key) && !isResourceUpToDate(key, serverVersion, localVersion)) {
                deleteFile(parentPath + key);
            }
        }

        // The old manifest is removed before the rename, and true is returned only if the new one
        // ends up in its place.
        if (localCfg.exists()) {
            localCfg.delete();
        }
        return tempFile.renameTo(localCfg);
    }

    /**
     * Download a resource file to cache dir
     *
     * @param url
     */
    public boolean fetchResource(String url) {
        final File res = new File(toLocalPath(url));
        if (res.isDirectory() || !isInCacheDir(res.getPath())) {
            return false;
        }
        File parentDir = res.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // The old copy is deleted before downloading, so a failed download leaves the resource
        // absent; success is judged only by whether the file exists afterwards.
        if (res.exists()) {
            res.delete();
        }
        log("fetchRes: ", url, " --> ", res.getAbsolutePath());
        download(url, res);
        return res.exists();
    }

    public final void deleteFile(String deletePath) {
        final File file = new File(deletePath);
        if (file.exists()) {
            log("delete old : ", file.delete() + " ", deletePath);
        } else {
            log("delete old : not found...");
        }
    }

    public static boolean fileExists(String filename) {
        return new File(filename).exists();
    }

    private boolean isInCacheDir(String path) {
        try {
            // Canonical paths resolve ".." and symbolic links. Requiring base plus a separator as
            // the prefix rejects cacheDir itself and siblings such as ".../app2" for base
            // ".../app". Any IOException counts as outside.
            String base = new File(cacheDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // 当本地有缓存时，获取该缓存文件，若果没有，返回null
    public File getCachedFile(String url) {
        File file = new File(toLocalPath(url));
        if (file.exists() && file.isFile()) {
            return file;
        } else {
            return null;
        }
    }

    public String toLocalPath(String url) {
        // Cuts at the last "#" when it is past index 0, then replaces every occurrence of baseUrl
        // with cacheDir, keeping any query string in the name. E.g. baseUrl + "a/index.html#top"
        // becomes cacheDir + "a/index.html", and a URL not containing baseUrl comes back
        // unchanged.
        final int lastPos = url.lastIndexOf("#");
        String noAnchorUrl;
        if (lastPos > 0) {
            noAnchorUrl = url.substring(0, lastPos);
        } else {
            noAnchorUrl = url;
        }
        return noAnchorUrl.replace(baseUrl, cacheDir);
    }

    /**
     * Up to date only when the old manifest has a non-empty version for url that equals the new
     * one; a null version in the new manifest never matches.
     */
    public boolean isResourceUpToDate(String url, CacheConfig newConfig, CacheConfig oldConfig) {
        // 本地没有缓存文件，则不是最新资源
        if (null == oldConfig || TextUtils.isEmpty(oldConfig.getResourceVersion(url))) {
            return false;
        }

        // 本地版本号不等于服务器版本号时，不是最新资源
        if (!oldConfig.getResourceVersion(url).equals(newConfig.getResourceVersion(url))) {
            return false;
        }
        return true;
    }

    public static void download(String address, File dest) {
        // Does nothing for an empty address, a null destination or a stream that fails to open, so
        // callers detect failure by checking whether dest exists.
        if (TextUtils.isEmpty(address) || dest == null)
            return;

        InputStream inStream = PelvaraRestClient.openInputStream(address);
        if (null == inStream) {
            return;
        }
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            bis = new BufferedInputStream(inStream);
            fos = new FileOutputStream(dest);
            byte data[] = new byte[512];
            int count;
            // Copies in 512-byte chunks; any exception deletes the partly written file so no
            // truncated copy remains.
            while ((count = bis.read(data)) > 0) {
                fos.write(data, 0, count);
            }
        } catch (final Exception e) {
            if (dest.exists())
                dest.delete();
            e.printStackTrace();
        } finally {
            try {
                if (bis != null)
                    bis.close();
                if (fos != null)
                    fos.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    private CacheConfig findConfig(String url) {
        // Zero segments means no manifest. One segment uses the top-level manifest, which is read
        // from disk again on every call.
        List<String> paths = Uri.parse(url).getPathSegments();
        if (paths.size() < 1) {
            return null;
        }

        if (paths.size() == 1) {
            return CacheConfig.load(new File(cacheDir + configName));
        }

        CacheConfig config = null;
        // Walks down from the first segment looking for resource.json and stops at the nearest
        // one; the last segment is taken as the file name and is never probed. E.g. for segments
        // [app, js, x.js] it tries cacheDir + "app/resource.json", then cacheDir +
        // "app/js/resource.json", and returns null if neither exists.
        StringBuilder filePath = new StringBuilder(cacheDir + paths.get(0) + "/");
        int i = 1;
        File file;
        while (i < paths.size()) {
            file = new File(filePath + "resource.json");
            if (file.exists()) {
                // Manifests are memoized by directory, so later requests under the same directory
                // skip parsing.
                if (!configs.containsKey(filePath.toString())) {
                    config = CacheConfig.load(file);
                    configs.put(filePath.toString(), config);
                } else {
                    config = configs.get(filePath.toString());
                }
                break;
            } else {
                filePath.append(paths.get(i)).append("/");
                i++;
            }
        }
        return config;
    }

    public WebResourceResponse interceptUrl(String url) {
        // 拦截的URL要包含 baseurl
        if (!url.startsWith(baseUrl)) {
            log("domain not match: ", url);
            return null;
        }

        // Drops everything from the first "#", unlike toLocalPath, which cuts at the last one.
        url = url.split("#")[0];
        // 先找出对应的资源配置文件
        CacheConfig config = findConfig(url);

        if (null != config) {
            return resolveResponse(url, config);
        } else {
            log("no config for ", url);
        }
        return null;
    }


    /**
     * 解析资源请求，然后以正确的方式返回对应的缓存资源
     *
     * @param url
     */
    private WebResourceResponse resolveResponse(String url, CacheConfig config) {
        WebResourceResponse ret;
        File file = getCachedFile(url);

        if (null != file) {
            // 如果本地有对应的缓存文件，则直接把本地的文件内容返回
            log("cached: ", url);
            ret = createResponse(file);
        } else {
            // 如果资源是不需要缓存的，那么不缓存，webview自己去下载
            String localPath = toLocalPath(url);
            // Makes the path relative to the manifest's directory, e.g. config dir
            // ".../_cache/h/app" and local path ".../_cache/h/app/js/x.js" give "js/x.js", which
            // must appear as a manifest key.
            String resourcePath = localPath.replace(config.getDir() + "/", "");

            if (config.getUrls().contains(resourcePath)) {
                // Only resources the manifest lists are cached; loadAndCache returns null, so this
                // request still goes to the network while a copy is saved for next time.
                ret = loadAndCache(url);
            } else {
                ret = null;
                log("no cache for ", url);
            }
        }
        return ret;
    }

    /**
     * 当本地没有对应的缓存资源时，拉取网络内容并且缓存到本地
     *
     * @param url
     */
    public WebResourceResponse loadAndCache(final String url) {
        log("loadAndCache: " + url);

        // The stream is opened on the calling thread and handed to the background task, which
        // reads and closes it.
        final InputStream inStream = PelvaraRestClient.openInputStream(url);
        if (null == inStream) {
            return null;
        }
        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                final File file = new File(toLocalPath(url));
                if (!file.getParentFile().exists()) {
                    // 本地不存在父目录，则先创建目录
                    file.getParentFile().mkdirs();
                }

                BufferedInputStream bis = null;
                FileOutputStream bos = null;
                // Writing to a .temp sibling and renaming afterwards keeps getCachedFile from
                // seeing a half-written file; after a failed rename or any exception the temp file
                // is deleted.
                final File tempFile = new File(file.getPath() + ".temp");
                try {
                    bis = new BufferedInputStream(inStream);
                    bos = new FileOutputStream(tempFile);

                    byte[] buffer = new byte[512];
                    int count;
                    while ((count = bis.read(buffer)) > 0) {
                        bos.write(buffer, 0, count);
                    }
                    bos.flush();
                    bos.close();
                    bos = null;
                    if (!tempFile.renameTo(file)) {
                        tempFile.delete();
                    }
                } catch (final Exception e) {
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                } finally {
                    try {
                        if (bos != null) {
                            bos.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
        // Always null: the current request is not served from this download.
        return null;
    }

    private WebResourceResponse createResponse(final File resFile) {
        WebResourceResponse response = null;
        try {
            String mime = "";
            PelvaraLog.error("CacheLoader", "loading cached file: " + resFile.getPath() + "\n");
            try {
                // The text after the last "." becomes the MIME type. html, js, css and ico map to
                // their proper types, and any other extension is passed through as is, e.g. "png".
                // Only a path ending in "." gives an empty type and a null response.
                mime = resFile.getPath().substring(resFile.getPath().lastIndexOf(".") + 1);
                if (mime.equalsIgnoreCase("html")) {
                    mime = "text/html";
                } else if (mime.equalsIgnoreCase("js")) {
                    mime = "application/x-javascript";
                } else if (mime.equalsIgnoreCase("css")) {
                    mime = "text/css";
                } else if (mime.equalsIgnoreCase("ico")) {
                    mime = "image/x-icon";
                }
            } catch (Exception e) {
                return null;
            }
            if (mime.equals("")) {
                return null;
            }

            response = new WebResourceResponse(mime, "utf-8", new FileInputStream(resFile));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                response.setStatusCodeAndReasonPhrase(200, "OK");
            }
        } catch (FileNotFoundException e) {
            PelvaraLog.error("CacheLoader", "Error loading cached file: " + resFile.getPath() + "\n" + e.toString());
        }
        return response;
    }

    // 仅在 verbose 日志开启时输出
    protected void log(String... message) {
        if (PelvaraLog.isVerboseEnabled()) {
            StringBuilder ret = new StringBuilder();
            for (String s : message) {
                ret.append(s);
                ret.append(" ");
            }
            PelvaraLog.debug(tag, ret.toString());
        }
    }

    public static void startRecordFunc(String func) {
        PelvaraLog.error("CacheLoader", "start: " + Thread.currentThread().getName());
        Long start = System.nanoTime();
        synchronized (funcStartTimes) {
            funcStartTimes.put(func, start);
        }
    }

    public static void stopRecordFunc(String func) {
        PelvaraLog.error("CacheLoader", "stop: " + Thread.currentThread().getName());
        long stop = System.nanoTime();
        long start;
        synchronized (funcStartTimes) {
            Long s = funcStartTimes.remove(func);
            if (s != null) {
                start = s;
            } else {
                start = 0;
            }
        }
        // Elapsed nanoseconds divided by 1,000,000 give whole milliseconds, e.g. 2,500,000 ns logs
        // 2ms; a missing start entry is reported instead of a time.
        if (start > 0) {
            long spend = (stop - start) / 1000000;
            PelvaraLog.debug("CacheLoader", func + " time: " + spend + "ms");
        } else {
            PelvaraLog.debug("CacheLoader", func + " wrong functime, not call startRecordFunc");
        }
    }

    /**
     * Notified once per extractResources call, whether extraction ran, failed or was skipped.
     */
    public interface InitCallback {
        void onComplete();
    }

}
