/*
 * Uploads local files to Qiniu storage, asking the app server's "files/qiniu/token" endpoint for a
 * key and upload token before each put. uploadFile sends one file and reports to a
 * CompleteCallback. UploadQueueImpl sends a list of paths one after another on its own worker
 * thread and reports through the optional action interfaces. Both share one lazily built
 * UploadManager. UploadQueue keeps at most one live queue per non-null tag and hands out
 * UploadQueueNoOp while a tag is taken. Callers build a queue, set its actions, then call start
 * once.
 */
package com.pelvara.app.oa.file.upload;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import bolts.TaskCompletionSource;

import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.model.QiniuFileToken;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.UrlSafeBase64;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMangerUtils {

    /**
     * Created once by getUploadManager from configuration and shared by every upload in this
     * class; nothing replaces it afterwards.
     */
    private static UploadManager uploadManager;
    /**
     * Built once by initConfiguration and never rebuilt, so a later change to the account's upload
     * master does not reach uploads made afterwards.
     */
    private static Configuration configuration;
    private static boolean logEnabled;

    private static void initConfiguration() {
        // Resume records for interrupted uploads live under the SD-card cache directory; if
        // FileRecorder cannot be created, the IOException is only logged and the recorder stays
        // null.
        String dir = SDCardUtils.cacheDir;
        FileRecorder fileRecorder = null;

        try {
            fileRecorder = new FileRecorder(dir);
        } catch (IOException e) {
            PelvaraLog.logException(e);
        }

        // Because the record name depends only on key, path and modification time, retrying the
        // same file finds its earlier record, while an edited file starts a new one.
        KeyGenerator keyGen = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // 断点记录文件名由key、文件路径和修改时间生成
                String str = System.currentTimeMillis() + ".progress";
                // The timestamp-based name set just above survives only if hashing throws, and
                // such a name will never match on a later attempt.
                try {
                    // The string "key:absolutePath:lastModified" is hashed with SHA-1 and encoded
                    // as URL-safe Base64, so the record name contains no '/' and is the same
                    // length for any path.
                    str = UrlSafeBase64.encodeToString(FileTools.computeSha1(key + ":" + file.getAbsolutePath() + ":" + file.lastModified())) + ".progress";
                } catch (NoSuchAlgorithmException e) {
                    PelvaraLog.logException(e);
                } catch (UnsupportedEncodingException e) {
                    PelvaraLog.logException(e);
                }
                return str;
            }
        };

        // The second recorder call passes the same recorder again together with keyGen, so records
        // are named by the generator above.
        Configuration.Builder builder = new Configuration.Builder()
                .recorder(fileRecorder)
                .recorder(fileRecorder, keyGen);
        // Uploads go to the account's upload master (e.g. "http://127.0.0.1:8080/"), scheme and
        // port kept; without one the SDK picks its zone by the token.
        String upMasterUrl = Account.getInstance().getUpMaster();
        // A null upload master is parsed as an empty string, which has no host, so the fixed zone
        // below is skipped.
        Uri upMaster = Uri.parse(upMasterUrl == null ? "" : upMasterUrl);
        if (!TextUtils.isEmpty(upMaster.getHost())) {
            String domain = upMaster.getPort() > 0 ? upMaster.getHost() + ":" + upMaster.getPort() : upMaster.getHost();
            builder.zone(new FixedZone(new String[]{domain}))
                    .useHttps("https".equalsIgnoreCase(upMaster.getScheme()));
        }
        configuration = builder.build();
    }


    /**
     * Builds configuration first, because the manager is constructed from it; the first call
     * therefore fixes the upload host for the rest of the process.
     */
    public static UploadManager getUploadManager() {
        if (null == configuration) {
            initConfiguration();
        }

        if (null == uploadManager) {
            uploadManager = new UploadManager(configuration);
        }

        return uploadManager;
    }


    /**
     * Sends one file with no queue and no retry. It returns silently, without a callback, for an
     * empty path, a missing file or a token response without data. A failed token request or
     * upload reaches onError, and a successful upload reaches onComplete; neither runs when
     * callback is null.
     */
    public static void uploadFile(@Nullable final String filePath, @Nullable final CompleteCallback callback) {
        if (TextUtils.isEmpty(filePath)) return;
        final File file = new File(filePath);

        if (!file.exists()) return;

        JSONObject params = new JSONObject();
        try {
            // The server answers with both the storage key and the upload token that the put below
            // uses.
            params.put("fileName", file.getName());
        } catch (JSONException e) {
            PelvaraLog.logException(e);
        }
        PelvaraRestClient.post(null, "files/qiniu/token", null, params.toString(), new WbgResponseCallback<WbgResponse<QiniuFileToken>>() {
            @Override
            public void onSuccess(WbgResponse<QiniuFileToken> response) {

                final QiniuFileToken qiniuFileToke = response.data;

                if (null == qiniuFileToke) {
                    return;
                }
                UploadManager uploadManager = getUploadManager();

                // The null options argument means no progress handler and no cancellation signal
                // are attached to this upload.
                uploadManager.put(file, qiniuFileToke.key, qiniuFileToke.uptoken,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                if (null == callback) return;

                                // Any non-OK response, whatever its status code, is reported only
                                // as onError, without details.
                                if (info.isOK()) {
                                    QiniuFile qiniuFile = Convert.fromJson(res.toString(), QiniuFile.class);
                                    // The parsed JSON fills createAt; copying it gives createdAt
                                    // the same value for callers that read that field.
                                    qiniuFile.createdAt = qiniuFile.createAt;
                                    callback.onComplete(qiniuFile);
                                } else {
                                    callback.onError();
                                }
                            }
                        }, null);
            }

            @Override
            public void onError(String code, String msg) {
                if (null != callback) {
                    callback.onError();
                }
            }
        });
    }


    /**
     * Called after a token arrives, with that token and the queued path. A non-null File is
     * uploaded instead of the mapped file; null keeps the mapped file.
     */
    public interface QINIUTokenAction {
        File resolveFile(QiniuFileToken qiniuFileToken, String path);
    }


    public static class UploadQueue {
        /**
         * Maps each tag to the queue currently running under it. ConcurrentHashMap rejects null
         * keys, so null-tag queues are never stored and removeTag returns early for them.
         */
        private static Map<Object, IUploadQueue> queuesByTag = new ConcurrentHashMap<>();

        private static void removeTag(Object tag) {
            if(null == tag) return;
            queuesByTag.remove(tag);
        }

        /**
         * Builds a queue from file models and seeds its succeeded list with the models
         * filterUploadedFileModel returns, so completion reports them alongside new uploads.
         * Unlike getOrCreate, a taken tag is left running and the caller just gets a NoOp.
         */
        public static IUploadQueue create(Object tag, List<CommonFileModel> files) {
            if (UploadMangerUtils.logEnabled) {
                if (tag != null) {
                    String strTag = String.valueOf(tag);
                    PelvaraLog.debug(UploadMangerUtils.class, "[upload tag = ]" + strTag);
                }
                if (queuesByTag != null) {
                    if (queuesByTag.isEmpty()) {
                        PelvaraLog.debug(UploadMangerUtils.class, "[cache is empty]");
                    }
                    for (Object key : queuesByTag.keySet()) {
                        if (queuesByTag.get(key) != null) {
                            PelvaraLog.debug(UploadMangerUtils.class, queuesByTag.get(key).describe());
                        }
                    }
                }
            }
            final List<CommonFileModel> succeededFiles = CommonFileModel.filterUploadedFileModel(files);
            IUploadQueue uploadQueue = null;
            // A null tag gives an untracked queue, which can run alongside any other and is never
            // reached by cancelTag.
            if (tag != null) {
                if (queuesByTag.containsKey(tag)) {
                    uploadQueue = new UploadQueueNoOp();
                } else {
                    uploadQueue = new UploadQueueImpl(tag, CommonFileModel.convert2PathList(files));
                    ((UploadQueueImpl) uploadQueue).addSucceededFiles(succeededFiles);
                    queuesByTag.put(tag, uploadQueue);
                }
            } else {
                uploadQueue = new UploadQueueImpl(null, CommonFileModel.convert2PathList(files));
                ((UploadQueueImpl) uploadQueue).addSucceededFiles(succeededFiles);
            }

            return uploadQueue;
        }

        /**
         * Path-only queues carry no tag, so they are not registered and only their own cancel()
         * stops them.
         */
        public static IUploadQueue createForPath(String path) {
            return createForPaths(Collections.singletonList(path));
        }

        public static IUploadQueue createForTag(Object tag) {
            return getOrCreate(tag, null);
        }

        public static IUploadQueue createForPaths(List<String> paths) {
            return getOrCreate(null, paths);
        }

        /**
         * When the tag is taken, the existing queue is cancelled and a NoOp is returned. The tag
         * stays registered until that queue's worker reaches its finally block, so a call made
         * right after can still get a NoOp.
         */
        public static IUploadQueue getOrCreate(Object tag, List<String> paths) {
            IUploadQueue uploadQueue = null;
            if (tag != null) {
                if (queuesByTag.containsKey(tag)) {
                    IUploadQueue queue = queuesByTag.get(tag);
                    if (queue != null) {
                        queue.cancel(); //先cancel之前的上传
                    }
                    uploadQueue = new UploadQueueNoOp();
                } else {
                    uploadQueue = new UploadQueueImpl(tag, paths);
                    queuesByTag.put(tag, uploadQueue);
                }
            } else {
                uploadQueue = new UploadQueueImpl(null, paths);
            }
            return uploadQueue;
        }

        /**
         * Unregisters at once instead of waiting for the worker to exit. The tag must be non-null,
         * because ConcurrentHashMap.get throws on a null key.
         */
        public static void cancelTag(Object tag) {
            IUploadQueue queue = queuesByTag.get(tag);
            if (queue != null) {
                queue.cancel();
                queuesByTag.remove(tag);
            }
        }
    }

    /**
     * Given to taskSource when a run ends without cancellation; it holds the same list objects the
     * worker filled, not copies.
     */
    public static class UploadTaskResult {
        private List<CommonFileModel> succeeded;
        private List<CommonFileModel> failed;

        public UploadTaskResult(List<CommonFileModel> succeeded, List<CommonFileModel> failed) {
            this.succeeded = succeeded;
            this.failed = failed;
        }
    }

    /**
     * 按顺序逐个上传文件的队列：每个文件先向服务器请求七牛token，再上传到七牛。
     */

    public static class UploadQueueImpl implements IUploadQueue {

        /**
         * 单个上传的entry
         */
        public static class UploadPriorityEntry implements Comparable {

            private LocalFileWrapper file;
            /**
             * 2 for entries added by the constructor or addPath and 1 after markRetry. compareTo
             * ranks the larger value first.
             */
            private int priority;
            /**
             * Counts this entry's failed attempts; it is compared with maxRetries to decide
             * between requeueing and giving up.
             */
            private AtomicInteger failCount = new AtomicInteger(0);

            public UploadPriorityEntry(String path, int priority) {
                this.file = new LocalFileWrapper(path);
                this.priority = priority;
            }

            /**
             * Called only from requeueFailedEntry, just before the entry is appended again at the
             * tail.
             */
            public void markRetry() {
                this.priority = 1;
                failCount.incrementAndGet();
            }

            /**
             * maxRetries is set to 0 in the constructor, and 0 >= 0 already holds, so the first
             * failure goes straight to failedFiles. With a limit of 2, an entry would be requeued
             * after its first and second failures and recorded as failed on the third.
             */
            public boolean reachedRetryLimit(int max) {
                return failCount.get() >= max;
            }

            public String getPath() {
                return file == null ? "" : file.getPath();
            }

            public CommonFileModel getFileModel() {
                return file;
            }

            /**
             * Orders a fresh entry (2) before a retried one (1). Equal priorities give 0, and any
             * object that is not an entry ranks after this one.
             */
            @Override
            public int compareTo(@NonNull Object another) {
                if (another instanceof UploadPriorityEntry) {
                    return this.priority > ((UploadPriorityEntry) another).priority ?
                            -1 : ((this.priority == ((UploadPriorityEntry) another).priority) ?
                            0 : 1);
                } else {
                    return 1;
                }
            }
        }


        /**
         * The head of this list is always the entry in progress; the worker and the upload
         * callbacks both change it.
         */
        private LinkedList<UploadPriorityEntry> pathEntries;

        private SuccessAction successAction;
        private MapAction<String, File> mapAction; //用来代理一层资源的转换
        private QINIUTokenAction tokenAction;//获取token之后,可替换实际上传的文件

        private FailAction failAction;

        private StartAction startAction;
        private FilterAction<String> filterAction;
        private BeforeAction<File, Boolean> beforeAction;
        private CompleteAction completeAction;

        private StopAction stopAction;

        private Thread workerThread;
        /**
         * Capacity-1 hand-off holding at most the next path or "_done_". The worker blocks in take
         * until the current upload's callback refills it, so each queue uploads strictly one file
         * at a time. put blocks while the slot is full.
         */
        private LinkedBlockingQueue<String> pendingQueue;
        private List<CommonFileModel> failedFiles;
        private List<CommonFileModel> succeededFiles;
        private ProgressAction progressAction;
        private TaskCompletionSource<UploadTaskResult> taskSource;
        private int maxRetries; //每一个task 可以重试的次数
        /**
         * Counts successful uploads only, so failed or skipped files never raise the "current"
         * value that progress reports.
         */
        private int currentIndex;
        /**
         * Set only from the constructor's paths; addPath does not change it.
         */
        private int totalCount;
        /**
         * Written by cancel() on the caller's thread and read by the worker, the upload callbacks
         * and the SDK's cancellation signal, so it must be volatile.
         */
        private volatile boolean cancelled;
        /**
         * Key this queue removes from the registry when its worker ends; null for untracked
         * queues.
         */
        private Object tag;

        /**
         * Every path starts at priority 2, and totalCount is the number of non-null paths. The
         * worker thread is created here but only started by start().
         */
        private UploadQueueImpl(Object tag, List<String> paths) {
            this.maxRetries = 0;
            this.currentIndex = 0;
            this.totalCount = 0;
            this.cancelled = false;
            this.pathEntries = new LinkedList<>();
            this.pendingQueue = new LinkedBlockingQueue<>(1);
            this.failedFiles = new ArrayList<>();
            this.succeededFiles = new ArrayList<>();
            this.taskSource = new TaskCompletionSource<>();

            // A null result leaves the queue empty with totalCount 0, so a started worker goes
            // straight to completion.
            List<String> copyPaths = CollectionUtils.copyWithoutNulls(paths);
            if (copyPaths != null) {
                for (String p : copyPaths) {
                    this.pathEntries.add(new UploadPriorityEntry(p, 2));
                }

                this.totalCount = copyPaths.size();
            }

            this.tag = tag;
            this.workerThread = new Thread(new UploadWorker());
        }

        class UploadWorker implements Runnable {

            /**
             * 移除当前entry,把下一个entry的路径放入待上传队列;没有下一个时放入结束标记
             */
            public void advanceQueue() {
                // Removes the head whatever its outcome. On failure, requeueFailedEntry must
                // already have run, because it reads this same head before it is gone.
                pathEntries.poll(); //直接poll掉

                UploadPriorityEntry nextEntry = pathEntries.peek(); //A -> B
                if (nextEntry != null) {
                    String poll = nextEntry.getPath();
                    PelvaraLog.debug(UploadMangerUtils.class, "put new entry->" + poll);
                    try {
                        // An interrupt here is only logged, and the next path is not handed over.
                        pendingQueue.put(nextEntry.getPath());
                    } catch (InterruptedException e) {
                        PelvaraLog.error(UploadMangerUtils.class, e.getMessage());
                    }
                } else {
                    try {
                        // After the worker takes this marker, both pathEntries and pendingQueue
                        // are empty, so the loop condition ends the run.
                        pendingQueue.put("_done_");
                    } catch (InterruptedException e) {
                        PelvaraLog.error(UploadMangerUtils.class, e.getMessage());
                    }
                }
            }

            /**
             * Must run before advanceQueue, and pathEntries must not be empty. Example: with [A,
             * B] and A failing under the limit, offer gives [A, B, A], then advanceQueue polls to
             * [B, A] and hands B over, so A is tried again after B. At the limit, A's model goes
             * to failedFiles and advanceQueue simply drops it.
             */
            public void requeueFailedEntry() {
                UploadPriorityEntry failedEntry = pathEntries.peek(); //A -> Fail A -> B -> C

                if (!failedEntry.reachedRetryLimit(maxRetries)) {
                    failedEntry.markRetry();
                    pathEntries.offer(failedEntry);//放回队尾重试
                } else {
                    failedFiles.add(failedEntry.getFileModel());
                }
                String poll = failedEntry.getPath();
                PelvaraLog.debug(UploadMangerUtils.class, "put fail back->" + poll);
            }

            /**
             * Seeds the slot with the first path, then loops: take one path, resolve and check the
             * file, request a token and start an asynchronous put. Whichever callback ends that
             * attempt calls advanceQueue, which refills the slot and releases the next take.
             */
            @Override
            public void run() {
                PelvaraLog.debug(UploadMangerUtils.class, "Worker Thread run...");
                // Receives a copy of pathEntries taken before the worker starts changing the list.
                if (startAction != null) {
                    final List<UploadPriorityEntry> startEntries = new ArrayList<>(UploadQueueImpl.this.pathEntries);
                    App.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            startAction.onStart(startEntries);
                        }
                    });
                }

                try {
                    UploadPriorityEntry firstEntry = pathEntries.peek();
                    // With no entries nothing is seeded; the loop test is already false, and
                    // completion runs with only the seeded succeeded files.
                    if (firstEntry != null) {
                        pendingQueue.put(firstEntry.getPath());
                    }

                    // cancelled is tested only here, after take returns. cancel() puts "_done_" so
                    // that a blocked take wakes up and this test ends the loop.
                    while ((!pathEntries.isEmpty() || !pendingQueue.isEmpty()) && !cancelled) {
                        final String path = pendingQueue.take();
                        // The marker is never uploaded; it only makes the loop test run again.
                        if (TextUtils.equals(path, "_done_")) {
                            continue;
                        }

                        PelvaraLog.debug(UploadMangerUtils.class, "upload entry->" + path);
                        File file;

                        // An empty path is counted as neither failed nor succeeded; it just
                        // disappears from the run.
                        if (TextUtils.isEmpty(path)) {
                            //路径为空,略过
                            advanceQueue();
                            continue;
                        }

                        // Runs on the worker thread. From here on, the mapped file is what is
                        // checked, named in the token request and uploaded; success and progress
                        // callbacks report it, while fail callbacks report the queued path.
                        if (mapAction != null && !cancelled) {
                            file = mapAction.map(path);
                        } else {
                            file = new File(path);
                        }

                        //map结果为空时退回原路径
                        if (file == null) {
                            file = new File(path);
                        }

                        // A missing file is recorded as failed at once, with no token request, no
                        // retry and no failAction call.
                        if (!file.exists()) {
                            failedFiles.add(new LocalFileWrapper(path));
                            advanceQueue();
                            continue;
                        }

                        //filterAction 返回true时跳过
                        if (filterAction != null && !cancelled && filterAction.accept(path)) {
                            // Files skipped by filterAction or beforeAction land in neither list,
                            // so the two completion lists can together hold fewer files than
                            // totalCount.
                            advanceQueue();
                            continue;
                        }

                        //beforeAction 返回false时跳过
                        if (beforeAction != null && !cancelled && !beforeAction.apply(file)) {
                            advanceQueue();
                            continue;
                        }

                        JSONObject paramsObj = new JSONObject();

                        try {
                            paramsObj.put("fileName", file.getName());
                        } catch (JSONException e) {
                            PelvaraLog.logException(e);
                        }

                        PelvaraLog.error("Alex", "upload file: " + file.getAbsolutePath());
                        // The next take blocks until one of the callbacks below calls
                        // advanceQueue, so each queue has exactly one token request or upload
                        // outstanding.
                        final File originalFile = file;
                        PelvaraRestClient.post(null, "files/qiniu/token", null, paramsObj.toString(), new WbgResponseCallback<WbgResponse<QiniuFileToken>>() {
                            @Override
                            public void onSuccess(WbgResponse<QiniuFileToken> response) {
                                final QiniuFileToken data = response.data;

                                // A response without data goes through the retry path like any
                                // failure, but failAction is not told.
                                if (null == data) {
                                    requeueFailedEntry();
                                    advanceQueue();
                                    return;
                                }
                                File realUploadFile = null;
                                // Lets the caller swap the file after a token was issued for the
                                // mapped file's name.
                                if (tokenAction != null) {
                                    realUploadFile = tokenAction.resolveFile(data, path);
                                }

                                // The options pass no extra params or mime type, switch CRC
                                // checking off, and attach the progress and cancellation hooks
                                // below.
                                getUploadManager().put(realUploadFile == null ? originalFile : realUploadFile, data.key, data.uptoken,
                                        new UpCompletionHandler() {
                                            @Override
                                            public void complete(final String key, final ResponseInfo info, final JSONObject response) {
                                                if (info.isOK()) {
                                                    PelvaraLog.debug(UploadMangerUtils.class, "upload success entry->" + path);
                                                    QiniuFile qiniuFile = Convert.fromJson(response.toString(), QiniuFile.class);
                                                    qiniuFile.createdAt = qiniuFile.createAt;
                                                    succeededFiles.add(qiniuFile);
                                                    // Raised before advanceQueue, so progress for the
                                                    // next file already counts this one as done.
                                                    currentIndex++;
                                                    // Reports the mapped file's absolute path, which
                                                    // differs from the queued path whenever mapAction
                                                    // changed it.
                                                    if (successAction != null && !cancelled) {
                                                        App.runInBackground(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                successAction.onSuccess(originalFile.getAbsolutePath(), qiniuFile);
                                                            }
                                                        });
                                                    }

                                                    PelvaraLog.error("Alex", "onSuccess : " + originalFile.getName());
                                                    advanceQueue();
                                                } else if (info.isCancelled()) {
                                                    PelvaraLog.debug(UploadMangerUtils.class, "isCancelled");
                                                } else {
                                                    PelvaraLog.debug(UploadMangerUtils.class, "isFailed");
                                                    // Receives the queued path together with the SDK's
                                                    // status code and error text.
                                                    if (failAction != null && !cancelled) {
                                                        App.runInBackground(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                failAction.onFail(path, info.statusCode, info.error);
                                                            }
                                                        });
                                                    }
                                                    requeueFailedEntry();
                                                    advanceQueue();
                                                }
                                            }
                                        },
                                        new UploadOptions(null, null, false,
                                                new UpProgressHandler() {
                                                    @Override
                                                    public void progress(String key, double percent) {
                                                        PelvaraLog.debug(UploadMangerUtils.class, "" + percent);
                                                        // current is the number of finished uploads, not
                                                        // this file's position. Uploading the second of
                                                        // three files after one success reports (file, 1, 3,
                                                        // percent); if the first file failed, it reports 0.
                                                        if (progressAction != null && !cancelled) {
                                                            App.runInBackground(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    progressAction.onPercent(originalFile,
                                                                            currentIndex,
                                                                            totalCount,
                                                                            percent);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }, new UpCancellationSignal() {
                                            @Override
                                            public boolean isCancelled() {
                                                return cancelled;
                                            }
                                        })
                                );
                            }

                            @Override
                            public void onError(String code, String msg) {
                                // Shows the server's message as a toast, then fails the entry like
                                // an upload error, with the code parsed by StringUtils.toInt.
                                App.showToast(msg);
                                if (failAction != null && !cancelled) {
                                    App.runInBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            failAction.onFail(path, StringUtils.toInt(code), msg);
                                        }
                                    });
                                }
                                requeueFailedEntry();
                                advanceQueue();
                            }
                        });
                    }

                    // Reached when the loop ends normally or through cancellation. An
                    // InterruptedException from take or from the seeding put skips everything
                    // below up to the finally block.
                    PelvaraLog.debug(UploadMangerUtils.class, "upload finish");

                    // completeAction runs only for an uncancelled run and stopAction only for a
                    // cancelled one, so at most one of them fires. stopAction runs directly on the
                    // worker thread.
                    if (completeAction != null && !cancelled) {
                        App.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                completeAction.onComplete(succeededFiles, failedFiles);
                            }
                        });
                    }

                    if (stopAction != null && cancelled) {
                        stopAction.onStop(failedFiles);
                    }

                    // Completes the task source exactly once per run that is not interrupted, with
                    // the same lists the callbacks received.
                    if (cancelled) {
                        taskSource.setCancelled();
                    } else {
                        taskSource.setResult(new UploadTaskResult(succeededFiles, failedFiles));
                    }

                    int last = failedFiles.size();
                    PelvaraLog.debug(UploadMangerUtils.class, "upload complete fail size:" + last);
                } catch (InterruptedException e) {
                    PelvaraLog.error(UploadMangerUtils.class, e.getMessage());
                } finally {
                    // Runs on every exit, including interruption, so a tagged queue frees its tag
                    // whenever its worker ends.
                    UploadQueue.removeTag(UploadQueueImpl.this.tag);
                }
            }
        }

        @Override
        public IUploadQueue addPath(String p) {
            this.pathEntries.add(new UploadPriorityEntry(p, 2));
            return this;
        }

        @Override
        public IUploadQueue setStartAction(StartAction action) {
            this.startAction = action;
            return this;
        }

        @Override
        public IUploadQueue setCompleteAction(CompleteAction action) {
            this.completeAction = action;
            return this;
        }

        @Override
        public IUploadQueue setTokenAction(QINIUTokenAction action) {
            this.tokenAction = action;
            return this;
        }

        @Override
        public IUploadQueue setSuccessAction(SuccessAction uploadAction) {
            this.successAction = uploadAction;
            return this;
        }

        @Override
        public IUploadQueue setFailAction(FailAction fail) {
            failAction = fail;
            return this;
        }

        @Override
        public IUploadQueue setProgressAction(ProgressAction progressAction) {
            this.progressAction = progressAction;
            return this;
        }

        @Override
        @WorkerThread
        public IUploadQueue setMapAction(MapAction<String, File> mapAction) {
            this.mapAction = mapAction;
            return this;
        }


        @Override
        public void cancel() {
            cancelled = true;
            try {
                pendingQueue.put("_done_"); //唤醒阻塞在take()上的工作线程
            } catch (InterruptedException e) {
                PelvaraLog.error(UploadMangerUtils.class, e.getMessage());
            }

        }

        @Override
        public void start() {
            PelvaraLog.debug(UploadMangerUtils.class, "upload impl");
            if (workerThread != null) {
                workerThread.start();
            }
        }

        @Override
        public String describe() {
            return "UploadQueueImpl:" +
                    "tag = " + this.tag +
                    "pathList size = " + (pathEntries != null ? pathEntries.size() : 0) +
                    "current Index = " + this.currentIndex;
        }

        /**
         * Used only by create, to count models that need no upload among the succeeded files.
         */
        private void addSucceededFiles(Collection<CommonFileModel> files) {
            this.succeededFiles.addAll(files);
        }
    }

    /**
     * Returned while a tag is in use. Every setter ignores its argument and returns this so
     * chained setup still runs, cancel does nothing, and start only shows an error toast; no
     * upload and no callback ever happens.
     */
    public static class UploadQueueNoOp implements IUploadQueue {
        @Override
        public void start() {
            App.showToast("上传错误,请重试~");
            PelvaraLog.debug(UploadMangerUtils.class, "no op");
        }

        @Override
        public IUploadQueue setStartAction(StartAction action) {
            return this;
        }

        @Override
        public IUploadQueue setCompleteAction(CompleteAction action) {
            return this;
        }

        @Override
        public IUploadQueue setTokenAction(QINIUTokenAction action) {
            return this;
        }

        @Override
        public IUploadQueue addPath(String path) {
            return this;
        }

        @Override
        public IUploadQueue setSuccessAction(SuccessAction success) {
            return this;
        }

        @Override
        public IUploadQueue setFailAction(FailAction fail) {
            return this;
        }

        @Override
        public IUploadQueue setProgressAction(ProgressAction progressAction) {
            return this;
        }

        @Override
        public IUploadQueue setMapAction(MapAction<String, File> mapAction) {
            return this;
        }

        @Override
        public void cancel() {
        }

        @Override
        public String describe() {
            return "this is a NoOp UploadQueue";
        }


    }

    /**
     * Receives a snapshot of the entries, taken when the worker starts and before any entry is
     * removed.
     */
    public interface StartAction {
        void onStart(Collection<UploadQueueImpl.UploadPriorityEntry> pathList);
    }

    /**
     * Called after a cancelled run with the files recorded as failed before cancellation.
     */
    public interface StopAction {
        void onStop(List<CommonFileModel> failed);
    }

    /**
     * Returning true skips the path. It is asked about the queued path, not the mapped file.
     */
    public interface FilterAction<Source> {
        boolean accept(Source source);
    }

    /**
     * Given the mapped file after its existence check. The queue unboxes the Boolean result, so
     * false skips the file and null throws.
     */
    public interface BeforeAction<Source, Result> {
        Result apply(Source source);
    }

    /**
     * Turns the queued path into the file to upload; a null result falls back to new File(path).
     */
    public interface MapAction<Source, Target> {
        Target map(Source source);
    }

    /**
     * originPath is the absolute path of the file actually uploaded, which is the mapped file, not
     * the queued path.
     */
    public interface SuccessAction {
        void onSuccess(String originPath, CommonFileModel file);
    }

    /**
     * statusCode is the SDK's status for upload errors, or the server code parsed by
     * StringUtils.toInt for token errors. Missing files and token responses without data never
     * reach it.
     */
    public interface FailAction {
        void onFail(String origin, int statusCode, String error);
    }

    /**
     * current counts finished uploads, and total is the constructor's path count.
     */
    public interface ProgressAction {
        void onPercent(File file, int current, int total, double percent);
    }

    /**
     * Setters return the queue for chaining. startAction must be set before start, because run
     * reads it once at the beginning; the other actions are read each time they are needed.
     */
    public interface IUploadQueue {
        IUploadQueue setStartAction(StartAction action);

        IUploadQueue setCompleteAction(CompleteAction action);

        IUploadQueue setTokenAction(QINIUTokenAction action);

        IUploadQueue addPath(String path);

        IUploadQueue setSuccessAction(SuccessAction success);

        IUploadQueue setFailAction(FailAction fail);

        IUploadQueue setProgressAction(ProgressAction progressAction);

        IUploadQueue setMapAction(MapAction<String, File> mapAction);

        void cancel();

        void start();

        String describe();
    }

    /**
     * Both lists are the queue's own lists, including models seeded by create. It is called only
     * after a run that was not cancelled.
     */
    public interface CompleteAction {
        void onComplete(@NonNull List<CommonFileModel> files, @NonNull List<CommonFileModel> failedFiles);
    }

    /**
     * Used by uploadFile. Neither method runs when uploadFile returns early for an empty path, a
     * missing file or a token response without data.
     */
    public interface CompleteCallback {
        void onComplete(@Nullable QiniuFile qiniuFile);

        void onError();
    }
}
