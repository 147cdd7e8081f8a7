/*
 * Bridges React Native scripts to device features. Some calls are forwarded by name through the
 * shared WebViewJavaScriptBridge via MethodCallHelper, and others start an activity or picker
 * directly. A picker whose answer comes later stores its callback in ReactNativeCallbackCenter
 * under a string key. The activity result listener added in the constructor fetches that callback
 * again by request code and replies with converted file models. Associate items use the same key
 * store but are answered from an EventBus event, so the module registers on the bus when built and
 * unregisters when the catalyst instance is destroyed.
 */
package com.pelvara.app.oa.reactNative.modules;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.hybrid.handlers.CodeScanHandler;
import com.pelvara.app.oa.hybrid.handlers.TimePickerHandler;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.reactNative.MethodCallHelper;
import com.pelvara.app.oa.reactNative.ReactNativeCallbackCenter;
import com.pelvara.app.oa.reactNative.utils.Params;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.file.config.FileConfig;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.fileexplorer.FileExplorer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevModule extends ReactContextBaseJavaModule {
    /**
     * Bridge shared with the hybrid handlers; each forwarded call names a handler on it.
     */
    private WebViewJavaScriptBridge mBridge;
    /**
     * Bound to the main looper; pushNotification posts its delayed notification here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public DevModule(ReactApplicationContext reactContext, WebViewJavaScriptBridge bridge) {
        super(reactContext);
        mBridge = bridge;
        // Paired with the unregister in onCatalystInstanceDestroy; without this registration
        // onEvent never receives an AssociateEvent.
        EventBus.getDefault().register(this);

        // One listener serves every picker. The branch is chosen by request code, and each branch
        // looks up the callback by the same key the launching method registered it under, so the
        // key strings on both sides must stay in step.
        reactContext.addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // The file explorer result is handled only when both codes match. A null selection
                // answers with an error string in the error slot.
                if (resultCode == 1002 && requestCode == 1001) {
                    Callback callback = ReactNativeCallbackCenter.getInstance().take("openFileExplorer");
                    if (callback != null) {
                        List<CommonFileModel> list = FileExplorer.getSelectedFiles(data);
                        if (list == null) {
                            callback.invoke("error ");
                        } else {
                            callback.invoke(null, Params.toWritable(list));
                        }
                    }
                } else if (3 == requestCode) {
                    Callback callback = ReactNativeCallbackCenter.getInstance().take("openImageExplorer");
                    // When data or the path list is null, the callback is not invoked. Each path
                    // becomes a file model through fromConfusePath.
                    if (callback != null && data != null) {
                        List<String> pathList = data.getStringArrayListExtra("pathList");
                        if (pathList == null) {
                            return;
                        }
                        List<CommonFileModel> list = new ArrayList<>();
                        for (String path : pathList) {
                            list.add(CommonFileModel.fromConfusePath(path));
                        }
                        callback.invoke(null, Params.toWritable(list));
                    }

                } else if (4 == requestCode) {
                    Callback callback = ReactNativeCallbackCenter.getInstance().take("takePhoto");
                    // Only a RESULT_OK result is answered. A successful result with no data uri
                    // answers with an error string; otherwise the uri's path becomes a file model.
                    if (callback != null && resultCode == Activity.RESULT_OK) {
                        Uri uri = data != null ? data.getData() : null;
                        if (uri == null) {
                            callback.invoke("error ");
                            return;
                        }
                        CommonFileModel commonFileModel = CommonFileModel.fromConfusePath(uri.getPath());
                        callback.invoke(null, Params.toWritable(commonFileModel));
                    }
                } else if (208 == requestCode) {
                    Callback callback = ReactNativeCallbackCenter.getInstance().take("chooseNetDisk");
                    // The net disk list travels as a serializable extra, and no reply is sent when
                    // it or the callback is missing.
                    ArrayList<NetDiskFileModel> netDiskList = data != null
                            ? (ArrayList<NetDiskFileModel>) data.getSerializableExtra("on_result_checked_file_list")
                            : null;
                    if (netDiskList != null && callback != null) {
                        callback.invoke(null, Params.toWritable(netDiskList));
                    }
                } else if (2001 == requestCode ) {
                    Callback callback = ReactNativeCallbackCenter.getInstance().take("previewImage");
                    if (callback != null && data != null) {
                        // The images remaining after the preview are returned as a plain array of
                        // strings.
                        ArrayList<String> imgList = data.getStringArrayListExtra("images_after_delte");
                        callback.invoke(null, Params.arrayToWritableArray(imgList.toArray()));
                    }
                }
            }

            @Override
            public void onNewIntent(Intent intent) {

            }
        });
    }

    @Override
    public String getName() {
        return "DevModule";
    }

    @ReactMethod
    public void getUserInfo(Callback callback) {
        // Forwarded by name to the bridge handler, which answers the callback.
        MethodCallHelper.invokeNativeWithCallback(mBridge, "getUserInfo", null, callback);
    }

    @ReactMethod
    public void getDeviceInfo(Callback callback) {
        MethodCallHelper.invokeNativeWithCallback(mBridge, "getDeviceInfo", null, callback);
    }

    @ReactMethod
    public void takePhoto(Callback callback) {
        // Without a current activity the call returns and the callback is never invoked.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // With camera permission, the camera opens and the callback is stored for the result
        // branch. Without it, only the permission request is made and the callback is not stored,
        // so the script gets no answer for this call.
        if (Utils.checkPermission(activity, Manifest.permission.CAMERA)) {
            PhotoUtils.openCamera(activity);
            ReactNativeCallbackCenter.getInstance().register("takePhoto", callback);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 110);
        }
    }

    @ReactMethod
    public void getAccelerometer(Callback callback) {
        MethodCallHelper.invokeNativeWithCallback(mBridge, "getAccelerometer", null, callback);
    }

    @ReactMethod
    public void getCompass(Callback callback) {
        MethodCallHelper.invokeNativeWithCallback(mBridge, "getCompass", null, callback);
    }

    @ReactMethod
    public void makePhoneCall(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        // The dial intent is built before the activity check, and with no activity nothing starts.
        // ACTION_DIAL only fills in the dialer; it does not place the call.
        if (getCurrentActivity() == null) {
            return;
        }
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void sendShortMessage(ReadableArray phoneNumbers, String message) {
        // Numbers are joined with semicolons, so ["123","456"] gives "smsto:123;456". An empty or
        // null list gives a bare "smsto:" uri with no recipient.
        String phones = "";
        List<String> list = Params.toStringList(phoneNumbers);
        if (!CollectionUtils.isNullOrEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (i != 0) {
                    phones += ";";
                }
                phones += list.get(i);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phones));
        intent.putExtra("sms_body", message);

        if (getCurrentActivity() == null) {
            return;
        }
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void getNetworkInfo(Callback callback) {
        MethodCallHelper.invokeNativeWithCallback(mBridge, "getNetworkInfo", null, callback);
    }

    @ReactMethod
    public void getBarCodeScan(boolean identifying, Callback callback) {
        CodeScanHandler.Params params = new CodeScanHandler.Params();
        params.identify = identifying;
        MethodCallHelper.invokeNativeWithCallback(mBridge, "getBarCodeScan", params, callback);
    }

    @ReactMethod
    public void pushNotification(ReadableMap parameters) {
        // The time is an absolute epoch millisecond value, sent from script as a double and cast
        // to long.
        long time = (long) parameters.getDouble("time");
        final String title = parameters.getString("title");
        final String content = parameters.getString("content");

        if (getCurrentActivity() == null) {
            return;
        }

        final NotificationManager mNotificationManager =
                (NotificationManager) getCurrentActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder builder = new Notification.Builder(getCurrentActivity());
        builder.setSmallIcon(ContextUtil.getAppIcon())
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        // Show-when and maximum priority are set only on API 17 and above, where setShowWhen
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(true).setPriority(Notification.PRIORITY_MAX);
        }

        // The sound and vibrate switches in WorkPreferences choose the defaults. With both off, no
        // defaults are set and the notification is silent.
        boolean sound = WorkPreferences.isVoiceSwitch();
        boolean vibrate = WorkPreferences.isShakeSwitch();
        if (sound && vibrate) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else if (sound) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else if (vibrate) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        // The delay is measured from now and clamped at zero. A time 5000 ms ahead posts after
        // 5000 ms, and a time in the past posts at once.
        long delayTime = time - System.currentTimeMillis();
        if (delayTime <= 0) {
            delayTime = 0;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The notification id 11 is fixed, so a later notification replaces one that is
                // still shown.
                mNotificationManager.notify(11, builder.build());
            }
        }, delayTime);
    }

    @ReactMethod
    public void queryContact(ReadableArray userIds, Callback callback) {
        // Ids are cast from double to long, dropping fractions, and a null array gives an empty
        // list.
        List<Long> userIdsList = new ArrayList<>();
        if(userIds != null) {
            for (int i = 0; i < userIds.size(); ++i) {
                userIdsList.add((long)userIds.getDouble(i));
            }
        }

        callback.invoke(Params.contactIdsToWritableArray(userIdsList));
    }

    @ReactMethod
    public void openFileExplorer(ReadableArray data, Callback callback) {
        // Only entries that are maps become file models; other entries are skipped. The
        // preselected files go to the explorer with Integer.MAX_VALUE as the selection limit.
        List<Object> list = Params.toList(data);
        List<CommonFileModel> fileList = new ArrayList<>();
        for (Object map : list) {
            if (map instanceof Map) {
                CommonFileModel model = CommonFileModel.fromMap((Map<String, Object>) map);
                fileList.add(model);
            }
        }

        // Stored before launching, so the result listener finds it under "openFileExplorer".
        ReactNativeCallbackCenter.getInstance().register("openFileExplorer", callback);
        FileExplorer.launchWithSelection(getCurrentActivity(), fileList, Integer.MAX_VALUE);
    }

    @ReactMethod
    public void openImageExplorer(ReadableArray images, Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (Utils.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The number of passed images, or 0 for a null array, is handed to the album as the
            // selection number.
            PhotoUtils.openAlbumWithSelectNum(activity, images != null ? images.size() : 0);
            ReactNativeCallbackCenter.getInstance().register("openImageExplorer", callback);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
        }
    }

    @ReactMethod
    public void chooseNetDisk(ReadableArray files, int chooseType, Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        List<Object> list = Params.toList(files);
        List<CommonFileModel> fileList = new ArrayList<>();
        for (Object map : list) {
            if (map instanceof Map) {
                // Each map is written to JSON with JSONObject and parsed back into a
                // NetDiskFileModel by Convert. chooseType goes to the net disk chooser unchanged.
                NetDiskFileModel model = Convert.fromJson(new JSONObject((Map<String, Object>) map).toString(), NetDiskFileModel.class);
                fileList.add(model);
            }
        }

        ReactNativeCallbackCenter.getInstance().register("chooseNetDisk", callback);
        NetDiskModule.getInstance().chooseFiles(activity, fileList, chooseType);
    }

    @ReactMethod
    public void previewImage(ReadableArray imgUrls, boolean isCanChange, int position ,Callback callback){
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        List<String> urlList = Params.toStringList(imgUrls);
        // A null or empty url list returns without answering the callback.
        if(urlList == null || urlList.isEmpty()){
            return;
        }
        // Mode 2 is used when the script allows changes, and only then is the callback stored. In
        // mode 1 the preview result branch finds no callback.
        int openMode = 1;
        if(isCanChange){
            openMode = 2;
            ReactNativeCallbackCenter.getInstance().register("previewImage", callback);
        }
        FileConfig.getPreviewer().previewImages(activity,urlList,new ArrayList(), position,openMode,null, FileSource.NORMAL,false,false);
    }

    @ReactMethod
    public void previewFile(ReadableMap file){
        Activity activity = getCurrentActivity();

        // Only keys present in the map are copied, each read as a string; absent keys leave the
        // model's fields as they are. The single file is previewed from index 0.
        CommonFileModel item = new CommonFileModel();
        if (file.hasKey("id")) {
            item.id = file.getString("id");
        }
        if (file.hasKey("name")) {
            item.name = file.getString("name");
        }
        if (file.hasKey("url")) {
            item.url = file.getString("url");
        }
        if (file.hasKey("length")) {
            item.length = file.getString("length");
        }
        if (file.hasKey("type")) {
            item.type = file.getString("type");
        }
        if (file.hasKey("createdAt")) {
            item.createdAt = file.getString("createdAt");
        }

        PreviewParam param = new PreviewParam();
        param.addFile(item);
        param.setStartIndex(0);
        OpenFiles.previewFile(activity, param);
    }

    @ReactMethod
    public void showTimePickerDialog(ReadableMap dater, Callback callback) {
        // Each option is copied only when its key is present. Dates arrive as doubles and are cast
        // to long, and interval is read as an int. The call goes to the bridge handler named
        // showDatepicker.
        TimePickerHandler.Params params = new TimePickerHandler.Params();
        if (dater.hasKey("mode")) {
            params.mode = dater.getString("mode");
        }

        if (dater.hasKey("minDate")) {
            params.minDate = (long) (dater.getDouble("minDate"));
        }
        if (dater.hasKey("maxDate")) {
            params.maxDate = (long) (dater.getDouble("maxDate"));
        }
        if (dater.hasKey("interval")) {
            params.interval = dater.getInt("interval");
        }
        if (dater.hasKey("initialDate")) {
            params.initialDate = (long) (dater.getDouble("initialDate"));
        }

        MethodCallHelper.invokeNativeWithCallback(mBridge, "showDatepicker", params, callback);
    }

    @ReactMethod
    public void associateItem(String type, ReadableArray items, Callback callback) {
        AssociateType associateType = RelateModel.createType(type);
        try {
            // The items pass through a JSON array and Gson's TypeToken so they come back as a
            // typed List<AssociateData>.
            List<AssociateData> list = Convert.fromJson(Params.toJSONArray(items).toString(), new TypeToken<List<AssociateData>>() {
            }.getType());
            associateType.data = list;
        } catch (JSONException e) {
            // items that can't be converted leave the data unset
        }

        // onClick is called with true, where previewAssociateItem passes its own flag. The
        // callback is then stored under "associateItem", and onEvent answers it.
        associateType.onClick(getCurrentActivity(), associateType, true);
        ReactNativeCallbackCenter.getInstance().register("associateItem", callback);
    }

    @ReactMethod
    public void previewAssociateItem(String type, ReadableArray items, boolean isPreview, Callback callback) {
        AssociateType associateType = RelateModel.createType(type);
        try {
            List<AssociateData> list = Convert.fromJson(Params.toJSONArray(items).toString(), new TypeToken<List<AssociateData>>() {
            }.getType());
            associateType.data = list;
        } catch (JSONException e) {
            // items that can't be converted leave the data unset
        }

        associateType.onClick(getCurrentActivity(), associateType, isPreview);
        // Registered under the same key as associateItem, and onEvent reads that key for both.
        ReactNativeCallbackCenter.getInstance().register("associateItem", callback);
    }

    /**
     * This is an EventBus subscriber. It answers the pending associate callback with the type's
     * data as a JSON array, and on a JSON failure it prints the trace and answers with an error
     * string.
     */
    public void onEvent(AssociateEvent event) {
        AssociateType associateType = event.getType();
        Callback callback = ReactNativeCallbackCenter.getInstance().take("associateItem");
        if (callback != null) {
            try {
                callback.invoke(null, Params.jsonArrayToWritableArray(new JSONArray(Convert.toJson(associateType.getData()))));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.invoke("error ");
            }
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Balances the register in the constructor, so the destroyed module stops receiving
        // AssociateEvent.
        EventBus.getDefault().unregister(this);
    }

    @ReactMethod
    public void ambushClick(String title) {
        // The title is sent to PelvaraAgent as the event name.
        PelvaraAgent.trackEvent(title);
    }
}
