/*
 * Acts as the Tinker application delegate. It installs the patch loader when the base context
 * attaches. onCreate then sets up logging, the REST client, the image pipeline, file previewers
 * and crash/ANR handlers, and skips all of this in a process whose name ends in "patch". The X5
 * web core, map and location SDKs, UDID, device parameters and the foreground/background listener
 * start only when a privacy flag in "loginCheck" is set or an account is logged in. Static fields
 * hold the resumed activity, the foreground flag, a deferred multi-login message and a pending
 * logout, which the lifecycle callbacks read and write.
 */
package com.pelvara.app.oa.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.net.BaseUnauthorizedCallBack;
import com.pelvara.app.oa.core.net.DefaultFailCallBack;
import com.pelvara.app.oa.core.net.DefaultUnsupportedVersionCallback;
import com.pelvara.app.oa.core.net.PelvaraRestClientParameterImpl;
import com.pelvara.app.oa.core.util.ANRHandler;
import com.pelvara.app.oa.core.util.ActivityDetection;
import com.pelvara.app.oa.core.util.CrashHandler;
import com.pelvara.app.oa.core.util.ReflectUtil;
import com.pelvara.app.oa.core.util.UserLoginStatusListener;
import com.pelvara.app.oa.crm.db.CrmDataFetcher;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.hotfix.HotFix;
import com.pelvara.app.oa.hotfix.HotFixUtils;
import com.pelvara.app.oa.hotfix.WbgLoadReporter;
import com.pelvara.app.oa.hotfix.WbgPatchListener;
import com.pelvara.app.oa.hotfix.WbgTinkerResultService;
import com.pelvara.app.oa.work.ZXingScanUtils;
import com.pelvara.design.emoticon.EmoticonsTextView;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.pelvara.design.widget.AttachmentView.NineGridImageLoader;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.openudid.OpenUDIDManager;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.qiyu.wbg.ContextUtil;
import com.readystatesoftware.chuck.ChuckInterceptor;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.lanritor.file.config.FileConfig;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.libzxing.ZxingConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

public class WbgApplicationLike extends DefaultApplicationLike {

    public String commentCount = null;
    /**
     * Unread counts kept only in memory; each new process starts them at zero, and they change
     * only through the accessors below.
     */
    private int mShareFeedUnreadNum = 0;
    private int mShareCommnentUnreadNum = 0;
    private Application mApplication;
    /**
     * Assigned in the constructor; getInstance returns it, and getApplicationContext throws while
     * it is still null.
     */
    private static WbgApplicationLike sInstance;

    /**
     * Starts true and is changed only by the background/foreground callbacks, which exist only
     * when registerApplicationCallback ran; showMuitiLoginDialog reads it to choose between
     * toasting now and deferring.
     */
    public static boolean isFront = true;
    /**
     * Updated on every activity resume and used as the context for the deferred logout in
     * onForeground.
     */
    public static Activity topActivity;
    /**
     * Message held back while the app is in background; the next onForeground shows it once and
     * clears it.
     */
    public static String multiMsg = "";
    /**
     * Wall-clock milliseconds of the latest showMuitiLoginDialog call.
     */
    public static long showMultiTime;
    public static boolean hasRemindGps;


    /**
     * Tinker builds this delegate and passes its launch parameters through; storing this in
     * sInstance makes the static accessors usable even before onCreate.
     */
    public WbgApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        sInstance = this;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(base);
        mApplication = getApplication();
        // App.application is set this early so code that reaches it during onCreate, such as the
        // notification clearing in onForeground, sees the application.
        App.application = mApplication;


        if (!Tinker.isTinkerInstalled()) { //检测tinker是否已经初始化, 避免多次初始化
            // The load reporter and patch listener receive the application, and
            // WbgTinkerResultService is the service that receives patch results.
            TinkerInstaller.install(this, new WbgLoadReporter(mApplication),
                    new DefaultPatchReporter(mApplication),
                    new WbgPatchListener(mApplication),
                    WbgTinkerResultService.class,
                    new UpgradePatch());
        }

    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        ActivityDetection.detach(mApplication);
    }

    /**
     * Matches the current pid against the running app processes and returns that entry's name; if
     * no entry matches or the lookup throws, it returns an empty string, so callers can call
     * string methods on the result.
     */
    public static String getCurProcessName(Context context) {

        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return "";
    }


    @Override
    public void onCreate() {
        super.onCreate();

        //补丁进程不做初始化
        String processName = getCurProcessName(getApplicationContext());
        // An empty name from a failed lookup does not end with "patch", so the full setup still
        // runs in that case.
        if (processName.endsWith("patch")){
            return;
        }




        NetConstants.applyEnv(false, "0");
            if (isDebugVersion()) {
                PelvaraLog.enableAll();
            }
            else {
            PelvaraLog.disableAll();
        }

        Account.init(new UserLoginStatusListener());

        //表情库初始化
        EmoticonsTextView.init(mApplication);
        //条码库初始化
        ZxingConfig.setScanUtils(new ZXingScanUtils());


        // The map is created before the consent check, so getConfigParams returns an empty map
        // rather than null when setConfigParams is skipped.
        configParams = new HashMap<String, String>();


        // Either privacy flag or an existing login counts as consent; the same three values decide
        // again at the end of onCreate whether lifecycle listening is registered.
        SharedPreferences pre1 = mApplication.getSharedPreferences("loginCheck", Context.MODE_PRIVATE);
        boolean aggre_splash = pre1.getBoolean("privacy_aggre_splash",false);
        boolean aggre_login = pre1.getBoolean("privacy_aggre_login",false);
        boolean isLogin = Account.getInstance().isLogin();

        if (aggre_splash || aggre_login || isLogin) {

            //腾讯Tbs初始化
            InitTencentSmttX5();
            //百度地图和腾讯定位初始化
            setBaiduAndGaoDeAndTexcent();
            //udid初始化
            startOpenUIDManager();
            //存储启动时获取的参数
            setConfigParams();
        }
        AppConstants.scale = mApplication.getResources().getDisplayMetrics().density;
        // The client must be initialised here, because its OkHttpClient is read and rebuilt just
        // below.
        PelvaraRestClient.init(mApplication, new PelvaraRestClientParameterImpl(), isDebugVersion());

        // Enable Chuck by adding Chuck Interceptor to the default OkHttpClient instance
        OkHttpClient.Builder builder = PelvaraRestClient.getOkHttpClient().newBuilder();
        // Chuck is added unless the stored preference, keyed by the context key prefix, holds
        // something other than "1"; an absent key defaults to "1", so it is on.
        if (TextUtils.equals(SimplePrefences.getPreference(ContextUtil.getKeyPrefix() + ".chuck_enable", "1"), "1"))
            builder.addInterceptor(new ChuckInterceptor(mApplication));
        // The rebuilt client replaces the original, so later requests made through
        // PelvaraRestClient pass through any added interceptor.
        PelvaraRestClient.setOkHttpClient(builder.build());

        PelvaraRestClient.setUnauthorizedCallBack(new BaseUnauthorizedCallBack());
        PelvaraRestClient.setUnsupportedVersionCallback(new DefaultUnsupportedVersionCallback());
        PelvaraRestClient.setFailCallBack(new DefaultFailCallBack());
        PelvaraRestClient.setUserAgent(getUserAgent());
        PelvaraRestClient.setCacheMode(CacheMode.NO_CACHE);   //关闭网络请求缓存
        PelvaraRestClient.setTimeout(-1L);
        // On a cold start with a saved session, the token, user id and an organisationId_userId
        // prefix are restored before any request; when logged out they stay unset.
        if (Account.getInstance().isLogin()) {
            PelvaraRestClient.setToken(Account.getInstance().getAccessToken());
            PelvaraRestClient.setUserId(SecurePref.getInstance().getHzuid());
            PelvaraRestClient.setPrefix(Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId());
        }


        //图片磁盘缓存配置
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(mApplication)
                .setBaseDirectoryName("cache")
                .setBaseDirectoryPath(mApplication.getExternalCacheDir())
                .setMaxCacheSize(300 * ByteConstants.MB) // 缓存的最大大小。
                .setMaxCacheSizeOnLowDiskSpace(100 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(30 * ByteConstants.MB)
                .build();
        // Fresco is given PelvaraRestClient's current OkHttpClient, so the Chuck interceptor added
        // above also applies to image loads.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(mApplication, PelvaraRestClient.getOkHttpClient())
                .setMainDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    // Each call builds a fresh MemoryCacheParams from the current memory class.
                    @Override
                    public MemoryCacheParams get() {
                        return createMemoryCacheParams();
                    }

                    //to config MemoryCache
                    public MemoryCacheParams createMemoryCacheParams() {
                        //API 21及以上最多缓存50张图片, 以下最多256张
                        if (Build.VERSION.SDK_INT >= 21) {
                            return new MemoryCacheParams(
                                    getMemoryCacheMaxSize(),     //内存缓存中总图片的最大大小,以字节为单位。
                                    50,                                     //内存缓存中图片的最大数量。
                                    Integer.MAX_VALUE,                      //内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位。
                                    Integer.MAX_VALUE,                      //内存缓存中准备清除的总图片的最大数量。
                                    Integer.MAX_VALUE);                     //内存缓存中单个图片的最大大小。
                        } else {
                            return new MemoryCacheParams(
                                    getMemoryCacheMaxSize(),     //内存缓存中总图片的最大大小,以字节为单位。
                                    256,                                    //内存缓存中图片的最大数量。
                                    Integer.MAX_VALUE,                      //内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位。
                                    Integer.MAX_VALUE,                      //内存缓存中准备清除的总图片的最大数量。
                                    Integer.MAX_VALUE);                     //内存缓存中单个图片的最大大小。
                        }
                    }

                    //设置内存缓存的大小
                    private int getMemoryCacheMaxSize() {
                        // getMemoryClass reports the per-app heap limit in megabytes, and
                        // multiplying by ByteConstants.MB converts it to bytes.
                        int maxMemory = Math.min(
                                ((ActivityManager) mApplication.getSystemService(mApplication.ACTIVITY_SERVICE)).getMemoryClass() * ByteConstants.MB,
                                Integer.MAX_VALUE
                        );
                        // Example: a 256 MB memory class gives 64 MB for bitmaps (a quarter), 48
                        // MB gives 6 MB and 24 MB gives 4 MB.
                        if (maxMemory < 32 * ByteConstants.MB) {
                            return 4 * ByteConstants.MB;
                        } else if (maxMemory < 64 * ByteConstants.MB) {
                            return 6 * ByteConstants.MB;
                        } else {
                            return maxMemory / 4;
                        }
                    }

                })
                .build();
        // Fresco has to be initialised before any drawee view is inflated, so this stays in
        // application startup.
        Fresco.initialize(mApplication, config);

        // Installs the app-wide previewer that the file library calls to open single files and
        // image galleries.
        FileConfig.setPreviewer(new FileConfig.Previewer() {
            @Override public void previewFile(CommonFileModel commonFileModel, FileSource fileSource) {
                if (commonFileModel == null) {
                    App.showToast("数据异常~");
                    return;
                }
                // URLs starting with "file:" get preview mode 2; any other non-null model uses the
                // default mode.
                if (!TextUtils.isEmpty(commonFileModel.url) && commonFileModel.url.startsWith("file:")) {
                    OpenFiles.previewFile(App.getCurrentActivity(), PreviewParam.create().addFile(commonFileModel).setSource(fileSource).setPreviewMode(2));
                } else {
                    OpenFiles.previewFile(App.getCurrentActivity(), PreviewParam.create().addFile(commonFileModel).setSource(fileSource));
                }
            }

            @Override public void previewImages(Context context, List<String> imageUrls, List<ImageInfo> imageInfos, int position, int imageSize, String customTitle, FileSource fileSource, boolean needEdit, boolean insertMarkDown) {
                // Forwards every argument unchanged and appends two false flags.
                ScanImagesActivity.ActionStart(context,imageUrls, imageInfos, position, imageSize, customTitle, fileSource, needEdit, insertMarkDown, false,false);
            }
        });


        //设置无线显示九宫格组件的图片加载器
        NineGridView.setImageLoader(new NineGridImageLoader());

        ///CrashHandler
        if (TextUtils.equals("release", "release"))
        {
            // The enclosing condition compares two identical literals, so the crash and ANR
            // handlers are installed in every build.
            CrashHandler.getInstance().init(mApplication);
            //ANR监听
            ANRHandler.getInstance(mApplication).start();
        }

        try{
            // The public DCIM directory is scanned only when external storage is mounted; any
            // exception is logged and startup continues.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                MediaScannerConnection.scanFile(mApplication, new String[]{ Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()}, null, null);
            }
        }catch (Exception e){
            PelvaraLog.logException(e);
        }


        // Resets the CRM fetcher on every start of the main process.
        CrmDataFetcher.getInstance().onReset();

        // Without consent no state callbacks exist, so isFront stays true, topActivity stays null
        // and doLogout is never acted on here.
        if (aggre_splash || aggre_login || isLogin) {
            //application监听
            registerApplicationCallback();
        }
    }

    //腾讯smtt X5内核
    public  void InitTencentSmttX5()
    {
        // Passing null as the callback means the X5 initialisation result is not observed here.
        QbSdk.initX5Environment(mApplication,null);
    }

    //百度地图和腾讯定位初始化
    public void setBaiduAndGaoDeAndTexcent()
    {
        // Consent is declared before SDKInitializer.initialize is called.
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        try {
            //在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
            //注意该方法要再 setContentView 方法之前实现
            SDKInitializer.initialize(getApplicationContext());
        } catch (BaiduMapSDKException baiduMapSDKException) {
            //初始化失败时忽略
        }



        // Declares the Tencent location SDK's privacy consent; this runs only on the consent path
        // in onCreate.
        TencentLocationManager.setUserAgreePrivacy(true);
    }

    //application监听
    public void registerApplicationCallback() {
        // ActivityDetection receives the current process name here, and onTerminate later detaches
        // it.
        final Application application = mApplication;
        String curProcessName = getCurProcessName(application);
        ActivityDetection.init(application, curProcessName);
        ActivityDetection.getInstance().registerApplicationStateCallbacks(new ActivityDetection.ApplicationStateListener() {
            @Override public void onBackground() {
                // On going to background the patch is flagged as loadable and HotFixUtils decides
                // whether to kill the process, so a downloaded patch can take effect while the
                // user is away.
                isFront = false;

                //应用后台时，补丁加载
                HotFix.patchLoaded = true;
                HotFixUtils.killProcessIfNeeded();
            }

            @Override public void onForeground() {
                isFront = true;

                // A message deferred while in background is shown once; clearing it to null is
                // enough, since TextUtils.isEmpty treats null as empty.
                if (!TextUtils.isEmpty(multiMsg))
                {
                    showMuitiLoginDialog(multiMsg);
                    multiMsg = null;
                }

                //前台then唤醒
                HotFix.patchLoaded = false;
                HotFix.checkForPatch();

                try {
                    // Each return to foreground clears the push client's notifications and cancels
                    // all of this app's notifications; a failure is only printed.
                    MiPushClient.clearNotification(App.application);
                    ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A logout requested while away runs once on return, through the last resumed
                // activity, and the flag is reset first so it does not repeat.
                if (doLogout) {
                    doLogout = false;
                    Account.doLogout(topActivity);
                }
            }
        });


        /**
         * 通过activity的生命周期回调记录当前顶部的activity
         */
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only the resume callback records anything; the others are empty.
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    //滴滴初始化
    private void initDidi() throws PackageManager.NameNotFoundException {
        // Returns early in debug builds. Otherwise it reads the didi_app_id and didi_secret
        // meta-data entries from the manifest and passes them to ReflectUtil.
        if (isDebugVersion()){
            return;
        }
        String di = getApplication().getPackageManager().getApplicationInfo(getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("didi_app_id");
        String ds = getApplication().getPackageManager().getApplicationInfo(getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("didi_secret");
        ReflectUtil.initDidi(getApplication(), di, ds);
    }

    public static void showMuitiLoginDialog(final String message) {
        // Records the call time, then the Runnable given to App.runInBackground reads isFront when
        // it runs: in foreground it toasts, otherwise it stores the message, and a later
        // background call overwrites an earlier one.
        showMultiTime = System.currentTimeMillis();
        App.runInBackground(new Runnable() {
            @Override
            public void run() {



            if (isFront)
                App.showLongToast(message);
            else
                multiMsg = message;

            }});
    }

    /**
     * Set elsewhere to request a logout; onForeground consumes it and resets it to false.
     */
    public static boolean doLogout;

    public void setShareFeedUnreadNum(int mShareFeedUnreadNum) {
        this.mShareFeedUnreadNum = mShareFeedUnreadNum;
    }

    public int getShareFeedUnreadNum() {
        return this.mShareFeedUnreadNum;
    }

    public void setShareCommnentUnreadNum(int mShareCommnentUnreadNum) {
        this.mShareCommnentUnreadNum = mShareCommnentUnreadNum;
    }

    public int getShareCommnentUnreadNum() {
        return this.mShareCommnentUnreadNum;
    }




    public void startOpenUIDManager()
    {
        OpenUDIDManager.init(mApplication);
    }

    public void setConfigParams() {
        // imei is assigned first because getUDID, used for deviceId below, builds its result from
        // this static field.
        imei = this.getDeviceId();

        configParams.put("appName", mApplication.getString(R.string.app_name));
        configParams.put("appVersion", "4.6.4");
        configParams.put("appVersionCode", String.valueOf(50));

        configParams.put("systemName", "android");
        configParams.put("systemVersion", android.os.Build.VERSION.RELEASE);

        configParams.put("channel", mApplication.getString(R.string.channel));
        // deviceId is the imei joined to the OpenUDID by an underscore once OpenUDID is
        // initialised, and otherwise the imei alone.
        configParams.put("deviceId", getUDID());
        configParams.put("deviceType", Build.DEVICE);
        configParams.put("devToken", "");

        configParams.put("imei", imei);
        configParams.put("mac", "");
        configParams.put("channelCode", "2wbg");
    }

    /**
     * Returns the shared static map itself, so changes by a caller are seen by every other reader.
     */
    public HashMap<String, String> getConfigParams() {
        return configParams;
    }

    public static HashMap<String, String> configParams;


    /**
     * Example: imei "A" and OpenUDID "B" give "A_B"; before OpenUDID is initialised the result is
     * just "A".
     */
    public static String getUDID() {
        if (OpenUDIDManager.isInitialised()) {
            return imei + "_" + OpenUDIDManager.getUDID();
        } else {
            return imei;
        }
    }

    /**
     * Stays null until setConfigParams assigns it, so getUDID returns null if it is called earlier
     * while OpenUDID is not ready.
     */
    public static String imei;

    /**
     * Reads the telephony device id. Any exception, such as a SecurityException without
     * phone-state permission, leaves the id empty, and an empty id falls back to getUDID. The
     * local variable shadows the static imei, which this method does not change.
     */
    public String getDeviceId() {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) mApplication.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(imei)) {
            imei = getUDID();
        }
        return imei;
    }

    public static WbgApplicationLike getInstance() {
        return sInstance;
    }

    public static Application getApplicationContext() {
        // Fails fast when the constructor has not run yet; after that it returns the wrapped
        // Application.
        if (sInstance == null) throw new IllegalStateException("ApplicationLike is not init");
        return sInstance.getApplication();
    }

    /**
     * Always false, so PelvaraLog is disabled and PelvaraRestClient is initialised in non-debug
     * mode.
     */
    public static boolean isDebugVersion() {
        return false;
    }


    /**
     * Builds a semicolon-separated agent: client name, version, OS release, "default", device id
     * and model. Example: with no stored device id the tail is ";;" plus the model, so the model
     * stays in the same field position.
     */
    public static String getUserAgent() {

        final String ua = "gctOA;4.6.4;android;" +
                Build.VERSION.RELEASE + ';' +
                "default";
        if(!TextUtils.isEmpty(SecurePref.getInstance().getDeviceId())) {
            return ua + ";" + SecurePref.getInstance().getDeviceId() + ";" + Build.MODEL;
        }
        return ua + ";;" + Build.MODEL;
    }

    /**
     * Web variant with only the first four fields, without a device id or model.
     */
    public static String getUserAgentH5() {

        return "sampleOA;4.6.4;android;" +
                Build.VERSION.RELEASE + ';' +
                "default";

    }

    /**
     * Re-reads the stored device id, so an id saved after startup reaches later requests' user
     * agent.
     */
    public static void reConfigHttpUserAgent() {
        PelvaraRestClient.setUserAgent(getUserAgent());
    }
}
